/*
 * Supplies the adapter version string reported for the Unity Ads integration.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADUnityadsVersion implements ITGSDKAD {
    @Override
    public String version() {
        return "1.9.4";
    }
}
