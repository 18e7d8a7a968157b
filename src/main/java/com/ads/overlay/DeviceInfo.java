package com.ads.overlay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the SDK tells the server of the device: its User-Agent, what it supports, and a device
 * signature.
 */
final class DeviceInfo {

	private static String userAgent;
	private static String signature;

	static void setUserAgent(String agent) {
		userAgent = agent;
	}

	/**
	 * The User-Agent of the SDK's requests: the one set, else the platform's.
	 */
	static String getUserIdentifier() {
		return userAgent != null ? userAgent : System.getProperty("http.agent", "");
	}

	/**
	 * The device and the features an ad may use on it.
	 */
	static JSONObject buildPhoneInfoJson(Context context) throws JSONException {
		PackageManager pm = context.getPackageManager();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		boolean telephony = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		JSONObject info = new JSONObject();
		info.put("manufacturer", Build.MANUFACTURER);
		info.put("model", Build.MODEL);
		info.put("sdk", Build.VERSION.SDK_INT);
		info.put("width", metrics.widthPixels);
		info.put("height", metrics.heightPixels);
		info.put("density", metrics.density);
		info.put("tel", telephony);
		info.put("sms", telephony);
		info.put("calendar", Build.VERSION.SDK_INT >= 14);
		info.put("video", true);
		return info;
	}

	static synchronized String getSeedString() {
		if (signature == null) {
			refreshSignature();
		}
		return signature;
	}

	/**
	 * Rebuilds the signature from the device's build and the current time.
	 */
	static synchronized void refreshSignature() {
		String seed = Build.MANUFACTURER + '|' + Build.MODEL + '|' + Build.FINGERPRINT + '|'
				+ getUserIdentifier() + '|' + System.nanoTime();
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			signature = hex.toString();
		} catch (Exception e) {
			signature = Integer.toHexString(seed.hashCode());
		}
	}
}
