/*
 * Stand-in for the third-party and one-key sign-in services (Google, Facebook, WeChat, QQ, Weibo,
 * Twitter, ShanYan), which are not rebuilt: each signs this device in with its own account on the
 * channel and a new token.
 */
package standin;

import android.content.Context;

import com.misarel.gsp.android.dc.utils.UDIDUtils;

import java.util.UUID;

public final class SignInServices {
    private SignInServices() {
    }

    /**
     * Returns the channel's user id and token.
     */
    public static String[] signIn(Context context, String channel) {
        return new String[]{channel + "-" + UDIDUtils.getAndroidId(context), UUID.randomUUID().toString()};
    }
}
