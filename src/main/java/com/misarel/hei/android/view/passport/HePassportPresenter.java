/*
 * Presenter behind the passport dialog's screens: each form method takes raw field text, runs
 * refuse, builds a Parameter and sends one HeSDKUserCenterHelper request whose callback comes from
 * callback or loginCallback. Fields carry state between calls: the privacy box, the login category
 * that turns email and mobile into bind requests, and the dialling code kept from sending an SMS
 * code to logging in. Logins end in HeSDKAccountHelper.loginSuccess, which informs the game, and
 * the dialog closes; other answers return to the view as countdowns, screen changes or toasts.
 */
package com.misarel.hei.android.view.passport;

import android.text.TextUtils;

import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKAccountHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.constants.HeCountryInfo;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The passport dialog's presenter: it checks what the screens leave to it, makes the user center
 * requests and calls the view back with their answers. In bind mode email and mobile bind to the
 * current user instead of logging in.
 */
public class HePassportPresenter implements PassportContract.HePassportPresenter {
    private static final String TAG = "[HePassportPresenter] ";

    /**
     * Set to null by onDestroy; callbacks check it before touching the view.
     */
    private PassportContract.IHePassportDialogView view;
    private boolean checkPrivacy;
    /**
     * LOGIN until setDcLoginCategory changes it; it also tags every analytics event and listener
     * result sent from here.
     */
    private HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory = HeSDKAnalyticHelper.DcLoginCategory.LOGIN;
    /**
     * The dialling code of the number the last SMS code went to.
     */
    private String area = "";

    public HePassportPresenter(PassportContract.IHePassportDialogView view) {
        this.view = view;
    }

    /**
     * Refuses with a toast, before any request, an empty field or, on the CN node, an unchecked
     * privacy box.
     */
    private boolean refuse(boolean needPrivacy, String... fields) {
        for (String field : fields) {
            // TextUtils.isEmpty treats null as empty too; the first empty field stops the check
            // with one toast.
            if (TextUtils.isEmpty(field)) {
                toast(R.string.he_passport_empty_error_toast);
                return true;
            }
        }
        // Checked only once every field is filled and only on the CN node: with the box unchecked,
        // CN refuses while TEST and OVERSEA go on.
        if (needPrivacy && !checkPrivacy && HeSDKBuilder.getInstance().getDCServerNode() == DcServerNode.CN) {
            toast(R.string.he_passport_privacy_error_toast);
            return true;
        }
        return false;
    }

    private void toast(int resId) {
        view.toast(RRUtils.stringTo(view.getViewContext(), resId));
    }

    private boolean isBind() {
        return dcLoginCategory == HeSDKAnalyticHelper.DcLoginCategory.BIND;
    }

    private String userToken() {
        // The token of the user from the last non-bind login; bind requests carry it as token.
        return HeSDKUserInfoManager.getInstance().getTempUser().getChannelToken();
    }

    /**
     * Shows the loading dialog until the answer; a failure is toasted, a success handed on.
     */
    private HeSDKNetCallback callback(OnAnswer onAnswer) {
        // Called while the request's arguments are built, so the loading dialog is up before the
        // request goes out.
        view.showLoading();
        return (resultCode, result) -> {
            // After onDestroy the answer is dropped without any toast.
            if (view == null) {
                return;
            }
            view.hideLoading();
            try {
                // A non-JSON success, or an answer missing a field onAnswer reads with getInt,
                // ends in the catch and is toasted as raw text like a failure.
                if (resultCode == HeSDKNetCallback.ResultCode.SUCCESS) {
                    onAnswer.onAnswer(new JSONObject(result));
                    return;
                }
            } catch (JSONException e) {
                HeLog.e(TAG, "bad answer: " + result, e);
            }
            view.toast(result);
        };
    }

    private interface OnAnswer {
        void onAnswer(JSONObject answer) throws JSONException;
    }

    private HeSDKNetCallback loginCallback(String from) {
        return callback(answer -> {
            // The answer is turned back into text because loginSuccess parses it again.
            HeSDKAccountHelper.getInstance().loginSuccess(dcLoginCategory, from, answer.toString());
            // Runs after loginSuccess whatever it reported, so the dialog also closes when the
            // answer lacked uid or token.
            view.closeDialog();
        });
    }

    @Override
    public void loginByEmail(String account, String password) {
        if (refuse(true, account, password)) {
            return;
        }
        Parameter parameter = new Parameter().add("email", account).add("password", password);
        if (isBind()) {
            // add changes the same Parameter, so the bind request carries email, password and
            // token.
            HeSDKUserCenterHelper.getInstance().bindEmail(parameter.add("token", userToken()), loginCallback("email"));
        } else {
            HeSDKUserCenterHelper.getInstance().loginByEmail(parameter, loginCallback("email"));
        }
    }

    @Override
    public void registerByEmail(String account, String password, String code) {
        if (refuse(true, account, password, code)) {
            return;
        }
        Parameter parameter = new Parameter().add("email", account).add("password", password).add("code", code);
        // Has no bind branch: a registration always ends as a login.
        HeSDKUserCenterHelper.getInstance().registerByEmail(parameter, loginCallback("email"));
    }

    @Override
    public void getCodeByEmail(String account, String password) {
        if (refuse(true, account, password)) {
            return;
        }
        // Type register; on success the view moves to the code screen with the account and
        // password, so they can go on to registerByEmail.
        HeSDKUserCenterHelper.getInstance().sendEmailCode(new Parameter().add("email", account).add("type", "register"),
                callback(answer -> view.goEmailCode(account, password, answer.getInt("codeLength"), answer.getInt("coolDownSeconds"))));
    }

