/*
 * Supplies the adapter version string that the NativeX ad platform class inherits.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADNativexVersion implements ITGSDKAD {
    @Override
    public String version() {
        return "1.5.0";
    }
}
