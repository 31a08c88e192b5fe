package com.nativex.monetization.enums;

/**
 * Stand-in for the NativeX ad SDK: the events reported for an ad placement.
 */
public enum AdEvent {
    ALREADY_FETCHED,
    ALREADY_SHOWN,
    BEFORE_DISPLAY,
    DISMISSED,
    DISPLAYED,
    DOWNLOADING,
    ERROR,
    EXPIRED,
    FETCHED,
    NO_AD,
    USER_NAVIGATES_OUT_OF_APP,
    IMPRESSION_CONFIRMED,
    AD_CONVERTED,
    VIDEO_COMPLETED
}
