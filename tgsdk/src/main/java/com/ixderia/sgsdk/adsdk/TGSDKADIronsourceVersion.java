/*
 * Supplies the ironSource adapter version string reported by its subclasses.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADIronsourceVersion implements ITGSDKAD {
    @Override
    public String version() {
        return "1.9.4";
    }
}
