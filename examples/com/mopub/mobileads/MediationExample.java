package com.mopub.mobileads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.ads.overlay.server.AdServerStub;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The mediation host's part: loads and shows the adapter's interstitial against the ad server
 * stand-in, which serves the folder named by the system property "ads".
 */
@RunWith(RobolectricTestRunner.class)
public class MediationExample {

    @Test
    public void run() throws Exception {
        AdServerStub server = new AdServerStub(new File(System.getProperty("ads", "examples/ads")));
        try {
            Context context = RuntimeEnvironment.getApplication();
            ApplicationInfo app = shadowOf(context.getPackageManager())
                    .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
            if (app.metaData == null) {
                app.metaData = new Bundle();
            }
            app.metaData.putString("com.ads.overlay.SERVER_URL", server.baseUrl());

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            CustomEventInterstitial adapter = (CustomEventInterstitial) Class
                    .forName("com.ads.overlay.AirpushMoPubInterstitial")
                    .getDeclaredConstructor().newInstance();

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
            runLooper();
            adapter.showInterstitial();
            adapter.onInvalidate();

            for (AdServerStub.Request request : server.requests()) {
                System.out.println("server saw: " + request);
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the main looper and the request threads run for a while. */
    private static void runLooper() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
