// Stand-in for the Sigmob ad SDK.
package com.sigmob.windad.interstitial;

import android.app.Activity;

import com.sigmob.windad.WindAd;
import com.sigmob.windad.WindAdError;

public class WindInterstitialAd extends WindAd<WindInterstitialAdListener> {
    public WindInterstitialAd(Activity activity, WindInterstitialAdRequest request) {
        super(request == null ? null : request.placementId);
    }

    public void setWindInterstitialAdListener(WindInterstitialAdListener listener) {
        setListener(listener);
    }

    @Override
    protected void loadError(WindAdError error, String placementId) {
        listener().onInterstitialAdLoadError(error, placementId);
    }

    @Override
    protected void preLoadSuccess(String placementId) {
        listener().onInterstitialAdPreLoadSuccess(placementId);
    }

    @Override
    protected void loadSuccess(String placementId) {
        listener().onInterstitialAdLoadSuccess(placementId);
    }

    @Override
    protected void playError(WindAdError error, String placementId) {
        listener().onInterstitialAdPlayError(error, placementId);
    }

    @Override
    protected void playStart(String placementId) {
        listener().onInterstitialAdPlayStart(placementId);
    }

    @Override
    protected void playEnd(String placementId) {
        listener().onInterstitialAdPlayEnd(placementId);
    }

    @Override
    protected void closed(String placementId) {
        listener().onInterstitialAdClosed(placementId);
    }
}
