/*
 * Supplies the Baidu adapter's version string for the ad interface.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADBaiduVersion implements ITGSDKAD {
    @Override
    public String version() {
        return "1.8.2";
    }
}
