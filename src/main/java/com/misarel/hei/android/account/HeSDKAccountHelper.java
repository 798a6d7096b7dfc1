/*
 * Runs the logins that skip the passport form and turns every login outcome into a call on the
 * game's listener. Guest, one-key and channel logins build a Parameter, send it through
 * HeSDKUserCenterHelper and get their callback from loginCallback; the passport presenter calls
 * loginSuccess directly. A success replaces the temp user in HeSDKUserInfoManager before the game
 * hears of it, so the game can read the new user inside its listener.
 */
package com.misarel.hei.android.account;

import android.app.Activity;

import com.misarel.gsp.android.dc.utils.UDIDUtils;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.constants.HeLoginSubChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import org.json.JSONException;
import org.json.JSONObject;

import standin.SignInServices;

/**
 * Logins that leave the passport dialog (guest, one-key, third-party channels), and the results of
 * every login, which go to the game's listener.
 */
public class HeSDKAccountHelper {
    private static final String TAG = "[HeSDKAccountHelper] ";
    private static final HeSDKAccountHelper instance = new HeSDKAccountHelper();

    public static HeSDKAccountHelper getInstance() {
        return instance;
    }

    public void loginCancel(HeSDKAnalyticHelper.DcLoginCategory category) {
        notifyResult(0, category, "cancel");
    }

    /**
     * One-key login: the one-key service gives this device's number account, which the user
     * center logs in. The temp user is already tagged with its sub channel.
     */
    public void loginByMobile(Activity activity, HeSDKAnalyticHelper.DcLoginCategory category) {
        // The channel is the lower-case sub channel name, shanyan, while the temp user's current
        // from is kept as the from of the new user.
        loginByChannel(activity, category, HeLoginSubChannel.ShanYan.getLowerName(), HeSDKUserInfoManager.getInstance().getTempUser().getFrom());
    }

    public void loginByGuest(Activity activity, HeSDKAnalyticHelper.DcLoginCategory category) {
        // The device's ANDROID_ID is the only field the guest request carries.
        Parameter parameter = new Parameter().add("udid", UDIDUtils.getAndroidId(activity));
        HeSDKUserCenterHelper.getInstance().loginByGuest(parameter, loginCallback(category, "guest"));
    }

    /**
     * Logs in through the third-party channel stored by setPassportChannel.
     */
    public void login(Activity activity, HeSDKAnalyticHelper.DcLoginCategory category) {
        String channel = HeSDKUserInfoManager.getInstance().getPassportChannel();
        loginByChannel(activity, category, channel, channel);
    }

    private void loginByChannel(Activity activity, HeSDKAnalyticHelper.DcLoginCategory category, String channel, String from) {
        // signIn answers the channel's user id at index 0 and its token at index 1, which become
        // channelUid and channelToken.
        String[] account = SignInServices.signIn(activity, channel);
        Parameter parameter = new Parameter().add("channel", channel).add("channelUid", account[0]).add("channelToken", account[1]);
        HeSDKUserCenterHelper.getInstance().loginByChannel(parameter, loginCallback(category, from));
    }

    private HeSDKNetCallback loginCallback(HeSDKAnalyticHelper.DcLoginCategory category, String from) {
        return (resultCode, result) -> {
            if (resultCode == HeSDKNetCallback.ResultCode.SUCCESS) {
                loginSuccess(category, from, result);
            } else {
                // On failure the raw result text is the message the game gets, with code 0.
                notifyResult(0, category, result);
            }
        };
    }

    /**
     * Fills the temp user from the user center's answer (a bind keeps the user it had), then tells
     * the game.
     */
    public void loginSuccess(HeSDKAnalyticHelper.DcLoginCategory category, String from, String result) {
        // A bind answer is passed to the game as is, and the temp user it bound to is kept.
        if (category != HeSDKAnalyticHelper.DcLoginCategory.BIND) {
            try {
                // Parsing comes before initTempUser, so a non-JSON answer leaves the old user; an
                // answer without uid or token throws after the replacement, leaving a new user
                // with empty uid and token.
                JSONObject user = new JSONObject(result);
                HeSDKUserInfoManager.getInstance().initTempUser(from);
                HeSDKUserInfoManager.getInstance().getTempUser().setChannelUser(user.getString("uid"), user.getString("token"));
            } catch (JSONException e) {
                HeLog.e(TAG, "bad user info: " + result, e);
                notifyResult(0, category, result);
                return;
            }
        }
        notifyResult(1, category, result);
    }

    private void notifyResult(int code, HeSDKAnalyticHelper.DcLoginCategory category, String msg) {
        // Without a listener, before init or if init got null, the result is dropped.
        if (HeSDKBuilder.getInstance().getResultListener() != null) {
            HeSDKBuilder.getInstance().getResultListener().onMessageReceived(code, category.getCategory(), msg);
        }
    }
}
