/*
 * Adapts the XMedia video SDK to the ad plug-in contract, but only for the TGAdType3rdAward type.
 * preload() creates and initializes one XMedia instance and attaches mediaEventListener to it.
 * couldShow() and show() then rely on that instance, so preload must run first; otherwise show
 * reports onShowFailed. The listeners come in through the setters, and XMedia callbacks reach them
 * through the anonymous listener at the end of the class.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;
import com.xhxm.media.MediaEventListener;
import com.xhxm.media.XMedia;

public  class TGSDKADDurian extends TGSDKADDurianVersion {

    /**
     * Stays null until the first award preload; after that it is reused for every later preload
     * and show.
     */
    private XMedia xMedia;


    /**
     * Each listener setter ignores null, so passing null keeps the listener already stored rather
     * than clearing it.
     */
    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGRewardVideoADListener rewardAdListener = null;
    private ITGADMonitorListener monitorListener = null;


    @Override
    public void init(TGSDKAD sdk) {

    }

    @Override
    public boolean checkParams(TGSDKAD sdk) {
        // Both the DurianAppID config key and the activity declarations checked in checkADSDK must
        // be present.
        return TGSDKADSDKFactory.checkADSDKParams(name(),"DurianAppID")
                && checkADSDK(sdk);
    }

    @Override
    public boolean checkADSDK(TGSDKAD sdk) {
        // Both XMedia video activities must be declared; if either is missing, the check fails.
        return TGSDKADSDKFactory.checkADSDKActivity(name(), "com.xhxm.media.VideoActivity")
                &&TGSDKADSDKFactory.checkADSDKActivity(name(), "com.xhxm.media.VideoVOActivity");
    }


    @Override
    public String name() {
        return "durian";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_DURIAN;
    }

    @Override
    public void preload(Activity activity, TGSDKAD sdk, TGSDKADConfig ad, ITGPreloadListener listener) {

        // A null listener leaves the earlier preload listener in place, so onVideoADLoaded still
        // goes to it.
        if (null != listener) {
            this.preloadListener = listener;
        }
        switch (ad.type) {

            case TGAdType3rdAward:
            {
                // Setup runs only once; later award preloads skip it, so a changed DurianAppID has
                // no effect after the first init.
                if(this.xMedia == null) {
                    // The app ID comes from the SGPROMO config under the same key that checkParams
                    // checks.
                    String appid = sdk.getFromSGPROMO("DurianAppID");
                    this.xMedia = XMedia.getInstance();
                    // Test mode is switched on only when the SDK runs with debugEnv set.
                    if(TGSDK.getInstance().debugEnv) {
                        this.xMedia.setTestModel(activity);
                    }
                    this.xMedia.setSoundEnabled(true);
                    // mediaEventListener is a field initializer, so it is already non-null when
                    // preload runs.
                    this.xMedia.setEventListener(this.mediaEventListener);
                    // Uses the application context so the SDK holds no reference to the passed
                    // activity.
                    this.xMedia.init(activity.getApplicationContext(),appid);
                }
            }break;
            // Other ad types are ignored without any callback, so the preload listener never hears
            // of them.
            default:
                break;
        }

    }

    public void reloadAd(Activity activity, TGSDKAD sdk) {

    }


    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig ad) {
        // Returns no price flow; this adapter takes no part in price comparison.
        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig ad) {

        switch (ad.type) {

            case TGAdType3rdAward:
                // False until preload has created xMedia and the SDK reports a playable ad.
                return  null!= this.xMedia && this.xMedia.isAdPlayable();
            default:
                TGSDKUtil.warning(name() + " not support [" + ad.scene + "] AD type");
                return false;
        }

    }

    @Override
    public void setADListener(ITGADListener listener) {
        if (null != listener) {
            this.listener = listener;
        }
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener listener) {
        if (null != listener) {
            this.rewardAdListener = listener;
        }
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener listener) {
        if (null != listener) {
            this.monitorListener = listener;
        }

    }

    @Override
    public void show(Activity activity, TGSDKAD sdk, TGSDKADConfig ad) {

        // Each failed branch below overwrites this with a reason for onShowFailed.
        String errInfo = "";
        switch (ad.type) {

            case TGAdType3rdAward: {
                if(this.couldShow(ad)) {
                    this.xMedia.play();
                    // Returning here skips onShowFailed; success is reported later by onAdStart.
                    return;
                }
                errInfo = "couldshow return error";
            } break;
            case TGAdType3rdNative:{
                errInfo = "native not support";
            }
            break;
            default:
                errInfo = "unknow ad type" ;
                break;
        }

        // With no ad listener set, a failed show is dropped without notice.
        if(null != this.listener) {
            this.listener.onShowFailed(name(),errInfo);
        }

    }

    @Override
    public void back(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void cleanCache() {
        // Cache clearing is only logged, because XMedia is given no cache call here.
        TGSDKUtil.debug(name()+ " not support cleanCache");
    }

    @Override
    public void setBannerADListener(ITGBannerADListener listener) {

    }

    @Override
    public void closeBanner() {

    }


    // Forwards XMedia events to the preload, show, reward and monitor listeners
    private MediaEventListener mediaEventListener  = new MediaEventListener() {
        @Override
        public void onAdsReady(boolean ready) {
            TGSDKUtil.debug("Durian onAdsReady: " + ready);
            // A ready value of false is only logged; the preload listener is not told of the
            // failure.
            if(TGSDKADDurian.this.preloadListener != null && ready) {
                TGSDKADDurian.this.preloadListener.onVideoADLoaded(TGSDKADDurian.this.name());
            }
        }

        @Override
        public void onAdStart() {
            TGSDKUtil.debug("Durian onAdStart: ");
            if(TGSDKADDurian.this.listener != null) {
                TGSDKADDurian.this.listener.onShowSuccess(TGSDKADDurian.this.name());
            }
        }

        @Override
        public void onAdEnd(boolean complete, boolean clicked) {
            TGSDKUtil.debug("Durian onAdEnd: show complete:  " + complete + "  clicked:" + clicked);

            if(TGSDKADDurian.this.rewardAdListener != null) {
                // Either a finished view or a click earns the reward; for example complete=false,
                // clicked=true gives onADAwardSuccess.
                if(complete|| clicked) {
                    TGSDKADDurian.this.rewardAdListener.onADAwardSuccess(TGSDKADDurian.this.name());
                }else{
                    TGSDKADDurian.this.rewardAdListener.onADAwardFailed(TGSDKADDurian.this.name(),"No complete or click");
                }
            }

            if(TGSDKADDurian.this.listener !=null) {
                // The ad counts as complete under the same rule as the reward, so a clicked but
                // unfinished ad still reports onADComplete.
                if (complete || clicked) {
                    TGSDKADDurian.this.listener.onADComplete(TGSDKADDurian.this.name());
                }
                if (clicked) {
                    TGSDKADDurian.this.listener.onADClick(TGSDKADDurian.this.name());
                }
                // Close is reported on every end, whatever the complete and clicked values were.
                TGSDKADDurian.this.listener.onADClose(TGSDKADDurian.this.name());
            }


        }

        @Override
        public void onAdUnavailable(String reason) {

            // A null reason becomes an empty string, so the log text and onADFetchFailed get a
            // string rather than null.
            if(null == reason ) {
                reason="";
            }
            TGSDKUtil.debug("Durian onAdUnavailable: " + reason);
            if(TGSDKADDurian.this.monitorListener != null) {
                TGSDKADDurian.this.monitorListener.onADFetchFailed(TGSDKADDurian.this.name(),reason);
            }
        }
    };

}
