// Stand-in for the Guangdiantong ad SDK.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.qq.e.comm.util.AdError;

/**
 * A banner: a plain view with a solid background. loadAD reports received, or no ad on an empty
 * position id; a tap reports a click. Nothing is reported once destroyed.
 */
public class UnifiedBannerView extends View {
    private static final int ERROR_NO_POS_ID = 4001;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final UnifiedBannerADListener listener;
    private boolean destroyed = false;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
        // A gray block stands where the SDK would draw its ad.
        setBackgroundColor(Color.DKGRAY);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                postEvent(new Runnable() {
                    @Override
                    public void run() {
                        UnifiedBannerView.this.listener.onADClicked();
                    }
                });
            }
        });
    }

    /**
     * Ignored here; the SDK reloads the banner at this interval, in seconds.
     */
    public void setRefresh(int refreshSeconds) {
    }

    public void loadAD() {
        final boolean valid = !TextUtils.isEmpty(posId);
        postEvent(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    listener.onADReceive();
                } else {
                    listener.onNoAD(new AdError(ERROR_NO_POS_ID, "position id is empty"));
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    private void postEvent(final Runnable event) {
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
