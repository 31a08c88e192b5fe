// Stand-in for the OneWay ad SDK.
package mobi.oneway.sdk;

import android.app.Activity;

public class OWInterstitialImageAd {
    private static final OWAd AD = new OWAd("interstitialImage");

    public static void init(OWInterstitialImageAdListener adListener) {
        AD.init(adListener);
    }

    public static boolean isReady() {
        return AD.isReady();
    }

    public static void show(Activity activity) {
        AD.show(activity);
    }
}
