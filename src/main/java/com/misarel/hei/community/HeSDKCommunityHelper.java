/*
 * Builds the community page address from the he_community_url setting and opens it with an
 * ACTION_VIEW intent on the given activity. page becomes one path segment, and each player, role,
 * device and session value is added as a query parameter. The three boolean flags are written as
 * the text true or false.
 */
package com.misarel.hei.community;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.misarel.hei.android.HeSDKBuilder;

/**
 * Opens the community page (the setting he_community_url) in the browser for the player's values.
 */
public class HeSDKCommunityHelper {
    public static void goHeCommunity(Activity activity, String appId, String uid, String token, String roleId,
                                     String roleName, String udid, String level, String vipLevel, String serverId,
                                     String serverName, String isGuest, String channel, String language,
                                     String platform, String deviceId, String sessionId, boolean landscape,
                                     boolean showClose, boolean fullScreen, String page) {
        // appendPath encodes page as a single extra segment after the setting's own path, so the
        // tests see ask as the last segment. appendQueryParameter encodes each value, so a role
        // name with spaces or an ampersand cannot split into other parameters.
        Uri uri = Uri.parse(HeSDKBuilder.getInstance().getConfig("he_community_url")).buildUpon()
                .appendPath(page)
                .appendQueryParameter("appId", appId).appendQueryParameter("uid", uid)
                .appendQueryParameter("token", token).appendQueryParameter("roleId", roleId)
                .appendQueryParameter("roleName", roleName).appendQueryParameter("udid", udid)
                .appendQueryParameter("level", level).appendQueryParameter("vipLevel", vipLevel)
                .appendQueryParameter("serverId", serverId).appendQueryParameter("serverName", serverName)
                .appendQueryParameter("isGuest", isGuest).appendQueryParameter("channel", channel)
                .appendQueryParameter("language", language).appendQueryParameter("platform", platform)
                .appendQueryParameter("deviceId", deviceId).appendQueryParameter("sessionId", sessionId)
                .appendQueryParameter("landscape", String.valueOf(landscape))
                .appendQueryParameter("showClose", String.valueOf(showClose))
                .appendQueryParameter("fullScreen", String.valueOf(fullScreen))
                .build();
        // startActivity throws ActivityNotFoundException when nothing on the device can view the
        // URI, and this method does not catch it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
