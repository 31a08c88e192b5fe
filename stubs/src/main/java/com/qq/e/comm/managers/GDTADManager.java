// Stand-in for the Guangdiantong ad SDK.
package com.qq.e.comm.managers;

import android.content.Context;

/**
 * Keeps the app id the SDK was started with.
 */
public final class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();
    private volatile String appId;

    private GDTADManager() {
    }

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public void initWith(Context context, String appId) {
        this.appId = appId;
    }
}
