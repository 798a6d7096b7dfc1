/*
 * Runs the email login screen. Login passes the typed account and password to the presenter's
 * loginByEmail, while register and forget go through the presenter's changeFragment with "regist"
 * and "forget", which the dialog maps to those screens. In bind mode the register entry, the
 * guideline and the other-login list are hidden, and the tip and button texts switch to the bind
 * wording. initData asks the presenter for other login methods under the email channel, and the
 * dialog routes the answer back here by the EMAIL type.
 */
package com.misarel.hei.android.view.passport;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;

public class HePassportEmailFragment extends BasePassportFragment {

    public static final String TAG = "[HePassportEmailFragment] ";
    @Override
    protected int initLayoutRes() {
        return R.layout.he_fragment_passport_email;
    }

    public HePassportEmailFragment(OnPassportDialogClickListener onPassportDialogClickListener) {
        super(onPassportDialogClickListener);
    }

    @Override
    public void initView() {
        super.initView();
        getViewById(R.id.he_passport_btn_login).setOnClickListener((View v) -> {
            loginByEmail();
        });
        getViewById(R.id.he_passport_btn_register).setOnClickListener((View v) -> {
            if (getPresenter() != null) {
                getPresenter().changeFragment("regist");
            }
        });
        getViewById(R.id.he_passport_btn_forget).setOnClickListener((View v) -> {
            if (getPresenter() != null) {
                getPresenter().changeFragment("forget");
            }
        });

        // 非绑定的时候才显示其他登录方式
        showOtherLoginList(getDcLoginCategory() != HeSDKAnalyticHelper.DcLoginCategory.BIND);
        // 绑定的时候隐藏注册入口和指引
        int visible = getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND ? View.GONE : View.VISIBLE;
        getViewById(R.id.he_passport_btn_register).setVisibility(visible);
        getViewById(R.id.btn_guideline).setVisibility(visible);

        // The tip stays hidden even though its text is set just below.
        getViewById(R.id.he_passport_email_tip).setVisibility(View.GONE);

        // 动态设置绑定描述文案
        ((TextView) getViewById(R.id.he_passport_email_tip)).setText(RRUtils.stringTo(requireContext(), getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND ? R.string.he_passport_email_bind_tip : R.string.he_passport_email_login_tip));
        // 动态设置按钮文案
        ((TextView) getViewById(R.id.he_passport_btn_login)).setText(RRUtils.string(requireContext(), getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND ? R.string.he_passport_bind : R.string.he_login));
    }

    @Override
    protected PassportLoginType loginType() {
        return PassportLoginType.EMAIL;
    }


    @Override
    protected boolean showBackView() {
        // 国服和测试服支持返回
        if (HeSDKBuilder.getInstance().getDCServerNode() == DcServerNode.CN || HeSDKBuilder.getInstance().getDCServerNode() == DcServerNode.TEST) {
            // Back shows only on the CN or TEST node. There && binds tighter than ||, so it shows
            // when the parent back stack has entries, or when loginSource is non-null outside bind
            // mode.
            return getParentFragmentManager().getBackStackEntryCount() > 0 || loginSource != null && getDcLoginCategory() != HeSDKAnalyticHelper.DcLoginCategory.BIND;
        }

        return false;
    }

    @Override
    protected boolean showCloseView() {
        return true;
    }

    @Override
    protected void initData() {
        HeLog.d(TAG, "initData: ");
        // Asks for the other login methods using the email channel name.
        getPresenter().getOtherLoginMethod(PassportLoginType.EMAIL.getChannelName());
    }


    private void loginByEmail() {
        // The account and password go to the presenter exactly as typed, with no trimming or
        // checks in this screen.
        String account = ((EditText) getViewById(R.id.he_passport_et_email)).getText().toString();
        String pwd = ((EditText) getViewById(R.id.he_passport_et_pwd)).getText().toString();

        if (getPresenter() != null) {
            getPresenter().loginByEmail(account, pwd);
        }
    }
}
