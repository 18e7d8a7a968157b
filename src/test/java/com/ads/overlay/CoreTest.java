/*
 * Robolectric tests of Main's start-up check, full-screen and video requests, response handling
 * and ad cache, plus HandlerAdListener, HttpTask, ActivityHelper and AdSetupChecker on their own.
 * Tests share AdConfig's static settings and the BaseAdManager preferences, which hold the
 * SDK-enabled flag, the next call time and cached ads; tearDown and resetPrefs restore them.
 * Recorder stores each listener call as a string such as "onAdError: message".
 */
package com.ads.overlay;

import static com.ads.overlay.TestSupport.await;
import static com.ads.overlay.TestSupport.paths;
import static com.ads.overlay.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ads.overlay.AdConfig.AdType;
import com.ads.overlay.server.AdServerStub;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Start-up check, ad requests, responses and the ad cache, through Main.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private AdServerStub server;

	@After
	public void tearDown() {
		// Static settings would otherwise carry into the next test.
		AdConfig.setAdListener(null);
		AdConfig.setTestMode(false);
		AdConfig.setCachingEnabled(false);
		if (server != null) {
			server.stop();
		}
	}

	/** The SDK enabled again with no next-call time and no cache. */
	private void resetPrefs() {
		// Clearing alone leaves the SDK disabled, as the last steps of
		// requestsWaitForTheIntervalAndForNoAdOnScreenOrCached show, so enableSDK follows.
		app.getSharedPreferences(BaseAdManager.PREFS, Context.MODE_PRIVATE).edit().clear().commit();
		BaseAdManager.enableSDK(app);
	}

	@Test
	public void startUpPassesAndReplaysTheRequestMadeDuringTheCheck() throws Exception {
		server = TestSupport.server();
		Activity activity = TestSupport.hostActivity();
		Main main = new Main(activity);
		// A request made during the check sends nothing at once and goes out as POST /smartwall
		// once the check passes.
		main.startInterstitialAd(AdType.smartwall);
		assertTrue(paths(server).isEmpty());
		assertTrue(await(() -> paths(server).contains("POST /smartwall")));
		assertTrue(BaseAdManager.isSDKEnabled(activity));
		// A second Main on an enabled SDK leaves it enabled.
		new Main(TestSupport.hostActivity());
		assertTrue(BaseAdManager.isSDKEnabled(app));
	}

	@Test
	public void startUpFailuresAreReportedAndLaterRequestsSendNothing() throws Exception {
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		server = TestSupport.server();
		// The stub is created first so the test can prove that no request reached it while the
		// server setting is unset.
		TestSupport.setServer(null);
		Main main = new Main(TestSupport.hostActivity());
		assertTrue(await(() -> recorder.heardStart("onIntegrationError: The ad server is not set")));
		main.startInterstitialAd(AdType.overlay);
		settle();
		assertTrue(server.requests().isEmpty());

		TestSupport.setServer(server.baseUrl());
		// Without AdActivity in the manifest the check fails and disables the SDK.
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, AdActivity.class));
		new Main(TestSupport.hostActivity());
		assertTrue(await(() -> recorder.heard(
				"onIntegrationError: Required activity not declared in the manifest: " + AdActivity.class.getName())));
		assertFalse(BaseAdManager.isSDKEnabled(app));

		recorder.calls.clear();
		// A null activity reports exactly one integration error.
		new Main(null);
		settle();
		assertEquals(1, recorder.calls.size());
		assertTrue(recorder.heardStart("onIntegrationError: "));
	}

	@Test
	public void eachFullScreenTypePostsUnderItsOwnKey() throws Exception {
		server = TestSupport.server();
		Main main = TestSupport.startedMain(TestSupport.hostActivity());
		// Each type is paired with its URL key: overlay posts to /ol and interstitial to /rmi.
		String[][] types = { { "smartwall", "/smartwall" }, { "overlay", "/ol" }, { "appwall", "/appwall" },
				{ "interstitial", "/rmi" } };
		AdConfig.setTestMode(true);
		for (String[] type : types) {
			// Resetting each time keeps the call interval from blocking the next type.
			resetPrefs();
			int before = server.requests().size();
			main.startInterstitialAd(AdType.valueOf(type[0]));
			assertTrue(await(() -> server.requests().size() > before));
			AdServerStub.Request request = server.requests().get(before);
			assertEquals("POST", request.method);
			assertEquals(type[1], request.path);
			// %7B is the URL-encoded "{" opening the device JSON; cache=0 because caching is off,
			// sdk_test=1 because test mode is on.
			assertTrue(request.body, request.body.contains("supports=%7B"));
			assertTrue(request.body.contains("placement_type=fullpage"));
			assertTrue(request.body.contains("cache=0"));
			assertTrue(request.body.contains("sdk_test=1"));
		}
	}

	@Test
	public void requestsWaitForTheIntervalAndForNoAdOnScreenOrCached() throws Exception {
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		server = TestSupport.server();
		Main main = TestSupport.startedMain(TestSupport.hostActivity());
		long before = System.currentTimeMillis();
		main.startInterstitialAd(AdType.overlay);
		assertTrue(await(() -> server.requests().size() == 1));
		// The next call time is set at request time to now plus the interval, so it lies between
		// the two bounds.
		long next = BaseAdManager.getNextAdCallTime(app);
		assertTrue(next >= before + BaseAdManager.AD_CALL_INTERVAL);
		assertTrue(next <= System.currentTimeMillis() + BaseAdManager.AD_CALL_INTERVAL);

		assertTrue(await(() -> recorder.heard("noAdListener")));
		recorder.calls.clear();
		// Within the interval appwall is refused with an integration error naming it, while the
		// first video still goes out as GET /video.
		main.startInterstitialAd(AdType.appwall);
		main.startInterstitialAd(AdType.video);
		assertTrue(await(() -> recorder.heardStart("onIntegrationError: appwall") && recorder.heard("noAdListener")));
		assertTrue(paths(server).contains("GET /video"));
		// A second video within the interval is refused; the stub still has only 2 requests.
		main.startInterstitialAd(AdType.video);
		assertTrue(await(() -> recorder.calls.size() == 3));
		assertTrue(recorder.calls.get(2).startsWith("onIntegrationError: "));
		assertEquals(2, server.requests().size());

		recorder.calls.clear();
		resetPrefs();
		// A created AdActivity counts as an ad on screen, so the overlay request is refused with
		// an error.
		ActivityController<AdActivity> shown = Robolectric.buildActivity(AdActivity.class).create();
		main.startInterstitialAd(AdType.overlay);
		assertTrue(await(() -> recorder.heardStart("onAdError: ")));
		shown.destroy();
		recorder.calls.clear();
		// A cached overlay also blocks a new overlay request.
		main.saveJson(AdType.overlay, "{}");
		main.startInterstitialAd(AdType.overlay);
		assertTrue(await(() -> recorder.heardStart("onAdError: overlay")));
		// With the preferences cleared the SDK is disabled, so the start reports an integration
		// error and still sends nothing.
		app.getSharedPreferences(BaseAdManager.PREFS, Context.MODE_PRIVATE).edit().clear().commit();
		main.startInterstitialAd(AdType.overlay);
		assertTrue(await(() -> recorder.heardStart("onIntegrationError: ")));
		assertEquals(2, server.requests().size());
	}

	@Test
	public void responsesReachTheListener() throws Exception {
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		// ol answers status 500 and appwall answers non-JSON; smartwall gets the stub's default,
		// heard as no ad.
		server = TestSupport.server("ol", "{\"status\": 500}", "appwall", "not json");
		Main main = TestSupport.startedMain(TestSupport.hostActivity());
		main.startInterstitialAd(AdType.smartwall);
		assertTrue(await(() -> recorder.heard("noAdListener")));
		resetPrefs();
		main.startInterstitialAd(AdType.overlay);
		assertTrue(await(() -> recorder.calls.size() == 2));
		// Status 500 is not 204, so it becomes an error, here with an empty message.
		assertEquals("onAdError: ", recorder.calls.get(1));
		resetPrefs();
		main.startInterstitialAd(AdType.appwall);
		assertTrue(await(() -> recorder.calls.size() == 3));
		// An unparsable body becomes an error whose message starts "Error: ".
		assertTrue(recorder.calls.get(2).startsWith("onAdError: Error: "));
	}

	@Test
	public void cachedAdsAreShownOnce() throws Exception {
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		server = TestSupport.server();
		Main main = TestSupport.startedMain(TestSupport.hostActivity());
		for (AdType type : AdType.values()) {
			// An empty string counts as nothing cached: showing throws with a message, and no ad
			// is available.
			main.saveJson(type, "");
			try {
				main.showCachedAd(type);
				fail(type + " with nothing cached");
			} catch (Exception e) {
				assertNotNull(e.getMessage());
			}
			assertFalse(main.isAdAvailable(type));
		}
		try {
			main.showCachedAd(null);
			fail("a null type");
		} catch (Exception expected) {
		}

		// "{}" counts as available; showing consumes it even though the show itself fails, so a
		// second show throws.
		main.saveJson(AdType.interstitial, "{}");
		assertTrue(main.isAdAvailable(AdType.interstitial));
		main.showCachedAd(AdType.interstitial);
		assertTrue(await(() -> recorder.heard("onAdError: ")));
		assertFalse(main.isAdAvailable(AdType.interstitial));
		try {
			main.showCachedAd(AdType.interstitial);
			fail("shown twice");
		} catch (Exception expected) {
		}
	}

	@Test
	public void listenerCallsArriveOnTheMainThreadAndNeedNoListener() throws Exception {
		// Written on the main looper and read on the test thread.
		final List<String> seen = Collections.synchronizedList(new ArrayList<>());
		AdConfig.setAdListener(new TestSupport.Recorder() {
			@Override
			public void noAdListener() {
				seen.add("noAdListener " + (Looper.myLooper() == Looper.getMainLooper()));
			}

			@Override
			public void onAdError(String error) {
				seen.add("onAdError " + error);
			}
		});
		final HandlerAdListener listener = new HandlerAdListener(new Handler(Looper.getMainLooper()));
		// Calls made on a worker thread arrive in order on the main looper: 204 as no ad, 500 as
		// an error carrying its message.
		Thread worker = new Thread(() -> {
			listener.dispatchEvent(HandlerAdListener.STATUS_NO_AD, "none");
			listener.dispatchEvent(500, "server error");
		});
		worker.start();
		worker.join();
		assertTrue(await(() -> seen.size() == 2));
		assertEquals("noAdListener true", seen.get(0));
		assertEquals("onAdError server error", seen.get(1));

		AdConfig.setAdListener(null);
		// With no listener set, the posted call is dropped, and settle runs it without a failure.
		listener.onAdShowing();
		settle();
	}

	@Test
	public void requestsGiveNullForAnUnreachableServerOrAnEmptyBody() throws Exception {
		server = TestSupport.server();
		int closedPort;
		// Binding to port 0 and then closing gives a free port where nothing listens, so the
		// connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		final List<Object> results = new ArrayList<>();
		ResultCallback<String> callback = new ResultCallback<String>() {
			@Override
			public void onResult(String result) {
				results.add(result);
			}
		};
		List<NameValuePair> params = new ArrayList<>();
		String[] urls = { "http://127.0.0.1:" + closedPort + "/x", server.baseUrl() + "/empty" };
		for (String url : urls) {
			// run() is called on the test thread, so results arrive in order: an unreachable
			// server and an empty body each give null, through both HttpTask and ActivityHelper.
			new HttpTask("agent", url, callback).run();
			new ActivityHelper(app, callback, params, url, 0L, true).run();
		}
		assertEquals(4, results.size());
		for (Object result : results) {
			assertNull(result);
		}
	}

	@Test
	public void theCheckReportsEachMissingPart() throws Exception {
		final List<Object> results = new ArrayList<>();
		ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
			@Override
			public void onResult(Boolean result) {
				results.add(result);
			}
		};
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		HandlerAdListener listener = new HandlerAdListener(new Handler(Looper.getMainLooper()));
		// With no permissions requested, BrowserActivity removed and the server unset, the check
		// reports each problem as its own integration error and hands false to the callback once.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
				new String[0];
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, BrowserActivity.class));
		new AdSetupChecker(app, callback, listener).execute();
		assertTrue(await(() -> results.size() == 1));
		assertEquals(Boolean.FALSE, results.get(0));
		assertTrue(await(() -> recorder.calls.size() == 3));
		assertTrue(recorder.heardStart("onIntegrationError: Required permission"));
		assertTrue(recorder.heard("onIntegrationError: Required activity not declared in the manifest: "
				+ BrowserActivity.class.getName()));
		assertTrue(recorder.heardStart("onIntegrationError: The ad server is not set"));
	}
}
