// Stand-in for the Sigmob ad SDK.
package com.sigmob.windad;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

public class WindAds {
    private static final String TAG = "WindAds";
    private static WindAds instance;

    private boolean debug = false;
    private boolean started = false;
    private WindConsentStatus consentStatus = null;

    private WindAds() {
    }

    public static synchronized WindAds sharedAds() {
        if (instance == null) {
            instance = new WindAds();
        }
        return instance;
    }

    public void setDebugEnable(boolean enable) {
        debug = enable;
    }

    public void setUserGDPRConsentStatus(WindConsentStatus status) {
        consentStatus = status;
    }

    /**
     * Starts only with an activity, an app id and a key; ads load only after a start.
     */
    public void startWithOptions(Activity activity, WindAdOptions options) {
        started = activity != null && options != null
                && !TextUtils.isEmpty(options.appId) && !TextUtils.isEmpty(options.appKey);
        log(started ? "started: " + options.appId : "start failed: missing activity, app id or key");
    }

    /**
     * Read by the ad classes of this stand-in before they load.
     */
    public boolean isStarted() {
        return started;
    }

    private void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
