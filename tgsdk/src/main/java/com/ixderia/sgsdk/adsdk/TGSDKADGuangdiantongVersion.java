/*
 * Abstract ITGSDKAD base that answers version() with a fixed string.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADGuangdiantongVersion implements ITGSDKAD{
	@Override
	public String version(){
		// A hard-coded literal, so every subclass reports this same version.
		return "1.9.4";
	}
}
