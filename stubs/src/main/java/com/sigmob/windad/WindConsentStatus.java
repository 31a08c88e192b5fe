// Stand-in for the Sigmob ad SDK.
package com.sigmob.windad;

public enum WindConsentStatus {
    ACCEPT,
    DENIED
}
