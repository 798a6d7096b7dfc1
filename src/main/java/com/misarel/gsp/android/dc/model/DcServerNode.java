/*
 * HeSDKBuilder.init picks a value by its exact name from a setting.
 */
package com.misarel.gsp.android.dc.model;

/**
 * The server node a build talks to: mainland China, test, or the overseas node.
 */
public enum DcServerNode {
    CN,
    TEST,
    OVERSEA
}
