/*
 * Carries an ad test's config, app, placement and request key, value and tag from construction to
 * run(), which builds an AdTestRequest from them and sends it.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import com.ixderia.sgsdk.tgsdklib.request.AdTestRequest;

/**
 * Holds the values from construction so run() can send them later as one AdTestRequest.
 */
final class AdTestRunnable implements Runnable {

	private TGSDKADConfig config;
	private String appId;
	private String placementId;
	private String requestKey;
	private String requestValue;
	private String requestTag;

	AdTestRunnable(TGSDKAD adSDK, final TGSDKADConfig config, final String appId,
										  final String placementId, final String requestKey,
										  final String requestValue, final String requestTag) {
		this.config = config;
		this.appId = appId;
		this.placementId = placementId;
		this.requestKey = requestKey;
		this.requestValue = requestValue;
		this.requestTag = requestTag;
	}

	@Override
	public final void run() {
		// Each run builds a fresh request, so running this twice sends two requests with the same
		// values.
		AdTestRequest testAd = new AdTestRequest(config, appId, placementId);
		testAd.setValue1(requestKey);
		testAd.setValue2(requestValue);
		testAd.setValue3(requestTag);
		testAd.send();
	}
}
