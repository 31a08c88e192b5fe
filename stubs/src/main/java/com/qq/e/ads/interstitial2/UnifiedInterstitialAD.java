// Stand-in for the Guangdiantong ad SDK.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

/**
 * An interstitial or, loaded with loadFullScreenAD, a full-screen video. A load with an empty
 * position id fails through onNoAD. The ad is valid from its load until it is shown; showing
 * reports opened, exposure, then closed. Nothing is reported once destroyed.
 */
public class UnifiedInterstitialAD {
    private static final int ERROR_NO_POS_ID = 4001;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;
    private boolean loading = false;
    private boolean valid = false;
    private boolean fullScreen = false;
    private boolean destroyed = false;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAD() {
        load(false);
    }

    public void loadFullScreenAD() {
        load(true);
    }

    /**
     * Here any non-empty position id loads with no request, and onADClicked is never called; the
     * SDK can find no ad and does report taps.
     */
    private void load(final boolean fullScreenVideo) {
        if (loading || valid) {
            return;
        }
        loading = true;
        if (TextUtils.isEmpty(posId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    loading = false;
                    listener.onNoAD(new AdError(ERROR_NO_POS_ID, "position id is empty"));
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                valid = true;
                fullScreen = fullScreenVideo;
                listener.onADReceive();
            }
        });
        if (fullScreenVideo) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onVideoCached();
                }
            });
        }
    }

    public boolean isValid() {
        return valid && !destroyed;
    }

    public void show(Activity activity) {
        if (!isValid() || fullScreen) {
            return;
        }
        showNow();
    }

    public void showFullScreenAD(Activity activity) {
        if (!isValid() || !fullScreen) {
            return;
        }
        showNow();
    }

    /**
     * Here nothing is displayed and the video always plays through; the SDK shows the ad and
     * reports these as the user sees and closes it.
     */
    private void showNow() {
        valid = false;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onADOpened();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onADExposure();
            }
        });
        if (fullScreen) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mediaListener != null) {
                        mediaListener.onVideoStart();
                    }
                }
            });
            post(new Runnable() {
                @Override
                public void run() {
                    if (mediaListener != null) {
                        mediaListener.onVideoComplete();
                    }
                }
            });
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onADClosed();
            }
        });
    }

    public void close() {
        valid = false;
    }

    public void destroy() {
        valid = false;
        destroyed = true;
    }

    private void post(final Runnable event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    event.run();
                }
            }
        });
    }
}
