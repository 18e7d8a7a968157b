/*
 * Wraps ad requests and ad display for several AdTypes behind a one-time setup check. The
 * constructor stores the instance in a static field, creates a Handler-backed listener and starts
 * an AdSetupChecker. While that check runs, requests are only parked in pendingRequests; enableAd
 * replays them on success, and failure sets isIntegrationIssue, which makes later requests do
 * nothing. startInterstitialAd applies call-time limits, builds a URL and parameters, and runs an
 * ActivityHelper on a new thread. Its callback either stores the returned JSON for showCachedAd or
 * hands it to parseAdJson, which routes it by its format field. The fixed texts come from two byte
 * tables through decryptString and the callback's decode.
 */
package com.ads.overlay;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ads.overlay.AdConfig.AdType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the core Wrapper class which interacts with SDK.
 */
final class Main extends BaseAdManager {

    /**
     * The constructor points this at the newest instance. The video branch of showCachedAd passes
     * this field to ConfigLoader instead of this, so when several instances exist it uses the last
     * one built.
     */
    static Main main;

    /**
     * Static, so shared by all instances. It is set true only when validation reports false and
     * cleared only on a later successful result. While it is true, startInterstitialAd and
     * start360BannerAd return without calling the listener.
     */
    private static boolean isIntegrationIssue;
    /**
     * Raised by start and lowered in onResult. While it is up, both request methods record the
     * request in pendingRequests instead of acting on it.
     */
    private static boolean isValidationInProgress;
    /**
     * Built in the constructor around handler and used for errors, cache notices and close events.
     * remove360BannerAd checks it for null, because that method can run when no constructor call
     * has set it.
     */
    private static HandlerAdListener messageHandler;
    /**
     * Only assigned in start; it keeps a reference to the most recent checker.
     */
    private static AdSetupChecker validationTask;
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that runs the constructor. On a thread without a looper this throws, and the constructor's
     * catch block leaves messageHandler unset.
     */
    private static Handler handler;
    // Encoded string table read by decryptString
    private static final byte[] DATA = {23, -93, 84, -21, -46, -1, 2, -4, 81, -74, -6, 77, -84, -2, 18, -18, -3, 50, -36,
            -46, -1, 2, -4, 81, -80, 11, -1, -19, 2, -1, 12, 0, 67, -88, 14, -2, -4, 6, 68, -84, 10, -8, -9, 13, -6, 6,
            70, -36, -31, -3, -6, 2, 68, -66, -4, 41, 25, -46, -1, 2, -4, 81, -74, -6, 77, -52, -27, 11, -18, -3, 83,
            -56, -11, -12, -1, 75, -75, -10, 3, 0, 51, 25, -46, -1, 2, -4, 81, -80, 11, -1, -19, 2, -1, 12, 0, 67, -88,
            14, -2, -4, 6, 68, -66, -4, -1, -6, -6, 6, 70, -67, 0, -14, -1, 8, -14, -46, -1, 2, -4, 81, -74, -6, 77,
            -52, -27, 11, -18, -3, 83, -56, -11, -12, -1, 75, -83, 12, -15, 2, 0, 0, -6, 13, 42, 25, -46, -1, 2, -4, 81,
            -74, -6, 77, -20, -4, 5, -46, -2, -6, 11, 2, -14, 81, -66, -4, 67, -74, -11, 82, -84, 10, -8, -9, 13, -6, 6,
            70, -80, 0, 77, -84, 15, -16, 12, -1, -10, 63, -42, 12, -2, -11, 2, -6, 6, 70, -66, -4, 67, -71, -13, 2, 1,
            76, -46, -21, -16, 0, -1, -20, 4, -2, -11, 78, -66, -4, 67, -68, 1, -12, -1, 6, 0, 67, -67, -4, -2, -10, -4,
            12, 68, -20, 2, 15, -84, 13, 1, -17, 70, 11, -83, 12, -13, -5, 15, -15, -2, 83, -74, 1, -8, -2, -4, 12, 0,
            53, -4, 5, -46, -1, 2, -4, 81, -80, 11, -1, -19, 2, 12, 0, 67, -74, -6, 77, -70, 3, -16, 53, 25, 0, -11,
            -38, 4, -12, 10, 7, -12, 2, -11, 9, -6, 6, 70, 14, -8, 42, -74, -11, 82, -69, -6, -11, 17, -2, -11, 6, 0,
            55, 11, -81, 3, 6, 3, -19, 13, 68, -70, -10, 12, -2, -11, 6, 68, -85, 4, 78, -83, 12, 1, -3, -5, -14, 16,
            68, -66, -4, -16, 68, -23, -20, 4, -2, -11, 78, -66, -4, 67, -74, -11, 82, -79, -2, -6, 83, -66, -22, 20,
            -9, -4, 10, -2, -11, 6, 68, -74, -6, 77, -68, 1, -3, -6, 2, -38, -9, 20, -12, 2, 4, 67, -66, -4, 67, -85,
            -6, 8, 10, 68, -69, -2, -8, 2, -14, 16, -14, 12, 0, 67, -74, -6, 77, -52, -27, 11, -18, -3, 28, -11, -12,
            -1, 49, 25, -46, -1, 2, -4, 81, -88, 14, -2, -4, 6, 68, -83, 12, -9, -3, -8, 12, -6, 6, 70, -67, 0, -14, -1,
            8, -14, 81, -20, -4, 5, 15, -66, -4, 53, -38, -7, 14, -14, -2, -2, 10, -12, 10, 7, -12, 75, -66, -4, 67,
            -74, -11, 82, -79, -2, -6, 83, -66, -22, 20, -9, -4, 10, -2, -11, 6, 68, -74, -6, 77, -68, 1, -3, -6, 2, -2,
            18, -20, -2, 1, -35, -18, 10, -14, 12, -12, -6, 88, -83, 12, -2, 0, -14, 12, -10, 10, -3, 68, -74, -11, 82,
            -83, 12, -13, -5, 11, -10, 12, 0, 53, -3, -18, 10, -14, 12, -12, -6, -17, 8, 10, 32, -74, -11, 82, -84, 10,
            -8, -9, 13, -6, 6, 70, -80, 0, 77, -84, 15, -16, 12, -1, -10, 63, -38, 4, -12, 10, 7, -12, 2, -11, 9, -6, 6,
            44, 25, -48, -1, -8, 21, -12, -1, 75, -66, -4, 67, -74, -11, 82, -79, -2, -6, 83, -66, -22, 20, -9, -4, 10,
            -2, -11, 6, 68, -74, -6, 77, -68, 1, -3, -6, 2, -11, -27, 11, -18, -3, 28, -11, -12, -1, 75, -87, 12, 4, -2,
            -11, 78, -88, 21, -19, 82, -79, -2, -6, 83, -68, 1, -3, -6, 2, 0, -35, -18, 10, -14, 12, -12, -6, 88, -68,
            1, -14, 77, -79, -2, -6, 83, -67, -4, 68, -79, -8, 8, -1, 61, -45, 0, -7, 14, -20, 3, 83, -80, -4, 81, -34,
            -36, -17, -6, 8, 10, 68, -74, -11, 82, -79, -8, 8, -1, 61, 6, -11, -38, 4, -12, 10, 7, -12, 2, -11, 9, -6,
            6, 70, -20, -4, 5, 15, -34, -4, 21, -1, -1, -1, -1, -4, -17, -6, 8, 10, -22, -14, 9, -6, -6, 6, 70, -81, 14,
            -7, 1, 68, -66, -4, 67, -79, -2, -6, 83, -84, -3, 4, -1, 0, -4, -3, 14, 0, 67, -74, -6, 77, -85, 11, -2,
            -11, 82, -87, 16, -14, -2, 9, -7, 0, -35, -18, 10, -14, 12, -12, -6, 88, -74, -11, 82, -74, -6, 77, -71, -4,
            -6, 4, -11, 10, -2, -6, 6, 70, -84, -2, 18, -20, 14, 68, -84, 3, 78, -66, -4, 67, -74, -11, 82, -69, -6,
            -11, 15, 1, -18, 13, -2, 0, -32, -14, -1, 8, -14, 81, -20, -4, 5, 15, -66, -4, 67, -73, 6, -19, 82, -67, -4,
            -1, -10, 77, -74, -6, 4, -12, 10, 7, -12, 2, -18, 20, 0, 67, -66, -12, -7, 12, 3, -4, -22, 74, 13, -42, -44,
            83, -88, 13, -4, -1, 75, -83, 12, -2, -13, 12, -15, 10, 71, -66, -4, 67, -66, -20, 83, -83, 12, -3, -15, 8,
            10, -18, 81, -74, -6, -7, 14, -14, -5, 20, -12, 61, -38, -9, 20, -12, 2, 4, 67, -34, -36, 15, -38, 8, 10,
            54, -45, 0, -7, 14, -20, 3, 83, -68, 1, -14, 77, -79, -2, -6, 83, -67, -4, 68, -79, -8, 8, -1, 61, 0, -14,
            -1, 8, -14, 62, -4, 5, 7, -15, -1, 17, -7, 1, -27, 11, -18, -3, 28, -11, -12, -1, 75, -66, -4, 67, -74, -11,
            82, -79, -2, -6, 83, -66, -22, 20, -9, -4, 10, -2, -11, 6, 68, -74, -6, 77, -68, 1, -3, -6, 2, 2, 10, -21,
            -38, -9, 20, -12, 2, 4, 67, -81, 3, 10, -3, -3, -9, 7, -10, -7, 83, -74, 4, 41, 25, -49, -29, 10, -3, -3,
            -9, 7, -10, -7, 83, -74, 4, 67, -84, 10, -8, -7, 8, 7, 67, -67, -4, 68, -77, 6, -15, -1, 82, -85, 11, 6,
            -14, 77, -18, 0, -1, 3, 11, -84, 13, -16, -1, 10, -6, 6, 70, -85, 4, 78, -69, -2, -2, 4, -21, 8, -9, 83,
            -17, 15, -68, 1, -12, -1, 6, 0, 67, -67, -4, -2, -10, -4, 12, 68, -18, 0, 15, -84, 13, 1, -17, 70, 11, -83,
            12, -13, -5, 15, -15, -2, 83, -74, 1, -8, -2, -4, 12, 0, 53, -66, -4, 67, -66, -22, 20, -9, -4, 10, -2, -11,
            6, 68, -74, -6, 77, -68, 1, -3, -6, 2, 56, 11, -83, 12, -13, -5, 15, -15, -2, 83, -74, 1, -8, -2, -4, 12, 0,
            53, -40, 16, -14, 5, 10, -25, 88, -66, -4, 67, -74, -11, 82, -79, -2, -6, 83, -66, -22, 20, -9, -4, 10, -2,
            -11, 6, 68, -74, -6, 77, -68, 1, -3, -6, 2, 2, -21, -27, 20, -19, -2};
    /**
     * Base for several decryptString indices. For example, dataOffset - 4 is 150, and dataOffset |
     * 0x144 is 0x9A | 0x144 = 0x1DE = 478.
     */
    private static int dataOffset = 154;
    /**
     * Keys are AdType names, plus two extra keys that start360BannerAd uses to hold the pending
     * banner flag and its Activity. enableAd takes the stored Activity out when it replays the
     * banner.
     */
    private final HashMap<String, Object> pendingRequests = new HashMap<>();
    /**
     * start launches the setup check and onResult receives its verdict. This is the only place
     * that changes the two static status flags.
     */
    private ResultCallback<Boolean> validationListener = new ResultCallback<Boolean>() {
        @Override
        public final void onResult(Boolean validationResult) {
            AppLogger.init();
            // The flag is lowered before startMain runs. Otherwise enableAd's replayed calls to
            // startInterstitialAd would see validation as still running and park the requests
            // again.
            isValidationInProgress = false;

            if (validationResult) {
                // enableSDK and the signature refresh run before startMain, so the replayed
                // requests already see the state they set.
                isIntegrationIssue = false;
                enableSDK(context);
                DeviceInfo.refreshSignature();
                startMain();
            } else {
                // On failure the parked requests stay in pendingRequests and are not replayed,
                // because only the success path reaches enableAd.
                isIntegrationIssue = true;
            }
        }

        @Override
        public final void start() {
            // The flag is raised before the task runs. Requests made while it is up are only
            // recorded in pendingRequests and are replayed by enableAd once validation succeeds.
            isValidationInProgress = true;
            // The checker gets the inherited context, this same listener so its result comes back
            // to onResult, and the shared messageHandler. It is executed with an empty argument
            // array.
            validationTask = new AdSetupChecker(
                    context, validationListener, messageHandler);
            validationTask.execute(new String[0]);
        }
    };

