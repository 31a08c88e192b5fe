/*
 * Username and password login on the user controller; both fields are put into params as they are
 * when fillParams runs.
 */
package com.ixderia.sgsdk.tgsdklib.request;

public final class PlatformLoginRequest extends UserRequest {

    /**
     * Read only inside fillParams, so set both before the request is sent.
     */
    public String username;
    public String password;

    @Override
    protected final void fillParams() {
        // Base params, including tgid, go in first; the user login keys are added on top.
        super.fillParams();
        params.put("c", "user");
        params.put("a", "login");
        params.put("username", username);
        params.put("password", password);
    }
}
