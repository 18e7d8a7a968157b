package com.ads.overlay;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * The app wall: a dialog in AdActivity with a WebView on the wall's page. Links from the page
 * open through IntentLauncher and close the wall; closing the wall finishes the activity.
 */
final class AppWallDialog extends Dialog implements DialogInterface.OnDismissListener {

	/** The key of the wall's page URL in the response. */
	static final String PAGE = "url";

	private final AdActivity activity;
	private final String page;
	private final WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	AppWallDialog(AdActivity activity, String page) {
		super(activity);
		this.activity = activity;
		this.page = page;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setOnDismissListener(this);
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.equals(AppWallDialog.this.page)) {
					return false;
				}
				IntentLauncher.openLink(AppWallDialog.this.activity, url);
				dismiss();
				return true;
			}
		});
		webView.loadUrl(page);
		setContentView(webView);
	}

	@Override
	public void show() {
		super.show();
		AdListener listener = AdConfig.getAdListener();
		if (listener != null) {
			listener.onAdShowing();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		webView.destroy();
		activity.finish();
	}

	/**
	 * Opens the wall in AdActivity when the response carries its page, otherwise passes the
	 * response's status on to the listener.
	 */
	static void handleResponse(Context context, JSONObject response, HandlerAdListener listener) {
		String page = response.optString(PAGE);
		if (page.equals("")) {
			listener.dispatchEvent(response.optInt("status"), response.optString("message"));
			return;
		}
		BaseAdManager.setNextAdCallTime(context);
		Intent intent = new Intent(context, AdActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(AdActivity.EXTRA_WALL_PAGE, page);
		context.startActivity(intent);
	}
}