    /**
     * Any exception thrown here is only logged, so the object can exist without a handler, a
     * messageHandler or a validation run.
     */
    public Main(Activity ctx) {
        super(ctx);
        try {
            AppLogger.logInfo(decryptString(545, -DATA[297], DATA[142])
                    + DeviceInfo.getSeedString());

            // main is assigned before anything that can throw, so even a partly failed
            // construction replaces the static reference.
            main = this;
            handler = new Handler();
            messageHandler = new HandlerAdListener(handler);

            // With a null Activity no check starts, and both static flags keep their previous
            // values. Later requests then reach the context checks in startInterstitialAd, which
            // report an integration error.
            if (ctx == null) {
                messageHandler.onIntegrationError(
                        decryptString(890, 59, -DATA[563]));
            } else {
                // The URL builder is prepared before validation. The request callback initialises
                // it again before each request.
                Url.init(ctx);
                validationListener.start();
            }
        } catch (Exception e) {
            AppLogger.logSilently(e.getMessage(), e);
        }
    }

    /**
     * Called only from onResult after a successful check, to replay parked requests.
     */
    final void startMain() {
        try {
            enableAd();
        } catch (Exception e) {
            AppLogger.logError(e.getMessage());
        }
    }

    /**
     * Synchronized on the instance, so direct calls and the replay from enableAd run one at a
     * time. Each call runs a chain of guards, and only when all of them pass does it build and
     * start a network request.
     */
    @Override
    public final synchronized void startInterstitialAd(final AdType adType) {

        try {
            if (isValidationInProgress) {
                // Only the key matters; enableAd checks presence and ignores the stored true.
                // Several requests for the same type during validation therefore collapse into one
                // replay.
                pendingRequests.put(adType.toString(), true);
            } else if (!isIntegrationIssue) {

                AppLogger.logInfo(decryptString(274, DATA[46], DATA[142])
                        + adType);
                // A null context or a disabled SDK falls through to the integration error at the
                // end of this branch, and no request is made.
                if (context != null && isSDKEnabled(context)) {
                    if (adType == AdType.video) {
                        // Video ads use their own next-call time. If it lies in the future, for
                        // example now plus 30000 ms, the request is refused before any network
                        // call.
                        if (getNextVideoAdCallTime(context) > System
                                .currentTimeMillis()) {
                            messageHandler.onIntegrationError(
                                    decryptString(202, -DATA[488], -DATA[994]));
                            return;
                        }
                    } else {
                        // The other four types read one call time that takes only the context as
                        // argument, so the time set by one type's request throttles the rest. The
                        // callback's start sets it with setNextAdCallTime(context) before each
                        // request.
                        if (getNextAdCallTime(context) > System
                                .currentTimeMillis()) {
                            messageHandler.onIntegrationError(adType
                                    + decryptString(1047, DATA[561] - 1, DATA[70]));
                            return;
                        }
                    }

                    // Two guards follow. A full-screen ad already on screen blocks a new request,
                    // and so does an ad of this type that isAdAvailable already reports.
                    if (AdActivity.isShowing()) {
                        messageHandler.onAdError(
                                decryptString(dataOffset - 4, DATA[80], DATA[17]));
                    } else if (isAdAvailable(adType)) {
                        messageHandler.onAdError(adType
                                + decryptString(1086, DATA[561] - 1, DATA[70]));
                    } else {

                        // start builds the URL and parameters and launches the HTTP helper on its
                        // own thread. onResult receives the response body and either stores it,
                        // shows it or reports it. The callback is created fresh for each request,
                        // so codes and seed are per request.
                        final ResultCallback<String> adRequestCallback = new ResultCallback<String>() {
                            // Encoded string table read by decode
                            private final byte[] codes = {59, 113, 21, 23, -28, 7, -37, 48, -30, 2, -26, 19, 42,
                                    -67, 44, -8, -31, 33, 7, -31, -5, 18, 10, -25, -30, 11, 33, -28, -33, -17, 50, -11,
                                    -51, -5, 67, -23, -13, -17, 27, -10, -13, -9, 34, -23, -13, -17, 27, -10, -13, -8,
                                    19, -17, -22, 4, 23, -9, -30, 45, -5, -21, -31, 30, 12, -28, 7, -37, 48, -30, 2,
                                    -26, 19, 42, -67, 44, -8, -31, 33, 7, -31, -5, 18, 10, -25, -30, 11, 33, -28, -33,
                                    -17, 50, -11, -51, -5, 67, -23, -29, -10, 50, -31, -43, 33, -41, 46, -13, -37, -8,
                                    39, -5, -17, 45, -25, -32, 34, -63, 46, -13, -20, 42, -29, -5, -8, 37, -49, 31, -47,
                                    42, -15, -37, -7, -3, -4, 10, -3, -12, 10, -22, 18, 2, -12, -14, -28, 7, -37, 48,
                                    -30, 2, -26, 19, 42, -67, 44, -8, -31, 33, 7, -31, -5, 18, 10, -25, -30, 11, 33,
                                    -28, -33, -17, 50, -11, -51, -5, 67, -32, -4, -25, 50, -22, -53, 17, 42, -20, -34,
                                    -13, 50, -23, -5, -9, 27, -25, -26, -17, 63, -25, -28, -10, -7, -2, -22, 16, -2, -5,
                                    7, 0, 13, 2, -12, -14, -11, 11, -3, -21, 3, -5, -28, 7, -37, 48, -30, 2, -26, 19,
                                    42, -67, 44, -8, -31, 33, 7, -31, -5, 18, 10, -25, -30, 11, 33, -28, -33, -17, 50,
                                    -11, -51, -5, 67, -23, -50, 36, 15, -12, 7, 8, -19, -6, -17, -20, 34, -11, 19, -67,
                                    58, -21, 6, -26, 32, -26, -30, -4, -20, 33, -5, -8, 21, -20, -5, 30, -8, -42, 31,
                                    -47, 42, -15, -37, -7, -3, -12, -9, 2, -12, 11, -11, -4, 2, -11};
                            // Used only to derive decode indices. For example, seed | 0xc0 = 195,
                            // seed | 0xcc = 207, seed | 0x84 = 135, seed - 4 = -1 and seed - 2 =
                            // 1.
                            private int seed = 3;

                            @Override
                            public final void onResult(final String rawJson) {
                                // The raw body is logged as received, before any check, including
                                // when it is null.
                                AppLogger.logInfo(adType + " json: " + rawJson);

                                try {

                                    // A null body means there was no usable response, and the
                                    // listener hears noAdListener rather than an error.
                                    if (rawJson == null) {
                                        messageHandler.noAdListener();
                                    } else {
                                        // A VAST body is recognised by a plain substring test, not
                                        // parsed here. With caching on it goes to
                                        // ConfigLoader.loadVast; otherwise parseAdJson runs its
                                        // own VAST check.
                                        if (rawJson.contains("<VAST")) {
                                            if (AdConfig.isCachingEnabled()) {

                                                new ConfigLoader(context, Main.this, messageHandler).loadVast(rawJson, true);

                                            } else {
                                                parseAdJson(rawJson);
                                            }

                                        } else {

                                            // A body that is neither VAST nor valid JSON throws
                                            // here, and the catch at the end reports it through
                                            // onAdError.
                                            final JSONObject adJson = new JSONObject(
                                                    rawJson);

                                            // JSONObject.isNull is true both for a missing key and
                                            // for an explicit JSON null, so either case yields
                                            // status 0 instead of an exception.
                                            int status = adJson.isNull(decode(190,
                                                    codes[201], codes[201] | 0x42)) ? 0
                                                    : adJson
                                                            .getInt(decode(190,
                                                                    codes[201],
                                                                    codes[201]
                                                                            | 0x42));

                                            // A missing message becomes the empty string, which
                                            // then fails the Success comparison below.
                                            String msg = adJson.isNull(decode(201,
                                                    codes[260], 65)) ? ""
                                                    : adJson
                                                            .getString(decode(201,
                                                                    codes[260],
                                                                    65));

                                            // An empty format counts as failure, even when status
                                            // and message look successful.
                                            String adFormat = adJson.isNull(decode(196,
                                                    codes[21], codes[34] - 1)) ? ""
                                                    : adJson
                                                    .getString(decode(196,
                                                            codes[21],
                                                            codes[34]
                                                                    - 1));

                                            // All three must hold. For example, status 200 with
                                            // message "success" and a non-empty format passes
                                            // because the comparison ignores case. Status 200 with
                                            // an empty format goes to dispatchEvent(200, msg).
                                            // parseAdJson does not test the message.
                                            if (status == 200
                                                    && msg.equalsIgnoreCase("Success")
                                                    && !adFormat.equals("")) {

                                                // With caching on, the JSON is stored for a later
                                                // showCachedAd and nothing is displayed yet. With
                                                // caching off it is displayed at once through
                                                // parseAdJson.
                                                if (AdConfig.isCachingEnabled()) {

                                                    // Landing page ads cannot be cached
                                                    if (adFormat
                                                            .equalsIgnoreCase(decode(
                                                                    seed | 0xc0,
                                                                    codes[57],
                                                                    70))) {
                                                        AppLogger
                                                                .logWarning("Landing page ad not supported in this version");
                                                        messageHandler.onAdError("Landing page ad not supported in this version");
                                                    } else {

                                                        // Saved under the requesting adType, which is the
                                                        // key getJson reads back in showCachedAd.
                                                        saveJson(adType,
                                                                rawJson);
                                                        messageHandler.onAdCached(adType);
                                                        // Only the smartwall type also sets the smartwall
                                                        // flag after caching.
                                                        if (adType == AdType.smartwall) {
                                                            setSmartWallAd(true);
                                                        }

                                                    }

                                                } else {
                                                    parseAdJson(rawJson);
                                                }

                                            } else {
                                                // Any other outcome passes the raw status, 0 when
                                                // absent, and the message to the listener's event
                                                // dispatcher.
                                                messageHandler.dispatchEvent(status,
                                                        msg);
                                            }
                                        }
                                    }

                                } catch (Exception e) {
                                    // A malformed body or a failure in a handler is logged and
                                    // told to the listener.
                                    AppLogger.logWarningWithCause(
                                            "Error: ", e);
                                    messageHandler.onAdError("Error: " + e.getMessage());
                                }
                            }

                            @Override
                            public final void start() {
                                String requestURL;

                                try {
                                    // The next-call time is set before the type is known, so a
                                    // video request also moves the shared time that the other
                                    // types check.
                                    Url.init(context);
                                    setNextAdCallTime(context);

                                    // Each non-video type picks its own URL key and path argument.
                                    // Video bypasses this HTTP path: it sets its own call time,
                                    // hands off to ConfigLoader and returns.
                                    switch (adType) {
                                        case smartwall:
                                            requestURL = Url.build(
                                                    Url.UrlKey.smartwall,
                                                    decode(codes[258], codes[21], codes[53]));
                                            break;

                                        case overlay:
                                            requestURL = Url.build(
                                                    Url.UrlKey.ol,
                                                    decode(seed | 0xcc, codes[21],
                                                            codes[201]));
                                            break;

                                        case appwall:
                                            requestURL = Url.build(
                                                    Url.UrlKey.appwall,
                                                    decode(seed | 0x84, codes[21],
                                                            codes[197]));
                                            break;

                                        case interstitial:
                                            requestURL = Url.build(
                                                    Url.UrlKey.rmi,
                                                    decode(seed - 4, codes[21], codes[62]));
                                            break;

                                        case video:
                                            setNextVideoAdCall();
                                            new ConfigLoader(context,
                                                    Main.this, messageHandler).requestVideoAd();
                                            return;

                                        // Reached only for an AdType constant other than the five
                                        // named cases. The listener is told, and the request then
                                        // proceeds as smartwall.
                                        default:
                                            messageHandler.onAdError("Invalid AdType, setting to default: "
                                                    + AdType.smartwall);
                                            requestURL = Url.build(
                                                    Url.UrlKey.smartwall,
                                                    decode(codes[258], codes[21], codes[53]));
                                            break;
                                    }

                                    ArrayList<NameValuePair> params = new ArrayList<>();
                                    // Besides the pair taken from the table, the parameters carry
                                    // device information as JSON text, the placement type and a
                                    // cache flag. For example, "cache" is "1" when
                                    // AdConfig.isCachingEnabled() is true at request time and "0"
                                    // otherwise.
                                    params.add(new BasicNameValuePair(decode(125,
                                            codes[177], codes[177] | 0x2c),
                                            decode(278, seed - 2,
                                                    codes[190] - 1)));
                                    params.add(new BasicNameValuePair("supports",
                                            ""
                                                    + DeviceInfo.buildPhoneInfoJson(context)));
                                    params.add(new BasicNameValuePair("placement_type",
                                            "fullpage"));

                                    params.add(new BasicNameValuePair("cache", AdConfig
                                            .isCachingEnabled() ? "1" : "0"));

                                    // The test flag is sent only in test mode; otherwise the
                                    // parameter is left out entirely.
                                    if (AdConfig.isTestMode()) {
                                        params.add(new BasicNameValuePair("sdk_test", "1"));
                                    }

                                    // The callback passes itself to the helper, so the helper's
                                    // result comes back to this object's onResult.
                                    ActivityHelper request = new ActivityHelper(
                                            context,
                                            this,
                                            params,
                                            requestURL,
                                            0L, true);

                                    // The helper runs on a new thread, so start returns at once.
                                    // Every ad type shares the same thread name.
                                    Thread t = new Thread(
                                            request,
                                            "SmartWall");
                                    t.start();

                                } catch (Exception e1) {
                                    AppLogger.logWarningWithCause(
                                            "Error while calling " + adType, e1);
                                }
                            }

                            // Decodes a string from the codes table
                            private String decode(int index, int valueKey, int lengthKey) {
                                // The first output byte is 115 - valueKey. Each following byte is
                                // the previous byte plus codes[pos] plus 3, with pos starting at
                                // index + 5. The length is 72 - lengthKey, so lengthKey must be
                                // below 72 or the array allocation or first store fails. Example:
                                // valueKey 10 and lengthKey 69 give three bytes, the first being
                                // 105. If the next table entry is 2, the second byte is 110.
                                byte[] table = codes;
                                int position = index + 4;
                                int value = 115 - valueKey;
                                int size = 72 - lengthKey;
                                byte[] out = new byte[size];
                                int last = size - 1;
                                int i;
                                if (table == null) {
                                    i = 0;
                                    value = position + last + 3;
                                } else {
                                    i = 0;
                                }
                                while (true) {
                                    out[i] = (byte) value;
                                    position++;
                                    if (i == last) {
                                        // The two-argument String constructor with a high byte of
                                        // 0 maps each byte to the char with the same low 8 bits.
                                        // intern returns the shared canonical instance.
                                        return new String(out, 0).intern();
                                    }
                                    i++;
                                    // The sum is narrowed to a byte on the next store, so values
                                    // wrap modulo 256.
                                    value = table[position] + value + 3;
                                }
                            }

                        };

                        // The helper is initialised with the context before start creates and
                        // launches an instance.
                        ActivityHelper.init(context);
                        adRequestCallback.start();
                    }
                } else {
                    // Reached when the context is null or the SDK is not enabled for it.
                    messageHandler.onIntegrationError(
                            decryptString(286, 37, DATA[528]));
                }

            }
        } catch (Exception e) {

            // Catches exceptions thrown by the guards and setup above, for example from the
            // call-time lookups. These are logged only; the listener is not told.
            AppLogger.logWarningWithCause(
                    decryptString(DATA[5], DATA[32], -DATA[4]), e);
        }

    }

