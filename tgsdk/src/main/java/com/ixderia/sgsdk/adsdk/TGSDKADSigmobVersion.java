/*
 * Reports a fixed adapter version string, inherited by the Sigmob ad adapter.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

@SuppressWarnings("unused")
public abstract class TGSDKADSigmobVersion implements ITGSDKAD {

    @Override
    public String version() {
        return "1.9.4";
    }
}
