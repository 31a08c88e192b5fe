package com.nativex.monetization.communication;

/**
 * Stand-in for the NativeX ad SDK: the reward a converted ad earned at a placement.
 */
public class RedeemRewardData {
    private final String placement;

    public RedeemRewardData(String placement) {
        this.placement = placement;
    }

    public String getPlacement() {
        return placement;
    }
}
