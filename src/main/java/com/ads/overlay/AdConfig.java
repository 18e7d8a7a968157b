/*
 * Holds two things: the SDK's static settings (listener, caching, test mode, placement id), which
 * are set by the host and read anywhere, and, per instance, one banner response. Getters read the
 * response's fields on demand with the optX defaults: "" for strings, 0 for ints and false for
 * booleans. Tracker URL arrays are copied out at construction and can be replaced through setters.
 * Event URLs sit in a map that callers read with getEventUrl and then drop with markEventSent, so
 * a sent event reads back as null.
 */
package com.ads.overlay;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's settings (static), and one banner ad's data (an instance, read from the banner
 * response).
 */
public class AdConfig {

	public enum AdType {
		smartwall, overlay, appwall, interstitial, video
	}

	/**
	 * These statics are plain fields with no synchronization.
	 */
	private static AdListener adListener;
	private static boolean cachingEnabled;
	private static boolean testMode;
	private static int placementId;

	public static void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public static AdListener getAdListener() {
		return adListener;
	}

	public static boolean isCachingEnabled() {
		return cachingEnabled;
	}

	public static void setCachingEnabled(boolean enabled) {
		cachingEnabled = enabled;
	}

	public static boolean isTestMode() {
		return testMode;
	}

	public static void setTestMode(boolean enabled) {
		testMode = enabled;
	}

	public static int getPlacementId() {
		return placementId;
	}

	public static void setPlacementId(int id) {
		placementId = id;
	}

	private final JSONObject json;
	private String[] impressionTrackingUrls;
	private String[] clickTrackingUrls;
	private final HashMap<Integer, String> eventUrls = new HashMap<>();

	/**
	 * Event URLs come under "events", keyed by their code (13 click, 14 impression, 89 error).
	 */
	AdConfig(JSONObject json) {
		this.json = json;
		// A missing tracker array leaves the field null rather than empty, so callers must check.
		impressionTrackingUrls = strings(json.optJSONArray("impression_trackers"));
		clickTrackingUrls = strings(json.optJSONArray("click_trackers"));
		JSONObject events = json.optJSONObject("events");
		if (events != null) {
			for (Iterator<String> keys = events.keys(); keys.hasNext();) {
				String code = keys.next();
				// Integer.valueOf throws NumberFormatException on a non-numeric key, which fails
				// the constructor; {"events":{"13":"u"}} maps 13 to "u".
				eventUrls.put(Integer.valueOf(code), events.optString(code));
			}
		}
	}

	private static String[] strings(JSONArray array) {
		if (array == null) {
			return null;
		}
		// optString converts each entry, so ["a", 1] becomes {"a", "1"}.
		String[] values = new String[array.length()];
		for (int i = 0; i < values.length; i++) {
			values[i] = array.optString(i);
		}
		return values;
	}

	String getCreative() {
		// A missing key returns "" here and in the other string getters.
		return json.optString("creative");
	}

	int getCreativeType() {
		// 0 when the key is missing or not a number.
		return json.optInt("creative_type");
	}

	String getBannerType() {
		return json.optString("banner_type");
	}

	String getMediaSource() {
		return json.optString("media_source");
	}

	String getImageUrl() {
		return json.optString("image_url");
	}

	String getTextStyle() {
		return json.optString("text_style");
	}

	String getHeadline() {
		return json.optString("headline");
	}

	String getBodyText() {
		return json.optString("body_text");
	}

	String getClickAction() {
		return json.optString("click_action");
	}

	String getClickUrl() {
		return json.optString("click_url");
	}

	String getPhoneNumber() {
		return json.optString("phone_number");
	}

	String getMessageText() {
		return json.optString("message_text");
	}

	String[] getImpressionTrackingUrls() {
		return impressionTrackingUrls;
	}

	void setImpressionTrackingUrls(String[] urls) {
		impressionTrackingUrls = urls;
	}

	String[] getClickTrackingUrls() {
		return clickTrackingUrls;
	}

	void setClickTrackingUrls(String[] urls) {
		clickTrackingUrls = urls;
	}

	boolean isDirectLink() {
		return json.optBoolean("direct_link");
	}

	boolean isErrorReportingEnabled() {
		return json.optBoolean("error_reporting");
	}

	/**
	 * The URL of an event that has not been sent yet, or null.
	 */
	synchronized String getEventUrl(int code) {
		// get and markEventSent are both synchronized on the instance, so the map is never changed
		// mid-read by another thread.
		return eventUrls.get(code);
	}

	synchronized void markEventSent(int code) {
		eventUrls.remove(code);
	}
}
