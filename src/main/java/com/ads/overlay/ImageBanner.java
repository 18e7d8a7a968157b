/*
 * Shows one ad in a WebView and reports its load, clicks and errors. The constructor sets up the
 * view and installs a client that reacts to finished loads, load errors and navigation. It then
 * loads the creative, either as a URL or as HTML built from AdConfig fields and the requested
 * size. Touches arrive through dispatchTouchEvent. For creatives with a positive type, a touch
 * arms interceptUrls, so the next navigation away from the creative goes to openLink; other
 * creatives act on the configured click action directly. openLink and handleClick report the
 * click, start click tracking and reset the owning AdView's fetch fields, while sendEvent posts
 * numbered events on background threads. Most strings the class logs or builds markup from are
 * rebuilt by decode from one static delta table.
 */
package com.ads.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;

final class ImageBanner extends WebView {

    /**
     * Set on every ACTION_DOWN for creatives with a positive type and cleared at the start of
     * openLink, so only navigation that follows a touch counts as a click, and at most one link
     * opens per touch.
     */
    private boolean interceptUrls;
    private boolean attached;
    /**
     * Becomes true on the first finished load or on any load error. Once set, onPageFinished skips
     * the load event, impression tracking and the loaded callback.
     */
    private boolean loadReported;
    private HandlerAdListener adListener;
    private AdConfig adData;
    /**
     * Run from onAnimationEnd after the platform's own handling, when not null.
     */
    private AdView.Callback animationListener;
    private AdView adView;
    private boolean testMode;

