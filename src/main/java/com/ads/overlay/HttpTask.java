/*
 * Performs blocking HTTP GETs on whatever thread runs it, in one of two modes chosen by the
 * constructor: a single URL whose body, or null on any failure, goes to the callback, or a list of
 * tracking URLs whose bodies are dropped. Each request carries the given User-Agent, and its
 * connection is closed afterwards.
 */
package com.ads.overlay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs one URL and hands its body to a callback, or GETs a list of tracking URLs.
 */
class HttpTask implements Runnable {

	private final String userAgent;
	private final String url;
	private final String[] urls;
	private final ResultCallback<String> callback;

	HttpTask(String userAgent, String url, ResultCallback<String> callback) {
		this.userAgent = userAgent;
		this.url = url;
		this.urls = null;
		this.callback = callback;
	}

	HttpTask(String userAgent, String[] urls) {
		this.userAgent = userAgent;
		this.url = null;
		this.urls = urls;
		this.callback = null;
	}

	@Override
	public void run() {
		// A null list marks the single-URL constructor, the only one that sets a callback.
		if (urls == null) {
			String body = null;
			try {
				body = get(url);
			} catch (Exception e) {
				AppLogger.logWarningWithCause("Request failed: " + url, e);
			}
			// Called on this worker thread, with null when get threw.
			callback.onResult(body);
			return;
		}
		// A failing tracking URL is logged, and the rest are still sent.
		for (String trackingUrl : urls) {
			try {
				get(trackingUrl);
			} catch (Exception e) {
				AppLogger.logWarningWithCause("Tracking failed: " + trackingUrl, e);
			}
		}
	}

	private String get(String address) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try {
			connection.setRequestProperty("User-Agent", userAgent);
			return readBody(connection);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * The body of a successful response, or null when there is none.
	 */
	static String readBody(HttpURLConnection connection) throws IOException {
		// Integer division keeps only 200 to 299: 204 / 100 is 2, while 404 / 100 is 4.
		if (connection.getResponseCode() / 100 != 2) {
			AppLogger.logWarning("HTTP " + connection.getResponseCode() + " from " + connection.getURL());
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		}
		String body = out.toString("UTF-8");
		return body.isEmpty() ? null : body;
	}
}
