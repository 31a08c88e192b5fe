// Stand-in for the Mintegral ad SDK.
package com.mintegral.msdk.out;

import android.content.Context;

import com.mintegral.msdk.AdHandler;

import java.util.Map;

public class MTGInterstitialHandler extends AdHandler<InterstitialListener> {
    public MTGInterstitialHandler(Context context, Map<String, Object> params) {
        super(context, unitId(params));
    }

    private static String unitId(Map<String, Object> params) {
        Object id = params == null ? null : params.get("unit_id");
        return id == null ? null : String.valueOf(id);
    }

    public void setInterstitialListener(InterstitialListener listener) {
        setListener(listener);
    }

    public void preload() {
        loadAd();
    }

    public void show() {
        showAd(null);
    }

    @Override
    protected void loadFailed(String errorMsg) {
        listener().onInterstitialLoadFail(errorMsg);
    }

    @Override
    protected void loaded(String unitId) {
        listener().onInterstitialLoadSuccess();
    }

    @Override
    protected void showFailed(String errorMsg) {
        listener().onInterstitialShowFail(errorMsg);
    }

    @Override
    protected void shown() {
        listener().onInterstitialShowSuccess();
    }

    @Override
    protected void closed(String rewardId, boolean completed) {
        listener().onInterstitialClosed();
    }
}
