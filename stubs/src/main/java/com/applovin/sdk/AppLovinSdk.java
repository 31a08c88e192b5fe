// Stand-in for the AppLovin ad SDK.
package com.applovin.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per SDK key. Ads load through it only after initialize() with a non-empty key.
 */
public class AppLovinSdk {
    private static final Map<String, AppLovinSdk> instances = new HashMap<String, AppLovinSdk>();

    private final String sdkKey;
    private AppLovinSdkSettings settings;
    private Context context;
    private boolean initialized = false;

    private AppLovinSdk(String sdkKey, AppLovinSdkSettings settings, Context context) {
        this.sdkKey = sdkKey;
        this.settings = settings;
        this.context = context;
    }

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        String key = sdkKey == null ? "" : sdkKey;
        AppLovinSdk sdk = instances.get(key);
        if (sdk == null) {
            sdk = new AppLovinSdk(key, settings, context);
            instances.put(key, sdk);
        }
        return sdk;
    }

    public void initialize(String sdkKey, AppLovinSdkSettings settings, Context context) {
        if (settings != null) {
            this.settings = settings;
        }
        if (context != null) {
            this.context = context;
        }
        // Initialization is only a local key comparison with no server call, unlike the AppLovin
        // SDK, whose initialization contacts its servers.
        initialized = sdkKey != null && sdkKey.equals(this.sdkKey);
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
