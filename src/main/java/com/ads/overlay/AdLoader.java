package com.ads.overlay;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * The rich-media format: opens BrowserActivity on the ad's page, or passes the response's
 * status on to the listener when it carries no page.
 */
final class AdLoader {

	AdLoader(Context context, JSONObject response, HandlerAdListener listener) {
		String page = response.optString(AppWallDialog.PAGE);
		if (page.equals("")) {
			listener.dispatchEvent(response.optInt("status"), response.optString("message"));
			return;
		}
		Intent intent = new Intent(context, BrowserActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(BrowserActivity.EXTRA_PAGE, page);
		context.startActivity(intent);
	}
}
