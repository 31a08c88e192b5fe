/*
 * Supplies the fixed version string the Pingcoo ad adapter reports.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADPingcooVersion implements ITGSDKAD {
    @Override
    public String version() {
        return "1.4.3";
    }
}
