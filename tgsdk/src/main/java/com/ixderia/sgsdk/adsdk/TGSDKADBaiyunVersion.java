/*
 * Base class fixing the version string reported for the Baiyun adapter.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADBaiyunVersion implements ITGSDKAD {
    @Override
    public String version() {
        return "1.8.0p1";
    }
}
