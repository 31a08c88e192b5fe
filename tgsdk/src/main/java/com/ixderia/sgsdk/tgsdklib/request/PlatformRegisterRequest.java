/*
 * Registers a user by username and password; it differs from PlatformLoginRequest only in
 * a=register.
 */
package com.ixderia.sgsdk.tgsdklib.request;

public final class PlatformRegisterRequest extends UserRequest {
    /**
     * Read only inside fillParams, so set both before the request is sent.
     */
    public String username;
    public String password;

    @Override
    protected final void fillParams() {
        // Same controller as login; only the action value differs, and the base tgid param comes
        // first.
        super.fillParams();
        params.put("c", "user");
        params.put("a", "register");
        params.put("username", username);
        params.put("password", password);
    }
}
