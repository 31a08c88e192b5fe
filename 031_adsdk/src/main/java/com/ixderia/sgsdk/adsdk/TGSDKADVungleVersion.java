package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADVungleVersion implements ITGSDKAD {
    @Override
    public String version() {
        // A fixed version string that every Vungle adapter instance returns.
        return "1.4.3";
    }
}
