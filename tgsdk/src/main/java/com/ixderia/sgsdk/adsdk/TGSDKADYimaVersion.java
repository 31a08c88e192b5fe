/*
 * Supplies the fixed adapter version string that TGSDKADYima inherits through ITGSDKAD.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

/**
 * Yima 插屏
 */

public abstract class TGSDKADYimaVersion implements ITGSDKAD {

    @Override
    public String version() {
        return "1.8.0p1";
    }
}
