/*
 * Reports the adapter version and lets the Chartboost adapter inherit the SDK's delegate
 * callbacks.
 */
package com.ixderia.sgsdk.adsdk;

import com.chartboost.sdk.ChartboostDelegate;
import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADChartboostVersion extends ChartboostDelegate implements ITGSDKAD {

    @Override
    public String version() {
        return "1.4.3";
    }
}
