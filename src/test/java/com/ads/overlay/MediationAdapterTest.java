/*
 * Drives AirpushMoPubInterstitial as a MoPub host would. The adapter is built reflectively from
 * its class name, and loadInterstitial is called with a listener that appends each host callback
 * to heard. An AdServerStub serves the responses, and the SDK is pointed at it through the app's
 * server setting. The tests compare the whole callback sequence. An empty server gives a single
 * failure. Otherwise loaded and shown come only once the AdActivity video is prepared, and
 * dismissed comes on teardown.
 */
package com.ads.overlay;

import static com.ads.overlay.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.ads.overlay.server.AdServerStub;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The mediation adapter, created from its class name as the mediation host does.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationAdapterTest {

	/**
	 * Each test must set this before anything can fail, because tearDown calls stop on it without
	 * checking for null.
	 */
	private AdServerStub server;
	/**
	 * Callbacks are kept in arrival order and compared as complete lists, so an extra or repeated
	 * callback fails the test.
	 */
	private final List<String> heard = new ArrayList<>();

	@After
	public void tearDown() {
		AdConfig.setAdListener(null);
		server.stop();
	}

	/** Creates the adapter by its class name and loads it, recording what the host hears. */
	private void load() throws Exception {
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
		// The adapter is created through its no-argument constructor, looked up by its fully
		// qualified name.
		AirpushMoPubInterstitial adapter = (AirpushMoPubInterstitial) Class
				.forName("com.ads.overlay.AirpushMoPubInterstitial").getDeclaredConstructor().newInstance();
		Context host = TestSupport.hostActivity();
		// The context is a started host Activity, and both extras maps are passed empty.
		adapter.loadInterstitial(host, listener, new HashMap<>(), new HashMap<>());
	}

	@Test
	public void onlyFailedForAnEmptyResponse() throws Exception {
		// With no files the server folder is empty, so the adapter's request finds no ad.
		server = TestSupport.server();
		load();
		assertTrue(await(() -> heard.size() == 1));
		// After the first callback, settle gives later callbacks time to arrive. That lets the
		// exact-list check catch a second callback.
		TestSupport.settle();
		assertEquals(Collections.singletonList("failed " + MoPubErrorCode.NETWORK_NO_FILL), heard);
		// The adapter asks for its ad with a POST to /smartwall.
		assertEquals("POST /smartwall", server.requests().get(0).method + " " + server.requests().get(0).path);
	}

	@Test
	public void loadedAndShownWhenTheAdShowsThenDismissed() throws Exception {
		// Responses come from the examples/ads folder, which is resolved against the working
		// directory.
		server = new AdServerStub(new File("examples/ads"));
		TestSupport.setServer(server.baseUrl());
		load();
		final Intent[] started = new Intent[1];
		// The one-element array lets the lambda store the intent it finds while waiting.
		assertTrue(await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
		// Starting the activity is not enough for the adapter to report loaded.
		assertTrue(heard.isEmpty());

		ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, started[0]).setup();
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		// The VideoView is the first child of the content's first child. Calling its prepared
		// listener by hand is what produces loaded and then shown.
		shadowOf((VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getOnPreparedListener().onPrepared(null);
		assertEquals(Arrays.asList("loaded", "shown"), heard);
		// Dismissed arrives during the pause, stop and destroy teardown.
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("loaded", "shown", "dismissed"), heard);
	}
}
