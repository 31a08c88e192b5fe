/*
 * Supplies the fixed adapter version string reported through ITGSDKAD's version method.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADBianxianmaoVersion implements ITGSDKAD {

    @Override
    public String version() {
        return "1.8.0p1";
    }
}
