/*
 * Holds the session's current user and the channel chosen for a third-party login as process-wide
 * state; a login replaces the whole TempUser rather than editing it.
 */
package com.misarel.hei.android.account;

/**
 * The user of this session: the temp user is filled by a successful login and is what QR login
 * sends for another device.
 */
public class HeSDKUserInfoManager {
    private static final HeSDKUserInfoManager instance = new HeSDKUserInfoManager();

    private TempUser tempUser = new TempUser("");
    private String passportChannel = "";

    public static HeSDKUserInfoManager getInstance() {
        return instance;
    }

    public TempUser getTempUser() {
        return tempUser;
    }

    public void initTempUser(String from) {
        // A fresh object with empty uid and token; anyone holding the old TempUser keeps seeing
        // the old values.
        tempUser = new TempUser(from);
    }

    public String getPassportChannel() {
        return passportChannel;
    }

    public void setPassportChannel(String passportChannel) {
        this.passportChannel = passportChannel;
    }

    public static class TempUser {
        private final String from;
        private String channelUid = "";
        private String channelToken = "";

        TempUser(String from) {
            this.from = from;
        }

        public String getFrom() {
            return from;
        }

        public String getChannelUid() {
            return channelUid;
        }

        public String getChannelToken() {
            return channelToken;
        }

        /**
         * Package-private, so only the account package, on a successful login, sets the channel
         * user.
         */
        void setChannelUser(String channelUid, String channelToken) {
            this.channelUid = channelUid;
            this.channelToken = channelToken;
        }
    }
}
