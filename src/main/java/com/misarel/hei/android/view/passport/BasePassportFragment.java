/*
 * Provides the shared behaviour of the screens shown inside the passport login dialog, while
 * subclasses supply loginType and may override showBackView, showCloseView and setCodeText.
 * initView wires the privacy checkbox, the help link, the close and back buttons and the clickable
 * policy links. The privacy-checked flag lives in the presenter borrowed from the parent
 * HePassportDialogFragment, so every child screen reads and writes the same value and resyncs its
 * checkbox on resume and when shown again. Closing, going back, switching login type and resizing
 * the dialog all go out through OnPassportDialogClickListener.
 */
package com.misarel.hei.android.view.passport;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.dc.utils.UDIDUtils;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKAccountHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.view.base.BaseFragment;
import com.misarel.hei.android.view.edit.DensityUtils;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.community.HeSDKCommunityHelper;
import com.misarel.hei.core.R;

import java.util.List;

public abstract class BasePassportFragment extends BaseFragment {
    private CheckBox cbPrivacy;
    protected PassportLoginType loginSource;  //前一个页面的登录方式
    protected OnPassportDialogClickListener onPassportDialogClickListener;

    /**
     * Filled lazily by getPresenter and cached once it is found.
     */
    private PassportContract.HePassportPresenter hePassportPresenter;

    AppCompatImageView backView;
    private AppCompatImageView closeView;

    /**
     * The listener must not be null, because the close, back, other-login and height-adjust paths
     * call it without a check.
     */
    public BasePassportFragment(OnPassportDialogClickListener onPassportDialogClickListener){
        this.onPassportDialogClickListener = onPassportDialogClickListener;
    }

    @Override
    protected void initView() {

        // Runs first so that a privacyChecked argument reaches the presenter before the checkbox
        // below reads the flag.
        loadArguments();

        //动态调整 高度
        adjustDialogHeight();
        //初始化 隐私协议勾选框
        cbPrivacy = (CheckBox) getViewById(R.id.he_passport_cb_privacy);
        if (cbPrivacy != null) {
            // Assumes the fragment is hosted in a HePassportDialogFragment; otherwise getPresenter
            // returns null.
            cbPrivacy.setChecked(getPresenter().isCheckPrivacy());
            //添加勾选监听
            cbPrivacy.setOnCheckedChangeListener((buttonView, isChecked) -> {
                getPresenter().setCheckPrivacy(isChecked);
            });
        }
        View issue = getViewById(R.id.he_passport_issue);
        if (issue != null) {
            issue.setOnClickListener(v -> goIssue());
        }

        //关闭按钮
        closeView = (AppCompatImageView) getViewById(R.id.he_passport_close);
        // Cancellation is reported with the current analytics category before the listener closes
        // the dialog; the layout must contain this view, since it is not null-checked.
        closeView.setOnClickListener(view -> {
            HeSDKAccountHelper.getInstance().loginCancel(getDcLoginCategory());
            onPassportDialogClickListener.onCloseClick();
        });
        backView = (AppCompatImageView) getViewById(R.id.he_passport_back);
        backView.setOnClickListener(view -> {
            //返回首页的回调
            if (onBackClick()) return;
            // Reached only when onBackClick did not consume the tap, meaning no loginSource is
            // set.
            onPassportDialogClickListener.onBackClick(loginType());
        });
        //是否显示返回按钮
        backView.setVisibility(showBackView() ? View.VISIBLE : View.GONE);
        closeView.setVisibility(showCloseView() ? View.VISIBLE : View.GONE);
        //设置隐私协议的点击
        setPrivacy();
    }

