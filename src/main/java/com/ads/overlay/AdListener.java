package com.ads.overlay;

/**
 * Callbacks of the SDK to the host app, registered with AdConfig.setAdListener.
 */
public interface AdListener {

	void onAdCached(AdConfig.AdType adType);

	void onIntegrationError(String error);

	void onAdError(String error);

	void onAdLoadedListener();

	void onCloseListener();

	void noAdListener();

	void onAdClickedListener();

	void onAdExpandedListner();

	void onAdShowing();

	void onAdClosed();

	void onAdLoadingListener();
}
