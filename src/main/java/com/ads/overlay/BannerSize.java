package com.ads.overlay;

import android.app.Activity;

/**
 * The 360 banner's height on the screen: 50dp in pixels.
 */
final class BannerSize {

    private static final int HEIGHT_DP = 50;

    private BannerSize() {
    }

    static int getHeight(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        return (int) (HEIGHT_DP * density + 0.5f);
    }
}