    /**
     * Delta table read only by decode. Each decode call starts reading at index 922 - offset, so
     * the third decode argument picks where a string begins in this table.
     */
    private static final byte[] encodedData = {19, -25, -24, 17, 28, -71, 4, -3, 3, 0, -11, 59, 27, -17, -8, 11, -4, -4, 8, 72,
            -65, 2, -12, 1, 10, -12, 83, -68, -16, 18, -8, -5, 59, 27, 14, -54, -8, 2, -5, 55, 3, 14, -68, 17, 39, 3,
            14, -68, 3, 53, -44, 1, 4, -2, 83, -81, 14, -10, 2, -2, -1, 12, -4, 8, 72, -72, -9, 84, -78, 10, 1, 57, -48,
            18, -8, -5, 59, 27, -55, 17, 39, 3, -41, -8, 2, -5, 85, -66, -11, 4, -2, -2, 54, 23, 3, -71, 4, -3, 3, 0,
            -11, 56, 28, 14, -68, 20, 0, -9, 8, 40, 3, 14, -52, -4, -12, 57, 14, -68, 17, 39, 3, -55, 3, 53, 3, -55, 17,
            39, 3, -41, -8, 2, -5, 85, -82, 11, -16, 22, 41, 12, 19, -66, -11, 4, -2, -2, 54, 23, -12, -14, 14, -50, 37,
            3, -37, -15, 53, 3, 14, -54, -8, 2, -5, 55, -36, -7, 22, -10, 4, 6, 69, -64, -2, 69, -83, -4, 10, 12, 70,
            -69, -8, -2, 83, -65, 2, -12, 1, 10, -12, 83, -64, -2, 55, 16, -18, 5, -30, -12, 1, 10, -12, 83, -34, 1, 36,
            -32, -34, -14, 70, 1, 1, 1, 1, -30, -12, 1, 10, -12, 83, -84, 4, 7, 77, -32, -34, -14, 70, 1, 1, 1, 1, -22,
            3, 14, -68, 17, 39, -32, -4, 85, -64, 0, -9, 8, 70, -83, 6, 80, -81, 14, 2, -4, -8, 14, 3, -16, 59, 27, -44,
            1, 4, -2, 83, -78, 13, 1, -17, 4, 1, 14, 2, 69, -86, 16, 0, -2, 8, 70, -71, 8, -12, 11, -7, 4, -4, 8, 72,
            -66, -8, 4, 7, -7, -28, 7, 77, -72, -9, 84, -77, -6, 10, 1, 2, 15, 26, -10, 14, -50, -12, 12, -20, 60, 3,
            14, -56, -11, 8, 2, 47, -44, 1, 4, -2, 83, -78, 13, 1, -17, 4, 1, 14, 2, 69, -86, 16, 0, -2, 8, 70, -75, 12,
            -13, 12, -4, -4, 8, 72, -65, 2, -12, 1, 10, -12, 57, 27, -34, 69, -72, -4, 79, -83, 16, -13, 0, 85, -76, -1,
            12, 0, 56, -30, -12, 1, 10, -12, 83, -34, -9, 46, -32, -34, -14, 70, 1, 1, 1, 1, 16, -18, 5, 70, -56, -11,
            8, 2, -43, -11, 8, 2, 47, 3, -43, 4, 5, -2, 39, 3, -54, 0, -4, 14, 8, 40, 21, 11, -90, 15, 13, -16, 12, -1,
            -4, 53, 11, -10, -52, 16, -2, 1, -4, -4, 8, 46, 11, -10, -65, 66, 14, -67, 0, -4, 14, 8, 40, 3, 14, -56, 4,
            5, -2, 39, 3, -37, -12, 12, -20, 60, -58, -7, -8, 3, -4, 3, 12, 10, -21, 4, 7, 48, 13, -52, 4, 7, 19, 27,
            -43, -11, 8, 2, 47, 3, -43, 4, 5, -2, 39, 3, -54, 0, -4, 14, 8, 40, 21, 11, -90, 15, 13, -16, 12, -1, -4,
            53, 11, -10, -65, 66, 14, -67, 0, -4, 14, 8, 40, 3, 14, -56, 4, 5, -2, 39, 3, -37, -12, 12, -20, 90, -82, 0,
            -4, 14, 8, 41, 23, -58, 2, -1, -7, 5, -10, 4, -5, 8, 11, 56, -53, -11, 4, -2, -2, 57, 27, 2, -1, 1, 21, -22,
            53, -22, 3, -37, 37, -3, -2, -18, 2, -4, -8, 14, 3, -16, 12, -4, 8, 42, 1, 31, 28, -86, 15, 6, -15, 13, 47,
            27, -39, -4, -12, 87, -82, 0, -4, 14, 8, 41, 23, -58, 2, -1, -7, 5, -10, 4, -5, 8, 11, 56, -53, -11, 4, -2,
            -2, 57, 27, -44, 1, 4, -2, 83, -86, 16, 0, -2, 8, 70, -82, 15, -8, 11, -4, -4, 8, 72, -65, 2, -12, 1, 10,
            -12, 83, -72, -3, -2, -18, 2, -4, -8, 14, 3, -16, 85, -84, 4, 7, 77, -72, -9, 84, -77, -6, 10, 1, 51, 27,
            15, -14, 41, -20, -23, 21, -12, 31, -36, 10, 12, 21, -22, 3, -55, 20, 0, -9, 8, 40, 3, -55, 3, 53, -65, 66,
            14, -67, 0, -4, 14, 8, 40, 53, -44, 1, 4, -2, 83, -72, -3, -2, -1, 14, -13, 1, 11, -5, -3, 6, 53, 27, -8, 3,
            -86, 15, 6, -15, 13, 44, 28, -44, 1, 4, -2, 83, -86, 16, 0, -2, 8, 70, -82, 15, -8, 11, -4, -4, 8, 72, -66,
            -8, 4, 7, -7, -48, 18, -8, -5, 85, -84, 4, 7, 77, -77, -6, 10, 1, -55, 17, 69, -81, 4, -7, 5, 4, 16, -12,
            50, 23, -10, 12, 8, -64, -10, 4, 3, -6, 50, 23, -59, -1, -8, -5, 16, -12, 76, -22, 3, -44, -3, 7, 72, -64,
            -10, -7, 56, 23, -65, 7, -11, 2, 72, 8, -82, 0, -4, 14, 8, 41, 23, -72, 16, -2, 1, -4, -4, 8, 46, 27, -17,
            12, 8, -82, 2, 16, 39, 23, 2, -19, -22, 2, -1, -9, -34, 69, -72, -4, 79, -83, 16, -13, 0, 85, -76, -1, 12,
            0, 56, 15, -50, -17, -8, 11, -4, -4, 8, 72, -72, 3, -6, 0, -2, 14, 2, 55, -54, 0, -4, 14, 8, 40, 31, -71,
            -11, 8, 2, -14, 15, 13, -16, 12, -1, -4, 53, 11, -10, -52, 16, -2, 1, -4, -4, 8, 46, 11, -10, 28, -86, 15,
            6, -15, 13, 47, 27, -18, 2, -4, -8, 14, 3, -16, 85, -84, 4, 7, 51, 27, -44, -3, 7, 72, -82, 2, 16, 39, 28};
    /**
     * Only read, as a source of masks for decode arguments: key & 119 is 35 and key & 117 is 33.
     */
    private static int key = 171;

