/*
 * Reports a fixed version string for the adapter through ITGSDKAD.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADJuzhangVersion implements ITGSDKAD {
    @Override
    public String version() {
        return "1.8.0p1";
    }
}
