/*
 * Callbacks that report per-name preload success or failure, and when CP or video ads load.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * 各广告平台广告加载情况
 */
public interface ITGPreloadListener {
	void onPreloadSuccess(String name);
	void onPreloadFailed(String name, String msg);
    void onCPADLoaded(String name);
    void onVideoADLoaded(String name);
}