    @Override
    public void getForgetCodeByEmail(String account) {
        if (refuse(false, account)) {
            return;
        }
        HeSDKUserCenterHelper.getInstance().sendEmailCode(new Parameter().add("email", account).add("type", "reset"),
                callback(answer -> view.startForgetCountDown(answer.getInt("codeLength"), answer.getInt("coolDownSeconds"))));
    }

    @Override
    public void getRestPwdByEmail(String account, String code, String password, String confirmPassword) {
        if (refuse(false, account, code, password, confirmPassword)) {
            return;
        }
        // Runs only after the empty checks, so a mismatch toast means every field was filled.
        if (!password.equals(confirmPassword)) {
            toast(R.string.he_passport_pwd_error_toast);
            return;
        }
        Parameter parameter = new Parameter().add("email", account).add("code", code).add("password", password);
        HeSDKUserCenterHelper.getInstance().resetPasswordByEmail(parameter, callback(answer -> {
            toast(R.string.he_passport_reset_success_toast);
            changeFragment("email");
        }));
    }

    @Override
    public void dcLogin(String step) {
        // The detail is only the category: step login_before in bind mode logs "login_before
        // bind".
        HeSDKAnalyticHelper.dc(step, dcLoginCategory.getCategory());
    }

    @Override
    public void dcLogin(String step, String state, String msg) {
        HeSDKAnalyticHelper.dc(step, dcLoginCategory.getCategory() + " " + state + " " + msg);
    }

    /**
     * Renders the channels of the setting he_login_channels, less the current one.
     */
    @Override
    public void getOtherLoginMethod(String type) {
        List<PassportLoginType> others = new ArrayList<>();
        // Names are trimmed and unknown ones dropped, and the current type is left out ignoring
        // case; a name listed twice appears twice.
        for (String name : HeSDKBuilder.getInstance().getConfig("he_login_channels").split(",")) {
            PassportLoginType loginType = PassportLoginType.getLoginType(name.trim());
            if (loginType != null && !loginType.getChannelName().equalsIgnoreCase(type)) {
                others.add(loginType);
            }
        }
        view.renderOtherLogins(PassportLoginType.getLoginType(type), others);
    }

    @Override
    public void loginByMobile(String mobile, String code) {
        if (refuse(true, mobile, code)) {
            return;
        }
        // area is the stored one from getCodeByMobile, so changing the country after requesting
        // the code does not change it.
        Parameter parameter = new Parameter().add("area", area).add("mobile", mobile).add("code", code);
        if (isBind()) {
            HeSDKUserCenterHelper.getInstance().bindMobile(parameter.add("token", userToken()), loginCallback("mobile"));
        } else {
            HeSDKUserCenterHelper.getInstance().loginByMobile(parameter, loginCallback("mobile"));
        }
    }

    @Override
    public void getCodeByMobile(String area, String mobile) {
        if (refuse(true, area, mobile)) {
            return;
        }
        // Stored before the request is sent, so a failed send still replaces the kept area.
        this.area = area;
        HeSDKUserCenterHelper.getInstance().sendMobileCode(new Parameter().add("area", area).add("mobile", mobile),
                callback(answer -> view.startMobileCountDown(answer.getInt("codeLength"), answer.getInt("coolDownSeconds"))));
    }

    /**
     * Reads the countries shipped in assets (code,name,dialling code a line) and selects the
     * device locale's country, else the first.
     */
    @Override
    public void getCountryInfoList() {
        List<HeCountryInfo> countries = new ArrayList<>();
        int index = 0;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(view.getViewContext().getAssets().open("he_country.csv")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line needs at least three comma-separated fields; a comma inside a name
                // would shift them.
                String[] fields = line.split(",");
                // Compared with the device region code such as FR; the last matching line wins,
                // and index 0 stays if none match.
                if (fields[0].equals(Locale.getDefault().getCountry())) {
                    index = countries.size();
                }
                countries.add(new HeCountryInfo(fields[0], fields[1], fields[2]));
            }
        } catch (IOException e) {
            HeLog.e(TAG, "cannot read the countries", e);
        }
        // On a read error the countries read so far are still rendered.
        view.renderCountryList(countries, index);
    }

    @Override
    public boolean isCheckPrivacy() {
        return checkPrivacy;
    }

    @Override
    public void setCheckPrivacy(boolean checked) {
        checkPrivacy = checked;
    }

    @Override
    public void changeFragment(String type) {
        view.changeFragment(type);
    }

    @Override
    public String getProtocolUrl() {
        return HeSDKBuilder.getInstance().getConfig("he_protocol_url");
    }

    @Override
    public String getAgreementUrl() {
        return HeSDKBuilder.getInstance().getConfig("he_agreement_url");
    }

    @Override
    public void setDcLoginCategory(HeSDKAnalyticHelper.DcLoginCategory categoryName) {
        // Switching to BIND makes loginByEmail and loginByMobile bind instead of log in, and makes
        // loginSuccess keep the current user.
        dcLoginCategory = categoryName;
    }

    @Override
    public HeSDKAnalyticHelper.DcLoginCategory getDcLoginCategory() {
        return dcLoginCategory;
    }

    @Override
    public void onDestroy() {
        // Only the view is dropped; requests already sent still answer, into callbacks that now
        // return early.
        view = null;
    }
}
