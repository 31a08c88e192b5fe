/*
 * Supplies the fixed adapter version string that the ITGSDKAD contract requires.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADCentrixlinkVersion implements ITGSDKAD {

	@Override
	public String version() {
		return "1.8.2";
	}
}
