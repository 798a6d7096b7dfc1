/*
 * Keeps one ProgressDialog in a static field that show replaces and hide clears.
 */
package com.misarel.hei.android.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One loading dialog at a time, shown while a request runs.
 */
public class UIUtils {
    private static ProgressDialog loadingDialog;

    public static void showLoadingDialog(Activity activity) {
        // Dismisses any earlier dialog first, so two requests in a row never stack dialogs.
        hideLoadingDialog();
        loadingDialog = new ProgressDialog(activity);
        // Back cannot close it; only a hide call does.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public static void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public static void hideLoadingDialog(Activity activity) {
        hideLoadingDialog();
    }
}
