/*
 * A single method, so the game can pass a lambda, as MainActivity does.
 */
package com.misarel.hei.android.callback;

/**
 * The game's listener: code 1 is success, 0 failure or cancel; type names the step.
 */
public interface HeSDKResultListener {
    void onMessageReceived(int code, String type, String msg);
}
