package com.xhxm.media;

/**
 * Stand-in for the Durian ad SDK: the events XMedia reports.
 */
public interface MediaEventListener {
    void onAdsReady(boolean ready);

    void onAdStart();

    void onAdEnd(boolean complete, boolean clicked);

    void onAdUnavailable(String reason);
}
