// Stand-in for the Guangdiantong ad SDK: the load / show cycle its two reward video ads share.
package com.qq.e.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

/**
 * A load with an empty position id fails through the error call; otherwise it reports loaded,
 * then video cached. A loaded ad expires 30 minutes later (elapsedRealtime clock) and is shown
 * once: shown, exposure, video complete, reward, then closed. Every listener call is posted on the
 * main looper; the subclasses say which listener method each one is.
 */
public abstract class RewardVideoBase<L> {
    private static final int ERROR_NO_POS_ID = 4001;
    private static final long VALID_MILLIS = 30L * 60L * 1000L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final L listener;
    private boolean loading = false;
    private boolean loaded = false;
    private boolean shown = false;
    private long expireTimestamp = 0L;

    protected RewardVideoBase(String posId, L listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /** The listener; the hooks below are called only when there is one. */
    protected final L listener() {
        return listener;
    }

    protected abstract void error(AdError error);

    protected abstract void adLoaded();

    protected abstract void videoCached();

    protected abstract void adShown();

    protected abstract void exposed();

    protected abstract void videoComplete();

    protected abstract void reward(Map<String, Object> map);

    protected abstract void closed();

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
                    error(new AdError(ERROR_NO_POS_ID, "position id is empty"));
                }
            });
            return;
        }
        // Here any non-empty position id loads with no request; the SDK can also report that it
        // has no ad, through the error call.
        post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
                shown = false;
                expireTimestamp = SystemClock.elapsedRealtime() + VALID_MILLIS;
                adLoaded();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                videoCached();
            }
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    /**
     * Here each show runs the whole sequence at once and displays nothing, so the reward always
     * fires; the SDK reports these as the user watches.
     */
    public void showAD(Activity activity) {
        if (!loaded || shown || SystemClock.elapsedRealtime() >= expireTimestamp) {
            return;
        }
        shown = true;
        post(new Runnable() {
            @Override
            public void run() {
                adShown();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                exposed();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                videoComplete();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                reward(new HashMap<String, Object>());
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                closed();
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
