/*
 * Supplies the Uniplay adapter's SDK version string to its subclass.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADUniplayVersion implements ITGSDKAD {
    @Override
    public String version() {
        return "1.8.2";
    }
}
