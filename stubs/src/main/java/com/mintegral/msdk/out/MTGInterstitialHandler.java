// Stand-in for the Mintegral ad SDK.
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;

public class MTGInterstitialHandler {
    private final String unitId;
    private InterstitialListener listener;
    private boolean loading = false;
    private boolean ready = false;

    public MTGInterstitialHandler(Context context, Map<String, Object> params) {
        Object id = params == null ? null : params.get("unit_id");
        this.unitId = id == null ? null : String.valueOf(id);
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        if (loading || ready) {
            return;
        }
        loading = true;
        post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (TextUtils.isEmpty(unitId)) {
                    if (listener != null) {
                        listener.onInterstitialLoadFail("unit id is empty");
                    }
                    return;
                }
                ready = true;
                if (listener != null) {
                    listener.onInterstitialLoadSuccess();
                }
            }
        });
    }

    public void show() {
        if (!ready) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onInterstitialShowFail("no ad ready to show");
                    }
                }
            });
            return;
        }
        ready = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialShowSuccess();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialClosed();
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
