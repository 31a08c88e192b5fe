/*
 * Supplies the AdMob adapter version string to the SDK interface.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADAdmobVersion implements ITGSDKAD {
    @Override
    public String version() {
        return "1.9.4";
    }
}
