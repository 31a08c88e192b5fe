/*
 * Shows a GDPR consent dialog on the given activity, stores the user's answer through
 * TGSDK.setUserGDPRConsentStatus, and then calls TGSDKAD.preloadSDKsForScenes with the same
 * activity and the hasLevelAd flag. The constructor captures all inputs, and run() builds and
 * shows the dialog. Because run() creates an Android AlertDialog, it has to run on the UI thread.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixderia.sgsdk.tgsdklib.TGSDK;

final class GdprDialogRunnable implements Runnable {

    private TGSDKAD tgsdkad;
    private Activity activity;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private boolean hasLevelAd;

    /**
     * The argument order differs from the field order: hasLevelAd comes before negativeText. The
     * two text arguments label the positive and negative buttons.
     */
    GdprDialogRunnable(TGSDKAD adSDK, Activity activity, String title, String message, String positiveText, boolean hasLevelAd, String negativeText) {
        this.tgsdkad = adSDK;
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.hasLevelAd = hasLevelAd;
        this.negativeText = negativeText;
    }

    @Override
    public final void run() {
        // setCancelable(false) blocks dismissal by back key or outside touch, so the user must
        // choose; every path ends in preloadSDKsForScenes with the same hasLevelAd value.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Consent is stored before preloadSDKsForScenes so the ad request that follows sees it.
                TGSDK.setUserGDPRConsentStatus("yes");
                tgsdkad.preloadSDKsForScenes(activity, hasLevelAd);
            }
        }).setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A refusal is stored as "no", ahead of the same preload call the positive button
                // makes.
                TGSDK.setUserGDPRConsentStatus("no");
                tgsdkad.preloadSDKsForScenes(activity, hasLevelAd);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                tgsdkad.preloadSDKsForScenes(activity, hasLevelAd);
            }
        }).show();
    }
}
