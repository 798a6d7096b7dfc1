/*
 * Holds the SDK's process-wide state: the application context and result listener from init, and
 * the server node parsed once from the settings file. Every other getter reads a setting by key
 * through PropertiesUtils, which loads the file on first use and answers an empty string for a
 * missing key. The first setting read must come after init has stored a context, which init itself
 * ensures by reading the node last.
 */
package com.misarel.hei.android;

import android.app.Activity;
import android.content.Context;

import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.hei.android.callback.HeSDKResultListener;
import com.misarel.hei.android.utils.PropertiesUtils;

/**
 * The SDK's settings, read from the settings file in assets, and the game's listener, through which
 * login, bind and cancel results go. The game calls init once before anything else.
 */
public class HeSDKBuilder {
    private static final HeSDKBuilder instance = new HeSDKBuilder();

    private Context context;
    private HeSDKResultListener resultListener;
    private DcServerNode dcServerNode;
    private String bindChannelName = "";

    public static HeSDKBuilder getInstance() {
        return instance;
    }

    public void init(Activity activity, HeSDKResultListener listener) {
        // The application context, not the activity, is kept, so this singleton does not hold on
        // to the activity after it closes.
        context = activity.getApplicationContext();
        resultListener = listener;
        // valueOf needs the setting to be exactly CN, TEST or OVERSEA; any other value, a missing
        // key included, throws IllegalArgumentException out of init.
        dcServerNode = DcServerNode.valueOf(getConfig("he_dc_server_node"));
    }

    public String getConfig(String key) {
        return PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, key);
    }

    public HeSDKResultListener getResultListener() {
        return resultListener;
    }

    public String getDcPlatform() {
        return getConfig("he_dc_platform");
    }

    public String getAppId() {
        return getConfig("he_app_id");
    }

    public String getServerNode() {
        return getConfig("he_server_node");
    }

    public String getInitIv() {
        return getConfig("he_init_iv");
    }

    public String getInitSecret() {
        return getConfig("he_init_secret");
    }

    public String getOrientation() {
        return getConfig("he_orientation");
    }

    public DcServerNode getDCServerNode() {
        return dcServerNode;
    }

    public void setDCServerNode(DcServerNode dcServerNode) {
        this.dcServerNode = dcServerNode;
    }

    public void setBindChannelName(String bindChannelName) {
        this.bindChannelName = bindChannelName;
    }
}
