package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADSigmobVersion
        implements ITGSDKAD {

    /**
     * A fixed adapter version string, inherited by TGSDKADSigmob.
     */
    @Override
    public String version() {
        return "1.8.6";
    }
}
