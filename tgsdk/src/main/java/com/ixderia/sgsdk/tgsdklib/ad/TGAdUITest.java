/*
 * Formats one ad event as a line of text, logs it, shows it as a toast when TGSDKAD has a context,
 * and hands the same fields to an AdTestRunnable on a new thread.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import android.content.Context;
import android.widget.Toast;

import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;

/**
 * Ad test report: shows each ad event on screen and sends it to the server as an AdTestRequest.
 * Must run on the UI thread.
 */
public final class TGAdUITest {

    public static void openTestView(TGSDKADConfig config, String adName, String eventName, String sdkName, String scene, String error) {
        // Example: scene "home", sdkName "x", eventName "show" and error "" give "[home] x :
        // show"; error "timeout" adds " (timeout)". A null error counts as empty.
        String text = "[" + scene + "] " + sdkName + " : " + eventName
                + (error == null || error.length() == 0 ? "" : " (" + error + ")");
        TGSDKUtil.debug("AD Test : " + text);
        // With no TGSDKAD instance or no context the toast is skipped, but the runnable still
        // starts, then with a null instance.
        Context context = TGSDKAD.getInstance() == null ? null : TGSDKAD.getInstance().getContext();
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
        // A new thread is started for every event, so the send does not run on the calling UI
        // thread.
        new Thread(new AdTestRunnable(TGSDKAD.getInstance(), config, adName, eventName, sdkName, scene, error)).start();
    }
}
