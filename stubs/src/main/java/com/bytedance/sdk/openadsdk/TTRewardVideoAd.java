// Stand-in for the Bytedance ad SDK.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * One loaded reward video, shown at most once: show reports shown, video complete, reward
 * verified, then closed. The video streams: without a network it stops before its end and is
 * reported skipped, then closed.
 */
public final class TTRewardVideoAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardAdInteractionListener listener;
    private boolean shown = false;

    TTRewardVideoAd() {
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }

    /**
     * Ignored; the Bytedance SDK shows or hides its download bar by this flag.
     */
    public void setShowDownLoadBar(boolean show) {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        if (shown) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onVideoError();
                }
            });
            return;
        }
        shown = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
            }
        });
        if (!TTAdNative.connected(activity)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSkippedVideo();
                }
            });
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdClose();
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                // The reward is always verified with amount 1 and a fixed name, whereas the
                // Bytedance SDK's reward comes from its server-side settings and can fail
                // verification.
                listener.onRewardVerify(true, 1, "reward", 0, "");
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdClose();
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
