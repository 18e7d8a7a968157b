/*
 * Robolectric tests of the 360 banner driven through Main against an AdServerStub. Each test
 * writes the banner response into the stub's folder, then checks the result by counting stub
 * requests by path and recorded listener calls by prefix. AdConfig's static settings outlive a
 * test, so tearDown resets them and removes any banner the test started.
 */
package com.ads.overlay;

import static com.ads.overlay.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.ads.overlay.server.AdServerStub;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The 360 banner through Main: its view, its fetch, ImageBanner's load and clicks, removal.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	/**
	 * Folder whose files the stub serves; main stays null in tests that never build a Main.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private File folder;
	private AdServerStub server;
	private TestSupport.Recorder listener;
	private Activity activity;
	private Main main;

	@Before
	public void setUp() throws Exception {
		// A fresh folder per test, so a body served by one test is never fetched by another.
		folder = Files.createTempDirectory("banner").toFile();
		server = new AdServerStub(folder);
		// Points the SDK's URL builder at the stub.
		TestSupport.setServer(server.baseUrl());
		listener = new TestSupport.Recorder();
		activity = TestSupport.hostActivity();
	}

	@After
	public void tearDown() {
		if (main != null) {
			// Detaches the banner, so AdView.isShowing() is false for the next test.
			main.remove360BannerAd(activity);
		}
		// Listener, test mode and placement are static, so they would leak into the next test.
		AdConfig.setAdListener(null);
		AdConfig.setTestMode(false);
		AdConfig.setPlacementId(0);
		server.stop();
	}

	/** A banner response whose trackers and event URLs point at the stand-in. */
	private String banner(int type, String creative, boolean errorReporting) {
		// Single quotes become double quotes and the placeholder becomes the stub's address, so
		// the impression tracker (/imp), click tracker (/clk) and the events 13 (/click), 14
		// (/impression) and 89 (/error) all reach the stub; a creative containing a quote would
		// break the JSON.
		return ("{'creative_type':" + type + ",'creative':'" + creative + "','error_reporting':" + errorReporting
				+ ",'impression_trackers':['{{SERVER}}/imp'],'click_trackers':['{{SERVER}}/clk'],"
				+ "'events':{'13':'{{SERVER}}/click','14':'{{SERVER}}/impression','89':'{{SERVER}}/error'}}")
				.replace('\'', '"').replace("{{SERVER}}", server.baseUrl());
	}

	private void serve(String body) throws Exception {
		// Overwrites the file, so the next banner fetch gets this body.
		Files.write(new File(folder, "banner").toPath(), body.getBytes("UTF-8"));
	}

	private int count(String path) {
		int n = 0;
		for (AdServerStub.Request request : server.requests()) {
			// Exact path match, so a request with a query string is counted by its path alone.
			n += request.path.equals(path) ? 1 : 0;
		}
		return n;
	}

	private int heard(String prefix) {
		int n = 0;
		for (String call : listener.calls) {
			n += call.startsWith(prefix) ? 1 : 0;
		}
		return n;
	}

	private AdView adView() {
		// 70700 is the id of the layout Main adds to the content view; its first child is the
		// AdView.
		return (AdView) ((RelativeLayout) activity.findViewById(70700)).getChildAt(0);
	}

	private static void touch(ImageBanner banner) {
		// The touch is what lets a later link count as a click, as clickBranchesOnPlainInput
		// shows.
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private String opened() {
		// Takes the next started intent off the queue, so each call sees a different one.
		return shadowOf(app).getNextStartedActivity().getDataString();
	}

	@Test
	public void bannerLoadsCountsItsImpressionAndFetchesAnewAfterAClick() throws Exception {
		serve(banner(1, "<b>ad</b>", true));
		main = TestSupport.startedMain(activity);
		main.start360BannerAd(activity);
		RelativeLayout layout = activity.findViewById(70700);
		assertSame(activity.findViewById(android.R.id.content), layout.getParent());
		AdView adView = adView();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
		assertEquals(BannerSize.getHeight(activity), params.height);
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertTrue(AdView.isShowing());

		// The fetch runs on another thread, so the banner view appears only later.
		assertTrue(await(() -> adView.getChildCount() == 1));
		ImageBanner banner = (ImageBanner) adView.getChildAt(0);
		assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("<b>ad</b>"));
		WebViewClient client = shadowOf(banner).getWebViewClient();
		// The first finished page counts as the load: it gives one loaded call, one tracker hit
		// and one impression event.
		client.onPageFinished(banner, "about:blank");
		assertTrue(await(() -> heard("onAdLoadedListener") == 1 && count("/imp") == 1 && count("/impression") == 1));
		// A later page in the banner is no second load.
		client.onPageFinished(banner, server.baseUrl() + "/next");

		// The next fetch gets a URL creative.
		String page = server.baseUrl() + "/page";
		// Served before the click so the fetch that follows the click gets a URL creative.
		serve(banner(4, page, true));
		String link = server.baseUrl() + "/landing?id=1";
		touch(banner);
		// True means the link is not loaded in the banner; it is opened through the click event
		// URL, which wraps the encoded link, and since nothing fetches it count("/click") stays 0.
		assertTrue(client.shouldOverrideUrlLoading(banner, link));
		String opened = opened();
		assertTrue(opened, opened.startsWith(server.baseUrl() + "/click"));
		assertTrue(opened, opened.contains(URLEncoder.encode(link, "UTF-8")));
		// A click sends the click tracker, fetches a second banner and swaps the child view.
		assertTrue(await(() -> heard("onAdClickedListener") == 1 && count("/clk") == 1 && count("/banner") == 2
				&& adView.getChildAt(0) != banner));
		assertEquals(page, shadowOf((ImageBanner) adView.getChildAt(0)).getLastLoadedUrl());
		assertEquals(1, adView.getChildCount());
		assertEquals(1, count("/imp"));
		assertEquals(1, count("/impression"));
		assertEquals(0, count("/click"));
		assertEquals(1, heard("onAdLoadedListener"));
	}

	@Test
	public void startChecksTheCallerAndThePlacement() throws Exception {
		serve(banner(1, "<b>ad</b>", true));
		main = TestSupport.startedMain(activity);
		AdConfig.setPlacementId(101);
		main.start360BannerAd(activity);
		// A start with a placement set resets it to 0 and reports an integration error, yet still
		// shows the banner.
		assertEquals(0, AdConfig.getPlacementId());
		assertTrue(await(() -> heard("onIntegrationError") == 1 && adView().getChildCount() == 1));

		main.start360BannerAd(activity);
		main.start360BannerAd(null);
		// The repeated start and the null activity add one error and one integration error between
		// them.
		assertTrue(await(() -> heard("onAdError") == 1 && heard("onIntegrationError") == 2));

		main.remove360BannerAd(activity);
		Activity finishing = TestSupport.hostActivity();
		// A finishing activity gets no layout.
		finishing.finish();
		main.start360BannerAd(finishing);
		assertNull(finishing.findViewById(70700));

		// Clearing the preferences leaves the SDK disabled, so the start attaches nothing, reports
		// an error and fetches nothing: only the first start reached /banner.
		app.getSharedPreferences(BaseAdManager.PREFS, Context.MODE_PRIVATE).edit().clear().commit();
		main.start360BannerAd(activity);
		assertNull(activity.findViewById(70700));
		assertTrue(await(() -> heard("onAdError") == 2));
		assertEquals(1, count("/banner"));
	}

	@Test
	public void removeReportsCloseAndAStartDuringTheCheckIsReplayed() throws Exception {
		serve(banner(1, "<b>ad</b>", true));
		// A plain Main starts its check, so a start made now attaches nothing at first and is
		// replayed once the check passes.
		main = new Main(activity);
		main.start360BannerAd(activity);
		assertNull(activity.findViewById(70700));
		assertTrue(await(() -> activity.findViewById(70700) != null && adView().getChildCount() == 1));

		main.remove360BannerAd(activity);
		assertNull(activity.findViewById(70700));
		assertFalse(AdView.isShowing());
		// A second remove, with nothing shown, still reports a close.
		main.remove360BannerAd(activity);
		assertTrue(await(() -> heard("onCloseListener") == 2));
	}

	/** Starts a banner whose response fails in ImageBanner: an error is heard, no banner is shown. */
	private void showFailing(String body) throws Exception {
		serve(body);
		// Errors add up across calls within one test, so the count is taken before each start.
		final int errors = heard("onAdError");
		main.start360BannerAd(activity);
		assertTrue(await(() -> heard("onAdError") == errors + 1));
		assertEquals(0, adView().getChildCount());
		main.remove360BannerAd(activity);
	}

	@Test
	public void failedResponsesAreReported() throws Exception {
		main = TestSupport.startedMain(activity);
		// Nothing has been served yet, so the fetch fails and an error is reported.
		main.start360BannerAd(activity);
		assertTrue(await(() -> heard("onAdError") == 1));
		main.remove360BannerAd(activity);
		// Truncated JSON is also reported as an error.
		serve("{\"creative_type\":");
		main.start360BannerAd(activity);
		assertTrue(await(() -> heard("onAdError") == 2));
		main.remove360BannerAd(activity);

		// A URL creative without its URL is reported, and sends the error event when error
		// reporting is on, outside test mode.
		showFailing(banner(4, "", false));
		// Of the three empty URL creatives, only the last has error reporting on outside test
		// mode, so /error is hit once; 5 fetches and 5 errors count the two earlier failures too.
		AdConfig.setTestMode(true);
		showFailing(banner(4, "", true));
		AdConfig.setTestMode(false);
		showFailing(banner(4, "", true));
		assertTrue(await(() -> count("/error") == 1));
		assertEquals(5, count("/banner"));
		assertEquals(5, heard("onAdError"));

		// A page that fails to load is an error, and its end is no load.
		ImageBanner banner = new ImageBanner(activity, 320, 50, null, new AdConfig(new JSONObject(banner(1, "x", false))),
				null, false, new AdView(activity, ""));
		// Error code -2 followed by a finished page: the view is never attached, and the failure
		// counts as the sixth error.
		shadowOf(banner).getWebViewClient().onReceivedError(banner, -2, "offline", "about:blank");
		shadowOf(banner).getWebViewClient().onPageFinished(banner, "about:blank");
		assertTrue(await(() -> heard("onAdError") == 6));
		// Lets pending work run, so the absence checks below are meaningful.
		TestSupport.settle();
		assertEquals(0, heard("onAdLoadedListener"));
		assertEquals(0, count("/impression"));
	}

	@Test
	public void eventUrlIsSentOnce() throws Exception {
		AdConfig config = new AdConfig(new JSONObject(banner(1, "x", true)));
		assertEquals(server.baseUrl() + "/click", config.getEventUrl(13));
		// Marking one event sent hides only that event's URL; event 89 is still returned.
		config.markEventSent(13);
		assertNull(config.getEventUrl(13));
		assertEquals(server.baseUrl() + "/error", config.getEventUrl(89));
	}

	@Test
	public void bannerHeightFollowsTheDensity() {
		// A 50 dp banner: 50 px at mdpi, 100 px at xhdpi, where density is 2.
		RuntimeEnvironment.setQualifiers("mdpi");
		assertEquals(50, BannerSize.getHeight(TestSupport.hostActivity()));
		RuntimeEnvironment.setQualifiers("xhdpi");
		assertEquals(100, BannerSize.getHeight(TestSupport.hostActivity()));
	}

	@Test
	public void clickBranchesOnPlainInput() throws Exception {
		// Not attached, this view fetches nothing; it holds the banners' listener.
		AdView adView = new AdView(activity, "");
		String link = server.baseUrl() + "/landing";

		// An unknown click action of an image banner is only logged.
		String image = "{\"creative_type\":0,\"click_action\":\"none\",\"click_url\":\"" + link + "\"}";
		touch(new ImageBanner(activity, 320, 50, null, new AdConfig(new JSONObject(image)), null, false, adView));
		assertNull(shadowOf(app).getNextStartedActivity());

		// Without a touch, a link of an HTML banner loads in the banner.
		AdConfig html = new AdConfig(new JSONObject(banner(1, "x", true)));
		// Without a touch the link is not a click, so the banner loads it itself.
		ImageBanner banner = new ImageBanner(activity, 320, 50, null, html, null, false, adView);
		shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, link);
		assertEquals(link, shadowOf(banner).getLastLoadedUrl());
		assertNull(shadowOf(app).getNextStartedActivity());

		// In test mode the link opens as it is, and no click is counted.
		banner = new ImageBanner(activity, 320, 50, null, html, null, true, adView);
		touch(banner);
		shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, link);
		assertEquals(link, opened());

		// A direct link opens as it is, and sends the click event and trackers.
		JSONObject direct = new JSONObject(banner(1, "x", true)).put("direct_link", true);
		banner = new ImageBanner(activity, 320, 50, null, new AdConfig(direct), null, false, adView);
		touch(banner);
		shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, link);
		assertEquals(link, opened());
		assertTrue(await(() -> heard("onAdClickedListener") == 1 && count("/click") == 1 && count("/clk") == 1));
		// Checked again after the await, so a second click call would fail the test.
		assertEquals(1, heard("onAdClickedListener"));
	}
}
