// Stand-in for the Guangdiantong ad SDK.
package com.qq.e.ads.rewardvideo2;

import android.content.Context;

import com.qq.e.ads.RewardVideoBase;
import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 * A template-rendered reward video. A load with an empty position id fails through onError; a
 * loaded ad expires 30 minutes later (elapsedRealtime clock) and is shown once: shown, exposure,
 * video complete, reward, then closed.
 */
public class ExpressRewardVideoAD extends RewardVideoBase<ExpressRewardVideoAdListener> {
    public ExpressRewardVideoAD(Context context, String posId, ExpressRewardVideoAdListener listener) {
        super(posId, listener);
    }

    @Override
    protected void error(AdError error) {
        listener().onError(error);
    }

    @Override
    protected void adLoaded() {
        listener().onAdLoaded();
    }

    @Override
    protected void videoCached() {
        listener().onVideoCached();
    }

    @Override
    protected void adShown() {
        listener().onShow();
    }

    @Override
    protected void exposed() {
        listener().onExpose();
    }

    @Override
    protected void videoComplete() {
        listener().onVideoComplete();
    }

    @Override
    protected void reward(Map<String, Object> map) {
        listener().onReward(map);
    }

    @Override
    protected void closed() {
        listener().onClose();
    }
}
