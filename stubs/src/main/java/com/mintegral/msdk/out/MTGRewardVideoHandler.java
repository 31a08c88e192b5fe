// Stand-in for the Mintegral ad SDK.
package com.mintegral.msdk.out;

import android.app.Activity;

import com.mintegral.msdk.AdHandler;

public class MTGRewardVideoHandler extends AdHandler<RewardVideoListener> {
    public MTGRewardVideoHandler(Activity activity, String unitId) {
        super(activity, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        setListener(listener);
    }

    public void load() {
        loadAd();
    }

    public boolean isReady() {
        return hasAd();
    }

    public void show(String rewardId) {
        showAd(rewardId);
    }

    @Override
    protected void loadFailed(String errorMsg) {
        listener().onVideoLoadFail(errorMsg);
    }

    @Override
    protected void loaded(String unitId) {
        listener().onVideoLoadSuccess(unitId);
    }

    @Override
    protected void showFailed(String errorMsg) {
        listener().onShowFail(errorMsg);
    }

    @Override
    protected void shown() {
        listener().onAdShow();
    }

    @Override
    protected void closed(String rewardId, boolean completed) {
        // Here the reward name is the reward id and the amount is always 1; the SDK reports the
        // reward set up for that id.
        listener().onAdClose(completed, rewardId, 1f);
    }
}
