/*
 * Partner login with the same user controller and type=parter keys as PartnerBindRequest, but
 * without info or setserver and without its own response parsing.
 */
package com.ixderia.sgsdk.tgsdklib.request;

/**
 * Partner login with a=login. userId and partnerId are read when send calls fillParams, so set
 * them before sending.
 */
public final class PartnerLoginRequest extends UserRequest {

	public String userId;
	public String partnerId;

	@Override
	protected final void fillParams() {
		super.fillParams();

		// Parent params are put first; these keys then overwrite any of the same name.
		params.put("c", "user");
		params.put("a", "login");
		params.put("p_uid", userId);
		params.put("p_parter", partnerId);
		params.put("type", "parter");
	}
}
