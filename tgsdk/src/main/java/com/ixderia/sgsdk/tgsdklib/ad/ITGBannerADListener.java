/*
 * Callbacks for a banner's load, failure, click and close, each with a placement id and an ad
 * name.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

public interface ITGBannerADListener {
	void onBannerLoaded(String placementId, String adName);

	void onBannerFailed(String placementId, String adName, String errmsg);

	void onBannerClick(String placementId, String adName);

	void onBannerClose(String placementId, String adName);
}
