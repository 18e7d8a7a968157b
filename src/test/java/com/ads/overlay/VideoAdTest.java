/*
 * Runs video interstitials end to end through Main against an AdServerStub that serves VAST 3.0
 * documents built by vast() around a Linear fragment. Without caching, the ad starts AdActivity
 * with a JSON video config extra, which the tests then play by calling the VideoView's listeners
 * by hand. With caching, the ad is stored and onAdCached is reported, and showCachedAd later
 * starts it once. Requests are read through paths() and callbacks through a Recorder. tearDown
 * clears the listener, turns caching off and stops any server. The last test feeds VAST strings to
 * XmlParser directly.
 */
package com.ads.overlay;

import static com.ads.overlay.TestSupport.await;
import static com.ads.overlay.TestSupport.paths;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.ads.overlay.AdConfig.AdType;
import com.ads.overlay.server.AdServerStub;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Video ads through Main: standard VAST from the server stand-in, played by AdActivity or kept
 * in the video store; then XmlParser on standard VAST.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {

	/**
	 * This is one skippable linear creative: a 15 second duration, a skip offset at 5 seconds,
	 * start and complete tracking, a click-through and one mp4 file. In the served copy,
	 * {{SERVER}} becomes the server's base URL, as the media and click checks below show.
	 */
	private static final String LINEAR = "<Linear skipoffset=\"00:00:05\"><Duration>00:00:15</Duration>"
			+ "<TrackingEvents><Tracking event=\"start\">{{SERVER}}/track/start</Tracking>"
			+ "<Tracking event=\"complete\">{{SERVER}}/track/complete</Tracking></TrackingEvents>"
			+ "<VideoClicks><ClickThrough>{{SERVER}}/click</ClickThrough></VideoClicks>"
			+ "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
			+ "{{SERVER}}/media/ad.mp4</MediaFile></MediaFiles></Linear>";

	private final Application app = RuntimeEnvironment.getApplication();
	private AdServerStub server;

	@After
	public void tearDown() {
		AdConfig.setAdListener(null);
		// Caching is a global setting, so it is turned off again so that later tests start without
		// caching.
		AdConfig.setCachingEnabled(false);
		// The XmlParser test never starts a server, so server can be null here.
		if (server != null) {
			server.stop();
		}
	}

	/** A standard inline VAST document with one creative. */
	private static String vast(String linear) {
		// The fragment is wrapped in a single InLine ad with one Creative, so the parsers see
		// exactly one linear creative.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"3.0\">\n <Ad id=\"ad-1\">\n  <InLine>\n"
				+ "   <AdSystem>Test</AdSystem>\n   <AdTitle>Video</AdTitle>\n   <Description/>\n"
				+ "   <Impression>http://127.0.0.1/impression</Impression>\n   <Creatives>\n"
				+ "    <Creative id=\"creative-1\">\n" + linear + "\n    </Creative>\n   </Creatives>\n"
				+ "  </InLine>\n </Ad>\n</VAST>\n";
	}

	private Intent awaitStarted() throws InterruptedException {
		final Intent[] started = new Intent[1];
		// The test fails if nothing starts within await's wait of about 500 idle-and-sleep rounds.
		assertTrue(await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
		return started[0];
	}

	private static JSONObject config(Intent intent) throws Exception {
		// The target is checked to be AdActivity before the video config extra is parsed as JSON.
		assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
		return new JSONObject(intent.getStringExtra(AdActivity.EXTRA_VIDEO_CONFIG));
	}

	@Test
	public void videoFromTheServerPlaysTracksAndCloses() throws Exception {
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		// A file named "video" makes the server answer GET /video with this document.
		server = TestSupport.server("video", vast(LINEAR));
		String base = server.baseUrl();
		Main main = TestSupport.startedMain(TestSupport.hostActivity());

		main.startInterstitialAd(AdType.video);
		// The next video call time is already set when startInterstitialAd returns, before any
		// response arrives.
		assertTrue(BaseAdManager.getNextVideoAdCallTime(app) > System.currentTimeMillis());
		Intent intent = awaitStarted();
		assertEquals(Collections.singletonList("GET /video"), paths(server));
		JSONObject config = config(intent);
		// Duration and skip offset are copied into the config as the VAST strings, not converted
		// to numbers.
		assertEquals("00:00:15", config.getString(ConfigLoader.DURATION));
		assertEquals("00:00:05", config.getString(ConfigLoader.SKIP_OFFSET));
		assertTrue(intent.hasExtra(AdActivity.EXTRA_VIDEO_START_TIME));

		ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, intent).setup();
		AdActivity activity = controller.get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The content's first child is a container, and the VideoView is that container's first
		// child.
		VideoView video = (VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		ShadowVideoView player = shadowOf(video);
		assertEquals(base + "/media/ad.mp4", player.getVideoURIString());

		player.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		// The start tracking request and onAdShowing follow the prepared call on other threads, so
		// the test waits for both.
		assertTrue(await(() -> paths(server).contains("GET /track/start") && recorder.heard("onAdShowing")));

		// A tap on the video opens the creative's click-through in an outside app.
		video.performClick();
		Intent click = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, click.getAction());
		assertEquals(base + "/click", click.getDataString());

		// Completion tracking must not go out before the video has finished.
		assertFalse(paths(server).contains("GET /track/complete"));
		player.getOnCompletionListener().onCompletion(null);
		// Completion finishes the activity at once, while the complete tracking request is sent
		// without blocking, so the test waits for it.
		assertTrue(activity.isFinishing());
		assertTrue(await(() -> paths(server).contains("GET /track/complete")));
		controller.pause().stop().destroy();
		assertTrue(recorder.heard("onAdClosed"));
		assertFalse(AdActivity.isShowing());
	}

	@Test
	public void cachedVideoIsShownOnce() throws Exception {
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		// With caching on, the ad is stored and reported through onAdCached, and no activity is
		// started.
		AdConfig.setCachingEnabled(true);
		server = TestSupport.server("video", vast(LINEAR));
		Main main = TestSupport.startedMain(TestSupport.hostActivity());

		main.startInterstitialAd(AdType.video);
		assertTrue(await(() -> recorder.heard("onAdCached: video")));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(main.isAdAvailable(AdType.video));

		main.showCachedAd(AdType.video);
		// The stored config's MEDIA value is the mp4 address resolved against the server.
		assertEquals(server.baseUrl() + "/media/ad.mp4",
				config(shadowOf(app).getNextStartedActivity()).getString(ConfigLoader.MEDIA));
		try {
			// The stored ad is used up by the first show, so a second show throws and starts
			// nothing.
			main.showCachedAd(AdType.video);
			fail("shown twice");
		} catch (Exception expected) {
		}
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void smartwallVastIsCachedWithTheVideoAndShown() throws Exception {
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		AdConfig.setCachingEnabled(true);
		server = TestSupport.server("smartwall", vast(LINEAR));
		Main main = TestSupport.startedMain(TestSupport.hostActivity());

		main.startInterstitialAd(AdType.smartwall);
		assertTrue(await(() -> recorder.heard("onAdCached: smartwall")));
		// A smartwall request is a POST, and the VAST answer is cached along with its video.
		assertEquals(Collections.singletonList("POST /smartwall"), paths(server));
		assertTrue(main.isAdAvailable(AdType.smartwall));

		main.showCachedAd(AdType.smartwall);
		assertEquals(server.baseUrl() + "/media/ad.mp4",
				config(shadowOf(app).getNextStartedActivity()).getString(ConfigLoader.MEDIA));
		// The video used by the smartwall does not stay available as a video ad.
		assertFalse(main.isAdAvailable(AdType.video));

		// A VAST smartwall entry whose video store is empty is dropped with an error.
		main.saveJson(AdType.smartwall, vast(LINEAR));
		// Putting back the VAST entry and the smartwall flag recreates a smartwall entry without a
		// stored video. Showing it throws and removes the entry.
		main.setSmartWallAd(true);
		try {
			main.showCachedAd(AdType.smartwall);
			fail("no stored video");
		} catch (Exception expected) {
		}
		assertFalse(main.isAdAvailable(AdType.smartwall));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void errorDocumentsAndNoBodyReachTheListener() throws Exception {
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		File folder = Files.createTempDirectory("video").toFile();
		// One file is rewritten for each case, so each request reads that case's body.
		File file = new File(folder, "video");
		server = new AdServerStub(folder);
		TestSupport.setServer(server.baseUrl());
		Main main = TestSupport.startedMain(TestSupport.hostActivity());

		// Each case pairs a response body with the prefix of the first new callback. A prefix of
		// "onAdError: " accepts any message. A null body deletes the file, so the server has no ad
		// and noAdListener is expected.
		String[][] cases = {
				{ "<VAST version=\"3.0\"><Error>No ad for this placement</Error></VAST>",
						"onAdError: No ad for this placement" },
				// The standard's empty answer: the parser finds neither an error nor an ad.
				{ "<VAST version=\"3.0\"/>", "onAdError: " },
				{ "<html><body>No ads</body></html>", "onAdError: " },
				{ vast("<Linear><Duration>00:00:15</Duration></Linear>"),
						"onAdError: No media file in the VAST document" },
				{ null, "noAdListener" } };
		for (String[] c : cases) {
			if (c[0] == null) {
				file.delete();
			} else {
				Files.write(file.toPath(), c[0].getBytes("UTF-8"));
			}
			// Clearing BaseAdManager's preferences drops the next call time stored by the previous
			// request. enableSDK is then called so that each case starts from the same enabled
			// state.
			app.getSharedPreferences(BaseAdManager.PREFS, Context.MODE_PRIVATE).edit().clear().commit();
			BaseAdManager.enableSDK(app);
			// Only the first callback after this index is checked.
			final int heard = recorder.calls.size();
			main.startInterstitialAd(AdType.video);
			assertTrue(await(() -> recorder.calls.size() > heard));
			assertTrue(c[1], recorder.calls.get(heard).startsWith(c[1]));
		}
		// Five cases produce five requests, one each.
		assertEquals(5, paths(server).size());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private static XmlParser.Creative creative(String vast) throws Throwable {
		// This returns the first value of getCompanionAds() that is an XmlParser.Creative, and
		// fails the test if none is found.
		for (Object ad : new XmlParser(new StringReader(vast)).getCompanionAds().values()) {
			if (ad instanceof XmlParser.Creative) {
				return (XmlParser.Creative) ad;
			}
		}
		throw new AssertionError("no linear creative");
	}

	@Test
	public void xmlParserReadsStandardLinearCreatives() throws Throwable {
		// Skip offset, tracking grouped by event (a repeated URL kept once), media files, empty
		// elements passed over, and an icon that parses, an empty element among its clicks too.
		XmlParser.Creative full = creative(vast("<Linear skipoffset=\"00:00:05\">"
				+ "<Icons><Icon program=\"AdChoices\" width=\"20\" height=\"20\" xPosition=\"left\" yPosition=\"top\">"
				+ "<StaticResource creativeType=\"image/png\">http://x/icon.png</StaticResource>"
				+ "<IconClicks><IconClickTracking/><IconClickThrough>http://x/ic</IconClickThrough></IconClicks></Icon></Icons>"
				+ "<Duration>00:00:15</Duration><AdParameters/>"
				+ "<TrackingEvents><Tracking event=\"start\">http://x/s1</Tracking>"
				+ "<Tracking event=\"start\">http://x/s2</Tracking><Tracking event=\"start\">http://x/s1</Tracking>"
				+ "<Tracking event=\"complete\">http://x/c</Tracking></TrackingEvents>"
				+ "<VideoClicks><ClickTracking/><ClickThrough>http://x/click</ClickThrough></VideoClicks>"
				+ "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\">http://x/a.mp4</MediaFile>"
				+ "<MediaFile delivery=\"streaming\" type=\"application/x-mpegURL\">http://x/b.m3u8</MediaFile>"
				+ "<MediaFile delivery=\"progressive\" type=\"video/mp4\">http://x/a2.mp4</MediaFile>"
				+ "<MediaFile delivery=\"progressive\" type=\"video/webm\"/></MediaFiles></Linear>"));
		assertTrue(full.isAdLinearSkipable());
		assertEquals("00:00:05", full.getSkipOffSet());
		// Tracking URLs are kept as a set for each event, so the repeated s1 appears once.
		assertEquals(new HashSet<>(Arrays.asList("http://x/s1", "http://x/s2")), full.getTrackingEventMap().get("start"));
		assertEquals(Collections.singleton("http://x/c"), full.getTrackingEventMap().get("complete"));
		// Media files come keyed by their type: a later file of one type replaces an earlier one.
		assertEquals(new HashSet<>(Arrays.asList("video/mp4", "application/x-mpegURL")), full.getMediaFiles().keySet());
		assertTrue(full.getMediaFiles().get("video/mp4").containsValue("http://x/a2.mp4"));
		assertTrue(full.getMediaFiles().get("application/x-mpegURL").containsValue("http://x/b.m3u8"));
		// The icon's width attribute is read as the integer 20.
		assertEquals(20, full.getIconParser().getWidth());
		assertEquals("http://x/icon.png", full.getIconParser().getStaticUrl());
		assertEquals("http://x/ic", full.getIconParser().getIconClickThrough());
		assertEquals("00:00:15", full.getDuration());
		assertEquals("http://x/click", full.getVideoClickThrough());
		// Empty AdParameters and ClickTracking elements are read as null, not as empty text.
		assertNull(full.getAdParams());
		assertNull(full.getVideoClickTracking());

		// No skip offset; an icon without a width is read with a width of 0.
		XmlParser.Creative plain = creative(vast("<Linear><Duration>00:00:30</Duration>"
				+ "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\">http://x/a.mp4</MediaFile></MediaFiles>"
				+ "<Icons><Icon program=\"AdChoices\" height=\"20\">"
				+ "<StaticResource creativeType=\"image/png\">http://x/icon.png</StaticResource></Icon></Icons></Linear>"));
		assertFalse(plain.isAdLinearSkipable());
		assertNull(plain.getSkipOffSet());
		assertEquals(0, plain.getIconParser().getWidth());
		assertEquals("00:00:30", plain.getDuration());
		assertTrue(plain.getMediaFiles().get("video/mp4").containsValue("http://x/a.mp4"));
		// A creative without TrackingEvents gives a null map, not an empty one.
		assertNull(plain.getTrackingEventMap());

		// An element that no branch reads, ahead of the creatives, leaves them to be read.
		assertEquals("00:00:15", creative(vast(LINEAR).replace("<Impression>", "<Category authority=\"iab.com\">IAB1</Category><Impression>")).getDuration());
	}
}
