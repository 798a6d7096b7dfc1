/*
 * Loads the SDK settings file into one Properties on first request and answers every key from it.
 */
package com.misarel.hei.android.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the SDK settings from assets/he_sdk_config.properties, once per process.
 */
public class PropertiesUtils {
    private static final String TAG = "[PropertiesUtils] ";
    private static final PropertiesUtils instance = new PropertiesUtils();
    private Properties properties;

    public static PropertiesUtils getInstance() {
        return instance;
    }

    /**
     * Returns "" for a key the file does not hold.
     */
    public synchronized String getBasicConfigValueFromAssets(Context context, String key) {
        // Lazy load inside a synchronized method, so two threads asking first load the file once;
        // the context is used only on that first call.
        if (properties == null) {
            properties = new Properties();
            try (InputStream in = context.getAssets().open("he_sdk_config.properties")) {
                properties.load(in);
            } catch (Exception e) {
                HeLog.e(TAG, "cannot read the settings", e);
            }
        }
        return properties.getProperty(key, "");
    }
}
