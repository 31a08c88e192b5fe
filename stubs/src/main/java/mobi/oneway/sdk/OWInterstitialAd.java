// Stand-in for the OneWay ad SDK.
package mobi.oneway.sdk;

import android.app.Activity;

public class OWInterstitialAd {
    private static final OWAd AD = new OWAd("interstitial");

    public static void init(OWInterstitialAdListener adListener) {
        AD.init(adListener);
    }

    public static boolean isReady() {
        return AD.isReady();
    }

    public static void show(Activity activity) {
        AD.show(activity);
    }
}
