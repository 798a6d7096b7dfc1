/*
 * Builds the email registration screen, with back and close views shown and EMAIL as its login
 * type. Its one button reads the email and password fields and asks the presenter to send a
 * verification code for that account. It does nothing when no presenter is available.
 */
package com.misarel.hei.android.view.passport;

import android.widget.EditText;

import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.core.R;

public class HePassportRegistFragment extends BasePassportFragment {
    public static final String TAG = "[HePassportRegistFragment] ";

    @Override
    protected int initLayoutRes() {
        return R.layout.he_fragment_passport_regist;
    }

    public HePassportRegistFragment(OnPassportDialogClickListener onPassportDialogClickListener) {
        super(onPassportDialogClickListener);
    }

    @Override
    protected void initData() {
        // Only logs; this screen loads no data of its own.
        HeLog.d(TAG, "initData: ");

    }

    @Override
    protected boolean showBackView() {
        return true;
    }

    @Override
    protected boolean showCloseView() {
        return true;
    }

    @Override
    public void initView() {
        super.initView();
        getViewById(R.id.he_passport_regist_btn_login).setOnClickListener(v -> {
            // Values are read on each click, so edits made after the view is built are picked up.
            String account = ((EditText) getViewById(R.id.he_passport_regist_et_email)).getText().toString();
            String password = ((EditText) getViewById(R.id.he_passport_regist_et_pwd)).getText().toString();
            if (getPresenter() != null) {
                getPresenter().getCodeByEmail(account, password);
            }
        });
    }

    @Override
    protected PassportLoginType loginType() {
        return PassportLoginType.EMAIL;
    }
}
