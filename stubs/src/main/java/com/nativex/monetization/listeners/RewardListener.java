package com.nativex.monetization.listeners;

import com.nativex.monetization.communication.RedeemRewardData;

/**
 * Stand-in for the NativeX ad SDK: told of the rewards a converted ad earned.
 */
public interface RewardListener {
    void onRedeem(RedeemRewardData data);
}
