package com.pc.android.core.api;

import android.content.Context;

/**
 * Stand-in for the Pingcoo ad SDK: keeps the app key and secret given to init; the video part
 * serves ads only once both are set.
 */
public class Pingcoo {

    private static Pingcoo instance;

    private String appKey;
    private String appSecret;
    private String publisherId;
    private String userId;

    public static synchronized Pingcoo getInstance() {
        if (instance == null) {
            instance = new Pingcoo();
        }
        return instance;
    }

    public void init(Context context, String appKey, String appSecret, String publisherId, String userId) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.publisherId = publisherId;
        this.userId = userId;
    }

    public boolean isInitialized() {
        return appKey != null && appKey.length() > 0 && appSecret != null && appSecret.length() > 0;
    }
}
