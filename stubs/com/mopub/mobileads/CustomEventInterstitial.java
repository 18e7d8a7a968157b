// Stand-in for the mediation SDK, which no registry serves: only the members the adapter uses.
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

/** A full-screen ad from another network, created and driven by the mediation host. */
public abstract class CustomEventInterstitial {

    /** Callbacks the custom event sends back to the mediation host. */
    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(MoPubErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialDismissed();
    }

    protected abstract void loadInterstitial(Context context,
            CustomEventInterstitialListener listener,
            Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();
}
