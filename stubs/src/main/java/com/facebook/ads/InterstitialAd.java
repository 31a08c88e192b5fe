// Stand-in for the Facebook ad SDK.
package com.facebook.ads;

import android.content.Context;

/**
 * loadAd() loads one ad for the placement (onAdLoaded, or onError for an empty placement id).
 * show() plays a loaded ad: displayed, impression, dismissed; the ad is then used up and has to
 * be loaded again. show() returns false when no ad is loaded.
 */
public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        setListener(listener);
    }

    @Override
    void error(AdError error) {
        // No click is reported here, so onAdClicked is never called.
        listener.onError(this, error);
    }

    @Override
    void adLoaded() {
        listener.onAdLoaded(this);
    }

    @Override
    void shown() {
        listener.onInterstitialDisplayed(this);
    }

    @Override
    void played() {
        listener.onLoggingImpression(this);
    }

    @Override
    void closed() {
        listener.onInterstitialDismissed(this);
    }
}
