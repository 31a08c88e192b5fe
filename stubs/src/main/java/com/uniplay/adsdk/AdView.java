// Stand-in for the Uniplay ad SDK.
package com.uniplay.adsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

/**
 * A banner: a plain view with a solid background that loads its ad as soon as it is made.
 */
public class AdView extends View {
    private final int sizeType;
    private final String pid;
    private AdBannerListener listener;
    private int refreshInterval = 0;

    public AdView(Context context, String pid) {
        this(context, 0, pid);
    }

    public AdView(Context context, int sizeType, String pid) {
        super(context);
        this.sizeType = sizeType;
        this.pid = pid;
        // A solid colour takes the ad's place; the SDK's banner draws the ad itself.
        setBackgroundColor(Color.rgb(230, 120, 30));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(AdView.this.pid)) {
                    listener.onAdError("pid is empty");
                    return;
                }
                listener.onAdShow(AdView.this.pid);
            }
        });
    }

    public void setAdListener(AdBannerListener listener) {
        this.listener = listener;
    }

    public void setRefreshInterval(int interval) {
        this.refreshInterval = interval;
    }
}
