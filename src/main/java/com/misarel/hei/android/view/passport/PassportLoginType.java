/*
 * Lists each login method with the channel-name string used to identify it and the drawable shown
 * for it, and maps a name back to its type.
 */
package com.misarel.hei.android.view.passport;

import com.misarel.hei.core.R;

public enum PassportLoginType {
    EMAIL("email", R.drawable.onekey_email),
    MOBILE("mobile", R.drawable.onekey_mobile),
    WECHAT("wechat", R.drawable.onekey_wechat),
    GUEST("guest", R.drawable.onekey_guest),
    QQ("qq", R.drawable.onekey_qq),
    WEIBO("weibo", R.drawable.onekey_weibo),
    GOOGLE("googleplay", R.drawable.onekey_google),
    FACEBOOK("facebook", R.drawable.onekey_facebook),
    TWITTER("twitter", R.drawable.onekey_twitter),
    /**
     * Reuses the mobile icon, so an icon value does not identify a single type.
     */
    SHAN_YAN("shanyan", R.drawable.onekey_mobile);

    private final String channelName;
    private final int loginIcon;

    PassportLoginType(String channelName, int loginIcon) {
        this.channelName = channelName;
        this.loginIcon = loginIcon;
    }

    public int getLoginIcon() {
        return loginIcon;
    }

    public String getChannelName() {
        return channelName;
    }

    /**
     * Matches on the channel name, ignoring case, not on the constant name. For example,
     * "GooglePlay" returns GOOGLE but "google" returns null. Unknown names return null, and a null
     * name throws because equalsIgnoreCase is called on it.
     */
    public static PassportLoginType getLoginType(String name) {
        for (PassportLoginType type : values()) {
            if (name.equalsIgnoreCase(type.getChannelName())) {
                return type;
            }
        }
        return null;
    }
}
