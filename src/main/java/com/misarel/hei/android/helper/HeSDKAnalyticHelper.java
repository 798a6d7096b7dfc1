/*
 * Records analytics events as single debug log lines and defines the two login categories that tag
 * both events and the type the game's listener receives.
 */
package com.misarel.hei.android.helper;

import com.misarel.hei.android.utils.HeLog;

/**
 * Analytics events. The data-collection server is not part of this module: events go to the log.
 */
public class HeSDKAnalyticHelper {
    private static final String TAG = "[DC] ";

    public static void dc(String event, String detail) {
        // Written as "[DC] event detail" under the HeSDK tag.
        HeLog.d(TAG, event + " " + detail);
    }

    public enum DcLoginCategory {
        LOGIN("login"),
        BIND("bind");

        private final String category;

        DcLoginCategory(String category) {
            this.category = category;
        }

        public String getCategory() {
            return category;
        }

        /**
         * Unknown names give LOGIN.
         */
        public static DcLoginCategory get(String category) {
            for (DcLoginCategory value : values()) {
                // Matches the lower-case category string, not the constant name: "bind" gives
                // BIND, "BIND" gives LOGIN.
                if (value.category.equals(category)) {
                    return value;
                }
            }
            return LOGIN;
        }
    }
}
