// Stand-in for the Guangdiantong ad SDK.
package com.qq.e.ads.rewardvideo2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;

/**
 * A template-rendered reward video. A load with an empty position id fails through onError; a
 * loaded ad expires 30 minutes later (elapsedRealtime clock) and is shown once: shown, exposure,
 * video complete, reward, then closed.
 */
public class ExpressRewardVideoAD {
    private static final int ERROR_NO_POS_ID = 4001;
    private static final long VALID_MILLIS = 30L * 60L * 1000L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final ExpressRewardVideoAdListener listener;
    private boolean loading = false;
    private boolean loaded = false;
    private boolean shown = false;
    private long expireTimestamp = 0L;

    public ExpressRewardVideoAD(Context context, String posId, ExpressRewardVideoAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        if (loading) {
            return;
        }
        loading = true;
        if (TextUtils.isEmpty(posId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    loading = false;
                    listener.onError(new AdError(ERROR_NO_POS_ID, "position id is empty"));
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
                shown = false;
                expireTimestamp = SystemClock.elapsedRealtime() + VALID_MILLIS;
                listener.onAdLoaded();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoCached();
            }
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD(Activity activity) {
        if (!loaded || shown || SystemClock.elapsedRealtime() >= expireTimestamp) {
            return;
        }
        shown = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onShow();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onExpose();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onReward(new HashMap<String, Object>());
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onClose();
            }
        });
    }

    private void post(final Runnable event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    event.run();
                }
            }
        });
    }
}
