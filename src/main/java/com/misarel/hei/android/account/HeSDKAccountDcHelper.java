/*
 * Flattens the QR scan fields into one "key=value" string, in a fixed order, and records it under
 * the given event through HeSDKAnalyticHelper.dc.
 */
package com.misarel.hei.android.account;

import com.misarel.hei.android.helper.HeSDKAnalyticHelper;

public class HeSDKAccountDcHelper {
    public static void dcScanCode(String refreshToken, String udid, String platform, String channelUid, String event, String msg) {
        HeSDKAnalyticHelper.dc(event, "refreshToken=" + refreshToken + " udid=" + udid + " platform=" + platform
                + " channelUid=" + channelUid + " msg=" + msg);
    }
}
