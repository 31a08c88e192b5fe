/*
 * Single-method interface that TGSDKADTgcpad implements, returning the toappid of its last
 * preloaded config, or null before any preload.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * The SDK of platform "0" (CP ads): it knows the app a CP ad points to.
 */
public interface CPAdSDK {

    String toappid();
}
