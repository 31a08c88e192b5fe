// Stand-in for the Mintegral ad SDK.
package com.mintegral.msdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {
    private static final String TAG = "MIntegralSDK";
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_APP_KEY = "appKey";

    private final Map<String, String> configuration = new HashMap<>();
    private final Map<String, Integer> privateInfoTypes = new HashMap<>();

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_APP_ID, appId);
        map.put(KEY_APP_KEY, appKey);
        return map;
    }

    /**
     * Only copies the map and may log a warning; the SDK's own init starts the SDK with these
     * keys.
     */
    public void init(Map<String, String> map, Context context) {
        configuration.clear();
        if (map != null) {
            configuration.putAll(map);
        }
        if (TextUtils.isEmpty(configuration.get(KEY_APP_ID)) || TextUtils.isEmpty(configuration.get(KEY_APP_KEY))) {
            Log.w(TAG, "init without app id or app key");
        }
    }

    public void setUserPrivateInfoType(Context context, String key, int status) {
        privateInfoTypes.put(key, status);
    }
}
