/*
 * Provides the fixed adapter version string that TGSDKADAyang inherits.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADAyangVersion implements ITGSDKAD {
    @Override
    public String version() {
        return "1.4.3";
    }
}