    /**
     * Synchronized with the other ad methods. It turns one JSON response, fresh or cached, into a
     * displayed ad or a listener call. Routing is by a format field compared against values from
     * the table.
     */
    @Override
    protected final synchronized void parseAdJson(final String json) {

        try {
            // The VAST route needs both the marker substring and an SDK level above ECLAIR_MR1. On
            // older devices a VAST body falls through to JSON parsing and fails there.
            if (json
                    .contains(decryptString(1162, DATA[211], DATA[305]))
                    && Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                new ConfigLoader(context, this, messageHandler).loadVast(json, true);
            } else {

                JSONObject adJson = new JSONObject(json);

                // As in the request callback, a missing or null status reads as 0. Here dataOffset
                // | 0x144 evaluates to 478.
                int status = adJson.isNull(decryptString(dataOffset | 0x144,
                        DATA[11], DATA[31])) ? 0
                        : adJson.getInt(decryptString(dataOffset | 0x144,
                        DATA[11], DATA[31]));

                String msg = adJson.isNull(decryptString(921, DATA[201], DATA[37])) ? ""
                        : adJson.getString(decryptString(921, DATA[201], DATA[37]));
                String adFormat = adJson.isNull(decryptString(697,
                        DATA[11], DATA[14])) ? ""
                        : adJson.getString(decryptString(697,
                        DATA[11], DATA[14]));

                // Unlike the request callback, the message is not required to equal Success here;
                // status 200 and a non-empty format are enough.
                if (status == 200 && !adFormat.equals("")) {

                    // This comparison ignores case, while the four overlay formats below must
                    // match exactly, case included.
                    if (adFormat.equalsIgnoreCase(decryptString(331, DATA[8], DATA[17]))) {
                        AppWallDialog.handleResponse(context, adJson, messageHandler);
                    }
                    else if (adFormat.equals(decryptString(964, -DATA[348],
                            -DATA[18]))
                            || adFormat.equals(decryptString(1160,
                            -DATA[24], 0x2f))
                            || adFormat.equals(decryptString(200,
                            -DATA[24],
                            0x2f))
                            || adFormat.equals(decryptString(272,
                            -DATA[24],
                            0x2f))) {
                        AdOverlayDialog
                                .handleResponse(context, adJson, messageHandler);
                    }
                    else if (adFormat.equalsIgnoreCase(decryptString(593, DATA[8],
                            -DATA[652]))) {
                        // This format is refused: the same text is logged as a warning and sent
                        // through onAdError.
                        AppLogger
                                .logWarning(decryptString(dataOffset | 0x224, -DATA[279],
                                        -DATA[279] + 1));
                        messageHandler.onAdError(decryptString(dataOffset | 0x224, -DATA[279],
                                -DATA[279] + 1));
                    } else if (!adFormat.equals("")
                            && adFormat.equalsIgnoreCase(decryptString(672, -DATA[24],
                            -DATA[279]))) {
                        new AdLoader(context, adJson, messageHandler);
                    } else {
                        // An unrecognised format is logged with its value and reported as no ad,
                        // not as an error.
                        AppLogger
                                .logInfo(decryptString(365, DATA[561] - 1,
                                        DATA[142]) + adFormat);
                        messageHandler.noAdListener();
                    }

                } else {
                    // As in the request path, a non-200 status or empty format goes to
                    // dispatchEvent with the raw values.
                    messageHandler.dispatchEvent(status, msg);
                }
            }
        } catch (JSONException e) {

            // Both catch blocks report "Error: " plus the exception message to the listener; they
            // differ only in the logged text.
            AppLogger.logWarningWithCause(
                    decryptString(-DATA[65], -DATA[65] + 5, -DATA[4]), e);
            messageHandler.onAdError("Error: " + e.getMessage());

        } catch (Exception e) {
            AppLogger.logWarningWithCause(
                    decryptString(110, DATA[253], -DATA[4]), e);
            messageHandler.onAdError("Error: " + e.getMessage());
        }
    }

