// Stand-in for the Mintegral ad SDK.
package com.mintegral.msdk.out;

public interface RewardVideoListener {
    void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount);

    void onAdShow();

    void onVideoLoadSuccess(String unitId);

    void onVideoLoadFail(String errorMsg);

    void onShowFail(String errorMsg);

    void onVideoAdClicked(String unitId);
}
