/*
 * Each step derives its two event names from one base, e.g. LOGIN gives login_before and
 * login_after.
 */
package com.misarel.hei.android.constants;

/**
 * Analytics steps, each recorded before and after it runs.
 */
public enum DcStep {
    LOGIN("login"),
    LOGIN_CHANNEL("login_channel");

    private final String step;

    DcStep(String step) {
        this.step = step;
    }

    public String getBefore() {
        return step + "_before";
    }

    public String getAfter() {
        return step + "_after";
    }
}