    /**
     * Synchronized like the other ad methods. It builds a bottom banner inside the given Activity,
     * or parks the request while validation runs.
     */
    @Override
    public final synchronized void start360BannerAd(final Activity activity) {
        try {
            if (activity == null) {
                messageHandler.onIntegrationError(
                        decryptString(623, 0x3a, DATA[17]));
            } else if (!(activity instanceof Activity)) {
                messageHandler.onIntegrationError(
                        decryptString(483, -DATA[65], DATA[17]));
            } else {

                // An out-of-range placement id is reported and then reset to 0, and the request
                // continues. For example, -5 or 101 each trigger the error and end with id 0.
                if (AdConfig.getPlacementId() < 0
                        || AdConfig.getPlacementId() > 100) {
                    messageHandler.onIntegrationError(
                            decryptString(967, DATA[6], DATA[142]));
                    AdConfig.setPlacementId(0);
                }

                if (isValidationInProgress) {
                    // Two entries are stored: a flag and the Activity itself. A second call during
                    // validation overwrites both, so only the latest Activity is replayed.
                    pendingRequests.put(
                            decryptString(913, DATA[840], DATA[300]), true);
                    pendingRequests.put(
                            decryptString(513, DATA[75], DATA[14]), activity);
                } else {

                    AppLogger.logInfo(decryptString(674, 59,
                            DATA[142]));

                    // When validation has failed, the request ends here and the listener is not
                    // called.
                    if (!isIntegrationIssue) {

                        // Only one banner is allowed at a time; a visible AdView blocks a new one.
                        if (AdView.isShowing()) {
                            messageHandler.onAdError(
                                    decryptString(794, DATA[31], DATA[407]));
                        } else if (isSDKEnabled(activity)) {
                            // The 360 call time is recorded here but not checked in this method.
                            setNext360AdCallTime();

                            // The banner URL comes straight from the table, not from the Url
                            // builder used by the other ad types.
                            String url = decryptString(249, -DATA[24],
                                    -DATA[24] & 0x1e0);

                            // A finishing Activity only produces a log warning; the listener is
                            // not called.
                            if (!activity.isFinishing()) {
                                try {

                                    RelativeLayout layout = new RelativeLayout(
                                            activity);
                                    // The banner height comes from BannerSize for this Activity
                                    // and sizes the AdView's own layout params, while the wrapper
                                    // only wraps its content.
                                    int reqdHeight = BannerSize.getHeight(activity);

                                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.MATCH_PARENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL,
                                            RelativeLayout.TRUE);

                                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                                    // lp1 places the AdView at the bottom of the wrapper, centred
                                    // horizontally, at the full width.
                                    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.MATCH_PARENT, reqdHeight);

                                    lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                                            RelativeLayout.TRUE);

                                    lp1.addRule(RelativeLayout.CENTER_HORIZONTAL,
                                            RelativeLayout.TRUE);

                                    // remove360BannerAd finds the banner by this id, so both
                                    // methods must use the same value.
                                    layout.setId(70700);

                                    AdView adView = new AdView(
                                            activity, url);

                                    layout.addView(adView, lp1);

                                    // addContentView adds the wrapper on top of the Activity's
                                    // existing content without replacing it.
                                    activity.addContentView(layout, lp);
                                } catch (Exception e) {
                                    // A failure while building or adding the views is logged only.
                                    // The call time set above stays set.
                                    AppLogger.logWarningWithCause(
                                            decryptString(DATA[11], DATA[407], -DATA[4]), e);
                                }

                            } else {
                                AppLogger.logWarning(decryptString(746, -DATA[662],
                                        DATA[17]));
                            }
                        } else {
                            // A disabled SDK is reported here through onAdError, whereas
                            // startInterstitialAd reports the same text through
                            // onIntegrationError.
                            messageHandler.onAdError(
                                    decryptString(286, 37, DATA[528]));
                        }
                    }

                }
            }
        } catch (Exception e) {

            // Exceptions from the whole method end up here and are logged at info level only.
            AppLogger.logInfoWithCause(
                    decryptString(139, DATA[857], -DATA[4]), e);
        }
    }

    /**
     * Shows an ad stored earlier by the request callback. Each guard throws an
     * IllegalStateException, which the outer catch logs and rethrows as a plain Exception with the
     * same message.
     */
    @Override
    public final synchronized void showCachedAd(AdType adType) throws Exception {

        try {
            // The guards run in order: an EULA on screen, a null context or adType, a disabled
            // SDK, then a full-screen ad already showing. The first one that matches decides the
            // message.
            if (isEulaShowing()) {
                throw new IllegalStateException(
                        decryptString(520, DATA[1112] + 1,
                                -DATA[4]));
            } else if (context == null || adType == null) {
                throw new IllegalStateException(
                        decryptString(647, DATA[1112] + 1, -DATA[563]));
            } else if (!isSDKEnabled(context)) {
                throw new IllegalStateException(
                        decryptString(286, 37, DATA[528]));
            } else if (AdActivity.isShowing()) {
                throw new IllegalStateException(
                        decryptString(dataOffset - 4, DATA[80], DATA[17]));
            } else {

                // The helper is initialised before any branch, because the display paths may use
                // it.
                ActivityHelper.init(context);
                switch (adType) {
                    case smartwall:
                        String rawJson = getJson(AdType.smartwall);

                        // An empty or missing cached body is cleared and reported with an
                        // IOException, which reaches the caller as a plain Exception.
                        if (rawJson == null || rawJson.equals("")) {
                            deleteJson(adType);
                            throw new IOException(decryptString(dataOffset | 0x305, -DATA[652], DATA[528]));
                        } else {
                            // Stored smartwall JSON that holds VAST is shown from the separately
                            // stored video pair, not from itself. The same SDK-level check as in
                            // parseAdJson applies.
                            if (rawJson.contains(decryptString(1162, DATA[211],
                                    DATA[305]))
                                    && Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                                // Index 0 of the pair is the video config JSON and index 1 is the
                                // start time. Both must be non-empty.
                                String[] pair = getVideoAdJson();
                                String videoConfigJson = pair[0];
                                String startTime = pair[1];

                                if (videoConfigJson == null
                                        || videoConfigJson.equals("")
                                        || startTime == null
                                        || startTime.equals("")) {
                                    // When the video pair is incomplete, the smartwall entry is
                                    // deleted, not the video entry.
                                    deleteJson(adType);
                                    AppLogger.logError(decryptString(594, DATA[253],
                                            DATA[528]));
                                    throw new IOException(decryptString(dataOffset | 0x305, -DATA[652],
                                            DATA[528]));
                                } else {
                                    new ConfigLoader(context, Main.this, messageHandler)
                                            .showVideoAd(videoConfigJson, startTime);
                                }
                            } else {
                                // Non-VAST smartwall JSON goes through the same routing as a fresh
                                // response.
                                parseAdJson(rawJson);
                            }

                        }
                        break;

                    case overlay:

                        // The overlay, appwall and interstitial cases repeat the smartwall pattern
                        // without the VAST branch. An empty entry is deleted and reported;
                        // otherwise it is parsed.
                        rawJson = getJson(AdType.overlay);

                        if (rawJson == null || rawJson.equals("")) {
                            deleteJson(adType);
                            throw new IOException(
                                    decryptString(1125, 0x2f, -DATA[18]));
                        } else {
                            parseAdJson(rawJson);
                        }

                        break;

                    case appwall:

                        rawJson = getJson(AdType.appwall);

                        if (rawJson == null || rawJson.equals("")) {
                            deleteJson(adType);
                            throw new IOException(
                                    decryptString(558, 0x2f, DATA[17]));
                        } else {
                            parseAdJson(rawJson);
                        }

                        break;

                    case interstitial:
                        rawJson = getJson(AdType.interstitial);

                        if (rawJson == null || rawJson.equals("")) {
                            deleteJson(adType);
                            throw new IOException(
                                    decryptString(438, DATA[142],
                                            DATA[142]));
                        } else {
                            parseAdJson(rawJson);
                        }

                        break;

                    case video:

                        // Video reads only the stored pair and never the per-type JSON. An
                        // incomplete pair clears the video storage before throwing.
                        String[] pair = getVideoAdJson();
                        String videoConfigJson = pair[0];
                        String startTime = pair[1];

                        if (videoConfigJson == null
                                || videoConfigJson.equals("")
                                || startTime == null || startTime.equals("")) {
                            deleteVideoJson();
                            throw new IOException(
                                    decryptString(332, DATA[407], -DATA[994]));
                        } else {
                            // Uses the static main instead of this, unlike the smartwall branch.
                            new ConfigLoader(context, main, messageHandler).showVideoAd(
                                    videoConfigJson, startTime);
                        }

                        break;

                    default:
                        // Any AdType without a case here is refused with an IOException.
                        throw new IOException(
                                decryptString(876, DATA[38], DATA[142]));

                }
            }

        } catch (Exception e) {
            AppLogger.logError(decryptString(DATA[34], DATA[561], -DATA[4]) + e.getMessage());
            // Only the message is carried over. The caller always receives java.lang.Exception,
            // without the original type, cause or stack.
            throw new Exception(e.getMessage());
        }

    }

    /**
     * Replays parked requests in a fixed order: smartwall, overlay, appwall, video, interstitial,
     * then the banner. Each replay goes through the full checks in startInterstitialAd, including
     * the call-time guard that each earlier replay may have moved through setNextAdCallTime.
     */
    protected final void enableAd() {
        try {
            decryptString(181, DATA[185],
                    -DATA[4]);
            AppLogger.init();

            // The AdType keys are only tested here, not removed, so they stay in pendingRequests
            // after the replay.
            if (pendingRequests.containsKey(AdType.smartwall.toString())) {
                startInterstitialAd(AdType.smartwall);
            }

            if (pendingRequests.containsKey(AdType.overlay.toString())) {
                startInterstitialAd(AdType.overlay);
            }

            if (pendingRequests.containsKey(AdType.appwall.toString())) {
                startInterstitialAd(AdType.appwall);
            }

            if (pendingRequests.containsKey(AdType.video.toString())) {
                startInterstitialAd(AdType.video);
            }

            if (pendingRequests.containsKey(AdType.interstitial.toString())) {
                startInterstitialAd(AdType.interstitial);
            }

            // The banner replay takes the Activity out of the map with remove. If only the flag
            // entry is present, null is passed and start360BannerAd reports its null-Activity
            // error.
            if (pendingRequests.containsKey(
                    decryptString(913, DATA[840], DATA[300]))) {
                start360BannerAd(((Activity) pendingRequests.remove(decryptString(513, DATA[75], DATA[14]))));
            }

        } catch (Exception e) {

            // A failure in any replay stops the rest of the sequence and is only logged silently.
            AppLogger.logSilently(decryptString(dataOffset | 0x61, DATA[651],
                    -DATA[4]), e);
        }
    }

    /**
     * Remove 360 ad if shown
     */
    @Override
    public final void remove360BannerAd(Activity activity) {
        // Two separate views are removed: a view with a fixed id inside the content frame, then
        // the wrapper that start360BannerAd tags with 70700.
        ImageView bannerView;

        try {

            // Any Throwable here is swallowed. That covers a null Activity and a view of another
            // type under that id, so the second removal still runs.
            try {
                FrameLayout parentView = activity
                        .findViewById(android.R.id.content);
                bannerView = parentView.findViewById(439759797);
                if (bannerView != null)
                    parentView.removeView(bannerView);
            } catch (Throwable t) {

            }

            // Only the first view with id 70700 is found and removed from whatever parent holds
            // it.
            if (activity != null) {
                RelativeLayout bannerLayout = activity
                        .findViewById(70700);

                if (bannerLayout != null) {
                    ViewGroup parent = (ViewGroup) bannerLayout.getParent();
                    parent.removeView(bannerLayout);
                }
            }
            // The close callback fires whether or not anything was removed.
            if (messageHandler != null)
                messageHandler.onCloseListener();

        } catch (Exception e) {
            // An exception during removal is logged, and the close callback is skipped if the
            // failure came first.
            AppLogger.logError(decryptString(404, -DATA[563],
                    -DATA[4]));
        }

    }

    // Decodes a string from the DATA table
    private static String decryptString(int index, int lengthKey, int valueKey) {
        // The first output byte is 115 - valueKey. Each following byte is the previous byte minus
        // DATA[pos] minus 1, with pos starting at index + 5. The length is 83 - lengthKey, so
        // lengthKey must be below 83 or the allocation or first store fails. index + 3 + length
        // must stay inside DATA. Example: lengthKey 80 and valueKey 10 give three bytes starting
        // at 105. If DATA[index+5] is -4, the next byte is 105 + 4 - 1 = 108.
        int length = 83 - lengthKey;
        int value = 115 - valueKey;
        int position = index + 4;
        byte[] data = DATA;
        byte[] out = new byte[length];
        int last = length - 1;
        int i;
        if (data == null) {
            value = -position + value - 1;
            i = 0;
        } else {
            i = 0;
        }
        while (true) {
            position++;
            out[i] = (byte) value;
            int next = i + 1;
            if (i == last) {
                // Each byte becomes the char with the same low 8 bits, and the interned string is
                // returned.
                return new String(out, 0).intern();
            }
            // The running value is an int but is narrowed on each store, so bytes wrap modulo 256.
            value = -data[position] + value - 1;
            i = next;
        }
    }

}
