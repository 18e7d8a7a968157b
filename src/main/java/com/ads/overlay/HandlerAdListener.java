package com.ads.overlay;

import android.os.Handler;

/**
 * Passes each SDK callback to the host's listener (AdConfig.getAdListener) on the handler's
 * thread. A callback with no listener set is dropped.
 */
class HandlerAdListener implements AdListener {

	/** The server's status for "no ad to serve"; every other failed status is an error. */
	static final int STATUS_NO_AD = 204;

	private final Handler handler;

	HandlerAdListener(Handler handler) {
		this.handler = handler;
	}

	private interface Call {
		void on(AdListener listener);
	}

	private void post(final Call call) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				AdListener listener = AdConfig.getAdListener();
				if (listener != null) {
					call.on(listener);
				}
			}
		});
	}

	/**
	 * Turns a status from the server into a listener call.
	 */
	void dispatchEvent(int status, String message) {
		AppLogger.logInfo("Status " + status + ": " + message);
		if (status == STATUS_NO_AD) {
			noAdListener();
		} else {
			onAdError(message);
		}
	}

	@Override
	public void onAdCached(final AdConfig.AdType adType) {
		post(l -> l.onAdCached(adType));
	}

	@Override
	public void onIntegrationError(final String error) {
		post(l -> l.onIntegrationError(error));
	}

	@Override
	public void onAdError(final String error) {
		post(l -> l.onAdError(error));
	}

	@Override
	public void onAdLoadedListener() {
		post(AdListener::onAdLoadedListener);
	}

	@Override
	public void onCloseListener() {
		post(AdListener::onCloseListener);
	}

	@Override
	public void noAdListener() {
		post(AdListener::noAdListener);
	}

	@Override
	public void onAdClickedListener() {
		post(AdListener::onAdClickedListener);
	}

	@Override
	public void onAdExpandedListner() {
		post(AdListener::onAdExpandedListner);
	}

	@Override
	public void onAdShowing() {
		post(AdListener::onAdShowing);
	}

	@Override
	public void onAdClosed() {
		post(AdListener::onAdClosed);
	}

	@Override
	public void onAdLoadingListener() {
		post(AdListener::onAdLoadingListener);
	}
}
