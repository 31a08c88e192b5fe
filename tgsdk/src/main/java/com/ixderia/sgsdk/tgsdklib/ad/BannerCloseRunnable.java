/*
 * Closes a banner by asking its ad to close, hiding the view and removing it from the activity's
 * content layout. It then always clears the banner's ad and shown state, reading and writing
 * BannerAd's package-private fields directly.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

final class BannerCloseRunnable implements Runnable {
    private Activity activity;
    private BannerAd banner;

    BannerCloseRunnable (BannerAd adBanner, Activity activity) {
        this.banner = adBanner;
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            if(null != this.banner.ad) {
                this.banner.ad.closeBanner();
            }

            if (null != this.banner.bannerView) {
                this.banner.bannerView.setVisibility(View.GONE);

                // Returning here leaves the view hidden but still attached; the finally block
                // still resets the banner.
                if (null == this.activity) {
                    return;
                }

                // When addToActivity never set container, it is looked up from the activity's
                // content layout here.
                if (null == this.banner.container) {
                    // 获取根布局
                    View decorView = this.activity.getWindow().getDecorView();
                    if (null == decorView) {
                        return;
                    }
                    this.banner.container  = ((FrameLayout) decorView.findViewById(android.R.id.content));
                }

                if(null != this.banner.container) {
                    this.banner.container.removeView(this.banner.bannerView);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            this.banner.reset();
        }
    }
}
