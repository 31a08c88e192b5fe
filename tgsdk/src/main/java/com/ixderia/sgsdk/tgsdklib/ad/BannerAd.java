/*
 * Holds a banner's view, its ad object and a shown flag, and attaches the view to the activity's
 * content FrameLayout on the UI thread using the stored layout params. close hands off to
 * BannerCloseRunnable, which detaches the view and then calls reset.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.ixderia.sgsdk.tgsdklib.TGSDK;

public final class BannerAd {
    ITGSDKAD ad;
    private boolean shown = false;

    View bannerView;
    FrameLayout container;
    /**
     * The default is full width and 200 pixels high; the constructor replaces it when it receives
     * non-null params.
     */
    private FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 200);

    public BannerAd(String scene, TGBannerType type, FrameLayout.LayoutParams params, int autoReloadTime) {
        type = TGBannerType.TGBannerNormal;
        if (null != params) {
            this.layoutParams = params;
        }
    }

    public final void reset() {
        this.ad = null;
        this.shown = false;
    }

    public final void addToActivity(final Activity activity, final View view) {
        this.bannerView = view;
        // container is set only when this runnable runs, so a close that comes earlier finds it
        // null and looks it up itself.
        TGSDK.getInstance().runAtUIThread(new Runnable() {

@Override
public final void run() {
	try {
        if (null != activity) {
            // 获取根布局，添加广告数据
            View decorView = activity.getWindow().getDecorView();
            if (null != decorView) {
                container = (FrameLayout)decorView.findViewById(android.R.id.content);
                container.addView(view, layoutParams);
            }
        }
    }
    catch (Exception e) {
        bannerView = null;
        container = null;
    }
}

        });
    }

    public final void close(Activity activity) {
        // run is called directly on the caller's thread, not posted to the UI thread.
        new BannerCloseRunnable(this, activity).run();
    }

    public final ITGSDKAD getAd() {
        return this.ad;
    }
    public final void setAd(ITGSDKAD ad) {
        this.ad = ad;
    }

    public final boolean isShown() {
        return this.shown;
    }
    public final void setShown(boolean shown) {
        this.shown = shown;
    }

    public final FrameLayout.LayoutParams getLayoutParams() {
        return this.layoutParams;
    }

}
