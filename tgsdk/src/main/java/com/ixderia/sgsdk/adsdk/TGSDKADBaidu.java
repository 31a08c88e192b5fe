/*
 * Adapts the Baidu mobile ads SDK to the host's ad interface for interstitial, popup and banner
 * ads. preload must run before show, because it builds and loads the interstitial and, for
 * banners, stores the placement id and starts a background handler thread used as a load timer.
 * show either displays the ready interstitial or creates an AdView, hands it to TGSDKAD and arms a
 * five-second timeout. Two SDK listener objects turn Baidu callbacks into calls on the host
 * listeners, which are registered beforehand through the setter methods. The interstitial, the
 * banner view, its scene and the timer handler are shared between these paths.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;

import org.json.JSONObject;

public class TGSDKADBaidu extends TGSDKADBaiduVersion {

    /**
     * Nothing is set up here; the app id is registered lazily in preload through setAppSid, just
     * before each ad object is created.
     */
    @Override
    public void init(TGSDKAD tgsdkad) {

    }

    @Override
    public boolean checkParams(TGSDKAD tgsdkad) {
        // Both the BaiduAppId parameter and the declared AppActivity must pass; the activity check
        // is skipped when the parameter check already fails.
        return TGSDKADSDKFactory.checkADSDKParams(name(), "BaiduAppId") &&
                checkADSDK(tgsdkad);
    }

    @Override
    public boolean checkADSDK(TGSDKAD tgsdkad) {
        return  (TGSDKADSDKFactory.checkADSDKActivity(name(), "com.baidu.mobads.AppActivity"));
    }

    @Override
    public String name() {
        return "baidu";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_BAIDU;
    }

    @Override
    public void preload(Activity activity, TGSDKAD tgsdkad, TGSDKADConfig adConfig, ITGPreloadListener listener) {
        // A null listener keeps the one stored by an earlier preload, so interstitial load success
        // still reaches that caller.
        if (null != listener) {
            preloadListener = listener;
        }
        String appId = tgsdkad.getFromSGPROMO("BaiduAppId");
        switch (adConfig.type) {
            case TGAdType3rdCP:
            case TGAdType3rdPop:
                // The interstitial is built and loaded once, and again after a failed load has
                // dropped it; later loads happen in onAdDismissed, so repeated preloads do not
                // request again.
                if (interstitialAd == null) {
                    String interstitialPlacementId = tgsdkad.getFromSGPROMO("BaiduInterstitialPlacementId");
                    InterstitialAd.setAppSid(activity, appId);
                    interstitialAd = new InterstitialAd(activity, interstitialPlacementId);
                    interstitialAd.setListener(interstitialAdListener);
                    interstitialAd.loadAd();
                }
                break;
            case TGAdType3rdBanner:
                bannerPlacementId = tgsdkad.getFromSGPROMO("BaiduBannerPlacementId");
                AdView.setAppSid(activity, appId);
                // The handler and its thread are created once and reused for every later banner;
                // only the timeout message sent from show is handled.
                if (mHandler == null) {
                    HandlerThread refresh = new HandlerThread("baiduRefresh");
                    refresh.start();
                    // Reports a banner timeout if no ad arrives in time
                    mHandler = new Handler(refresh.getLooper()){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Message 1 is the timeout posted by show; it runs on the background
                            // thread, so onBannerFailed is called off the main thread.
                            if (msg.what == 1) {
                                if (bannerADListener != null) {
                                    bannerADListener.onBannerFailed(bannerScene, name(), "Time out");
                                }
                            }
                        }
                    };
                }
                break;
        }
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD tgsdkad) {

    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig adConfig) {
        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig adConfig) {
        boolean ret = false;
        switch (adConfig.type) {
            case TGAdType3rdCP:
            case TGAdType3rdPop:
                // An interstitial dropped after a failure is null here, so this stays false until
                // a later preload has built and loaded a new one.
                ret = interstitialAd != null && interstitialAd.isAdReady();
                break;
            case TGAdType3rdBanner:
                // A banner can be shown only after preload stored a placement id and while no
                // AdView exists; adView is cleared only in closeBanner, so a second banner needs
                // closeBanner first.
                ret = !TextUtils.isEmpty(bannerPlacementId) && adView == null;
                break;
            // Other ad types, reward video included, return false with a warning, so show reports
            // onShowFailed for them.
            default:
                TGSDKUtil.warning(name() + " not support [" + adConfig.scene + "] AD type");
                break;
        }
        return ret;
    }

    @Override
    public void setADListener(ITGADListener adlistener) {
        if (adlistener != null) {
            this.listener = adlistener;
        }
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener videoADListener) {
        if (null != videoADListener) {
            rewardAdListener = videoADListener;
        }

    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener monitor) {
        if (null != monitor) {
            monitorListener = monitor;
        }
    }

    @Override
    public void show(Activity activity, TGSDKAD tgsdkad, TGSDKADConfig adConfig) {
        if (couldShow(adConfig)) {
            switch (adConfig.type) {
                case TGAdType3rdCP:
                case TGAdType3rdPop:
                    interstitialAd.showAd(activity);
                    break;
                case TGAdType3rdRewardVideo:
                    break;
                case TGAdType3rdBanner:
                    // The scene is stored before the view is built because every banner callback
                    // and the timeout report it.
                    bannerScene = adConfig.scene;
                    adView = new AdView(activity, bannerPlacementId);
                    adView.setListener(baiduBannerListener);
                    tgsdkad.setBannerView(activity, adView, bannerScene);
                    if (mHandler != null) {
                        // Example: if onAdReady arrives after 2000 ms it removes this message; if
                        // nothing arrives, after 5000 ms the handler reports "Time out" as a
                        // banner failure.
                        mHandler.sendEmptyMessageDelayed(1, 5000);
                    }
                    break;
            }
        } else {
            if (null != listener) {
                listener.onShowFailed(name(), "Could show return false");
            }
        }
    }

    private AdView adView;
    private ITGBannerADListener bannerADListener;
    private String bannerScene;
    private String bannerPlacementId;
    private AdViewListener baiduBannerListener = new AdViewListener() {

        @Override
        public void onAdReady(AdView adView) {
            TGSDKUtil.debug("Baidu onAdReady: ");
            if (mHandler != null) {
                // Only the timeout is cancelled, since the banner has loaded in time.
                mHandler.removeMessages(1);
            }
            if (bannerADListener != null) {
                bannerADListener.onBannerLoaded(bannerScene, name());
            }
        }

        @Override
        public void onAdShow(JSONObject jsonObject) {
            TGSDKUtil.debug("Baidu   onAdShow: ");
        }

        @Override
        public void onAdClick(JSONObject jsonObject) {
            TGSDKUtil.debug("Baidu  onAdClick: ");
            if (bannerADListener != null) {
                bannerADListener.onBannerClick(bannerScene, name());
            }

        }

        @Override
        public void onAdFailed(String reason) {
            TGSDKUtil.debug("Baidu    onAdFailed: ");
            if (mHandler != null) {
                // All pending messages are cleared, so a failure is not followed by a second,
                // timeout failure.
                mHandler.removeCallbacksAndMessages(null);
            }
            if (bannerADListener != null) {
                bannerADListener.onBannerFailed(bannerScene, name(), reason);
            }
        }

        @Override
        public void onAdSwitch() {
            TGSDKUtil.debug("Baidu  onAdSwitch: ");
        }

        @Override
        public void onAdClose(JSONObject jsonObject) {
            TGSDKUtil.debug("Baidu   onAdClose: ");
            if (bannerADListener != null) {
                bannerADListener.onBannerClose(bannerScene, name());
            }
        }
    };

    /**
     * Back presses and the activity lifecycle hooks below take no action; the banner is torn down
     * only through closeBanner.
     */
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

    /**
     * Only logs; no cached ads are cleared.
     */
    @Override
    public void cleanCache() {
        TGSDKUtil.debug(name() + " not support cleanCache");
    }

    /**
     * Unlike the other setters, a null argument is stored, which silences banner callbacks.
     */
    public void setBannerADListener(ITGBannerADListener bannerADListener) {
        this.bannerADListener = bannerADListener;
    }

    public void closeBanner() {
        // Destroying and nulling the view lets couldShow accept a new banner; if destroy throws,
        // adView stays set and further banners are refused.
        try {
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (bannerADListener != null) {
                bannerADListener.onBannerClose(bannerScene, name());
            }
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
        }
    }


    private InterstitialAd interstitialAd;
    /**
     * Receives interstitial show, click, close and failure events; stays null until setADListener
     * is given a non-null listener.
     */
    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGRewardVideoADListener rewardAdListener = null;
    private ITGADMonitorListener monitorListener = null;
    private Handler mHandler;

    private InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onAdReady() {
            TGSDKUtil.debug(name() + "onAdReady: ");
            // Load success is reported only to the preload listener; show callbacks go to the ad
            // listener instead.
            if (preloadListener != null) {
                preloadListener.onCPADLoaded(name());
            }
        }

        @Override
        public void onAdPresent() {
            TGSDKUtil.debug("Baidu   onAdPresent: ");
            if (listener != null) {
                listener.onShowSuccess(name());
            }

        }

        @Override
        public void onAdClick(InterstitialAd interstitialAd) {
            TGSDKUtil.debug("Baidu    onAdClick: ");
            if (listener != null) {
                listener.onADClick(name());
            }
        }

        @Override
        public void onAdDismissed() {
            TGSDKUtil.debug("Baidu  onAdDismissed: ");
            // The next interstitial is loaded right after dismissal, so couldShow turns true again
            // once the SDK reports it ready.
            interstitialAd.loadAd();
            if (listener != null) {
                listener.onADClose(name());
            }
        }

        // Load failures also arrive here and are reported as show failures; the preload listener
        // is not told. The ad is dropped, so the next preload builds and loads a new one.
        @Override
        public void onAdFailed(String reason) {
            TGSDKUtil.debug("Baidu   onAdFailed: ");
            interstitialAd = null;
            if (listener != null) {
                listener.onShowFailed(name(), reason);
            }
        }
    };
}
