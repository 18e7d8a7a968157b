/*
 * Tests the full-screen ad paths under Robolectric. An ad response is passed to
 * AppWallDialog.handleResponse or AdLoader, and that response decides which activity is started.
 * The recorded intent is then used to build AdActivity or BrowserActivity, so the dialog or
 * WebView each one shows can be inspected. A Recorder set as AdConfig's listener collects
 * callbacks. Links are checked through the WebViewClient and the "sdk" JavaScript bridge, and
 * IntentLauncher is checked through the intents it records. Work posted to the main looper runs
 * only when idle() drains it, so checks on closing come after an idle call.
 */
package com.ads.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ads.overlay.TestSupport.Recorder;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Full-screen ads: the overlay and the app wall in AdActivity, rich media in BrowserActivity,
 * and IntentLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenAdTest {

	/**
	 * The wall and browser load PAGE and keep it in their WebView. LINK is any other address, used
	 * to check that leaving the page opens an outside app instead.
	 */
	private static final String PAGE = "http://127.0.0.1/page.html";
	private static final String LINK = "http://127.0.0.1/offer";

	/**
	 * Activities started from any test are recorded on this application's shadow, where
	 * nextStarted() reads them.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// The listener is static configuration, so it is cleared here to keep one test's Recorder
		// from hearing callbacks made in later tests.
		AdConfig.setAdListener(null);
	}

	/**
	 * The listener is built on a Handler for the main looper, so what it posts runs only when the
	 * test drains that looper with idle().
	 */
	private static HandlerAdListener handler() {
		return new HandlerAdListener(new Handler(Looper.getMainLooper()));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each call consumes one recorded start, and the call returns null once none are left. Starts
	 * are therefore read in the order they happened.
	 */
	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * The dialog's WebView is expected to be the first child of its content frame; any other first
	 * view makes the cast throw.
	 */
	private static WebView content(Dialog dialog) {
		return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * An entry matches when its priority equals the given type and its message contains the text
	 * anywhere.
	 */
	private static boolean logged(int type, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppLogger.TAG)) {
			if (item.type == type && item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void overlayRunsInAdActivityWhichClosesWhenTheDialogGoes() {
		Recorder recorder = new Recorder();
		// The launch intent carries neither a wall page nor video extras.
		ActivityController<AdActivity> controller = Robolectric
				.buildActivity(AdActivity.class, new Intent(app, AdActivity.class)).setup();
		AdActivity activity = controller.get();
		// A launch without the overlay's content: AdOverlayDialog gives up and finishes the activity.
		assertTrue(activity.isFinishing());
		// Finishing alone leaves the static showing flag set; only destroy clears it, as checked
		// below.
		assertTrue(AdActivity.isShowing());
		// With no event URL from the ad, an event sends nothing.
		new AdOverlayDialog(activity).fireEvent("close");
		assertTrue(logged(Log.WARN, "Event url null"));
		controller.destroy();
		assertFalse(AdActivity.isShowing());
		// onAdClosed, from destroy, is the only call: an overlay that never showed reports no
		// onAdShowing.
		assertEquals(List.of("onAdClosed"), recorder.calls);
	}

	@Test
	public void appWallShowsItsPageAndOpensLinksOutside() throws Exception {
		Recorder recorder = new Recorder();
		long now = System.currentTimeMillis();
		// A response with the page key starts AdActivity with the page as an extra, and pushes the
		// next allowed ad call past the current time.
		AppWallDialog.handleResponse(app, new JSONObject().put(AppWallDialog.PAGE, PAGE), handler());
		assertTrue(BaseAdManager.getNextAdCallTime(app) > now);
		Intent launch = nextStarted();
		assertEquals(AdActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals(PAGE, launch.getStringExtra(AdActivity.EXTRA_WALL_PAGE));

		// Building the activity from the recorded intent shows that the extra alone makes it show
		// the wall.
		ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, launch).setup();
		Dialog wall = ShadowDialog.getLatestDialog();
		assertTrue(wall.isShowing());
		WebView page = content(wall);
		assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
		assertEquals(List.of("onAdShowing"), recorder.calls);

		// The wall's own page stays in the WebView (false). Any other address is taken over (true)
		// and passed on as an ACTION_VIEW intent.
		assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(page, PAGE));
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(page, LINK));
		Intent link = nextStarted();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(LINK, link.getDataString());
		// Closing the wall after a link is posted, so the dialog stays up until the looper is
		// drained.
		idle();
		assertFalse(wall.isShowing());
		assertTrue(controller.get().isFinishing());
		controller.destroy();
		assertEquals(List.of("onAdShowing", "onAdClosed"), recorder.calls);
	}

	@Test
	public void responsesWithoutAPageGoToDispatchEvent() throws Exception {
		Recorder recorder = new Recorder();
		// This response has no page key, so it is dispatched as an error that carries the
		// response's message.
		AppWallDialog.handleResponse(app, new JSONObject().put("status", 500).put("message", "no wall"), handler());
		// A STATUS_NO_AD response reaches the listener as noAdListener. The two calls arrive in
		// the order the responses were posted.
		new AdLoader(app, new JSONObject().put("status", HandlerAdListener.STATUS_NO_AD), handler());
		idle();
		assertNull(nextStarted());
		// No next call time was stored, because no page came back.
		assertEquals(0L, BaseAdManager.getNextAdCallTime(app));
		assertEquals(List.of("onAdError: no wall", "noAdListener"), recorder.calls);
	}

	@Test
	public void richMediaOpensTheBrowserWithLinksCalendarAndClose() throws Exception {
		// The same page key sent through AdLoader starts BrowserActivity instead of AdActivity.
		new AdLoader(app, new JSONObject().put(AppWallDialog.PAGE, PAGE), handler());
		Intent launch = nextStarted();
		assertEquals(BrowserActivity.class.getName(), launch.getComponent().getClassName());
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, launch).setup().get();
		WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
		BrowserActivity.JsBridge sdk = (BrowserActivity.JsBridge) shadowOf(page).getJavascriptInterface("sdk");

		// A malformed or incomplete event starts nothing: the error is logged and the page stays.
		for (String event : new String[] { "{not json", "{}" }) {
			// The log is cleared before each event so the check sees only that event's error.
			ShadowLog.clear();
			sdk.calendar(event);
			assertNull(nextStarted());
			assertFalse(browser.isFinishing());
			assertTrue(logged(Log.ERROR, "Calendar event failed"));
		}
		// The calendar comes back with request code 7.
		browser.onActivityResult(BrowserActivity.CALENDAR_REQUEST, Activity.RESULT_OK, null);
		assertTrue(logged(Log.INFO, "Calendar event returned"));

		// The bridge's open starts a view intent for the address it is given.
		sdk.open(LINK);
		assertEquals(LINK, nextStarted().getDataString());
		assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(page, PAGE));
		// This address differs from PAGE, so it is taken over like a link on the wall.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(page, LINK + "/2"));
		assertEquals(LINK + "/2", nextStarted().getDataString());
		sdk.close();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void intentLauncherStartsViewDialAndSmsIntentsInNewTasks() {
		// Each launcher call is read right after it is made, so each intent is paired with its
		// call.
		IntentLauncher.openLink(app, LINK);
		Intent view = nextStarted();
		IntentLauncher.openDialer(app, "5550100");
		Intent dial = nextStarted();
		IntentLauncher.shareText(app, "hello", "5550100");
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(LINK, view.getDataString());
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550100", dial.getDataString());
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:5550100", sms.getDataString());
		assertEquals("hello", sms.getStringExtra("sms_body"));
		for (Intent intent : new Intent[] { view, dial, sms }) {
			// All three are started from the application context rather than an Activity, which
			// Android allows only with FLAG_ACTIVITY_NEW_TASK.
			assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		}
		// With no app to take it, the launch is logged, not thrown.
		shadowOf(app).checkActivities(true);
		IntentLauncher.openLink(app, LINK);
		assertTrue(logged(Log.ERROR, "No activity found"));
	}

	@Test
	public void adActivityChoosesByExtrasAndNeedsNoListener() {
		// No listener is set: showing, closing and dispatched events go nowhere.
		Intent wallLaunch = new Intent(app, AdActivity.class).putExtra(AdActivity.EXTRA_WALL_PAGE, PAGE);
		// The wall-page extra makes AdActivity show an AppWallDialog.
		ActivityController<AdActivity> wall = Robolectric.buildActivity(AdActivity.class, wallLaunch).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AppWallDialog);
		assertFalse(wall.get().isFinishing());
		// Cancelling the wall (back) closes it like a link does.
		dialog.cancel();
		idle();
		assertTrue(wall.get().isFinishing());
		wall.destroy();
		assertFalse(AdActivity.isShowing());
		// Dispatching an error with no listener set must not throw.
		handler().dispatchEvent(500, "error");
		idle();

		// The video launch plays in the activity itself: no dialog, and it stays open.
		Intent videoLaunch = new Intent(app, AdActivity.class).putExtra(AdActivity.EXTRA_VIDEO_CONFIG, "{}")
				.putExtra(AdActivity.EXTRA_VIDEO_START_TIME, "0");
		AdActivity video = Robolectric.buildActivity(AdActivity.class, videoLaunch).setup().get();
		// The latest dialog is still the wall's, so the video launch opened no dialog. A "{}"
		// config and a start time of "0" are accepted.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertFalse(video.isFinishing());
		// The showing flag is set again by the video activity after the wall's destroy cleared it.
		assertTrue(AdActivity.isShowing());
	}
}
