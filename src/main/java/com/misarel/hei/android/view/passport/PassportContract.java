/*
 * Declares the two sides of the passport dialog. The view interface exposes UI actions: closing,
 * loading indicators, switching fragments, code countdowns, country and login-method lists, and
 * toasts. The presenter interface takes raw user input for email, mobile and third-party login,
 * registration, and password reset, and keeps the privacy-check and analytics-category state. Both
 * sides declare changeFragment(String), so a screen switch can be requested from either one.
 */
package com.misarel.hei.android.view.passport;

import android.content.Context;

import com.misarel.hei.android.constants.HeCountryInfo;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;

import java.util.List;

public interface PassportContract {
    interface IHePassportDialogView {
        void closeDialog();

        void showLoading();

        void hideLoading();

        void changeFragment(String type);

        /**
         * Carries the entered email and password along with the code length and cooldown, so the
         * code screen can continue registration without asking again.
         */
        void goEmailCode(String email, String pwd, int codeLength, int coolDownSeconds);

        /**
         * index marks which entry of the list is selected.
         */
        void renderCountryList(List<HeCountryInfo> list, int index);

        void renderOtherLogins(PassportLoginType current, List<PassportLoginType> others);

        void startMobileCountDown(int codeLength, int coolDownSeconds);

        void startForgetCountDown(int codeLength, int coolDownSeconds);

        Context getViewContext();

        void toast(String str);
    }

    interface HePassportPresenter {
        void loginByEmail(String account, String password);

        void registerByEmail(String account, String password, String code);

        void getCodeByEmail(String account, String password);

        void getForgetCodeByEmail(String account);

        void getRestPwdByEmail(String account, String code, String password, String confirmPassword);

        /**
         * This overload takes a whole result as JSON; the next one takes the third-party method
         * and IDs as separate strings.
         */
        void dcLogin(String resultJson);

        void dcLogin(String thirdMethod, String accountId, String unionId);

        void getOtherLoginMethod(String type);

        void loginByMobile(String mobile, String code);

        void getCodeByMobile(String area, String mobile);

        void getCountryInfoList();

        boolean isCheckPrivacy();

        void setCheckPrivacy(boolean checked);

        void changeFragment(String type);

        String getProtocolUrl();

        String getAgreementUrl();

        void setDcLoginCategory(HeSDKAnalyticHelper.DcLoginCategory categoryName);

        HeSDKAnalyticHelper.DcLoginCategory getDcLoginCategory();

        /**
         * Part of the contract so the view can tell the presenter when to end its work.
         */
        void onDestroy();
    }
}
