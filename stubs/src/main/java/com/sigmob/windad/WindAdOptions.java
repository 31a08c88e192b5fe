// Stand-in for the Sigmob ad SDK.
package com.sigmob.windad;

public class WindAdOptions {
    final String appId;
    final String appKey;
    final boolean option;

    public WindAdOptions(String appId, String appKey, boolean option) {
        this.appId = appId;
        this.appKey = appKey;
        this.option = option;
    }
}
