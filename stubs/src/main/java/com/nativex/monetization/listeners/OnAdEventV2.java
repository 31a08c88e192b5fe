package com.nativex.monetization.listeners;

import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.mraid.AdInfo;

/**
 * Stand-in for the NativeX ad SDK: receives the events of a fetch or a show.
 */
public interface OnAdEventV2 {
    void onEvent(AdEvent event, AdInfo adInfo, String message);
}
