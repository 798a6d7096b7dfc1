/*
 * Stand-in for the user center server, which is not rebuilt: plain HTTP on loopback, accounts in
 * memory. It decrypts each request (AES/CBC under the SDK's initSecret and initIv), answers it with
 * JSON from what it holds, and writes to its output the mail and SMS codes it "sends" and the QR
 * texts of devices waiting for a QR login.
 */
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Every request goes through handle, which is synchronized like the public methods, so the maps
 * and nextUid are used by one thread at a time. handle decrypts the Base64 body and answer
 * dispatches on the path. The reply is sent with status 200 and a JSON "code" of 0 or 1, and a
 * decryption, Base64 or JSON failure (including a missing required field) becomes a code-1 reply.
 * Accounts are created on their first login by key, each login adds a token, and a code is removed
 * once it matches.
 */
public class UserCenterServer {
    private final HttpServer server;
    private final String secret;
    private final String iv;
    /**
     * Keyed by "email:ADDRESS", "mobile:+AREA NUMBER", "guest:UDID" or "CHANNEL:CHANNEL_UID"; a bind
     * adds a key for the same account.
     */
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, QrLogin> qrLogins = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 10001;

    private static class Account {
        final String uid;
        String password;

        Account(String uid) {
            this.uid = uid;
        }
    }

    private static class QrLogin {
        final String udid;
        String uid;

        QrLogin(String udid) {
            this.udid = udid;
        }
    }

    public UserCenterServer(int port, String secret, String iv) throws IOException {
        this.secret = secret;
        this.iv = iv;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("[user center] listening on port " + port);
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The last code sent to a target ("register:EMAIL", "reset:EMAIL", "mobile:+AREA NUMBER") and
     * not used yet.
     */
    public synchronized String code(String target) {
        return codes.get(target);
    }

    /**
     * A device waiting for a QR login: returns the text of its QR code.
     */
    public synchronized String newQrLogin(String platform, String udid) {
        String refreshToken = UUID.randomUUID().toString();
        qrLogins.put(refreshToken, new QrLogin(udid));
        String text = "https://qrlogin.example/login?refreshToken=" + refreshToken + "&platform=" + platform + "&udid=" + udid;
        System.out.println("[user center] QR login for device " + udid + ": " + text);
        return text;
    }

    /**
     * The user a QR login's device is logged in as, or null while it waits.
     */
    public synchronized String qrLoginUser(String refreshToken) {
        QrLogin qrLogin = qrLogins.get(refreshToken);
        return qrLogin == null ? null : qrLogin.uid;
    }

    /**
     * Writes text as a black-on-white code image (PNG), e.g. a QR login's QR code.
     */
    public static void writeCodeImage(String text, BarcodeFormat format, int width, int height, File file) throws IOException, WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        ImageIO.write(image, "png", file);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            byte[] body = cipher.doFinal(Base64.getDecoder().decode(exchange.getRequestBody().readAllBytes()));
            answer = answer(exchange.getRequestURI().getPath(), new JSONObject(new String(body, StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException | IllegalArgumentException | JSONException e) {
            answer = error("bad request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JSONObject answer(String path, JSONObject request) throws JSONException {
        String email = "email:" + request.optString("email");
        String mobile = "mobile:+" + request.optString("area") + " " + request.optString("mobile");
        switch (path) {
            case "/email/code": {
                String type = request.getString("type");
                boolean known = accounts.containsKey(email);
                // A register code needs an unknown email, and any other type needs a known one:
                // type "reset" for an unknown email gives false == false and so the "not
                // registered" error.
                if ("register".equals(type) == known) {
                    return error(known ? "email already registered" : "email not registered");
                }
                return sendCode(type + ":" + request.getString("email"));
            }
            case "/email/register":
                if (accounts.containsKey(email)) {
                    return error("email already registered");
                }
                if (!takeCode("register:" + request.getString("email"), request)) {
                    return error("wrong code");
                }
                Account account = accountOf(email);
                account.password = request.getString("password");
                return login(account);
            case "/email/login":
                account = accounts.get(email);
                if (account == null || !request.getString("password").equals(account.password)) {
                    return error("wrong email or password");
                }
                return login(account);
            case "/email/reset":
                account = accounts.get(email);
                if (account == null || !takeCode("reset:" + request.getString("email"), request)) {
                    return error("wrong code");
                }
                account.password = request.getString("password");
                return ok();
            case "/mobile/code":
                return sendCode(mobile);
            case "/mobile/login":
                if (!takeCode(mobile, request)) {
                    return error("wrong code");
                }
                return login(accountOf(mobile));
            case "/guest/login":
                return login(accountOf("guest:" + request.getString("udid")));
            case "/channel/login":
                return login(accountOf(request.getString("channel") + ":" + request.getString("channelUid")));
            case "/bind/email":
            case "/bind/mobile":
                account = tokens.get(request.getString("token"));
                String key = path.equals("/bind/email") ? email : mobile;
                if (account == null) {
                    return error("not logged in");
                }
                // Only the mobile bind checks an SMS code. The email bind needs no code but sets
                // the account's password from the request.
                if (key.equals(mobile) && !takeCode(mobile, request)) {
                    return error("wrong code");
                }
                if (accounts.containsKey(key)) {
                    return error("already bound to an account");
                }
                accounts.put(key, account);
                if (key.equals(email)) {
                    account.password = request.getString("password");
                }
                return ok().put("uid", account.uid);
            case "/qrlogin":
                return qrLogin(request);
            default:
                return error("unknown request " + path);
        }
    }

    /**
     * Without a user, verifies the token (state 11 while its device waits); with the logged-in
     * user's channelUid and channelToken, logs the device in as that user (state 12).
     */
    private JSONObject qrLogin(JSONObject request) throws JSONException {
        // The token must belong to the same device udid. Unknown (13) and used (14) are checked
        // before the waiting state (11), so a used token is never reported as waiting.
        QrLogin qrLogin = qrLogins.get(request.optString("refreshToken"));
        if (qrLogin == null || !qrLogin.udid.equals(request.optString("deviceUdid"))) {
            return ok().put("state", 13).put("msg", "unknown refresh token");
        }
        if (qrLogin.uid != null) {
            return ok().put("state", 14).put("msg", "refresh token already used");
        }
        if (!request.has("channelToken")) {
            return ok().put("state", 11).put("msg", "waiting for confirmation");
        }
        Account account = tokens.get(request.getString("channelToken"));
        if (account == null || !account.uid.equals(request.optString("channelUid"))) {
            return ok().put("state", 15).put("msg", "user not logged in");
        }
        qrLogin.uid = account.uid;
        System.out.println("[user center] device " + qrLogin.udid + " logged in as user " + account.uid);
        return ok().put("state", 12).put("msg", "device logged in");
    }

    private JSONObject sendCode(String target) throws JSONException {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(target, code);
        System.out.println("[user center] code for " + target + ": " + code);
        return ok().put("codeLength", 6).put("coolDownSeconds", 60);
    }

    private boolean takeCode(String target, JSONObject request) {
        boolean right = request.optString("code").equals(codes.get(target));
        if (right) {
            codes.remove(target);
        }
        return right;
    }

    private Account accountOf(String key) {
        if (!accounts.containsKey(key)) {
            accounts.put(key, new Account(String.valueOf(nextUid++)));
        }
        return accounts.get(key);
    }

    private JSONObject login(Account account) throws JSONException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        return ok().put("uid", account.uid).put("token", token);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "ok");
    }

    private static JSONObject error(String msg) {
        try {
            return new JSONObject().put("code", 1).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
