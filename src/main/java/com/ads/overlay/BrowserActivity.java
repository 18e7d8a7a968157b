/*
 * Shows a page, passed in the launch intent, in a WebView with JavaScript on. Navigation to any
 * URL other than that page goes out through IntentLauncher instead of loading in the view. The
 * "sdk" bridge lets the page open links, finish the activity and start a calendar event. The
 * result of the calendar request is only logged.
 */
package com.ads.overlay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a rich-media ad's page in a WebView. The page can open links, close the activity and
 * ask for a calendar event through the "sdk" JavaScript object.
 */
public class BrowserActivity extends Activity {

	static final String EXTRA_PAGE = "page";
	static final int CALENDAR_REQUEST = 7;

	private String page;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		page = getIntent().getStringExtra(EXTRA_PAGE);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JsBridge(), "sdk");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the exact page URL loads in the view; a link to any other URL returns true
				// and goes to IntentLauncher.
				if (url.equals(page)) {
					return false;
				}
				IntentLauncher.openLink(BrowserActivity.this, url);
				return true;
			}
		});
		setContentView(webView);
		// The page loads after the WebView is set as the content view.
		webView.loadUrl(page);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for CALENDAR_REQUEST are logged; all others are ignored.
		if (requestCode == CALENDAR_REQUEST) {
			AppLogger.logInfo("Calendar event returned: " + resultCode);
		}
	}

	/** The page's "sdk" object. */
	class JsBridge {

		@JavascriptInterface
		public void open(String url) {
			IntentLauncher.openLink(BrowserActivity.this, url);
		}

		@JavascriptInterface
		public void close() {
			finish();
		}

		@JavascriptInterface
		public void calendar(String json) {
			// Exceptions from the calendar launch are caught and logged, so they do not reach the
			// page's script call.
			try {
				CalendarEvent.launchCalendarEvent(BrowserActivity.this, json);
			} catch (Exception e) {
				AppLogger.logErrorWithCause("Calendar event failed", e);
			}
		}
	}
}
