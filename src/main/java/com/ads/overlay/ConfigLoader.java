package com.ads.overlay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ads.overlay.AdConfig.AdType;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video ads: asks the server for VAST, turns the linear creative into a video config (media URL,
 * duration, skip offset, click-through, tracking URLs by event), then stores it (caching) or has
 * AdActivity play it.
 */
class ConfigLoader {

	static final String MEDIA = "media";
	static final String DURATION = "duration";
	static final String SKIP_OFFSET = "skip_offset";
	static final String CLICK_THROUGH = "click_through";
	static final String TRACKING = "tracking";

	private final Context context;
	private final Main main;
	private final HandlerAdListener listener;

	ConfigLoader(Context context, Main main, HandlerAdListener listener) {
		this.context = context;
		this.main = main;
		this.listener = listener;
	}

	/**
	 * GETs a video ad for the placement; the VAST body goes to loadVast on the main thread.
	 */
	void requestVideoAd() throws UnsupportedEncodingException {
		String url = Url.build(Url.UrlKey.video, String.valueOf(AdConfig.getPlacementId()));
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new HttpTask(DeviceInfo.getUserIdentifier(), url, new ResultCallback<String>() {
			@Override
			public void onResult(final String body) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (body == null) {
							listener.noAdListener();
						} else {
							loadVast(body, false);
						}
					}
				});
			}
		}), "Video").start();
	}

	/**
	 * Reads the VAST document into a video config; stores it when caching is on, else plays it.
	 */
	void loadVast(String vast, boolean smartwall) {
		String config;
		try {
			config = videoConfig(new XmlParser(new StringReader(vast)));
		} catch (XmlParser.VastException e) {
			AppLogger.logWarning("VAST error " + e.getCode() + ": " + e.getMessage());
			listener.onAdError(e.getMessage());
			return;
		} catch (Throwable e) {
			AppLogger.logWarningWithCause("VAST not read", e);
			listener.onAdError(e.getMessage());
			return;
		}
		if (config == null) {
			listener.onAdError("No media file in the VAST document");
			return;
		}
		if (AdConfig.isCachingEnabled()) {
			main.saveVideoJson(config, String.valueOf(System.currentTimeMillis()));
			if (smartwall) {
				main.saveJson(AdType.smartwall, vast);
				main.setSmartWallAd(true);
			}
			listener.onAdCached(smartwall ? AdType.smartwall : AdType.video);
		} else {
			showVideoAd(config, String.valueOf(System.currentTimeMillis()));
		}
	}

	/**
	 * The linear creative as a video config JSON, or null when it has no media file.
	 */
	private static String videoConfig(XmlParser parser) throws JSONException {
		for (Object ad : parser.getCompanionAds().values()) {
			if (!(ad instanceof XmlParser.Creative)) {
				continue;
			}
			XmlParser.Creative creative = (XmlParser.Creative) ad;
			String media = mediaUrl(creative.getMediaFiles());
			if (media == null) {
				return null;
			}
			JSONObject tracking = new JSONObject();
			if (creative.getTrackingEventMap() != null) {
				for (Map.Entry<String, Set<String>> event : creative.getTrackingEventMap().entrySet()) {
					JSONArray urls = new JSONArray();
					for (String url : event.getValue()) {
						urls.put(url.trim());
					}
					tracking.put(event.getKey(), urls);
				}
			}
			JSONObject config = new JSONObject();
			config.put(MEDIA, media);
			config.put(DURATION, creative.getDuration());
			config.put(SKIP_OFFSET, creative.getSkipOffSet());
			config.put(CLICK_THROUGH, creative.getVideoClickThrough() == null ? null
					: creative.getVideoClickThrough().trim());
			config.put(TRACKING, tracking);
			return config.toString();
		}
		return null;
	}

	/**
	 * The URL of a media file: the one of its values that is a web address.
	 */
	private static String mediaUrl(HashMap<String, HashMap<String, Object>> mediaFiles) {
		if (mediaFiles == null) {
			return null;
		}
		for (HashMap<String, Object> file : mediaFiles.values()) {
			for (Object value : file.values()) {
				if (value instanceof String && ((String) value).trim().startsWith("http")) {
					return ((String) value).trim();
				}
			}
		}
		return null;
	}

	/**
	 * GETs a video config's tracking URLs of an event on a new thread; none in test mode.
	 */
	static void sendTracking(JSONObject config, String event) {
		JSONObject tracking = config.optJSONObject(TRACKING);
		JSONArray urls = tracking == null ? null : tracking.optJSONArray(event);
		if (urls == null || AdConfig.isTestMode()) {
			return;
		}
		String[] list = new String[urls.length()];
		for (int i = 0; i < list.length; i++) {
			list[i] = urls.optString(i);
		}
		new Thread(new HttpTask(DeviceInfo.getUserIdentifier(), list), "VideoTracking").start();
	}

	/**
	 * Has AdActivity play the video config.
	 */
	void showVideoAd(String config, String startTime) {
		Intent intent = new Intent(context, AdActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(AdActivity.EXTRA_VIDEO_CONFIG, config);
		intent.putExtra(AdActivity.EXTRA_VIDEO_START_TIME, startTime);
		context.startActivity(intent);
	}
}
