// Stand-in for the AppLovin ad SDK.
package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * Loads its own ads: one at creation and the next after each one is hidden. show() plays the
 * loaded ad: displayed, playback began, playback ended (fully watched), hidden.
 */
public class AppLovinInterstitialAdDialog {
    private final AppLovinSdk sdk;
    private final Activity activity;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdVideoPlaybackListener playbackListener;
    private AppLovinAd loadedAd = null;
    private boolean loading = false;

    AppLovinInterstitialAdDialog(AppLovinSdk sdk, Activity activity) {
        this.sdk = sdk;
        this.activity = activity;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        playbackListener = listener;
    }

    public boolean isAdReadyToDisplay() {
        return loadedAd != null;
    }

    void load() {
        if (loading || loadedAd != null) {
            return;
        }
        loading = true;
        AppLovinInterstitialAd.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (!AppLovinInterstitialAd.sdkReady(sdk)) {
                    if (loadListener != null) {
                        loadListener.failedToReceiveAd(AppLovinInterstitialAd.ERROR_SDK_NOT_READY);
                    }
                    return;
                }
                // No request is made: an ad appears on the next main-loop turn whenever the SDK is
                // ready, unlike the AppLovin SDK, which loads over the network.
                loadedAd = AppLovinInterstitialAd.newVideoAd();
                if (loadListener != null) {
                    loadListener.adReceived(loadedAd);
                }
            }
        });
    }

    public void show() {
        final AppLovinAd ad = loadedAd;
        if (ad == null) {
            return;
        }
        loadedAd = null;
        AppLovinInterstitialAd.post(new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) {
                    displayListener.adDisplayed(ad);
                }
            }
        });
        AppLovinInterstitialAd.post(new Runnable() {
            @Override
            public void run() {
                if (playbackListener != null) {
                    playbackListener.videoPlaybackBegan(ad);
                }
            }
        });
        AppLovinInterstitialAd.post(new Runnable() {
            @Override
            public void run() {
                if (playbackListener != null) {
                    // Playback always ends at 100 percent, fully watched, and no click is ever
                    // reported, unlike the AppLovin SDK, where both depend on what the user does.
                    playbackListener.videoPlaybackEnded(ad, 100.0, true);
                }
            }
        });
        AppLovinInterstitialAd.post(new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) {
                    displayListener.adHidden(ad);
                }
                load();
            }
        });
    }
}
