/*
 * Keeps one random UUID, made when the class loads, so every caller in the process reads the same
 * session id.
 */
package com.misarel.gsp.android;

import java.util.UUID;

public class GspMetaInfo {
    private static final GspMetaInfo instance = new GspMetaInfo();
    private final String sessionUuid = UUID.randomUUID().toString();

    public static GspMetaInfo getInstance() {
        return instance;
    }

    /**
     * One per process.
     */
    public String getSessionUuid() {
        return sessionUuid;
    }
}