    //设置前一个页面过来的值
    private void loadArguments(){
        final Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("loginSource")) {
                // The stored string is mapped through PassportLoginType.getLoginType. Without the
                // key, loginSource keeps whatever setLoginSource gave it.
                loginSource = PassportLoginType.getLoginType(args.getString("loginSource"));
            }
            if(args.containsKey("privacyChecked")){
                getPresenter().setCheckPrivacy(args.getBoolean("privacyChecked"));
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){//fragment是否 隐藏
            return;
        }
        // Showing the fragment again re-measures the dialog and pulls the shared privacy flag,
        // which another screen may have changed meanwhile.
        adjustDialogHeight();
        if(cbPrivacy != null) {
            cbPrivacy.setChecked(getPresenter().isCheckPrivacy());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //改变屏幕方向时重置高度
        adjustDialogHeight();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncs the checkbox with the presenter each time the fragment resumes.
        if( cbPrivacy != null) {
            cbPrivacy.setChecked(getPresenter().isCheckPrivacy());
        }
    }

    //登录页面自身的登录类型
    protected abstract PassportLoginType loginType();

    /**
     * Returns true when the tap is consumed: with a known previous page it asks the listener to
     * switch back from this screen's type to loginSource.
     */
    private boolean onBackClick() {
        if (loginSource != null) {
            onPassportDialogClickListener.onChangeLoginType(loginSource, loginType());
            return true;
        }
        return false;
    }

    /**
     * Looks up the parent's presenter on each call until one is found, then caches it; it returns
     * null while the parent is not a HePassportDialogFragment.
     */
    PassportContract.HePassportPresenter getPresenter() {
        if (hePassportPresenter != null) {
            return hePassportPresenter;
        }
        final Fragment parent = getParentFragment();
        if (parent instanceof HePassportDialogFragment) {
            hePassportPresenter = ((HePassportDialogFragment) parent).presenter;
        }
        return hePassportPresenter;
    }


    HeSDKAnalyticHelper.DcLoginCategory getDcLoginCategory() {
        // Falls back to LOGIN when there is no presenter or the presenter has no category.
        if (getPresenter() == null || getPresenter().getDcLoginCategory() == null) {
            return HeSDKAnalyticHelper.DcLoginCategory.LOGIN;
        }
        return getPresenter().getDcLoginCategory();
    }

