/*
 * Hosts the passport login and bind dialog, whose child screens (mobile, email, email code,
 * register, forget) take turns in one login container. The static entry point packs the channel,
 * analytics category, source and privacy flag into arguments, and onViewCreated reads them back to
 * pick the first screen. Each child screen gets its own OnPassportDialogClickListener from
 * getOnPassportDialogClickListener, and through it asks the dialog to resize, switch channel, go
 * back or close. The presenter is created in onCreate, before onViewCreated and onStart read its
 * category, and it drives the rest through the view-interface methods such as goEmailCode,
 * changeFragment and the countdown and render callbacks. Analytics steps are sent on first open,
 * on each channel switch, and after a back pop that lands on an email or mobile screen.
 */
package com.misarel.hei.android.view.passport;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKAccountHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeCountryInfo;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.constants.HeLoginSubChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.android.view.edit.DensityUtils;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;

import java.util.List;
import java.util.Objects;

public class HePassportDialogFragment extends DialogFragment implements PassportContract.IHePassportDialogView {

    public static final String TAG = "[HePassportDialogFragment] ";
    public static final String ARGUMENT_LOGIN_TYPE = "loginType";
    public static final String ARGUMENT_LOGIN_SOURCE = "loginSource";
    public static final String ARGUMENT_DC_LOGIN_CATEGORY = "dcLoginCategory";
    public static final String ARGUMENT_PRIVACY_CHECKED = "privacyChecked";

    protected PassportContract.HePassportPresenter presenter;
    private HePassportMobileFragment mobileFragment;
    private HePassportEmailFragment emailFragment;
    private HePassportEmailCodeFragment emailCodeFragment;
    private HePassportRegistFragment registFragment;
    private HePassportForgetFragment forgetFragment;

    private String loginSource = "";

    /**
     * Set only by handleBackPress just before it pops. The back-stack listener reads and clears
     * it, so back-stack changes from forward navigation send no analytics.
     */
    private boolean isBack = false;

    /**
     * The bind variants pass an empty source, so no source argument is stored, and the privacy box
     * starts unchecked.
     */
    public static void showBindMobileDialog(AppCompatActivity activity) {
        showPassportLoginDialog(activity, HeLoginChannel.mobile.name(), HeSDKAnalyticHelper.DcLoginCategory.BIND, "", false);
    }

    public static void showBindEmailLoginDialog(AppCompatActivity activity) {
        showPassportLoginDialog(activity, HeLoginChannel.email.name(), HeSDKAnalyticHelper.DcLoginCategory.BIND, "", false);
    }

