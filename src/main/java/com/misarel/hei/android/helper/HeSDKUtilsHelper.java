/*
 * Opens a system screen about this package, such as the app details page when given that settings
 * action.
 */
package com.misarel.hei.android.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class HeSDKUtilsHelper {
    private static final HeSDKUtilsHelper instance = new HeSDKUtilsHelper();

    public static HeSDKUtilsHelper getInstance() {
        return instance;
    }

    /**
     * Opens the settings page of this app for the given action.
     */
    public void openSystemSettings(Context context, String action) {
        Intent intent = new Intent(action, Uri.fromParts("package", context.getPackageName(), null));
        // Needed because the context may not be an activity, and starting an activity from a
        // non-activity context without a new task fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
