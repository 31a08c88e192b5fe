// Stand-in for the OneWay ad SDK.
package mobi.oneway.sdk;

import android.app.Activity;

public class OWRewardedAd {
    private static final OWAd AD = new OWAd("rewarded");

    public static void init(OWRewardedAdListener adListener) {
        AD.init(adListener);
    }

    public static boolean isReady() {
        return AD.isReady();
    }

    public static void show(Activity activity) {
        AD.show(activity);
    }
}
