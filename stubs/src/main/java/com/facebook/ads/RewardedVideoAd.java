// Stand-in for the Facebook ad SDK.
package com.facebook.ads;

import android.content.Context;

/**
 * loadAd() loads one rewarded video for the placement (onAdLoaded, or onError for an empty
 * placement id). show() plays a loaded video to the end: impression, completed, closed; the
 * video is then used up and has to be loaded again. show() returns false when none is loaded.
 */
public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener> {
    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(RewardedVideoAdListener listener) {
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
        listener.onLoggingImpression(this);
    }

    @Override
    void played() {
        listener.onRewardedVideoCompleted();
    }

    @Override
    void closed() {
        listener.onRewardedVideoClosed();
    }
}
