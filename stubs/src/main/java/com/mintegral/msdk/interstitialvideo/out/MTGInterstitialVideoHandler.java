// Stand-in for the Mintegral ad SDK.
package com.mintegral.msdk.interstitialvideo.out;

import android.app.Activity;

import com.mintegral.msdk.AdHandler;

public class MTGInterstitialVideoHandler extends AdHandler<InterstitialVideoListenr> {
    public MTGInterstitialVideoHandler(Activity activity, String unitId) {
        super(activity, unitId);
    }

    public void setRewardVideoListener(InterstitialVideoListenr listener) {
        setListener(listener);
    }

    public void load() {
        loadAd();
    }

    public void show() {
        showAd(null);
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
        listener().onAdClose(completed);
    }
}
