/*
 * Supplies the adapter version string, which is also sent with consent updates.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADVungleVersion implements ITGSDKAD {
	
	@Override
	public String version() {
		
		return "1.9.4";
	}

}
