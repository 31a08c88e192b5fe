/*
 * Supplies the adapter version string that ITGSDKAD.version() reports.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADLanmeiVersion implements ITGSDKAD {

	@Override
	public String version() {
		return "1.8.0p1";
	}

	
}
