// Stand-in for the Facebook ad SDK.
package com.facebook.ads;

public class AdError {
    /** The ad was created with an empty placement id. */
    static final int EMPTY_PLACEMENT_ID = 1;

    private final int errorCode;
    private final String errorMessage;

    AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
