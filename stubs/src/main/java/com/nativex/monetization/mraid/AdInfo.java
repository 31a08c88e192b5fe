package com.nativex.monetization.mraid;

/**
 * Stand-in for the NativeX ad SDK: describes the ad an event is about.
 */
public class AdInfo {
    private final String placement;

    public AdInfo(String placement) {
        this.placement = placement;
    }

    public String getPlacement() {
        return placement;
    }
}
