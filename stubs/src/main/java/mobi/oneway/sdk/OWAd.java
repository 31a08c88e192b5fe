// Stand-in for the OneWay ad SDK: the load / show cycle its rewarded, interstitial and interstitial image ads share.
package mobi.oneway.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * The one ad of a placement. init() sets the listener and loads; a load fails while the SDK has no
 * publish id. A show reports shown, then closed, and loads the next ad. The ad streams while it
 * plays: it closes completed on a device with a connected network, else with an error. Every
 * listener call is posted on the main looper.
 */
final class OWAd {
    private final String placement;
    private OWAdListener listener;
    private boolean loading = false;
    private boolean ready = false;
    private boolean showing = false;

    OWAd(String placement) {
        this.placement = placement;
    }

    void init(OWAdListener adListener) {
        listener = adListener;
        load();
    }

    boolean isReady() {
        return ready && !showing;
    }

    void show(Activity activity) {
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
        final OnewayAdCloseType closeType = online(activity) ? OnewayAdCloseType.COMPLETED : OnewayAdCloseType.ERROR;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow(placement);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                showing = false;
                if (listener != null) {
                    listener.onAdClose(placement, closeType);
                }
                // The SDK caches the next ad by itself after a show.
                load();
            }
        });
    }

    private void load() {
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

    private static boolean online(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : cm == null ? new Network[0] : cm.getAllNetworks()) {
            NetworkInfo info = cm.getNetworkInfo(network);
            if (info != null && info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
