/*
 * Supplies the adapter version string that the ad adapter subclass inherits.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADZplayadsVersion implements ITGSDKAD {

    @Override
    public String version() {
        return "1.8.0p1";

    }
}
