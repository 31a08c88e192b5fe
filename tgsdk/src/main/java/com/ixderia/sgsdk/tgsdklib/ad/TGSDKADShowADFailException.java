/*
 * Checked exception carrying only a message; it adds no fields over Exception.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * Reported to the crash log when an SDK fails to show an ad.
 */
public class TGSDKADShowADFailException extends Exception {

    public TGSDKADShowADFailException(String message) {
        super(message);
    }
}