    @SuppressLint("SetJavaScriptEnabled")
    public ImageBanner(Context context, int newWidth, int newHeight, Handler handler, AdConfig adConfig, AdView.Callback callback, boolean testMode, AdView adView) throws Exception {
        super(context);
        // Any exception during setup is logged, reported as event 89 and rethrown, so construction
        // fails loudly instead of leaving a half-configured banner.
        try {
            // The listener comes from adView.messageHandler rather than a parameter, so a null
            // adView throws here and goes through the outer catch.
            this.adListener = adView.messageHandler;
            this.testMode = testMode;
            this.animationListener = callback;
            this.adView = adView;
            this.adData = adConfig;
            setVerticalScrollBarEnabled(false);
            setHorizontalScrollBarEnabled(false);
            final WebSettings settings = getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setLoadWithOverviewMode(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setUseWideViewPort(false);
            settings.setJavaScriptCanOpenWindowsAutomatically(false);
            // Any Throwable from the plugin setting is swallowed, including a linkage error on a
            // platform without that method, so setup goes on without it.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    settings.setPluginState(WebSettings.PluginState.ON);
                }
            } catch (Throwable th) {
            }
            setBackgroundColor(Color.TRANSPARENT);
            setWebViewClient(new WebViewClient() {
                @Override
                public final void onLoadResource(WebView view, String url) {
                    // While a touch has armed interception, any resource load other than the
                    // creative URL is taken as the click target. The link opens through openLink
                    // and this page load is stopped. Because openLink clears interceptUrls, later
                    // loads pass through normally.
                    if (!ImageBanner.this.interceptUrls || url.equals(ImageBanner.this.adData.getCreative())) {
                        super.onLoadResource(view, url);
                        return;
                    }
                    ImageBanner.this.openLink(url);
                    ImageBanner.this.stopLoading();
                }

                @Override
                public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true in both branches means the WebView never navigates on its
                    // own. Non-intercepted URLs, and the creative itself, are loaded explicitly in
                    // this same view.
                    if (ImageBanner.this.interceptUrls && !url.equals(ImageBanner.this.adData.getCreative())) {
                        ImageBanner.this.openLink(url);
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                }

                @Override
                public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Setting the flag here keeps a later onPageFinished from reporting a
                    // successful load after a failure.
                    ImageBanner.this.loadReported = true;
                    // Event 89 is the code sent from every error path. sendEvent drops it when
                    // error reporting is turned off in AdConfig.
                    ImageBanner.this.sendEvent(89);
                    if (handler != null) {
                        // The handler is optional; message 8 goes out only when one was given.
                        handler.sendEmptyMessage(8);
                        AppLogger.init();
                    }
                    ImageBanner.this.adListener.onAdError(description);
                }

                @Override
                public final void onPageFinished(WebView view, String url) {
                    if (handler != null) {
                        // Message 0 is sent for every finished page, including repeats, before the
                        // once-only check below.
                        handler.sendEmptyMessage(0);
                    }
                    // The load is reported once, and not after an error.
                    if (ImageBanner.this.loadReported) {
                        return;
                    }
                    ImageBanner.this.loadReported = true;
                    try {
                        ImageBanner.this.sendEvent(14);
                        // Impression URLs fire on a separate thread and the array is then cleared,
                        // so a later load cannot send them again.
                        if (ImageBanner.this.adData.getImpressionTrackingUrls() != null && ImageBanner.this.adData.getImpressionTrackingUrls().length > 0) {
                            new Thread(new HttpTask(DeviceInfo.getUserIdentifier(), ImageBanner.this.adData.getImpressionTrackingUrls()), ImageBanner.decode(ImageBanner.encodedData[23], -ImageBanner.encodedData[5], 360)).start();
                            ImageBanner.this.adData.setImpressionTrackingUrls(null);
                        }
                    } catch (Exception e) {
                        // A failure in the event or tracking step is only logged; the loaded
                        // callback below still runs.
                        AppLogger.logWarningWithCause(ImageBanner.decode(ImageBanner.encodedData[4], ImageBanner.key & 119, 308), e);
                    }
                    AppLogger.init();
                    ImageBanner.this.adListener.onAdLoadedListener();
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Method looked up by name so that older platforms without it are skipped
                try {
                    // The method found takes an int and a Paint and is called with 1 and null.
                    getClass().getMethod(decode(ImageBanner.encodedData[24], -ImageBanner.encodedData[55], 258), Integer.TYPE, Paint.class).invoke(this, 1, null);
                } catch (NoSuchMethodException e) {
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Layout size comes from the AdView; newWidth and newHeight are used only inside the
            // generated markup.
            setLayoutParams(new FrameLayout.LayoutParams(adView.getAdWidth(), adView.getAdHeight()));
            // Creative type 4 is a URL loaded directly. An empty or null creative throws here, and
            // the outer catch reports event 89 and rethrows.
            if (adConfig.getCreativeType() == 4) {
                if (adConfig.getCreative() == null || adConfig.getCreative().isEmpty()) {
                    throw new NullPointerException(decode(-ImageBanner.encodedData[66], ImageBanner.encodedData[662], 630));
                }
                loadUrl(adConfig.getCreative());
            } else if (adConfig.getCreativeType() > 0) {
                // Any other positive type wraps getCreative() after a prefix built from newWidth
                // and newHeight. The charset argument is the same decoded name that openLink
                // passes to URLEncoder, and the base URL is null.
                loadDataWithBaseURL(null, decode(ImageBanner.encodedData[44] - 1, ImageBanner.encodedData[304], -ImageBanner.encodedData[112]) + newWidth + decode(ImageBanner.encodedData[18], -ImageBanner.encodedData[1], 918) + newHeight + decode(-ImageBanner.encodedData[66], -ImageBanner.encodedData[1], 234) + adConfig.getCreative(), decode(ImageBanner.encodedData[221], -ImageBanner.encodedData[134], 535), decode(ImageBanner.encodedData[8], ImageBanner.encodedData[662], 620), null);
            } else if (adConfig.getBannerType().equals(decode(ImageBanner.encodedData[21], -ImageBanner.encodedData[134], 729))) {
                // With type 0 or below and a matching banner type, the page is assembled from the
                // media source, size, image URL, text style, headline and body text, in that
                // order.
                loadDataWithBaseURL(null, decode(ImageBanner.encodedData[790], ImageBanner.encodedData[304], ImageBanner.encodedData[304] | 0x1a5) + adConfig.getMediaSource() + decode(ImageBanner.encodedData[21], -ImageBanner.encodedData[1], 367) + decode(ImageBanner.encodedData[4], ImageBanner.encodedData[304], 337) + adConfig.getMediaSource() + decode(ImageBanner.encodedData[221], -ImageBanner.encodedData[1], -ImageBanner.encodedData[1] | 0x140) + newWidth + decode(ImageBanner.encodedData[18], -ImageBanner.encodedData[1], 918) + newHeight + decode(ImageBanner.encodedData[61], -ImageBanner.encodedData[1], 247) + decode(ImageBanner.encodedData[170], ImageBanner.encodedData[304], key & 1008) + adConfig.getImageUrl() + decode(ImageBanner.encodedData[195], ImageBanner.encodedData[195], 691) + decode(ImageBanner.encodedData[303], ImageBanner.encodedData[304], 844) + adConfig.getTextStyle() + decode(ImageBanner.encodedData[8], ImageBanner.encodedData[195], 364) + adConfig.getHeadline() + decode(ImageBanner.encodedData[264], ImageBanner.encodedData[304], 772) + decode(ImageBanner.encodedData[576], ImageBanner.encodedData[304], 806) + adConfig.getTextStyle() + decode(ImageBanner.encodedData[9], ImageBanner.encodedData[195], ImageBanner.encodedData[588] + 1) + adConfig.getBodyText() + decode(ImageBanner.encodedData[303], ImageBanner.encodedData[304], 888) + decode(ImageBanner.encodedData[61], ImageBanner.encodedData[304], 819) + decode(ImageBanner.encodedData[61], ImageBanner.encodedData[304], 616), decode(ImageBanner.encodedData[221], -ImageBanner.encodedData[134], 535), decode(ImageBanner.encodedData[8], ImageBanner.encodedData[662], 620), null);
            } else {
                // Fallback page: just the image URL plus the size. Height is appended before width
                // here, unlike the branches above.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(decode(ImageBanner.encodedData[311] + 1, ImageBanner.encodedData[304], 527)).append(decode(ImageBanner.encodedData[18], ImageBanner.encodedData[304], ImageBanner.encodedData[9]) + adConfig.getImageUrl() + decode(ImageBanner.encodedData[18], ImageBanner.encodedData[9], ImageBanner.encodedData[9] | 828) + newHeight + decode(ImageBanner.encodedData[221], ImageBanner.encodedData[9], ImageBanner.encodedData[9] | 205) + newWidth + decode(ImageBanner.encodedData[23], ImageBanner.encodedData[9], ImageBanner.encodedData[9] | 774));
                loadDataWithBaseURL(null, stringBuilder.append(decode(ImageBanner.encodedData[61], ImageBanner.encodedData[304], 616)).toString(), decode(ImageBanner.encodedData[221], -ImageBanner.encodedData[134], 535), decode(ImageBanner.encodedData[8], ImageBanner.encodedData[662], 620), null);
            }
        } catch (Exception e) {
            AppLogger.logWarningWithCause(decode(ImageBanner.key & 119, ImageBanner.key & 119, 603), e);
            sendEvent(89);
            throw e;
        }
    }

    /**
     * Synchronized because both the WebView client callbacks and the touch path call it. Clearing
     * interceptUrls first stops later resource loads from the same touch from opening a second
     * link. There are three routes: test mode opens the link with no reporting; a direct link
     * opens it and reports the click with event 13; otherwise the link is wrapped in the click
     * event URL.
     */
    private synchronized void openLink(String url) {
        this.interceptUrls = false;
        try {
            // For a null or empty URL only an error is logged and nothing opens, but interception
            // has already been cleared.
            if (url != null && !url.equals("")) {
                AppLogger.logInfo(decode(ImageBanner.encodedData[61], ImageBanner.encodedData[468], 358));
                // Test mode opens the link without sending any event or running click tracking.
                if (this.testMode) {
                    decode(ImageBanner.encodedData[34], ImageBanner.encodedData[576], 567);
                    AppLogger.init();
                    IntentLauncher.openLink(getContext(), url);
                } else if (this.adData.isDirectLink()) {
                    new StringBuilder().append(decode(ImageBanner.encodedData[61], ImageBanner.encodedData[468], ImageBanner.encodedData[264])).append(url);
                    AppLogger.init();
                    IntentLauncher.openLink(getContext(), url);
                    handleClick(true);
                } else {
                    // Route the click through the tracking URL when one is configured
                    String encodedUrl = URLEncoder.encode(url, decode(ImageBanner.encodedData[8], ImageBanner.encodedData[662], 620));
                    String trackingUrl = this.adData.getEventUrl(13);
                    // The concatenation also happens when trackingUrl is null, which gives text
                    // starting with "null". The check below discards that result and keeps the
                    // plain URL.
                    String wrappedUrl = trackingUrl + decode(ImageBanner.encodedData[15], ImageBanner.encodedData[6], 465) + encodedUrl;
                    if (trackingUrl != null && !trackingUrl.equals("")) {
                        url = wrappedUrl;
                    }
                    new StringBuilder().append(decode(ImageBanner.encodedData[61], ImageBanner.encodedData[468], ImageBanner.encodedData[264])).append(url);
                    AppLogger.init();
                    IntentLauncher.openLink(getContext(), url);
                    // The click is marked sent because the opened URL already carries it, so
                    // handleClick(false) skips sending event 13 again.
                    this.adData.markEventSent(13);
                    handleClick(false);
                }
            } else {
                AppLogger.logError(decode(ImageBanner.encodedData[105], ImageBanner.encodedData[468], 279));
            }
        } catch (Exception e) {
            // Any failure while opening is logged and reported as event 89, not rethrown.
            AppLogger.logWarningWithCause(decode(ImageBanner.encodedData[105], ImageBanner.encodedData[723], ImageBanner.encodedData[723] | 0x281), e);
            sendEvent(89);
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Only ACTION_DOWN is handled specially; every other action goes to the WebView unchanged.
        // For type 0 or below, a down event is consumed and returns true without reaching the
        // WebView, except when the click action is unknown.
        boolean handled = true;
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.adData.getCreativeType() > 0) {
                // Arming interception before the WebView sees the touch lets the client callbacks
                // treat the navigation it triggers as a click.
                this.interceptUrls = true;
                handled = super.dispatchTouchEvent(motionEvent);
            } else {
                try {
                    // If getClickAction returns null, equalsIgnoreCase throws, and the catch below
                    // reports event 89.
                    String action = this.adData.getClickAction();
                    // There are three actions, compared case-insensitively: open the click URL,
                    // dial the phone number, or share the message text with that number. The URL
                    // route reports through openLink itself; the other two reach handleClick(true)
                    // below.
                    if (action.equalsIgnoreCase(decode(ImageBanner.encodedData[23], -ImageBanner.encodedData[205], ImageBanner.encodedData[526]))) {
                        AppLogger.logInfo(decode(ImageBanner.encodedData[3], -ImageBanner.encodedData[205], 709));
                        openLink(this.adData.getClickUrl());
                    } else {
                        if (action.equalsIgnoreCase(decode(ImageBanner.encodedData[21], -ImageBanner.encodedData[205], -ImageBanner.encodedData[205] | 0x152))) {
                            AppLogger.logInfo(decode(ImageBanner.encodedData[193], -ImageBanner.encodedData[205], 726));
                            IntentLauncher.openDialer(getContext(), this.adData.getPhoneNumber());
                        } else {
                            if (!action.equalsIgnoreCase(decode(ImageBanner.encodedData[21], -ImageBanner.encodedData[205], ImageBanner.encodedData[588]))) {
                                // An unknown action is logged with its value and handed to the
                                // WebView, with no click reported.
                                AppLogger.logWarning(decode(ImageBanner.encodedData[4], ImageBanner.encodedData[44], 758) + action);
                                return super.dispatchTouchEvent(motionEvent);
                            }
                            AppLogger.logInfo(decode(ImageBanner.encodedData[193], -ImageBanner.encodedData[205], -ImageBanner.encodedData[205] | 0x208));
                            IntentLauncher.shareText(getContext(), this.adData.getMessageText(), this.adData.getPhoneNumber());
                        }
                        handleClick(true);
                    }
                } catch (Exception e) {
                    int mask = key & 117;
                    // With key 171, the mask is 33, so decode gets 33 and 35 as its first two
                    // arguments.
                    AppLogger.logWarningWithCause(decode(mask, mask + 2, 664), e);
                    sendEvent(89);
                }
            }
        } else {
            handled = super.dispatchTouchEvent(motionEvent);
        }
        return handled;
    }

    @Override
    protected final void onAnimationEnd() {
        super.onAnimationEnd();
        if (this.animationListener != null) {
            this.animationListener.run();
        }
    }

    /**
     * reportClick is false only when the click already went out through a wrapped tracking URL.
     * Click tracking URLs fire once on their own thread and are then cleared.
     */
    private void handleClick(boolean reportClick) {
        try {
            if (reportClick) {
                sendEvent(13);
            }
            if (this.adData.getClickTrackingUrls() != null && this.adData.getClickTrackingUrls().length > 0) {
                new Thread(new HttpTask(DeviceInfo.getUserIdentifier(), this.adData.getClickTrackingUrls()), decode(ImageBanner.encodedData[9], -ImageBanner.encodedData[20], 206)).start();
                this.adData.setClickTrackingUrls(null);
            }
            // The listener is told of the click before the owning AdView's canFetchAd and
            // lastAdfetchedTime fields are reset.
            this.adListener.onAdClickedListener();
            this.adView.canFetchAd = true;
            this.adView.lastAdfetchedTime = 0L;
        } catch (Exception e) {
            int mask = key & 119;
            AppLogger.logWarningWithCause(decode(ImageBanner.encodedData[93], mask, 197), e);
        }
    }

    /**
     * Synchronized, like openLink, because it runs from both touch handling and WebView client
     * callbacks. Test mode sends nothing at all.
     */
    private synchronized void sendEvent(final int eventCode) {
        if (this.testMode) {
            decode(ImageBanner.encodedData[576], ImageBanner.encodedData[576], ImageBanner.encodedData[67]);
            AppLogger.init();
        } else {
            try {
                ActivityHelper.init(getContext());
                // Only event 89 depends on the error-reporting setting; every other code is always
                // looked up.
                if (!this.adData.isErrorReportingEnabled() && eventCode == 89) {
                    decode(ImageBanner.encodedData[413], key & 119, 872);
                    AppLogger.init();
                } else {
                    AppLogger.logInfo(decode(ImageBanner.encodedData[105], ImageBanner.encodedData[772] - 1, 909));
                    final String eventUrl = this.adData.getEventUrl(eventCode);
                    new StringBuilder().append(decode(ImageBanner.encodedData[195], key & 119, 850)).append(eventCode)
                            .append(decode(ImageBanner.encodedData[195], ImageBanner.encodedData[24], 453)).append(eventUrl);
                    AppLogger.init();
                    // A null or empty event URL means nothing is sent for that code; an info line
                    // is logged instead.
                    if (eventUrl != null && !eventUrl.equals("")) {
                        new ResultCallback<String>() {
                            @Override
                            public final void onResult(String result) {
                                AppLogger.logInfo("Banner Data: " + result);
                                // The event is marked sent only in onResult, the callback handed
                                // to HttpTask, not when the request starts.
                                ImageBanner.this.adData.markEventSent(eventCode);
                            }

                            @Override
                            public final void execute() {
                                HttpTask task = new HttpTask(DeviceInfo.getUserIdentifier(), eventUrl, this);
                                // The request runs on a new thread, so sendEvent returns
                                // immediately even on the UI thread.
                                new Thread(task, "ib").start();
                            }
                        }.execute();
                    } else {
                        AppLogger.logInfo(decode(ImageBanner.encodedData[61], key & 119, key + 2));
                    }
                }
            } catch (Exception e) {
                // Errors are logged with their message and swallowed, so reporting never breaks
                // the caller.
                AppLogger.logError(decode(ImageBanner.encodedData[3], key & 119, 224) + e.getMessage());
            }
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        // Kept for platforms before KitKat, where isAttached falls back to this flag.
        this.attached = true;
        super.onAttachedToWindow();
    }

    @Override
    protected final void onDetachedFromWindow() {
        this.attached = false;
        super.onDetachedFromWindow();
    }

    final boolean isAttached() {
        // From KitKat on, the platform's own attachment state is used and the flag is ignored.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? isAttachedToWindow() : this.attached;
    }

    // Decodes a string from the encoded table as a running sum of deltas
    private static String decode(int length, int seed, int offset) {
        byte[] data = ImageBanner.encodedData;
        // The output has length + 2 bytes. The first byte is seed + 34, and each later byte is the
        // previous value minus the next table byte plus one. For example, decode(3, s, 900) gives
        // five bytes, starting with s + 34, and reads the deltas at indices 22, 23, 24 and 25.
        int size = length + 2;
        int value = seed + 34;
        // The caller must keep 922 - offset + length + 1 inside the table, or the read throws
        // ArrayIndexOutOfBoundsException.
        int start = 922 - offset;
        byte[] bytes = new byte[size];
        int last = size - 1;
        int index;
        int position;
        if (data == null) {
            index = start;
            index++;
            value = -value + start + 1;
            position = 0;
        } else {
            index = start;
            position = 0;
        }
        while (true) {
            // value is kept as an int and only narrowed here, so sums beyond a byte's range wrap
            // to their low 8 bits.
            bytes[position] = (byte) value;
            int next = position + 1;
            if (position == last) {
                // The constructor with a high byte of 0 maps each byte b to the char b & 0xff.
                // Interning makes repeated decodes of the same string share one instance.
                return new String(bytes, 0).intern();
            }
            byte delta = data[index];
            index++;
            value = -delta + value + 1;
            position = next;
        }
    }
}
