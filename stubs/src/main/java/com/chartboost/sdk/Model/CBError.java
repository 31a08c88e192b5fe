// Stand-in for the Chartboost ad SDK.
package com.chartboost.sdk.Model;

public class CBError {
    /**
     * Chartboost's enum has many more values, such as INTERNET_UNAVAILABLE.
     */
    public enum CBImpressionError {
        /** startWithAppId was not called, or its app id or signature was empty. */
        SESSION_NOT_STARTED,
        /** No ad is cached at the location that was asked to show. */
        NO_AD_FOUND
    }
}
