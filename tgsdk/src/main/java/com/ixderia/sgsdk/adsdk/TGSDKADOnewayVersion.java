/*
 * Supplies a fixed version string to the Oneway adapter that extends it.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADOnewayVersion implements ITGSDKAD {
    public String version() {
        return "1.8.2";
    }
}
