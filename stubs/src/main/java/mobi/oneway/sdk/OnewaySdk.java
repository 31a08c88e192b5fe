// Stand-in for the OneWay ad SDK.
package mobi.oneway.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

public class OnewaySdk {
    private static final String TAG = "OnewaySdk";
    private static boolean debugMode = false;
    private static String publishId;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void configure(Activity activity, String publishId) {
        if (activity == null || TextUtils.isEmpty(publishId)) {
            OnewaySdk.publishId = null;
            Log.w(TAG, "configure without activity or publish id");
            return;
        }
        OnewaySdk.publishId = publishId;
        if (debugMode) {
            Log.d(TAG, "configured with publish id " + publishId);
        }
    }

    static boolean isConfigured() {
        return publishId != null;
    }
}
