// Stand-in for the AppLovin ad SDK.
package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

/**
 * preload() loads one rewarded ad (or reports the one already loaded). show() plays it:
 * displayed, playback began, playback ended (fully watched), reward verified, hidden.
 */
public class AppLovinIncentivizedInterstitial {
    private final AppLovinSdk sdk;
    private AppLovinAd loadedAd = null;

    private AppLovinIncentivizedInterstitial(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(sdk);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        AppLovinInterstitialAd.post(new Runnable() {
            @Override
            public void run() {
                if (!AppLovinInterstitialAd.sdkReady(sdk)) {
                    if (listener != null) {
                        listener.failedToReceiveAd(AppLovinInterstitialAd.ERROR_SDK_NOT_READY);
                    }
                    return;
                }
                if (loadedAd == null) {
                    loadedAd = AppLovinInterstitialAd.newVideoAd();
                }
                if (listener != null) {
                    listener.adReceived(loadedAd);
                }
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return loadedAd != null;
    }

    public void show(Activity activity, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener,
                     final AppLovinAdClickListener clickListener) {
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
                    // Playback always ends at 100 percent and fully watched here, unlike AppLovin,
                    // which reports how much of the video was actually viewed.
                    playbackListener.videoPlaybackEnded(ad, 100.0, true);
                }
            }
        });
        AppLovinInterstitialAd.post(new Runnable() {
            @Override
            public void run() {
                if (rewardListener != null) {
                    // The reward response is always an empty map here, while AppLovin passes the
                    // server's reward response.
                    rewardListener.userRewardVerified(ad, new HashMap<String, String>());
                }
            }
        });
        AppLovinInterstitialAd.post(new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) {
                    displayListener.adHidden(ad);
                }
            }
        });
    }
}
