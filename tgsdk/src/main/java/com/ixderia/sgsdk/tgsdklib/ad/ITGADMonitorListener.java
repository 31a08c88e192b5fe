/*
 * Callbacks that report, by ad name, a fetch failure, a skip, or an award result.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

public interface ITGADMonitorListener {
    void onADFetchFailed(String adName, String errmsg);

    void onADSkip(String adName);

    void onADAward(boolean award, String adName);
}
