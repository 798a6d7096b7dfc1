/*
 * Runs the email verification-code screen: it shows which address the code went to, runs the
 * resend cooldown, keeps the code once it is fully entered, and on confirm passes email, password
 * and code to the presenter's registerByEmail. Its values come either from arguments in onCreate
 * or, when the dialog reuses the attached fragment, from setCustomArguments. startCountDown uses
 * btnGetCode, so it only works after initView has run.
 */
package com.misarel.hei.android.view.passport;

import android.graphics.Paint;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misarel.hei.android.view.edit.VerificationCodeInputView;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;

public class HePassportEmailCodeFragment extends BasePassportFragment {

    private TextView btnGetCode;
    private TextView btnConfirm;

    private String emailAccount;
    private String pwd;
    /*** 验证码长度 */
    private int codeLength;
    /*** 验证码发送后的禁用冷却时间 */
    private int coolDownSeconds;
    /**
     * Set only when the input view reports that the code is complete. Until then it is null, and
     * confirm still sends it.
     */
    private String codeNum;

    public HePassportEmailCodeFragment(OnPassportDialogClickListener onPassportDialogClickListener) {
        super(onPassportDialogClickListener);
    }

    /**
     * Sets the same four fields as setCustomArguments, but without going through a Bundle.
     */
    public void setAg(String emailAccount, String pwd, int codeLength, int coolDownSeconds) {
        this.emailAccount = emailAccount;
        this.pwd = pwd;
        this.codeLength = codeLength;
        this.coolDownSeconds = coolDownSeconds;
    }

    @Override
    protected int initLayoutRes() {
        return R.layout.he_fragment_passport_email_code;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            setCustomArguments(getArguments());
        }
    }

    @Override
    protected void initView() {
        super.initView();
        btnGetCode = (TextView) getViewById(R.id.he_passport_retry_email_code_resend);
        // setFlags replaces every paint flag, which clears anti-aliasing. The next line turns it
        // back on.
        btnGetCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btnGetCode.getPaint().setAntiAlias(true);

        VerificationCodeInputView editText = (VerificationCodeInputView) getViewById(R.id.he_passport_et_email_code);
        editText.setOnInputListener(new VerificationCodeInputView.OnInputListener() {
            @Override
            public void onComplete(String content) {
                codeNum = content;
            }

            @Override
            public void onInput() {
            }
        });

        btnConfirm = (TextView) getViewById(R.id.he_passport_btn_confirm);
        btnConfirm.setOnClickListener(v -> {
            if (getPresenter() != null) {
                // Nothing is checked here: a missing or incomplete code is sent as is.
                getPresenter().registerByEmail(emailAccount, pwd, codeNum);
            }
        });
    }

    @Override
    protected void initData() {

        String tipTxt = requireContext().getResources().getString(RRUtils.string(requireContext(), R.string.he_passport_email_send_tip), emailAccount);
        ((TextView) getViewById(R.id.he_passport_email_tip)).setText(tipTxt);

        // The cooldown starts as soon as the data is bound, because a code was just sent before
        // this screen opened.
        startCountDown(codeLength, coolDownSeconds);
    }

    public void startCountDown(int codeLength, int coolDownSeconds) {
        btnGetCode.setEnabled(false);
        // With the default of 60, the button shows "60 s" and stays disabled until setCodeText
        // enables it.
        btnGetCode.setText(String.format("%s s", coolDownSeconds));

        countDownTimer = getCountDownTimer(coolDownSeconds).start();
    }

    @Override
    protected void setCodeText(String text, boolean enabled) {
        super.setCodeText(text, enabled);
        btnGetCode.setEnabled(enabled);
        // When the button is enabled, no suffix is added. When it is disabled, the text goes in
        // brackets, so "42" becomes "(42)" inside the resend string.
        String showText = enabled ? "" : "(" + text + ")";
        btnGetCode.setText(requireContext().getResources().getString(RRUtils.string(requireContext(), R.string.he_passport_code_resend), showText));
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
    protected PassportLoginType loginType() {
        // This screen has no login type of its own.
        return null;
    }

    public void setCustomArguments(@NonNull Bundle arguments) {
        emailAccount = arguments.getString("emailAccount", "");
        pwd = arguments.getString("pwd", "");
        // Missing values fall back to empty strings, a 6-character code and a 60-second cooldown.
        codeLength = arguments.getInt("codeLength", 6);
        coolDownSeconds = arguments.getInt("coolDownSeconds", 60);
    }
}
