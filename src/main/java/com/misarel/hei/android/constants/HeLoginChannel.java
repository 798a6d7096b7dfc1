/*
 * Lower-case constants, so name() gives the channel strings the passport dialog is passed, as
 * MainActivity does with email.
 */
package com.misarel.hei.android.constants;

public enum HeLoginChannel {
    mobile,
    email;

    /**
     * Unknown names give mobile.
     */
    public static HeLoginChannel fromName(String name) {
        for (HeLoginChannel channel : values()) {
            // Exact, case-sensitive match: "Email" falls through.
            if (channel.name().equals(name)) {
                return channel;
            }
        }
        return mobile;
    }
}
