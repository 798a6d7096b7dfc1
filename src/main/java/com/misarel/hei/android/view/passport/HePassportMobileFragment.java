/*
 * The view side of mobile login: it reads the country spinner and two text fields and hands them
 * to the presenter, which calls back renderCountryList, startCountDown and setCodeText. initData
 * asks the presenter for the country list and the other login channels; the get-code button starts
 * a cooldown on itself once the code is sent. Bind mode, read from the login category, hides the
 * other logins and relabels the main button.
 */
package com.misarel.hei.android.view.passport;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.misarel.hei.android.constants.HeCountryInfo;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;

import java.util.List;

/**
 * Mobile login screen: country, number and SMS code; in bind mode it binds the number instead and
 * hides the other logins.
 */
public class HePassportMobileFragment extends BasePassportFragment {

    public static final String TAG = "[HePassportMobileFragment] ";

    private TextView btnGetCode;
    private Spinner spCountry;

    public HePassportMobileFragment(OnPassportDialogClickListener onPassportDialogClickListener) {
        super(onPassportDialogClickListener);
    }

    @Override
    protected int initLayoutRes() {
        return R.layout.he_fragment_passport_mobile;
    }

    @Override
    public void initView() {
        super.initView();
        spCountry = (Spinner) getViewById(R.id.he_passport_sp_country);
        btnGetCode = (TextView) getViewById(R.id.he_passport_mobile_btn_getcode);
        btnGetCode.setOnClickListener(v -> {
            // No country is selected when the list is empty, and the empty area is then refused by
            // the presenter with a toast.
            HeCountryInfo country = (HeCountryInfo) spCountry.getSelectedItem();
            if (getPresenter() != null) {
                getPresenter().getCodeByMobile(country == null ? "" : country.getAreaCode(), inputText(R.id.he_passport_et_mobile));
            }
        });
        getViewById(R.id.he_passport_btn_login).setOnClickListener(v -> {
            if (getPresenter() != null) {
                // Only number and code are sent; the area is the one the presenter stored when the
                // code was requested.
                getPresenter().loginByMobile(inputText(R.id.he_passport_et_mobile), inputText(R.id.he_passport_et_mobile_code));
            }
        });
        // The category comes from the base page and decides both the list visibility and the
        // button text.
        boolean bind = getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND;
        showOtherLoginList(!bind);
        ((TextView) getViewById(R.id.he_passport_btn_login)).setText(RRUtils.string(requireContext(), bind ? R.string.he_passport_bind : R.string.he_login));
    }

    private String inputText(int id) {
        return ((EditText) getViewById(id)).getText().toString();
    }

    @Override
    protected void initData() {
        // The presenter answers through renderCountryList and renderOtherLogins on the view.
        getPresenter().getCountryInfoList();
        getPresenter().getOtherLoginMethod(PassportLoginType.MOBILE.getChannelName());
    }

    public void renderCountryList(List<HeCountryInfo> countryList, int selectedCountryIndex) {
        spCountry.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, countryList));
        // The index is the one the presenter found for the device region, else 0.
        spCountry.setSelection(selectedCountryIndex);
    }

    @Override
    protected PassportLoginType loginType() {
        return PassportLoginType.MOBILE;
    }

    @Override
    protected boolean showBackView() {
        // Back shows when the page was opened from another source or when there is a screen under
        // it on the back stack.
        return loginSource != null || getParentFragmentManager().getBackStackEntryCount() > 0;
    }

    @Override
    protected boolean showCloseView() {
        return true;
    }

    /**
     * Same as HePassportForgetFragment.startCountDown: coolDownSeconds is the length of the
     * countdown.
     */
    public void startCountDown(int codeLength, int coolDownSeconds) {
        btnGetCode.setEnabled(false);
        // The button shows the full wait at once, e.g. 60 gives "60 s".
        btnGetCode.setText(String.format("%s s", coolDownSeconds));
        countDownTimer = getCountDownTimer(coolDownSeconds).start();
    }

    @Override
    protected void setCodeText(String text, boolean enabled) {
        btnGetCode.setEnabled(enabled);
        // While counting, the remaining time is wrapped in brackets, e.g. "42" becomes "(42)", and
        // fills the resend text; once enabled the slot is empty.
        String reTime = enabled ? "" : "(" + text + ")";
        btnGetCode.setText(requireContext().getResources().getString(
                RRUtils.string(requireContext(), R.string.he_passport_code_resend), reTime));
    }
}
