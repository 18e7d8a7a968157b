// Stand-in for the mediation SDK, which no registry serves: only the constants the adapter uses.
package com.mopub.mobileads;

/** Why a custom event failed, as reported to the mediation host. */
public enum MoPubErrorCode {
    ADAPTER_CONFIGURATION_ERROR,
    NETWORK_NO_FILL
}
