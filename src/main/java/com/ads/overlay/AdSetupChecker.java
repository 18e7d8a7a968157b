/*
 * Checks the host app's setup on a new thread and posts the boolean outcome to the callback on the
 * main looper. check runs every test, not stopping at the first failure, so each problem is
 * reported separately. Each failure goes through fail, which logs it, tells the listener and
 * returns false.
 */
package com.ads.overlay;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Checks the host app's integration off the main thread: the INTERNET permission, both
 * activities declared, and the ad server setting. Each failure goes to onIntegrationError; the
 * outcome goes to the callback on the main thread.
 */
final class AdSetupChecker {

	private final Context context;
	private final ResultCallback<Boolean> callback;
	private final HandlerAdListener listener;

	AdSetupChecker(Context context, ResultCallback<Boolean> callback, HandlerAdListener listener) {
		this.context = context;
		this.callback = callback;
		this.listener = listener;
	}

	void execute(String... params) {
		// The Handler is bound to the main looper, so the callback runs on the main thread
		// whichever thread calls execute.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean result = check();
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(result);
					}
				});
			}
		}, "AdSetupChecker").start();
	}

	private boolean check() {
		// ok only ever goes from true to false, so any single failure makes the result false.
		boolean ok = true;
		PackageManager pm = context.getPackageManager();
		if (pm.checkPermission(Manifest.permission.INTERNET, context.getPackageName())
				!= PackageManager.PERMISSION_GRANTED) {
			ok = fail("Required permission not declared in the manifest: " + Manifest.permission.INTERNET);
		}
		for (Class<?> activity : new Class<?>[] { AdActivity.class, BrowserActivity.class }) {
			try {
				// getActivityInfo throws NameNotFoundException when the manifest does not declare
				// the activity.
				pm.getActivityInfo(new ComponentName(context, activity), 0);
			} catch (PackageManager.NameNotFoundException e) {
				ok = fail("Required activity not declared in the manifest: " + activity.getName());
			}
		}
		// A null result from Url.init is taken to mean the server meta-data is not set.
		if (Url.init(context) == null) {
			ok = fail("The ad server is not set: meta-data " + Url.SERVER_SETTING);
		}
		return ok;
	}

	private boolean fail(String reason) {
		AppLogger.logError(reason);
		// This runs on the checker's thread, not on the main thread.
		listener.onIntegrationError(reason);
		return false;
	}
}