    /**
     * 设置隐私协议的点击
     */
    private void setPrivacy() {
        TextView tvPrivacy = (TextView) getViewById(R.id.he_passport_tv_privacy);
        if (tvPrivacy == null) {
            return;
        }
        // Both link labels are filled into the privacy template, and each label's index in the
        // formatted string becomes the range of its clickable and coloured spans.
        String privacyUser = RRUtils.stringTo(getContext(), R.string.he_passport_privacy_user_agreement);
        String privacyAgreement = RRUtils.stringTo(getContext(), R.string.he_passport_privacy_agreement);
        String privacy = requireContext().getResources().getString(RRUtils.string(getContext(), R.string.he_passport_privacy),
                privacyUser, privacyAgreement);
        SpannableString spanString = new SpannableString(Html.fromHtml(privacy));
        int startIndex = privacy.indexOf(privacyUser);
        // For example, a label found at index 10 with length 4 gives the exclusive range 10 to 14.
        int endIndex = startIndex + privacyUser.length();
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // A missing presenter or an empty URL makes the tap do nothing; otherwise the URL
                // opens through an ACTION_VIEW intent.
                String url = getPresenter() == null ? "" : getPresenter().getProtocolUrl();
                if (TextUtils.isEmpty(url)) {
                    //非法url，直接return
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(RRUtils.colorTo(getContext(),R.color.color_38afff)),startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second label gets the same treatment, linking to the agreement URL instead of the
        // protocol URL.
        startIndex = privacy.indexOf(privacyAgreement);
        endIndex = startIndex + privacyAgreement.length();
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = getPresenter() == null ? "" : getPresenter().getAgreementUrl();
                if (TextUtils.isEmpty(url)) {
                    //非法url，直接return
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(RRUtils.colorTo(getContext(),R.color.color_38afff)),startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrivacy.setText(spanString);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Hidden by default; subclasses override this and showBackView to display the buttons.
     */
    protected boolean showCloseView() {
        return false;
    }

    protected boolean showBackView() {
        return false;
    }

    /**
     * Assigned by subclasses; onDestroyView cancels it.
     */
    protected CountDownTimer countDownTimer;

    protected CountDownTimer getCountDownTimer(int countTime) {
        // Builds a timer without starting or storing it. With countTime 60 it runs 60000 ms and
        // ticks each second; integer division shows 4500 ms left as "4 s", and onFinish clears the
        // text with enable true.
        return new CountDownTimer( 1000L * countTime, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                setCodeText(millisUntilFinished / 1000L + " s", false);
            }

            @Override
            public void onFinish() {
                setCodeText("", true);
            }
        };
    }

    /**
     * Does nothing by default; screens with a code button override it to update the label and its
     * enabled state.
     */
    protected void setCodeText(String codeText, boolean enable){

    }


    /**
     * Picks the community app id from the assets config, using the domestic key on the CN node and
     * the overseas key otherwise. It then opens the community "ask" page with the device id,
     * session id and the temporary user's from value.
     */
    protected void goIssue(){
        String appId;
        DcServerNode nodeType = HeSDKBuilder.getInstance().getDCServerNode();
        if(nodeType == DcServerNode.CN){
            appId = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(getContext(),"gsp_android_community_appid");
        }else {
            appId = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(getContext(),"gsp_android_community_oversea_appid");
        }
        HeSDKCommunityHelper.goHeCommunity(requireActivity(), appId, "", "", "",
                "", UDIDUtils.getAndroidId(requireContext()), "0",
                "0", "","",
                "0", HeSDKUserInfoManager.getInstance().getTempUser()
                .getFrom(), "", HeSDKBuilder.getInstance().getDcPlatform(),
                UDIDUtils.getAndroidId(requireContext()), GspMetaInfo.getInstance().getSessionUuid(),
                false, true, false, "ask");
    }

    /**
     * An empty or null list hides the row. Otherwise the row is cleared, and each non-null type
     * gets an icon and a one-shot layout listener that fills the row once its width is known.
     */
    public void renderOtherLogins(List<PassportLoginType> loginTypeList){
        if(loginTypeList == null || loginTypeList.size() == 0){
            showOtherLoginList(false);
            return;
        }
        LinearLayout linearLayout = (LinearLayout) getViewById(R.id.he_passport_other_login_ll);
        linearLayout.removeAllViews();
        //展示其他登录方式
        int len = loginTypeList.size();
        for(int i = 0 ; i< len; i++){
            PassportLoginType type = loginTypeList.get(i);
            // Skipped entries still count in len, and so in last and in the spacing.
            if(type == null){
                continue;
            }
            //生成ImageView并设置各种属性、设置监听等
            ImageView imageView = generateOtherLoginImage(type, linearLayout);
            boolean last = (i==(len-1));
            linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once so that each listener acts only on the first layout pass.
                    linearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int linearWidth=linearLayout.getWidth();
                    int linearHeight=linearLayout.getHeight();
                    int iconWidth = DensityUtils.dp2px(requireContext(), 100);
                    //只有一个图标时不需要间隔
                    int space = len > 1 ? (linearWidth-iconWidth*len)/(len-1) : 0;

                    Rect ivBtnRect = new Rect();
                    imageView.getHitRect(ivBtnRect);
                    // This margin is in raw pixels, unlike the 14 dp one in
                    // generateOtherLoginImage.
                    int touchSize = 100;
                    //上下左右各加了一个边界
                    ivBtnRect.top -= touchSize;
                    ivBtnRect.bottom += touchSize;
                    ivBtnRect.left -= touchSize;
                    ivBtnRect.right += touchSize;
                    TouchDelegate touchDelegate = new TouchDelegate(ivBtnRect, imageView);
                    if(View.class.isInstance(imageView.getParent())){
                        ((View)imageView.getParent()).setTouchDelegate(touchDelegate);
                    }

                    // Appends a newly generated icon for the type, followed by a Space of the
                    // computed width unless the entry is the last one.
                    linearLayout.addView(generateOtherLoginImage(type, linearLayout));
                    if(!last){
                        Space iconSpace = new Space(getContext());
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(space,LinearLayout.LayoutParams.MATCH_PARENT);
                        linearLayout.addView(iconSpace,layoutParams);
                    }
                }
            });
        }
    }

    /**
     * 展示 其他登录方式的图标 ，整个登录框的高度根据展示
     */
    protected void showOtherLoginList(boolean show){
        // Shown, the guideline sits at 50 percent; hidden, it moves to 0. The divider and the
        // other-login title are hidden in both cases.
        Guideline guideline = (Guideline) getViewById(R.id.guideline);
        guideline.setGuidelinePercent(!show?0f:0.5f);
        int visibility = show?View.VISIBLE:View.GONE;

        getViewById(R.id.he_passport_other_login_ll).setVisibility(visibility);

        getViewById(R.id.v_other_login_line).setVisibility(View.GONE);
        getViewById(R.id.he_passport_other_login).setVisibility(View.GONE);
    }

    /**
     * 生成ImageView并设置各种属性、设置监听等
     */
    private ImageView generateOtherLoginImage(PassportLoginType type, LinearLayout linearLayout){

        // Each icon is fixed at 100 x 50 dp, the same 100 dp width that renderOtherLogins uses to
        // compute the gaps.
        ImageView iconSource = new ImageView(requireContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(requireContext(), 100),
                DensityUtils.dp2px(requireContext(), 50));
        iconSource.setLayoutParams(params);
        iconSource.setImageResource(RRUtils.drawable(requireContext(), type.getLoginIcon()));

        // A tap asks to switch from this screen's type to the icon's type, subject to the privacy
        // check in otherLogin.
        iconSource.setOnClickListener(v -> otherLogin(type, loginType()));
        //给ImageView添加一个能点击的边界
        linearLayout.post(() -> {
            // Posted so the hit rect is read after layout; the rect is grown by 14 dp on every
            // side and installed on the parent, if the parent is a View.
            Rect delegateArea = new Rect();
            iconSource.getHitRect(delegateArea);
            int touchSize = DensityUtils.dp2px(linearLayout.getContext(),14);
            delegateArea.top -= touchSize;
            delegateArea.bottom += touchSize;
            delegateArea.left -= touchSize;
            delegateArea.right += touchSize;
            TouchDelegate touchDelegate = new TouchDelegate(delegateArea, iconSource);
            if(View.class.isInstance(iconSource.getParent())){
                ((View)iconSource.getParent()).setTouchDelegate(touchDelegate);
            }
        });
        return iconSource;
    }


    private void otherLogin(PassportLoginType type, PassportLoginType current){
        //国内服未勾选隐私协议时，只允许切换到手机或邮箱登录
        if(!getPresenter().isCheckPrivacy() && type != PassportLoginType.MOBILE && type != PassportLoginType.EMAIL
            && HeSDKBuilder.getInstance().getDCServerNode() == DcServerNode.CN){
            // Shows the privacy error toast and stays on the current screen.
            Toast.makeText(requireContext(), RRUtils.stringTo(requireContext() , R.string.he_passport_privacy_error_toast), Toast.LENGTH_SHORT).show();
            return;
        }
        // Any other case is passed to the listener, which performs the switch.
        onPassportDialogClickListener.onChangeLoginType(type, current);
    }

    /**
     * Sets the previous page without using the fragment arguments; onBackClick then routes back to
     * it.
     */
    public void setLoginSource(PassportLoginType loginSource) {
        this.loginSource = loginSource;
    }

    /**
     * 调整登录框高度
     */
    private void adjustDialogHeight() {
        // 布局完成后按内容高度调整登录框高度
        final NestedScrollView svRoot = (NestedScrollView) getViewById(R.id.he_passport_sv_login);
        svRoot.post(new Runnable() {
            @Override
            public void run() {
                // Posting waits for layout, so the height reported is the measured height of the
                // scroll view's first child.
                int childHeight = svRoot.getChildAt(0).getHeight();
                onPassportDialogClickListener.changeDialogHeight(childHeight);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the timer and clears the field, so no further ticks call setCodeText after the
        // view is gone.
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
