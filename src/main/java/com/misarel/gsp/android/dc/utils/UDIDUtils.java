/*
 * Reads the ANDROID_ID secure setting, which HeSDKAccountHelper sends as the udid of a guest
 * login.
 */
package com.misarel.gsp.android.dc.utils;

import android.content.Context;
import android.provider.Settings;

public class UDIDUtils {
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
