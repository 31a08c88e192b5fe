package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADUnityadsVersion implements ITGSDKAD {
    @Override
    public String version() {
        // Version string this adapter reports through version().
        return "1.5.0";
    }
}
