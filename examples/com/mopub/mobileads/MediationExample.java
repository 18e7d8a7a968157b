/*
 * Runs as a Robolectric JUnit test that drives a mediation interstitial from start to end against
 * a local ad server, which serves the folder named by the "ads" system property. It writes the
 * server's URL into the app's meta-data, loads the adapter class by name and prints each listener
 * callback. Then it opens whatever activity loading started, plays its video to the end, and shows
 * and invalidates the adapter. Last it prints each request the server recorded, with only the
 * listed form fields. The looper is pumped after loading and after playback so that posted work
 * and request threads can finish before the next step.
 */
package com.mopub.mobileads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.ads.overlay.AdActivity;
import com.ads.overlay.server.AdServerStub;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The mediation host's part: loads and shows the adapter's interstitial against the ad server
 * stand-in, which serves the folder named by the system property "ads".
 */
@RunWith(RobolectricTestRunner.class)
public class MediationExample {

    /** The form parameters that Main names in plain text: the only ones printed. */
    private static final List<String> PRINTED = Arrays.asList("supports", "placement_type", "cache", "sdk_test");

    @Test
    public void run() throws Exception {
        // The folder comes from -Dads=<dir> and defaults to "examples/ads".
        AdServerStub server = new AdServerStub(new File(System.getProperty("ads", "examples/ads")));
        try {
            Context context = RuntimeEnvironment.getApplication();
            // This edits the package info that the shadow package manager hands out, so later
            // lookups of this app's meta-data see the server URL put here.
            ApplicationInfo app = shadowOf(context.getPackageManager())
                    .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
            // metaData is null when the manifest declares none, so a Bundle must exist before
            // putString.
            if (app.metaData == null) {
                app.metaData = new Bundle();
            }
            app.metaData.putString("com.ads.overlay.SERVER_URL", server.baseUrl());

            // setup() takes the activity through create, start and resume, so the adapter gets a
            // live host.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The class is loaded by reflection and cast to CustomEventInterstitial; if it is
            // missing, the exception ends the test, and finally still stops the server.
            CustomEventInterstitial adapter = (CustomEventInterstitial) Class
                    .forName("com.ads.overlay.AirpushMoPubInterstitial")
                    .getDeclaredConstructor().newInstance();

            // The listener only prints; the two empty maps are passed as the local and server
            // extras.
            adapter.loadInterstitial(activity, new CustomEventInterstitial.CustomEventInterstitialListener() {
                public void onInterstitialLoaded() {
                    System.out.println("callback: onInterstitialLoaded");
                }

                public void onInterstitialFailed(MoPubErrorCode errorCode) {
                    System.out.println("callback: onInterstitialFailed " + errorCode);
                }

                public void onInterstitialShown() {
                    System.out.println("callback: onInterstitialShown");
                }

                public void onInterstitialDismissed() {
                    System.out.println("callback: onInterstitialDismissed");
                }
            }, new HashMap<>(), new HashMap<>());
            // Loading posts its results to the main looper from other threads, so the looper gets
            // about 2 s to deliver them.
            runLooper();

            // Android's part: open the activity the SDK started and play its video as a media player would.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // getNextStartedActivity consumes the intent and is null when loading started no
            // activity; in that case the playback step is skipped.
            if (started != null) {
                ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, started).setup();
                System.out.println("opened: " + controller.get().getClass().getName());
                ViewGroup content = controller.get().findViewById(android.R.id.content);
                // This expects the content's first child to be a ViewGroup holding the VideoView
                // first, which is the layout AdActivity.playVideo builds for a video launch.
                ShadowVideoView player = shadowOf((VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0));
                // These call the listeners directly with a null player: prepared starts playback,
                // start tracking and onAdShowing, and completion sends complete tracking and
                // finishes the activity.
                player.getOnPreparedListener().onPrepared(null);
                player.getOnCompletionListener().onCompletion(null);
                runLooper();
                // Destroying the activity runs AdActivity.onDestroy, which reports onAdClosed to
                // the SDK's listener.
                controller.pause().stop().destroy();
            }
            adapter.showInterstitial();
            adapter.onInvalidate();

            for (AdServerStub.Request request : server.requests()) {
                StringBuilder line = new StringBuilder("server saw: " + request.method + " " + request.path);
                // An empty body yields no pairs. split("=", 2) keeps any later '=' in the value,
                // and a pair without a value prints as empty, so "cache=1&x=y&sdk_test" prints "
                // cache=1 sdk_test=".
                for (String pair : request.body.isEmpty() ? new String[0] : request.body.split("&")) {
                    String[] field = pair.split("=", 2);
                    if (PRINTED.contains(field[0])) {
                        line.append(' ').append(field[0]).append('=')
                                .append(URLDecoder.decode(field.length > 1 ? field[1] : "", StandardCharsets.UTF_8));
                    }
                }
                System.out.println(line);
            }
        } finally {
            // The server is stopped in finally, so a failing step still shuts it down.
            server.stop();
        }
    }

    /** Lets the main looper and the request threads run for a while. */
    private static void runLooper() throws InterruptedException {
        // 40 rounds of idle plus 50 ms sleep give about 2 s in all.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
