package com.ads.overlay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.ads.overlay.server.AdServerStub;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the ad server stand-in over a folder of response files, the server
 * setting, a recording listener, and waiting for the main looper and the request threads.
 */
final class TestSupport {

	/** Starts the stand-in over a new folder holding the given path/body pairs. */
	static AdServerStub server(String... files) throws Exception {
		File folder = Files.createTempDirectory("ads").toFile();
		for (int i = 0; i < files.length; i += 2) {
			File file = new File(folder, files[i]);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), files[i + 1].getBytes("UTF-8"));
		}
		AdServerStub server = new AdServerStub(folder);
		setServer(server.baseUrl());
		return server;
	}

	/** Each request the stand-in saw, as "METHOD /path". */
	static List<String> paths(AdServerStub server) {
		List<String> paths = new ArrayList<>();
		for (AdServerStub.Request request : server.requests()) {
			paths.add(request.method + " " + request.path);
		}
		return paths;
	}

	/** Sets (or, with null, removes) the host app's server meta-data. */
	static void setServer(String url) {
		Application app = RuntimeEnvironment.getApplication();
		ApplicationInfo info = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		if (info.metaData == null) {
			info.metaData = new Bundle();
		}
		info.metaData.putString(Url.SERVER_SETTING, url);
	}

	/** Runs the main looper until the condition holds (about ten seconds at most). */
	static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Lets posted work and short-lived request threads finish. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** A host Activity and a Main whose start-up check has passed. */
	static Main startedMain(Activity activity) throws InterruptedException {
		Main main = new Main(activity);
		if (!await(() -> BaseAdManager.isSDKEnabled(activity))) {
			throw new AssertionError("the start-up check did not pass");
		}
		return main;
	}

	static Activity hostActivity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Every listener call as "name" or "name: argument". */
	static class Recorder implements AdListener {
		final List<String> calls = new ArrayList<>();

		Recorder() {
			AdConfig.setAdListener(this);
		}

		synchronized boolean heard(String call) {
			return calls.contains(call);
		}

		synchronized boolean heardStart(String prefix) {
			for (String call : calls) {
				if (call.startsWith(prefix)) {
					return true;
				}
			}
			return false;
		}

		private synchronized void add(String call) {
			calls.add(call);
		}

		@Override
		public void onAdCached(AdConfig.AdType adType) {
			add("onAdCached: " + adType);
		}

		@Override
		public void onIntegrationError(String error) {
			add("onIntegrationError: " + error);
		}

		@Override
		public void onAdError(String error) {
			add("onAdError: " + error);
		}

		@Override
		public void onAdLoadedListener() {
			add("onAdLoadedListener");
		}

		@Override
		public void onCloseListener() {
			add("onCloseListener");
		}

		@Override
		public void noAdListener() {
			add("noAdListener");
		}

		@Override
		public void onAdClickedListener() {
			add("onAdClickedListener");
		}

		@Override
		public void onAdExpandedListner() {
			add("onAdExpandedListner");
		}

		@Override
		public void onAdShowing() {
			add("onAdShowing");
		}

		@Override
		public void onAdClosed() {
			add("onAdClosed");
		}

		@Override
		public void onAdLoadingListener() {
			add("onAdLoadingListener");
		}
	}
}
