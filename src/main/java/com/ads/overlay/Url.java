package com.ads.overlay;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The ad server's URLs. Its base URL is a setting: meta-data of the host app's manifest.
 */
final class Url {

	static final String SERVER_SETTING = "com.ads.overlay.SERVER_URL";

	enum UrlKey {
		smartwall, ol, appwall, rmi, video, banner
	}

	private static String server;

	/**
	 * Reads the server's base URL from the host app's manifest; null when it is not set.
	 */
	static String init(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			server = metaData == null ? null : metaData.getString(SERVER_SETTING);
		} catch (PackageManager.NameNotFoundException e) {
			server = null;
		}
		return server;
	}

	/**
	 * The server's URL for a key, carrying the given string.
	 */
	static String build(UrlKey key, String value) throws UnsupportedEncodingException {
		if (server == null) {
			throw new IllegalStateException("The ad server is not set: meta-data " + SERVER_SETTING);
		}
		return server + "/" + key + "?p=" + URLEncoder.encode(value, "UTF-8");
	}
}
