/*
 * Builds the password-reset screen for email accounts. After the base view setup, one button sends
 * the typed email to the presenter to request a reset code, and a confirm button passes the email,
 * the code and both password entries to reset the password. Each presenter call is skipped when
 * getPresenter() returns null. startCountDown disables the code button and starts the base
 * countdown, while setCodeText sets the button's label and enabled state. Both dereference
 * btnGetCode, so initView must have run first.
 */
package com.misarel.hei.android.view.passport;

import android.widget.EditText;

import androidx.appcompat.widget.AppCompatTextView;

import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;

public class HePassportForgetFragment extends BasePassportFragment {

    public static final String TAG = "[HePassportForgetFragment] ";

    @Override
    protected int initLayoutRes() {
        return R.layout.he_fragment_passport_forget;
    }

    @Override
    protected void initData() {

    }

    /**
     * Assigned only in initView; startCountDown and setCodeText would throw a NullPointerException
     * if called before it.
     */
    private AppCompatTextView btnGetCode;

    public HePassportForgetFragment(OnPassportDialogClickListener onPassportDialogClickListener) {
        super(onPassportDialogClickListener);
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
        btnGetCode = (AppCompatTextView) getViewById(R.id.he_passport_forget_btn_getcode);
        btnGetCode.setOnClickListener(v -> {
            // The field is read at click time rather than cached, so each request uses whatever
            // email is typed at that moment.
            String account = ((EditText) getViewById(R.id.he_passport_forget_et_email)).getText().toString();
            if (getPresenter() != null) {
                getPresenter().getForgetCodeByEmail(account);
            }
        });
        getViewById(R.id.he_passport_forget_btn_comfirm).setOnClickListener(v -> {
            String account = ((EditText) getViewById(R.id.he_passport_forget_et_email)).getText().toString();
            String code = ((EditText) getViewById(R.id.he_passport_forget_et_code)).getText().toString();
            String password = ((EditText) getViewById(R.id.he_passport_forget_et_pwd)).getText().toString();
            // Both password entries are forwarded as typed; this fragment does no comparison or
            // validation of its own.
            String confirmPassword = ((EditText) getViewById(R.id.he_passport_forget_et_pwd2)).getText().toString();
            if (getPresenter() != null) {
                getPresenter().getRestPwdByEmail(account, code, password, confirmPassword);
            }
        });
    }

    @Override
    protected PassportLoginType loginType() {
        return PassportLoginType.EMAIL;
    }

    /**
     * The label shows coolDownSeconds as the starting seconds, e.g. 60 gives "60 s". The button
     * is disabled first so no second request can start during the countdown.
     */
    public void startCountDown(int codeLength, int coolDownSeconds) {
        btnGetCode.setEnabled(false);
        btnGetCode.setText(String.format("%s s", coolDownSeconds));
        countDownTimer = getCountDownTimer(coolDownSeconds).start();
    }

    @Override
    protected void setCodeText(String text, boolean enabled) {
        btnGetCode.setEnabled(enabled);
        // The label gets "(42)" when text is "42" and enabled is false. When enabled is true it
        // gets an empty string, so the resend label shows no count.
        String reTime = enabled ? "" : "(" + text + ")";
        btnGetCode.setText(requireContext().getResources().getString(
                RRUtils.string(requireContext(), R.string.he_passport_code_resend), reTime));
    }

}
