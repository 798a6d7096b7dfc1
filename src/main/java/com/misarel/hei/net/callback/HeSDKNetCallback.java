/*
 * One callback per request, and the String argument's meaning depends on which ResultCode arrives.
 */
package com.misarel.hei.net.callback;

/**
 * A user center answer, on the main thread: SUCCESS with the answer's JSON, or FAILURE with a
 * message.
 */
public interface HeSDKNetCallback {
    void onResult(ResultCode resultCode, String result);

    enum ResultCode {
        SUCCESS,
        FAILURE
    }
}
