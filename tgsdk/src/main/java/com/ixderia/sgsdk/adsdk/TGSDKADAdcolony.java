/*
 * Connects the AdColony SDK to the TGSDK ad interface. init reads an app ID and two zone IDs from
 * the promo config, configures AdColony and registers this object for availability and reward
 * callbacks. Availability callbacks set one flag per zone, which couldShow reads, and they tell
 * the stored preload listener when a zone has an ad. show chooses the zone from the ad type and
 * attaches this object to the ad, so its start and finish callbacks reach the ad, reward and
 * monitor listeners. Each listener is only stored by a setter, and every callback checks it for
 * null before use.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGAdType;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;

public class TGSDKADAdcolony extends TGSDKADAdcolonyVersion implements AdColonyAdAvailabilityListener, AdColonyV4VCListener, AdColonyAdListener {

    /**
     * Set by setADListener. It receives show success, completion, close and show failure, and it
     * stays null until set.
     */
    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGRewardVideoADListener rewardAdListener = null;
    private ITGADMonitorListener monitorListener = null;
    /**
     * Cached in init. onAdColonyAdAvailabilityChange compares incoming zone IDs against these, so
     * before init no zone matches.
     */
    private String incentivizedZoneId = null;
    private String interstitialZoneId = null;
    /**
     * Changed only by availability callbacks and read by couldShow. Each flag is false until its
     * zone is reported available and goes back to false when the zone is reported unavailable.
     */
    private boolean incentivizedCouldShow = false;
    private boolean interstitialCouldShow = false;

    @Override
    public void init(TGSDKAD tgSDKAD) {
        String app_id = tgSDKAD.getFromSGPROMO("AdcolonyAppId");
        interstitialZoneId = tgSDKAD.getFromSGPROMO("AdcolonyInterstitialZoneId");
        incentivizedZoneId = tgSDKAD.getFromSGPROMO("AdcolonyIncentivizedZoneId");
        String client_options = null;
        // Both zones are configured in a single call, interstitial first. The context is cast to
        // Activity, so a context of any other kind throws ClassCastException here.
        AdColony.configure((Activity)tgSDKAD.getContext(), client_options, app_id, new String[]{interstitialZoneId, incentivizedZoneId});
        // Registered after configure so availability changes for these zones reach
        // onAdColonyAdAvailabilityChange. The V4VC listener routes rewards to
        // onAdColonyV4VCReward.
        AdColony.addAdAvailabilityListener(this);
        AdColony.addV4VCListener(this);
    }

    @Override
    public boolean checkParams(TGSDKAD tgsdkad) {
        // All three keys must pass. The && chain stops at the first check that fails.
        return TGSDKADSDKFactory.checkADSDKParams(name(), "AdcolonyAppId")
            && TGSDKADSDKFactory.checkADSDKParams(name(), "AdcolonyInterstitialZoneId")
            && TGSDKADSDKFactory.checkADSDKParams(name(), "AdcolonyIncentivizedZoneId");
    }

    @Override
    public boolean checkADSDK(TGSDKAD tgsdkad) {
        return true;
    }

    @Override
    public String name() {
        return "adcolony";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_ADCOLONY;
    }

    @Override
    public void preload(Activity activity, TGSDKAD tgSDKAD, TGSDKADConfig adconfig, ITGPreloadListener listener) {
        // No load is started here. The listener is only called later from
        // onAdColonyAdAvailabilityChange when a zone becomes available.
        preloadListener = listener;
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD tgSDKAD) {
    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig adconfig) {
        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig adconfig) {
        // The award type maps to the incentivized zone, and the video, CP and pop types all share
        // the interstitial zone. Any other type returns false.
        if (adconfig.type == TGAdType.TGAdType3rdAward) {
            return incentivizedCouldShow;
        }
        if (adconfig.type == TGAdType.TGAdType3rdVideo
                || adconfig.type == TGAdType.TGAdType3rdCP
                || adconfig.type == TGAdType.TGAdType3rdPop) {

            return interstitialCouldShow;
        }

        return false;
    }

    @Override
    public void setADListener(ITGADListener l) {
        this.listener = l;
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener listener) {
        rewardAdListener = listener;
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener listener) {
        monitorListener = listener;
    }

    @Override
    public void show(Activity activity, TGSDKAD tgSDKAD, TGSDKADConfig adconfig) {
        if (TGAdType.TGAdType3rdAward == adconfig.type) {
            // Reads the zone ID from the config again instead of using the field cached in init.
            // The key is the same one init uses.
            String v4vc_zone_id = tgSDKAD.getFromSGPROMO("AdcolonyIncentivizedZoneId");
            // withListener(this) sends this ad's start and finish to onAdColonyAdStarted and
            // onAdColonyAdAttemptFinished.
            AdColonyV4VCAd ad = new AdColonyV4VCAd(v4vc_zone_id).withListener(this);
            ad.show();
        } else if (adconfig.type == TGAdType.TGAdType3rdVideo
                || adconfig.type == TGAdType.TGAdType3rdCP
                || adconfig.type == TGAdType.TGAdType3rdPop) {

            String zone_id = tgSDKAD.getFromSGPROMO("AdcolonyInterstitialZoneId");
            AdColonyVideoAd ad = new AdColonyVideoAd(zone_id).withListener(this);
            ad.show();
        } else {
            TGSDKUtil.debug("I am adcolony, I could to play vedio ad.");
            // An unsupported type shows nothing and only reports a show failure, if a listener is
            // set.
            if (null != listener) {
                listener.onShowFailed(name(), "I am adcolony, I could to play vedio ad.");
            }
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
        // Pause and resume are passed to AdColony, and resume takes the current activity.
        AdColony.pause();
    }

    @Override
    public void onResume(Activity activity) {
        AdColony.resume(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data_intent) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void cleanCache() {
        TGSDKUtil.debug(name() + " not support cleanCache");
    }

    @Override
    public void setBannerADListener(ITGBannerADListener bannerADListener) {
    }

    @Override
    public void closeBanner() {
    }

    ///********************Rewarded Video Delegate********************///
    public  void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
        TGSDKUtil.debug("Adcolony onAdColonyV4VCReward: " + reward.name());
        if (null != rewardAdListener) {
            // reward.success() decides the outcome. A failed reward is reported with an empty
            // message.
            if (reward.success()){
                rewardAdListener.onADAwardSuccess(name());
            } else {
                rewardAdListener.onADAwardFailed(name(), "");
            }
        }
    }

    ///********************AdColony Delegate********************///
    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
        TGSDKUtil.debug("Adcolony onAdColonyAdAttemptFinished: "
                + ad.getZoneID() + " with canceled:" + ad.canceled()
                + " skipped:" + ad.skipped() + " shown:" + ad.shown());

        // This runs for ads from both zones. A canceled or skipped ad counts as failure; a reward
        // success comes only from onAdColonyV4VCReward.
        if (null != rewardAdListener) {
            if (ad.canceled() || ad.skipped()) {
                rewardAdListener.onADAwardFailed(name(), "Adcolony AD Finished with canceled:" + String.valueOf(ad.canceled())
                        + " skipped:" + String.valueOf(ad.skipped()) + " shown:" + String.valueOf(ad.shown()));
            }
        }

        if (null != listener) {
            // The monitor is reached only when the ad listener is also set. Example: canceled=true
            // gives onADSkip with no onADComplete, and onADClose still follows.
            if (ad.canceled() || ad.skipped()) {
                if (null != monitorListener) {
                    monitorListener.onADSkip(name());
                }
            } else {
                listener.onADComplete(name());
            }
            // Close is reported after every finished attempt, whether it completed, was canceled
            // or was skipped.
            listener.onADClose(name());
        }
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd ad) {
        TGSDKUtil.debug("Adcolony onAdColonyAdStarted" + ad.getZoneID());
        if (null != listener) {
            // Sent when the ad starts, so for the same ad it comes before onADComplete and
            // onADClose.
            listener.onShowSuccess(name());
        }
    }

    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {
        TGSDKUtil.debug("Adcolony onAdColonyAdAvailabilityChange: " + zoneId + ", " + available);
        // A null zone ID is ignored. Matching ignores case, so "abc" matches "ABC". The
        // incentivized zone is checked first, so if both configured IDs are equal, only
        // incentivizedCouldShow changes.
        if (null != zoneId) {
            if (null != incentivizedZoneId && zoneId.equalsIgnoreCase(incentivizedZoneId)) {
                incentivizedCouldShow = available;
                // Only available=true notifies the preload listener. Unavailability just clears
                // the flag. The incentivized zone reports onVideoADLoaded and the interstitial
                // zone reports onCPADLoaded.
                if (available && null != preloadListener) {
                    preloadListener.onVideoADLoaded(name());
                }
            } else if (null != interstitialZoneId && zoneId.equalsIgnoreCase(interstitialZoneId)) {
                interstitialCouldShow = available;
                if (available && null != preloadListener) {
                    preloadListener.onCPADLoaded(name());
                }
            }
        }
    }
}