    /**
     * Builds the arguments that onViewCreated reads back. The source key is written only when the
     * source is non-empty, so a missing key and an empty source behave alike.
     */
    public static void showPassportLoginDialog(AppCompatActivity activity, String loginChannel, HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory, String loginSource, boolean privacyChecked) {
        HePassportDialogFragment dialog = new HePassportDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_LOGIN_TYPE, loginChannel);
        bundle.putString(ARGUMENT_DC_LOGIN_CATEGORY, dcLoginCategory.getCategory());
        if (!TextUtils.isEmpty(loginSource)) {
            bundle.putString(ARGUMENT_LOGIN_SOURCE, loginSource);
        }
        bundle.putBoolean(ARGUMENT_PRIVACY_CHECKED, privacyChecked);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), "HePassportDialogFragmentPassport");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(RRUtils.layout(requireActivity(), R.layout.dialog_fragment_login), container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is built, for the no-title style and
        // theme to apply.
        setStyle(DialogFragment.STYLE_NO_TITLE, RRUtils.style(requireActivity(), R.style.HeActivityDialog));
        presenter = new HePassportPresenter(this);

        // This listener fires for every back-stack change on the child manager, forward
        // transactions included, which is why it returns early unless isBack is set.
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (!isBack) {
                    return;
                }
                // After the pop, the fragment now in the container picks the channel. Register,
                // forget and email-code screens leave the channel empty, so no analytics are sent
                // for them.
                Fragment fragment = getCurrentFragment();
                String loginChannel = "";
                if (fragment instanceof HePassportEmailFragment) {
                    loginChannel = HeLoginChannel.email.name();
                } else if (fragment instanceof HePassportMobileFragment) {
                    loginChannel = HeLoginChannel.mobile.name();
                }
                HeLog.d(TAG + "onBackStackChanged , " + isBack + ", " + loginChannel);

                // 打点单独处理
                if (!TextUtils.isEmpty(loginChannel)) {
                    // In bind mode only the bind channel name is recorded. Otherwise the open
                    // "after" steps are closed for the channel that was returned to, the passport
                    // channel is set, and fresh "before" steps are opened, the same order that
                    // changeToPassportLoginType and onChangeLoginType follow.
                    if (presenter.getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND) {
                        HeSDKBuilder.getInstance().setBindChannelName(loginChannel);
                    } else {
                        // 设置渠道，打点
                        presenter.dcLogin(DcStep.LOGIN_CHANNEL.getAfter(), "success", "onekey click " + loginChannel);
                        presenter.dcLogin(DcStep.LOGIN.getAfter(), "success", "onekey click " + loginChannel);
                        HeSDKUserInfoManager.getInstance().setPassportChannel(loginChannel);
                        // 打点
                        presenter.dcLogin(DcStep.LOGIN.getBefore());
                        presenter.dcLogin(DcStep.LOGIN_CHANNEL.getBefore());
                    }
                }
                // Cleared here so that later forward transactions on the child manager are ignored
                // again.
                isBack = false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The orientation comes from the SDK setting here. In landscape the dialog is as wide
            // as the screen height; otherwise it is the screen width minus a 40dp margin. For
            // example, a 1080px-wide screen at density 3 gives 1080 - 120 = 960px. The height is
            // 290dp in bind mode and 315dp otherwise.
            int width = Objects.equals("landscape", HeSDKBuilder.getInstance().getOrientation()) ? DensityUtils.getScreenHeight(requireContext()) : DensityUtils.getScreenWidth(requireContext()) - DensityUtils.dp2px(requireContext(), 40);
            int height = DensityUtils.dp2px(requireContext(), presenter.getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND ? 290 : 315);
            getDialog().getWindow().setLayout(width, height);
            // Returns true only for the back key's ACTION_UP. The dialog's own back handling acts
            // on key up, so it never runs, and the dialog is not dismissed by system back. Going
            // back works only through the child screens' back buttons, via onBackClick.
            getDialog().setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // onResume runs after onStart, so whenever the dialog resumes this full-width,
            // wrap-content layout replaces the fixed size set in onStart. changeDialogHeight can
            // later set an explicit size again.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // With no arguments at all, the mobile screen opens, and the child gets an empty bundle.
        String loginChannel = HeLoginChannel.mobile.name();
        Bundle bundle = new Bundle();
        if (getArguments() != null) {
            loginChannel = getArguments().getString(ARGUMENT_LOGIN_TYPE, loginChannel);
            // A missing category falls back to LOGIN before it is converted to the enum that the
            // presenter keeps.
            String dcLoginCategory = getArguments().getString(ARGUMENT_DC_LOGIN_CATEGORY, HeSDKAnalyticHelper.DcLoginCategory.LOGIN.getCategory());
            presenter.setDcLoginCategory(HeSDKAnalyticHelper.DcLoginCategory.get(dcLoginCategory));

            loginSource = getArguments().getString(ARGUMENT_LOGIN_SOURCE, "");

            // Any non-empty source is replaced by the ShanYan sub-channel's lowercase name before
            // it is handed to the child screen.
            if (!TextUtils.isEmpty(loginSource)) {
                // 登录来源设置成闪验
                bundle.putString(ARGUMENT_LOGIN_SOURCE, HeLoginSubChannel.ShanYan.getLowerName());
            }
            bundle.putBoolean(ARGUMENT_PRIVACY_CHECKED, getArguments().getBoolean(ARGUMENT_PRIVACY_CHECKED, false));
        }

        // A new set of child fragments, each with its own listener, is built every time the view
        // is created.
        mobileFragment = new HePassportMobileFragment(getOnPassportDialogClickListener());
        emailFragment = new HePassportEmailFragment(getOnPassportDialogClickListener());
        emailCodeFragment = new HePassportEmailCodeFragment(getOnPassportDialogClickListener());
        registFragment = new HePassportRegistFragment(getOnPassportDialogClickListener());
        forgetFragment = new HePassportForgetFragment(getOnPassportDialogClickListener());

        // Only the email channel picks the email screen. Any other name, mobile included, falls to
        // the mobile screen.
        HeLoginChannel loginChannelEnum = HeLoginChannel.fromName(loginChannel);
        switch (loginChannelEnum) {
            case email:
                emailFragment.setArguments(bundle);
                firstOpenFragment(emailFragment);
                break;
            default:
                mobileFragment.setArguments(bundle);
                firstOpenFragment(mobileFragment);
                break;
        }
    }

    /**
     * Always sends the "before" steps, but fills the container only when it is empty. After the
     * view is recreated with a child restored by the manager, the newly built fragment is not
     * added. No back-stack entry is created, so a back press on the first screen has nothing to
     * pop.
     */
    private void firstOpenFragment(Fragment fragment) {
        // 打点
        presenter.dcLogin(DcStep.LOGIN.getBefore());
        presenter.dcLogin(DcStep.LOGIN_CHANNEL.getBefore());

        if (getChildFragmentManager().findFragmentById(RRUtils.id(requireContext(), R.id.login_container)) == null) {
            getChildFragmentManager().beginTransaction().replace(RRUtils.id(requireContext(), R.id.login_container), fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Switches screens with show and hide rather than replace, so a screen that is already added
     * keeps its state. A new screen is tagged with its class's simple name. Any exception is
     * printed and swallowed, leaving the current screen in place.
     */
    private void changeToPassportLoginType(PassportLoginType loginType, BasePassportFragment fragment) {
        try {
            // 选择渠道，打点
            presenter.dcLogin(DcStep.LOGIN.getBefore());
            presenter.dcLogin(DcStep.LOGIN_CHANNEL.getBefore());
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            if (fragment.isAdded()) {
                fragmentTransaction.show(fragment);
            } else {
                fragmentTransaction.add(RRUtils.id(requireContext(), R.id.login_container), fragment, fragment.getClass().getSimpleName());
            }

            // The list holds the fragments already attached. A fragment added in this uncommitted
            // transaction is not in it yet, and the identity check keeps a reused fragment from
            // being hidden.
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            for (Fragment f : fragments) {
                if (f != null && f != fragment) {
                    fragmentTransaction.hide(f);
                }
            }

            // Recording the transaction lets a back pop undo both the show or add and every hide.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bundle keys match the ones that HePassportEmailCodeFragment.setCustomArguments reads.
     */
    private void changeToEmailCode(String email, String pwd, int codeLength, int coolDownSeconds) {
        Bundle bundle = new Bundle();
        bundle.putString("emailAccount", email);
        bundle.putString("pwd", pwd);
        bundle.putInt("codeLength", codeLength);
        bundle.putInt("coolDownSeconds", coolDownSeconds);

        // An added fragment gets its values pushed in directly, since a fragment's arguments can't
        // be replaced once it is added and its state has been saved.
        if (emailCodeFragment.isAdded()) {
            emailCodeFragment.setCustomArguments(bundle);
        } else {
            emailCodeFragment.setArguments(bundle);
        }

        // Unlike channel switches, this uses replace, which removes the other screens from the
        // container. The back-stack entry lets a pop bring them back.
        getChildFragmentManager().beginTransaction().replace(RRUtils.id(requireContext(), R.id.login_container), emailCodeFragment).addToBackStack(null).commitAllowingStateLoss();
    }

    private OnPassportDialogClickListener getOnPassportDialogClickListener() {
        return new OnPassportDialogClickListener() {

            @Override
            public void changeDialogHeight(int dialogHeight) {
                if (getDialog() != null && getDialog().getWindow() != null) {
                    // 弹框最大高度为屏幕高度的90%
                    int height = Math.min(dialogHeight, (int)(DensityUtils.getScreenHeight(requireContext()) * 0.9));
                    // Here landscape is read from the resource configuration, not from the SDK
                    // orientation setting that onStart uses.
                    int width = requireContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? DensityUtils.getScreenHeight(requireContext()) : DensityUtils.getScreenWidth(requireContext()) - DensityUtils.dp2px(requireContext(), 40);
                    HeLog.d(TAG + "changeDialogHeight , " + dialogHeight + ", " + height + ", " + width);
                    getDialog().getWindow().setLayout(width, height);
                }
            }

            @Override
            public void onChangeLoginType(PassportLoginType loginType, PassportLoginType fromLoginType) {
                // The analytics and channel bookkeeping run before the switch, for every target
                // type, including the ones that close the dialog.
                if (presenter.getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND) {
                    HeSDKBuilder.getInstance().setBindChannelName(loginType.getChannelName());
                } else {
                    // 设置渠道，打点
                    presenter.dcLogin(DcStep.LOGIN_CHANNEL.getAfter(), "success", "onekey click " + loginType.getChannelName());
                    presenter.dcLogin(DcStep.LOGIN.getAfter(), "success", "onekey click " + loginType.getChannelName());
                    HeSDKUserInfoManager.getInstance().setPassportChannel(loginType.getChannelName());
                }

                switch (loginType) {
                    case EMAIL:
                        changeToPassportLoginType(fromLoginType, emailFragment);
                        break;

                    case MOBILE:
                        changeToPassportLoginType(fromLoginType, mobileFragment);
                        break;
                    // Starts a temporary user under the OneKey sub-channel, hands off to mobile
                    // login, and dismisses this dialog.
                    case SHAN_YAN:
                        HeSDKUserInfoManager.getInstance().initTempUser(HeLoginSubChannel.OneKey.getLowerName());
                        HeSDKAccountHelper.getInstance().loginByMobile(requireActivity(), presenter.getDcLoginCategory());
                        dismiss();
                        break;
                    // Guest and any other types leave this dialog through closeDialog, which, like
                    // dismiss, uses dismissAllowingStateLoss.
                    case GUEST:
                        HeSDKAccountHelper.getInstance().loginByGuest(requireActivity(), presenter.getDcLoginCategory());
                        closeDialog();
                        break;
                    default:
                        HeSDKAccountHelper.getInstance().login(requireActivity(), presenter.getDcLoginCategory());
                        closeDialog();
                        break;
                }
            }

            @Override
            public void onBackClick(PassportLoginType currentLoginType) {
                handleBackPress(currentLoginType);
            }

            @Override
            public void onCloseClick() {
                dismiss();
            }
        };
    }

    /**
     * The flag is set before popBackStack because the pop is asynchronous and the listener only
     * runs later. Returns false, doing nothing, when the child back stack is empty.
     */
    private boolean handleBackPress(PassportLoginType type) {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            isBack = true;
            getChildFragmentManager().popBackStack();
            return true;
        }

        return false;
    }

    private Fragment getCurrentFragment() {
        return getChildFragmentManager().findFragmentById(R.id.login_container);
    }

    @Override
    public void dismiss() {
        // Dismissing with state loss allowed keeps a close after onSaveInstanceState from
        // throwing.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        // The presenter is released before the view goes away, so no presenter callback should
        // arrive after this point.
        presenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public Context getViewContext() {
        return requireContext();
    }

    @Override
    public void toast(String msg) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading() {
        UIUtils.showLoadingDialog(requireActivity());
    }

    @Override
    public void hideLoading() {
        UIUtils.hideLoadingDialog(requireActivity());

    }

    @Override
    public void goEmailCode(String email, String pwd, int codeLength, int coolDownSeconds) {
        changeToEmailCode(email, pwd, codeLength, coolDownSeconds);
    }

    @Override
    public void changeFragment(String fragmentName) {
        // Any name other than "forget", "regist" or "email" falls back to the email screen, and
        // names are matched ignoring case.
        BasePassportFragment fragment = emailFragment;
        if (fragmentName.equalsIgnoreCase("forget")) {
            fragment = forgetFragment;
        } else if (fragmentName.equalsIgnoreCase("regist")) {
            fragment = registFragment;
        } else if (fragmentName.equalsIgnoreCase("email")) {
            fragment = emailFragment;

            // 非国服时清空子、父回退栈
            if (HeSDKBuilder.getInstance().getDCServerNode() != DcServerNode.CN) {
                getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getParentFragmentManager().executePendingTransactions();
            }
        }

        // The new screen is put on the back stack, so for "email" off the CN node it becomes the
        // only entry left.
        getChildFragmentManager().beginTransaction().replace(RRUtils.id(requireContext(), R.id.login_container), fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void startMobileCountDown(int codeLength, int coolDownSeconds) {
        // The countdown is passed on only when the mobile screen is attached. Otherwise the call
        // is dropped.
        if (mobileFragment.isAdded()) {
            mobileFragment.startCountDown(codeLength, coolDownSeconds);
        }
    }

    @Override
    public void startForgetCountDown(int codeLength, int coolDownSeconds) {
        if (forgetFragment.isAdded()) {
            forgetFragment.startCountDown(codeLength, coolDownSeconds);
        }
    }

    @Override
    public void closeDialog() {
        dismissAllowingStateLoss();
    }

    @Override
    public void renderCountryList(List<HeCountryInfo> countryList, int selectedCountryIndex) {
        if (mobileFragment.isAdded()) {
            mobileFragment.renderCountryList(countryList, selectedCountryIndex);
        }
    }

    @Override
    public void renderOtherLogins(PassportLoginType fromLoginType, List<PassportLoginType> loginTypeList) {
        // The list is routed by the screen that asked for it. A request from any other login type
        // is dropped, as is one whose screen is not attached.
        if (mobileFragment.isAdded() && fromLoginType == PassportLoginType.MOBILE) {
            mobileFragment.renderOtherLogins(loginTypeList);
        }
        if (emailFragment.isAdded() && fromLoginType == PassportLoginType.EMAIL) {
            emailFragment.renderOtherLogins(loginTypeList);
        }
    }
}
