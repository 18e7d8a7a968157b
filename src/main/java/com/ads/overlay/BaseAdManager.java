package com.ads.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ads.overlay.AdConfig.AdType;

/**
 * What every ad manager keeps in SharedPreferences: whether the SDK is enabled, when the next ad
 * may be requested, and the ad cache (one raw response per AdType, plus the video store). A
 * cached ad is shown once.
 */
abstract class BaseAdManager {

	static final String PREFS = "com.ads.overlay";
	/** Least time between two full-screen ad requests. */
	static final long AD_CALL_INTERVAL = 20 * 1000L;
	/** Least time between two video ad requests. */
	static final long VIDEO_AD_CALL_INTERVAL = 30 * 1000L;
	/** Least time between two banner requests. */
	static final long BANNER_AD_CALL_INTERVAL = 45 * 1000L;

	private static final String SDK_ENABLED = "sdk_enabled";
	private static final String NEXT_AD_CALL = "next_ad_call";
	private static final String NEXT_VIDEO_AD_CALL = "next_video_ad_call";
	private static final String NEXT_BANNER_AD_CALL = "next_banner_ad_call";
	private static final String JSON = "json_";
	private static final String SMARTWALL_AD = "smartwall_ad";
	private static final String VIDEO_CONFIG = "video_config";
	private static final String VIDEO_START_TIME = "video_start_time";

	protected Context context;

	BaseAdManager(Activity activity) {
		this.context = activity;
	}

	public abstract void startInterstitialAd(AdType adType);

	public abstract void showCachedAd(AdType adType) throws Exception;

	public abstract void start360BannerAd(Activity activity);

	public abstract void remove360BannerAd(Activity activity);

	protected abstract void parseAdJson(String json);

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	static void enableSDK(Context context) {
		prefs(context).edit().putBoolean(SDK_ENABLED, true).apply();
	}

	static boolean isSDKEnabled(Context context) {
		return prefs(context).getBoolean(SDK_ENABLED, false);
	}

	static void setNextAdCallTime(Context context) {
		prefs(context).edit().putLong(NEXT_AD_CALL, System.currentTimeMillis() + AD_CALL_INTERVAL).apply();
	}

	static long getNextAdCallTime(Context context) {
		return prefs(context).getLong(NEXT_AD_CALL, 0L);
	}

	void setNextVideoAdCall() {
		prefs(context).edit().putLong(NEXT_VIDEO_AD_CALL, System.currentTimeMillis() + VIDEO_AD_CALL_INTERVAL)
				.apply();
	}

	static long getNextVideoAdCallTime(Context context) {
		return prefs(context).getLong(NEXT_VIDEO_AD_CALL, 0L);
	}

	void setNext360AdCallTime() {
		prefs(context).edit().putLong(NEXT_BANNER_AD_CALL, System.currentTimeMillis() + BANNER_AD_CALL_INTERVAL)
				.apply();
	}

	void saveJson(AdType adType, String json) {
		prefs(context).edit().putString(JSON + adType, json).apply();
	}

	/**
	 * The cached response of a type, taken out of the cache: it is shown once.
	 */
	String getJson(AdType adType) {
		String json = prefs(context).getString(JSON + adType, null);
		deleteJson(adType);
		return json;
	}

	void deleteJson(AdType adType) {
		SharedPreferences.Editor editor = prefs(context).edit().remove(JSON + adType);
		if (adType == AdType.smartwall) {
			editor.remove(SMARTWALL_AD);
		}
		editor.apply();
	}

	/**
	 * Marks the cached smartwall entry as one that may be shown.
	 */
	void setSmartWallAd(boolean cached) {
		prefs(context).edit().putBoolean(SMARTWALL_AD, cached).apply();
	}

	void saveVideoJson(String config, String startTime) {
		prefs(context).edit().putString(VIDEO_CONFIG, config).putString(VIDEO_START_TIME, startTime).apply();
	}

	/**
	 * The stored video config and its start time, taken out of the store: shown once.
	 */
	String[] getVideoAdJson() {
		SharedPreferences prefs = prefs(context);
		String[] pair = { prefs.getString(VIDEO_CONFIG, null), prefs.getString(VIDEO_START_TIME, null) };
		deleteVideoJson();
		return pair;
	}

	void deleteVideoJson() {
		prefs(context).edit().remove(VIDEO_CONFIG).remove(VIDEO_START_TIME).apply();
	}

	boolean isAdAvailable(AdType adType) {
		SharedPreferences prefs = prefs(context);
		if (adType == AdType.video) {
			return prefs.contains(VIDEO_CONFIG);
		}
		if (adType == AdType.smartwall) {
			return prefs.getBoolean(SMARTWALL_AD, false) && prefs.contains(JSON + adType);
		}
		return prefs.contains(JSON + adType);
	}

	/**
	 * Nothing in this SDK shows a EULA.
	 */
	boolean isEulaShowing() {
		return false;
	}
}
