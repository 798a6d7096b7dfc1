/*
 * Thin wrapper over android.util.Log; filtering logcat on HeSDK shows all SDK output.
 */
package com.misarel.hei.android.utils;

import android.util.Log;

/**
 * The SDK's log: every line goes out under one tag, prefixed by the caller's own tag.
 */
public class HeLog {
    private static final String TAG = "HeSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // The caller's tag is joined with no separator, so tags end in a space: "[DC] " and
        // "login" give "[DC] login".
        Log.d(TAG, tag + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(TAG, tag + msg, throwable);
    }
}
