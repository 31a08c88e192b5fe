/*
 * Supplies the fixed adapter version string returned by version().
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADLeadboltVersion implements ITGSDKAD {
    @Override
    public String version() { return "1.5.0"; }
}
