/*
 * Reports the adapter version that the plug-in contract asks for.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADDurianVersion implements ITGSDKAD
{
	@Override
	public String version() {
		return "1.8.0p1";
	}
}
