/*
 * Sends every user center call through one shared OkHttp client. The Parameter is turned into
 * JSON, encrypted, and posted as plain text to the configured base URL plus an endpoint path. Most
 * endpoints use the init IV and secret from HeSDKBuilder, while the QR login call supplies its own
 * pair. OkHttp answers on a worker thread, so outcomes are relayed through a main-looper Handler.
 * An encryption failure is the exception: it reaches the callback at once, on the caller's thread.
 */
package com.misarel.hei.net.usercenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.net.callback.HeSDKNetCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP client of the user center, whose URL is the setting he_user_center_url. Each request posts
 * its parameters as JSON, encrypted with AES/CBC and sent as Base64. An answer is a JSON object
 * whose "code" is 0 on success, with "msg" telling why otherwise; it is handed back on the main
 * thread.
 */
public class HeSDKUserCenterHelper {
    /**
     * Created eagerly and shared, so every caller uses the same client and Handler.
     */
    private static final HeSDKUserCenterHelper instance = new HeSDKUserCenterHelper();
    private static final MediaType TEXT = MediaType.get("text/plain; charset=utf-8");

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HeSDKUserCenterHelper getInstance() {
        return instance;
    }

    /**
     * Verifies a scanned QR token, or, with the user's channelUid and channelToken, logs the
     * waiting device in as that user.
     */
    public void generateQrLoginInfo(Activity activity, Parameter parameter, String iv, String secret, HeSDKNetCallback callback) {
        // Unlike the other endpoints, the caller chooses the IV and secret, and they must meet the
        // same AES length rules as the init pair.
        post("qrlogin", parameter, iv, secret, callback);
    }

    public void loginByEmail(Parameter parameter, HeSDKNetCallback callback) {
        post("email/login", parameter, callback);
    }

    public void registerByEmail(Parameter parameter, HeSDKNetCallback callback) {
        post("email/register", parameter, callback);
    }

    /**
     * Mails a code for "register" or "reset"; answers codeLength and coolDownSeconds.
     */
    public void sendEmailCode(Parameter parameter, HeSDKNetCallback callback) {
        post("email/code", parameter, callback);
    }

    public void resetPasswordByEmail(Parameter parameter, HeSDKNetCallback callback) {
        post("email/reset", parameter, callback);
    }

    public void sendMobileCode(Parameter parameter, HeSDKNetCallback callback) {
        post("mobile/code", parameter, callback);
    }

    public void loginByMobile(Parameter parameter, HeSDKNetCallback callback) {
        post("mobile/login", parameter, callback);
    }

    public void loginByGuest(Parameter parameter, HeSDKNetCallback callback) {
        post("guest/login", parameter, callback);
    }

    public void loginByChannel(Parameter parameter, HeSDKNetCallback callback) {
        post("channel/login", parameter, callback);
    }

    public void bindEmail(Parameter parameter, HeSDKNetCallback callback) {
        post("bind/email", parameter, callback);
    }

    public void bindMobile(Parameter parameter, HeSDKNetCallback callback) {
        post("bind/mobile", parameter, callback);
    }

    private void post(String path, Parameter parameter, HeSDKNetCallback callback) {
        // The init IV and secret are read on every call, so they must be non-null on HeSDKBuilder
        // before any request is made.
        post(path, parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), callback);
    }

    private void post(String path, Parameter parameter, String iv, String secret, HeSDKNetCallback callback) {
        String body;
        try {
            // Only GeneralSecurityException is caught here. Examples are a secret whose UTF-8
            // length is not 16, 24 or 32 bytes, or an IV that is not 16 bytes. That failure goes
            // to the callback directly, not through the Handler.
            body = encrypt(parameter.toJson(), iv, secret);
        } catch (GeneralSecurityException e) {
            callback.onResult(HeSDKNetCallback.ResultCode.FAILURE, e.toString());
            return;
        }
        // The path is appended with no separator, so he_user_center_url must end with a slash. For
        // example, a base ending in /api/ plus email/login gives /api/email/login.
        Request request = new Request.Builder()
                .url(HeSDKBuilder.getInstance().getConfig("he_user_center_url") + path)
                .post(RequestBody.create(body, TEXT))
                .build();
        // enqueue returns at once, and exactly one of the two methods below runs later on an
        // OkHttp thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(callback, HeSDKNetCallback.ResultCode.FAILURE, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the JSON failure.
                // string() reads the whole body into memory.
                try (ResponseBody responseBody = response.body()) {
                    String text = responseBody.string();
                    JSONObject json = new JSONObject(text);
                    // Success needs both an HTTP 2xx status and a code of 0. A missing code reads
                    // as -1 and so fails. For example, status 200 with code 3 and msg bad reports
                    // FAILURE with bad; without a msg, the whole body text is reported instead.
                    if (response.isSuccessful() && json.optInt("code", -1) == 0) {
                        answer(callback, HeSDKNetCallback.ResultCode.SUCCESS, text);
                    } else {
                        answer(callback, HeSDKNetCallback.ResultCode.FAILURE, json.optString("msg", text));
                    }
                } catch (IOException | JSONException e) {
                    // A body that is not a JSON object, such as an HTML error page, lands here and
                    // is reported as the exception's text.
                    answer(callback, HeSDKNetCallback.ResultCode.FAILURE, e.toString());
                }
            }
        });
    }

    private void answer(HeSDKNetCallback callback, HeSDKNetCallback.ResultCode resultCode, String result) {
        // Queues the callback on the main thread, so it runs only after the code that started the
        // request has returned.
        mainHandler.post(() -> callback.onResult(resultCode, result));
    }

    private static String encrypt(String text, String iv, String secret) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        // PKCS5 padding rounds up to whole 16-byte blocks, so 20 bytes of JSON become 32 bytes and
        // then 44 Base64 characters. NO_WRAP keeps the body on one line.
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
