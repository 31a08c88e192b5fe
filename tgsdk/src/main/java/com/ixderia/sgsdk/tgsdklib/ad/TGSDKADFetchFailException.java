/*
 * Checked exception carrying only a message; it adds no fields over Exception.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * Reported to the crash log when an SDK fails to fetch an ad.
 */
public class TGSDKADFetchFailException extends Exception {

    public TGSDKADFetchFailException(String message) {
        super(message);
    }
}
