package com.ads.overlay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import org.json.JSONObject;

/**
 * The 360 banner view: fetches a banner from the ad server and shows it as an ImageBanner, and
 * fetches anew after a click.
 */
final class AdView extends FrameLayout {

    interface Callback {
        void run();
    }

    private static boolean showing;

    /** The banner's listener calls; ImageBanner reports through it too. */
    HandlerAdListener messageHandler;
    /** Raised when a new banner should be fetched: at the start, and by ImageBanner after a click. */
    boolean canFetchAd = true;
    long lastAdfetchedTime;

    private final String value;
    private final Handler handler;

    AdView(Activity activity, String value) {
        super(activity);
        this.value = value;
        // Every message of this banner passes this handler: the listener calls and ImageBanner's
        // page messages. ImageBanner raises canFetchAd after a click, before its click call
        // arrives here, so that message starts the new fetch.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                if (canFetchAd && isAttachedToWindow()) {
                    fetchAd();
                }
            }
        };
        messageHandler = new HandlerAdListener(handler);
    }

    /**
     * True while a banner view is on screen.
     */
    static boolean isShowing() {
        return showing;
    }

    int getAdWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    int getAdHeight() {
        return BannerSize.getHeight((Activity) getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showing = true;
        if (canFetchAd) {
            fetchAd();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        showing = false;
        super.onDetachedFromWindow();
    }

    private void fetchAd() {
        canFetchAd = false;
        lastAdfetchedTime = System.currentTimeMillis();
        try {
            String url = Url.build(Url.UrlKey.banner, value);
            new Thread(new HttpTask(DeviceInfo.getUserIdentifier(), url, new ResultCallback<String>() {
                @Override
                public void onResult(final String body) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showAd(body);
                        }
                    });
                }
            }), "AdView").start();
        } catch (Exception e) {
            AppLogger.logWarningWithCause("Banner request failed", e);
            messageHandler.onAdError("Banner request failed: " + e.getMessage());
        }
    }

    /**
     * Shows the banner of a response in place of the previous one.
     */
    private void showAd(String body) {
        if (body == null) {
            messageHandler.onAdError("No banner in the response");
            return;
        }
        try {
            AdConfig adConfig = new AdConfig(new JSONObject(body));
            ImageBanner banner = new ImageBanner(getContext(), getAdWidth(), getAdHeight(), handler, adConfig,
                    null, AdConfig.isTestMode(), this);
            removeAllViews();
            addView(banner);
        } catch (Exception e) {
            AppLogger.logWarningWithCause("Bad banner response", e);
            messageHandler.onAdError("Bad banner response: " + e.getMessage());
        }
    }
}
