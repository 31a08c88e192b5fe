/*
 * Supplies the adapter version string that subclasses inherit unchanged.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADBytedanceVersion implements ITGSDKAD {
    @Override
    public String version() {
        return "1.9.4";
    }
}
