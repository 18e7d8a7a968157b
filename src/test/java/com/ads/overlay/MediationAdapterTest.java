package com.ads.overlay;

import static com.ads.overlay.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ads.overlay.server.AdServerStub;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The mediation adapter, created from its class name as the mediation host does.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationAdapterTest {

	private AdServerStub server;

	@After
	public void tearDown() {
		AdConfig.setAdListener(null);
		server.stop();
	}

	@Test
	public void loadedThenFailedForAnEmptyResponse() throws Exception {
		server = TestSupport.server();
		final List<String> heard = new ArrayList<>();
		CustomEventInterstitial.CustomEventInterstitialListener listener =
				new CustomEventInterstitial.CustomEventInterstitialListener() {
					@Override
					public void onInterstitialLoaded() {
						heard.add("loaded");
					}

					@Override
					public void onInterstitialFailed(MoPubErrorCode errorCode) {
						heard.add("failed " + errorCode);
					}

					@Override
					public void onInterstitialShown() {
						heard.add("shown");
					}

					@Override
					public void onInterstitialDismissed() {
						heard.add("dismissed");
					}
				};
		AirpushMoPubInterstitial adapter = (AirpushMoPubInterstitial) Class
				.forName("com.ads.overlay.AirpushMoPubInterstitial").getDeclaredConstructor().newInstance();
		Context host = TestSupport.hostActivity();
		adapter.loadInterstitial(host, listener, new HashMap<>(), new HashMap<>());
		assertTrue(await(() -> heard.size() == 2));
		assertEquals("loaded", heard.get(0));
		assertEquals("failed " + MoPubErrorCode.NETWORK_NO_FILL, heard.get(1));
		assertEquals("POST /smartwall", server.requests().get(0).method + " " + server.requests().get(0).path);
	}
}
