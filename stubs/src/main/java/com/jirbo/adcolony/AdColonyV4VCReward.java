// Stand-in for the AdColony ad SDK.
package com.jirbo.adcolony;

/**
 * Outcome of a rewarded (V4VC) play; name is the zone the reward belongs to.
 */
public class AdColonyV4VCReward {
    private final boolean success;
    private final String name;

    AdColonyV4VCReward(boolean success, String name) {
        this.success = success;
        this.name = name;
    }

    public boolean success() {
        return success;
    }

    public String name() {
        return name;
    }
}
