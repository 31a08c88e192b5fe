package com.ixderia.sgsdk.tgsdklib.request;

/**
 * Registers through the same user/register action as PlatformRegisterRequest, but sends a partner id and
 * partner name with type marking a partner account.
 */
public final class PartnerRegisterRequest extends UserRequest {
    public String uid;
    public String partner;

    @Override
    protected final void fillParams() {
        super.fillParams();
        params.put("c", "user");
        params.put("a", "register");
        params.put("p_uid", uid);
        params.put("p_parter", partner);
        params.put("type", "parter");
    }
}
