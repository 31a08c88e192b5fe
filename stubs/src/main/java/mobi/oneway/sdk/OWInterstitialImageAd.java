// Stand-in for the OneWay ad SDK.
package mobi.oneway.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class OWInterstitialImageAd {
    private static final String PLACEMENT = "interstitialImage";
    private static OWInterstitialImageAdListener listener;
    private static boolean loading = false;
    private static boolean ready = false;
    private static boolean showing = false;

    public static void init(OWInterstitialImageAdListener adListener) {
        listener = adListener;
        load();
    }

    public static boolean isReady() {
        return ready && !showing;
    }

    public static void show(Activity activity) {
        if (activity == null || !isReady()) {
            final OnewaySdkError error = OnewaySdk.isConfigured() ? OnewaySdkError.SHOW_ERROR : OnewaySdkError.NOT_INITIALIZED;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSdkError(error, "no ad ready to show");
                    }
                }
            });
            return;
        }
        ready = false;
        showing = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow(PLACEMENT);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                showing = false;
                if (listener != null) {
                    listener.onAdClose(PLACEMENT, OnewayAdCloseType.COMPLETED);
                }
                // The SDK caches the next ad by itself after a show.
                load();
            }
        });
    }

    private static void load() {
        if (loading || ready) {
            return;
        }
        loading = true;
        post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (!OnewaySdk.isConfigured()) {
                    if (listener != null) {
                        listener.onSdkError(OnewaySdkError.NOT_INITIALIZED, "configure was not given a publish id");
                    }
                    return;
                }
                ready = true;
                if (listener != null) {
                    listener.onAdReady();
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
