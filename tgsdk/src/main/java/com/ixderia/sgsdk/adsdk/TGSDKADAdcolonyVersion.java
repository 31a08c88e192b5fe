/*
 * Supplies a fixed version string through version() for the AdColony adapter.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADAdcolonyVersion implements ITGSDKAD {
    @Override
    public String version() {
        return "1.4.3";
    }
}
