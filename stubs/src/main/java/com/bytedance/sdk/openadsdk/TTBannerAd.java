// Stand-in for the Bytedance ad SDK.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * One loaded banner: a plain view with a solid background. A tap on the view reports a click.
 */
public final class TTBannerAd {
    /** Interaction type reported with the banner's events. */
    static final int INTERACTION_TYPE_BROWSER = 2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final View bannerView;
    private AdInteractionListener listener;

    TTBannerAd(Context context) {
        // The view shows no ad content, only a solid color.
        bannerView = new View(context);
        bannerView.setBackgroundColor(Color.DKGRAY);
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdClicked(v, INTERACTION_TYPE_BROWSER);
                        }
                    }
                });
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }

    public void setBannerInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Empty: the banner never rotates, while the Bytedance SDK cycles banners at this interval.
     */
    public void setSlideIntervalTime(int intervalTime) {
    }

    public View getBannerView() {
        return bannerView;
    }
}
