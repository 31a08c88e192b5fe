// Stand-in for the AppLovin ad SDK.
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    /** Load failure code given when the SDK has no key or was not initialized. */
    static final int ERROR_SDK_NOT_READY = -1;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static long nextAdId = 1;

    /**
     * The dialog starts loading its first ad at once; the result goes to its load listener.
     */
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Activity activity) {
        AppLovinInterstitialAdDialog dialog = new AppLovinInterstitialAdDialog(sdk, activity);
        dialog.load();
        return dialog;
    }

    static void post(Runnable r) {
        handler.post(r);
    }

    static boolean sdkReady(AppLovinSdk sdk) {
        return sdk != null && sdk.isInitialized() && sdk.getSdkKey() != null && sdk.getSdkKey().length() > 0;
    }

    /**
     * Ads are built locally, never fetched, and are always video; the AppLovin SDK fetches ads and
     * also serves non-video ones.
     */
    static synchronized AppLovinAd newVideoAd() {
        final long id = nextAdId++;
        return new AppLovinAd() {
            @Override
            public long getAdIdNumber() {
                return id;
            }

            @Override
            public boolean isVideoAd() {
                return true;
            }
        };
    }
}
