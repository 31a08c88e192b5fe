/*
 * Posts a reward result for one ad through the base request flow; fillParams adds c=ad and
 * a=reward, which send also puts in the query string, and parseResponse returns null, so onSuccess
 * receives no results.
 */
package com.ixderia.sgsdk.tgsdklib.request;

import java.util.Map;

import org.json.JSONObject;

public final class RewardRequest extends BaseRequest {

	private String adId;
	private int success;

	public RewardRequest(String adId, int success) {
		this.adId = adId;
		this.success = success;
	}
	
	public int retryCount = 3;

	@Override
	protected final Map<String, String> parseResponse(JSONObject json) {
		return null;
	}

	@Override
	protected final String getHost() {
		return configuredHost("tgPublicHost", "public.adsdk.example/api.php?");
	}

	@Override
	protected final void fillParams() {
		super.fillParams();

		params.put("c", "ad");
		params.put("a", "reward");
		params.put("adid", adId);
		params.put("success", String.valueOf(success));
	}

}
