// Stand-in for the IronSource ad SDK.
package com.ironsource.mediationsdk.model;

/**
 * The placement a rewarded video was shown for (null name: the default placement).
 */
public class Placement {
    /**
     * Only the name is kept, with no getters; the SDK's Placement also gives a reward name and
     * amount.
     */
    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }
}
