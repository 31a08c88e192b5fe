// Stand-in for the AppLovin ad SDK.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private String autoPreloadSizes = null;
    private String autoPreloadTypes = null;

    public void setAutoPreloadSizes(String sizes) {
        autoPreloadSizes = sizes;
    }

    public void setAutoPreloadTypes(String types) {
        autoPreloadTypes = types;
    }
}
