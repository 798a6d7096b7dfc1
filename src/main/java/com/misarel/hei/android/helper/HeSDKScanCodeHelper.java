/*
 * Runs a camera code scan and a QR-code login confirmation on top of it. scanCode makes sure
 * camera permission is held, or offers the app settings screen, and then scanCodeShow configures
 * and opens the scanner activity and reports the decoded text to the listener with retCode 1, or
 * retCode 0 on failure. generateQrLoginInfo treats the scanned text as a URI. When the host
 * matches, it sends the refresh token, udid and platform for verification, where state 11 means
 * verified. It then asks the user to confirm, and on confirmation sends a second request carrying
 * the temp user's channel credentials, where state 12 means done. Each stage records an event
 * through dcScanCode under a stage name such as scancode_start or scancode_verify_failed.
 */
package com.misarel.hei.android.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKAccountDcHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.callback.HeSDKResultListener;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.permissions.HePermissions;
import com.misarel.hei.android.permissions.OnPermission;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;
import com.misarel.scancode.ScanCodeActivity;
import com.misarel.scancode.ScanCodeConfig;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HeSDKScanCodeHelper {

    /**
     * Prefix for the error logs written while the scanned login code is parsed.
     */
    private static final String TAG = "[ScanCode] ";

    /**
     * Shared instance, created on the first getInstance call and reused afterwards, including by
     * generateQrLoginInfo's own call to scanCode.
     */
    private static HeSDKScanCodeHelper instance;

    private HeSDKScanCodeHelper() {
    }

    public static HeSDKScanCodeHelper getInstance() {
        if (instance == null) {
            instance = new HeSDKScanCodeHelper();
        }
        return instance;
    }

    /**
     * Opens the scanner straight away if camera permission is already held; otherwise it requests
     * permission first and only opens the scanner after a grant.
     */
    public void scanCode(Activity context, HeSDKResultListener resultListener) {
        if (HePermissions.isHasPermission(context, Manifest.permission.CAMERA)) {
            scanCodeShow(context, resultListener);
        } else {
            HePermissions.with(context)
                    .permission(Manifest.permission.CAMERA)
                    .request(new OnPermission() {

                             @Override
                             public void hasPermission(List<String> granted, boolean isAll) {
                                 scanCodeShow(context, resultListener);
                             }

                             // On denial it shows a dialog whose two buttons both end the flow
                             // with retCode 0, type "scancode" and message "no permission"; the
                             // positive button first opens this app's details page in system
                             // settings, and the scan is not retried when the user comes back.
                             @Override
                             public void noPermission(List<String> denied, boolean quick) {
                                 AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                 builder.setMessage(RR.string(context, "he_permission_camera"));
                                 builder.setPositiveButton(RR.string(context, "he_permission_ok"), new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which) {
                                         HeSDKUtilsHelper.getInstance().openSystemSettings(context, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                         resultListener.onMessageReceived(0, "scancode", "no permission");
                                     }
                                 });
                                 builder.setNegativeButton(RR.string(context, "he_permission_cancel"), new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which) {
                                         resultListener.onMessageReceived(0, "scancode", "no permission");
                                     }
                                 });
                                 // Non-cancelable, so the dialog can only close through one of the
                                 // two buttons, and each of them calls the listener.
                                 builder.setCancelable(false);
                                 builder.show();
                             }
                    });
        }

    }

    public void scanCodeShow(Activity activity, HeSDKResultListener resultListener) {//启动扫码Activity并设置参数

        ScanCodeConfig config = ScanCodeConfig.create(activity)
                //设置扫码界面样式
                .setStyle(1001)
                //开启提示音
                .setPlayAudio(true)
                // 设置声音文件id
                .setAudioId(RR.raw(activity, "beep"))
                //设置只识别框内区域
                .setLimitRect(true)
                //设置总扫码区域大小
                .setScanSize(600,0,0)
                //设置是否绘制扫码框
                .setShowFrame(true)
                //设置扫码框边框的颜色
                .setFrameColor(RR.color(activity, "whilte"))
                //设置扫码框圆角度
                .setFrameRadius(2)
                //设置扫码框边线宽度
                .setFrameWith(4)
                //设置扫码框边线长
                .setFrameLength(15)
                //设置是否显示阴影区域
                .setShowShadow(true)
                //设置阴影区域的颜色
                .setShadeColor(RR.color(activity, "black_tran30"))
                //设置扫码的模式
                .setScanMode(2)
                //设置扫描动画时间间隔 单位毫秒
                .setScanDuration(3000)
                //设置扫描线图片
                .setScanBitmapId(RR.mipmap(activity, "scan_wechatline"))
                //识别图片中的多个二维码
                .setIdentifyMultiple(true)
                //设置二维码提示图的宽高
                .setQrCodeHintDrawableWidth(120)
                .setQrCodeHintDrawableHeight(120)
                //设置扫码匹配出的二维码闪烁效果
                .setStartCodeHintAnimation(true)
                //设置二维码匹配上时扫码二维码闪烁的透明度值
                .setQrCodeHintAlpha(0.5f)
                //创建  最后一步
                .buidler();


        // The scanner's outcome comes back as an activity result; any result code other than
        // RESULT_OK, such as the user backing out, is reported as retCode 0 with an empty message.
        config.start(ScanCodeActivity.class, new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();

                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            // A code_type of 0 is logged as a one-dimensional code and any other
                            // value as a QR code; only the code string is passed to the listener.
                            int codeType = bundle.getInt("code_type");
                            String codeString = bundle.getString("code");
                            HeLog.d(String.format("扫码结果：\n" +
                                    "码类型: %s  \n" +
                                    "码值  : %s",
                                    codeType == 0 ? "一维码" : "二维码",
                                    codeString));
                            // A successful scan reports retCode 1 with the raw decoded text, which
                            // generateQrLoginInfo then parses as a URI.
                            resultListener.onMessageReceived(1, "scancode", codeString);
                        } else {
                            // An intent without extras, or no intent at all below, counts as a
                            // failed scan with an empty message, the same as a cancelled scan.
                            resultListener.onMessageReceived(0, "scancode", "");
                        }
                    } else {
                        resultListener.onMessageReceived(0, "scancode", "");
                    }
                } else {
                    resultListener.onMessageReceived(0, "scancode", "");
                }
            }
        });
    }

    public void generateQrLoginInfo(Activity activity, HeSDKResultListener resultListener) {
        // Records the start of the login flow before any token is known, so every field apart from
        // the stage name is empty.
        HeSDKAccountDcHelper.dcScanCode("", "", "", "", "scancode_start", "");
        getInstance().scanCode(activity, new HeSDKResultListener() {

            @Override
            public void onMessageReceived(int retCode, String type, String msg) {
                if (retCode == 1) {
                    try {
                        // Text without an authority, such as plain text, gives a null host, and
                        // the exception thrown by the comparison is reported through the catch
                        // below with its message.
                        Uri uri = Uri.parse(msg);
                        String host = uri.getHost();
                        if (host.equalsIgnoreCase("qrlogin.example")) {

                            String refreshToken = uri.getQueryParameter("refreshToken");
                            String devicePlatform = uri.getQueryParameter("platform");
                            String deviceUdid = uri.getQueryParameter("udid");

                            HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, "", "scancode_verify", "");
                            verifyRefreshToken(activity, refreshToken, deviceUdid, devicePlatform, resultListener);

                        } else {
                            HeLog.e(TAG, "二维码不合规，扫码信息如下：" + msg);
                            // A readable code for another host ends the flow with retCode 0 and
                            // the scanned text included in the message.
                            resultListener.onMessageReceived(0, "qrlogin", "invalid qrcode: " + msg);
                        }
                    } catch (Exception e) {
                        HeLog.e(TAG, "扫码解析出现异常", e);
                        resultListener.onMessageReceived(0, "qrlogin", e.getMessage());
                    }
                } else {
                    // A scan failure is passed on with its own message, either an empty string or
                    // "no permission", but under type "qrlogin" instead of "scancode".
                    resultListener.onMessageReceived(0, "qrlogin", msg);
                }
            }
        });
    }

    /**
     * Sends the scanned values together with the SDK's platform, app id and server node, using the
     * SDK's init iv and secret, and a loading dialog covers the request. Only state 11 moves on to
     * the user confirmation dialog; any other state, a body that is not JSON, or a non-success
     * result code ends the flow with retCode 0 and records scancode_verify_failed.
     */
    private void verifyRefreshToken(final Activity activity, final String refreshToken, final String deviceUdid, final String devicePlatform, final HeSDKResultListener resultListener) {
        Parameter parameter = new Parameter();
        parameter.add("refreshToken", refreshToken);
        parameter.add("deviceUdid", deviceUdid);
        parameter.add("devicePlatform", devicePlatform);
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        UIUtils.showLoadingDialog(activity);
        HeSDKUserCenterHelper.getInstance().generateQrLoginInfo(activity, parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(HeSDKNetCallback.ResultCode resultCode, String result) {
                // The loading dialog is hidden before any branch runs, so it closes on success and
                // on every kind of failure.
                UIUtils.hideLoadingDialog();
                if (resultCode == HeSDKNetCallback.ResultCode.SUCCESS) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optInt gives 0 when "state" is absent, so {"msg":"x"} fails with
                        // "verifyRefreshToken failed: 0  x", while {"state":11} continues to the
                        // dialog.
                        int state = jsonObject.optInt("state");
                        String msg = jsonObject.optString("msg");
                        if (state == 11) {
                            HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, "", "scancode_verify_success", "");
                            showAlertDialog(activity, refreshToken, deviceUdid, devicePlatform, resultListener);
                        } else {
                            HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, "", "scancode_verify_failed", "verifyRefreshToken failed: " + state + "  " + msg);
                            resultListener.onMessageReceived(0, "qrlogin", "verifyRefreshToken failed: " + state + "  " + msg);
                        }
                    } catch (JSONException e) {
                        HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, "", "scancode_verify_failed", "verifyRefreshToken failed: " + result);
                        resultListener.onMessageReceived(0, "qrlogin", "verifyRefreshToken failed: " + result);
                    }
                } else {
                    HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, "", "scancode_verify_failed", result);
                    resultListener.onMessageReceived(0, "qrlogin", result);
                }
            }
        });
    }

    /**
     * Second call to the same user-center endpoint, now adding the temp user's channel uid,
     * channel token and its getFrom value as channelName, which assumes getTempUser returns a user
     * at this point. Success here is state 12, which ends the flow with retCode 1 and
     * "asyncUserinfo success"; every other outcome reports retCode 0.
     */
    private void asyncUserinfo(final Activity activity, final String refreshToken, final String deviceUdid, final String devicePlatform, final HeSDKResultListener resultListener) {
        Parameter parameter = new Parameter();
        // Held in a local so the success and failure events can include the channel uid; the
        // non-success result branch below records an empty uid instead.
        String channelUid = HeSDKUserInfoManager.getInstance().getTempUser().getChannelUid();
        parameter.add("refreshToken", refreshToken);
        parameter.add("deviceUdid", deviceUdid);
        parameter.add("channelUid", channelUid);
        parameter.add("channelToken", HeSDKUserInfoManager.getInstance().getTempUser().getChannelToken());
        parameter.add("devicePlatform", devicePlatform);
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", HeSDKUserInfoManager.getInstance().getTempUser().getFrom());
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        UIUtils.showLoadingDialog(activity);
        HeSDKUserCenterHelper.getInstance().generateQrLoginInfo(activity, parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(HeSDKNetCallback.ResultCode resultCode, String result) {
                // Hidden first, just as in verifyRefreshToken, so no outcome leaves the loading
                // dialog on screen.
                UIUtils.hideLoadingDialog();
                if (resultCode == HeSDKNetCallback.ResultCode.SUCCESS) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int state = jsonObject.optInt("state");
                        String msg = jsonObject.optString("msg");
                        if (state == 12) {
                            HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, channelUid, "scancode_async_success", msg);
                            resultListener.onMessageReceived(1, "qrlogin", "asyncUserinfo success");
                        } else {
                            HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, channelUid, "scancode_async_failed", "asyncUserinfo failed: " + state + "  " + msg);
                            resultListener.onMessageReceived(0, "qrlogin", "asyncUserinfo failed: " + state + "  " + msg);
                        }
                    } catch (JSONException e) {
                        HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, channelUid, "scancode_async_failed", "asyncUserinfo failed: " + result);
                        resultListener.onMessageReceived(0, "qrlogin", "asyncUserinfo failed: " + result);
                    }
                } else {
                    HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, "", "scancode_async_failed", result);
                    resultListener.onMessageReceived(0, "qrlogin", result);
                }
            }
        });
    }

    /**
     * Asks the user to confirm logging in to the app named by SysUtils.getAppName. Confirming
     * records scancode_confirm_success and starts asyncUserinfo, while cancelling ends the flow
     * with retCode 0 and "uer cancel". The dialog is not set non-cancelable, so closing it with
     * back calls neither handler and the listener hears nothing.
     */
    private void showAlertDialog(final Activity activity, final String refreshToken, final String deviceUdid, final String devicePlatform, final HeSDKResultListener resultListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("即将登录" + SysUtils.getAppName(activity) + "，请确认是本人操作")
                .setPositiveButton("确认登录", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, "", "scancode_confirm_success", "");
                        asyncUserinfo(activity, refreshToken, deviceUdid, devicePlatform, resultListener);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, "", "scancode_verify_cancel", "");
                        resultListener.onMessageReceived(0, "qrlogin", "uer cancel");
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
