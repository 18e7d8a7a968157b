/*
 * Runs as a Runnable that POSTs the parameters to the URL as a UTF-8 form body and hands the
 * response body, or null, to the callback exactly once. It applies the given timeout and redirect
 * setting and sends the user agent from DeviceInfo. The package name goes as X-Requested-With
 * whenever a context is known. Call init first if instances may be built without a context, since
 * that application context is the fallback.
 */
package com.ads.overlay;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * POSTs form parameters to the ad server and hands the response body (null on failure or no
 * body) to a callback.
 */
class ActivityHelper implements Runnable {

	/**
	 * This stays null until init is called with a non-null context.
	 */
	private static Context appContext;

	private final Context context;
	private final ResultCallback<String> callback;
	private final List<NameValuePair> params;
	private final String url;
	private final long timeoutMillis;
	private final boolean followRedirects;

	/**
	 * Keeps the application context; requests name its package to the server.
	 */
	static void init(Context context) {
		if (context != null) {
			appContext = context.getApplicationContext();
		}
	}

	/**
	 * @param timeoutMillis connect and read timeout, 0 for none
	 */
	ActivityHelper(Context context, ResultCallback<String> callback, List<NameValuePair> params, String url,
			long timeoutMillis, boolean followRedirects) {
		// The context can still be null here; the X-Requested-With header is then left out.
		this.context = context != null ? context : appContext;
		this.callback = callback;
		this.params = params;
		this.url = url;
		this.timeoutMillis = timeoutMillis;
		this.followRedirects = followRedirects;
	}

	@Override
	public void run() {
		String body = null;
		try {
			StringBuilder form = new StringBuilder();
			// For example, (a, "1") and (b, "x y") encode to "a=1&b=x+y"; a null value becomes
			// "null" through String.valueOf.
			for (NameValuePair param : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				// With HttpURLConnection, 0 means no timeout, as the constructor's doc states.
				connection.setConnectTimeout((int) timeoutMillis);
				connection.setReadTimeout((int) timeoutMillis);
				connection.setInstanceFollowRedirects(followRedirects);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setRequestProperty("User-Agent", DeviceInfo.getUserIdentifier());
				if (context != null) {
					connection.setRequestProperty("X-Requested-With", context.getPackageName());
				}
				// Writing the body opens the request; try-with-resources closes the stream before
				// the response is read.
				try (OutputStream out = connection.getOutputStream()) {
					out.write(form.toString().getBytes("UTF-8"));
				}
				body = HttpTask.readBody(connection);
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			// Any failure, whether in encoding, connecting, writing or reading, is logged and
			// leaves body null.
			AppLogger.logWarningWithCause("Request failed: " + url, e);
		}
		// This runs on whatever thread ran run(), not on the main thread, and body may be null.
		callback.onResult(body);
	}
}
