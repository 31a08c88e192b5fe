package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;

import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

/**
 * Adapts the VunglePub singleton to the TGSDK ad interfaces. Vungle events arrive through this
 * EventListener and are forwarded to whichever listeners are set at that moment.
 */
public class TGSDKADVungle extends TGSDKADVungleVersion implements EventListener  {
    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGRewardVideoADListener rewardAdListener = null;
    private ITGADMonitorListener monitorListener = null;

    @Override
    public void init(final TGSDKAD tg) {
        String appid = tg.getFromSGPROMO("VungleAppId");
        TGSDKUtil.debug("Vungle App ID : " + appid);
        // The listener is registered only after init, and onDestroy removes it, so callbacks stop
        // after destroy.
        VunglePub.getInstance().init(tg.getContext(), appid);
        // Register the class as an event listener to receive callbacks from the VunglePub.
        VunglePub.getInstance().addEventListeners(this);
    }

    @Override
    public boolean checkParams(final TGSDKAD tg) {
        return TGSDKADSDKFactory.checkADSDKParams(name(),"VungleAppId");
    }

    @Override
    public String name() {
        return "vungle";
    }

    @Override
    public String platformId() {
        return "2";
    }

    @Override
    public void preload(TGSDKAD tg, final TGSDKADConfig adconfig, ITGPreloadListener listener) {
        // No load is requested here. The loaded notice comes later from onAdPlayableChanged.
        preloadListener = listener;
    }

    @Override
    public boolean couldShow(final TGSDKADConfig adconfig) {
        switch (adconfig.type) {
            case TGAdType3rdVideo:
            case TGAdType3rdAward:
                // Only the two third-party video types can ever report true.
                return VunglePub.getInstance().isAdPlayable();
        }
        return false;
    }

    @Override
    public void setADListener(ITGADListener listener) {
        this.listener = listener;
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener listener) {
        rewardAdListener = listener;
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener listener) {
        // A null argument leaves the current monitor listener in place, unlike the other setters.
        if (null != listener) {
            monitorListener = listener;
        }
    }

    @Override
    public void show(Activity activity, final TGSDKAD tg, final TGSDKADConfig adconfig) {
        switch (adconfig.type) {
            case TGAdType3rdVideo:
            case TGAdType3rdAward:
                // Playability is checked again because it can change after couldShow. A miss is
                // reported as a show failure, not thrown.
                if (VunglePub.getInstance().isAdPlayable()) {
                    VunglePub.getInstance().playAd();
                } else  {
                    if (null != listener) {
                        listener.onShowFailed(name(),"isAdPlayable is false");
                    }
                }
                break;
            default:
                TGSDKUtil.debug("I am Vungle, I could to play video ad.");
                if (null != listener) {
                    listener.onShowFailed(name(),"I am Vungle, I could to play video ad.");
                }
                break;
        }
    }

    @Override
    public void back(Activity activity) {
        TGSDKUtil.debug("Vungle back");
    }

    @Override
    public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
        // Callback order is skip, then award result, then complete and click. onADClose always
        // fires last, for every ad end, viewed or not.
        TGSDKUtil.debug("Vungle onAdEnd");
        if ( null != monitorListener ) {
            if (!wasSuccessfulView) {
                monitorListener.onADSkip(name());
            }
        }
        if ( null != rewardAdListener ) {
            if (wasSuccessfulView) {
                rewardAdListener.onADAwardSuccess(name());
            } else {
                rewardAdListener.onADAwardFailed(name(),"vungle wasSuccessfulView is false");
            }
        }
        if ( null != listener ) {
            if (wasSuccessfulView) {
                listener.onADComplete(name());
            }
            if (wasCallToActionClicked) {
                listener.onADClick(name());
            }
            listener.onADClose(name());
        }
    }

    @Override
    public void onAdPlayableChanged(boolean isAdPlayable) {
        TGSDKUtil.debug("Vungle onAdPlayableChanged");
        // This fires on every change to playable, so one preload can report loaded more than once.
        if (isAdPlayable && null != preloadListener) {
            preloadListener.onVideoADLoaded(name());
        }
        if (isAdPlayable) {
            TGSDKUtil.debug( "Vungle AD could played" );
        } else {
            TGSDKUtil.debug( "Vungle AD could NOT played" );
        }
    }

    @Override
    public void onAdStart() {
        TGSDKUtil.debug("Vungle onAdStart");
        if ( null != listener ) {
            listener.onShowSuccess(name());
        }
    }

    @Override
    public void onAdUnavailable(String s) {
        TGSDKUtil.debug("Vungle onAdUnavailable: "+s);
        if ( null != listener ) {
            listener.onShowFailed(name(),s);
        }
    }

    @Override
    public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
        TGSDKUtil.debug("Vungle onVideoView: "+isCompletedView+", "+watchedMillis+", "+videoDurationMillis);
    }

    @Override
    public void onPause(Activity activity) {
        VunglePub.getInstance().onPause();
    }

    @Override
    public void onResume(Activity activity) {
        VunglePub.getInstance().onResume();
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        VunglePub.getInstance().removeEventListeners(this);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
