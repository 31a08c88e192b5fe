// Stand-in for the Sigmob ad SDK.
package com.sigmob.windad.rewardedVideo;

import android.app.Activity;

import com.sigmob.windad.WindAd;
import com.sigmob.windad.WindAdError;

public class WindRewardedVideoAd extends WindAd<WindRewardedVideoAdListener> {
    public WindRewardedVideoAd(Activity activity, WindRewardAdRequest request) {
        super(request == null ? null : request.placementId);
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) {
        setListener(listener);
    }

    @Override
    protected void loadError(WindAdError error, String placementId) {
        listener().onVideoAdLoadError(error, placementId);
    }

    @Override
    protected void preLoadSuccess(String placementId) {
        listener().onVideoAdPreLoadSuccess(placementId);
    }

    @Override
    protected void loadSuccess(String placementId) {
        listener().onVideoAdLoadSuccess(placementId);
    }

    @Override
    protected void playError(WindAdError error, String placementId) {
        listener().onVideoAdPlayError(error, placementId);
    }

    @Override
    protected void playStart(String placementId) {
        listener().onVideoAdPlayStart(placementId);
    }

    @Override
    protected void playEnd(String placementId) {
        listener().onVideoAdPlayEnd(placementId);
    }

    @Override
    protected void closed(String placementId) {
        // Always reports a complete view here; the SDK's reward info tells whether the user
        // watched far enough to earn the reward.
        listener().onVideoAdClosed(new WindRewardInfo(true), placementId);
    }
}
