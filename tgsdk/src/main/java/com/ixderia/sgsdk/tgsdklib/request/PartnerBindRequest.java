/*
 * Builds a partner register call (c=user, a=register, type=parter) from userId and partnerId, also
 * asking for info and setserver, and reads user.is_new from the reply into newUser before handing
 * the JSON to the parent parser.
 */
package com.ixderia.sgsdk.tgsdklib.request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PartnerBindRequest extends UserRequest {

	/**
	 * Read only inside fillParams, so set both before the request is sent.
	 */
	public String userId;
	public String partnerId;

	/**
	 * Starts false and is set true only by parseResponse; a later reply without user.is_new leaves
	 * an earlier true in place.
	 */
	private boolean newUser = false;

	public final boolean isNewUser() {
		return newUser;
	}

	/**
	 * p_parter is written as the server key expects and is shared with PartnerLoginRequest.
	 */
	@Override
	protected final void fillParams() {
		super.fillParams();

		// The parent's params go in first, so these puts replace any parent value under the same
		// key.
		params.put("c", "user");
		params.put("a", "register");
		params.put("p_uid", userId);
		params.put("p_parter", partnerId);
		params.put("type", "parter");
		params.put("info", "true");
		params.put("setserver", "1");
	}

	/**
	 * newUser becomes true only when user.is_new equals 1, and a JSON error sets it false. The
	 * returned map comes from the parent class.
	 */
	@Override
	protected final Map<String, String> parseResponse(JSONObject json) {

		try {
			if (json.has("user")) {
				JSONObject user = json.getJSONObject("user");
				if (user.has("is_new")) {
					// getInt throws JSONException when is_new is not a number, and the catch below
					// then sets newUser false. Example: is_new 1 gives true, while 0 or 2 leaves
					// it unchanged.
					int _new = user.getInt("is_new");
					if (1 == _new) {
						newUser = true;
					}
				}
			}
		} catch (JSONException e) {
			newUser = false;
		}

		return super.parseResponse(json);
	}

	@Override
	protected final String getHost() {
		return configuredHost("tgSocialHost", "s.adsdk.example/api_open.php?");
	}
}
