package com.ads.overlay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.HashMap;

import org.json.JSONObject;

final class AdOverlayDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    private static final byte[] encodedData = new byte[]{ 44, -52, -101, 125, -35, 17, -1, -3, -15, -1, -40, 16, -14, 5, 10, -25, -49, 2, -9,
            3, 13, -14, 81, -79, -2, -6, 83, -71, -10, -7, 6, 9, 53, 2, -5, 1, -2, -13, -38, -9, 20, -12, 2, 4, 67, -66,
            -4, -17, -6, 8, 10, 68, -69, -2, -8, 2, -14, 16, -14, 12, 0, 67, -74, -6, 77, -80, -8, 16, -14, -8, 12, 10,
            -25, 88, -66, -4, 67, -36, 67, -74, -6, 77, -85, 14, -15, -2, 83, -78, -3, 10, -2, 54, 14, -20, 3, 68, -58,
            -13, 6, 0, -46, -1, 2, -4, 81, -80, 11, -1, -19, 2, -1, 12, 0, 67, -74, -6, 77, -80, -8, 16, -14, 5, 10,
            -25, 88, -66, -4, -6, -9, 20, -12, 2, 4, -2, 18, -20, -2, 1, -2, -3, -4, -8, 16, -14, 5, 10, -25, 25, -21,
            10, -8, -9, 13, -6, 6, 13, 4, -17, 11, 2, -21, -65, -18, 16, -10, -7, 78, 0, -1, -2, -46, -1, 2, -4, 81,
            -83, 12, -12, 0, -4, -3, 10, -6, 6, 70, -74, -11, 82, -80, 8, -1, 55, 2, -20, 18, -16, 6, 9, -23, 2, 5, -46,
            -1, 2, -4, 81, -88, 14, -5, 2, 3, 68, -69, -6, -11, 2, 3, 10, -25, 15, -6, 6, 70, -69, -6, 7, -12, -4, 7,
            70, -66, -4, 53, -1, -1, -1, -1, -1, -13, 25, -5, -4, 16, -23, 2, 5, 55, -1, -5, -4, 16, -23, 2, 5, 55, -2,
            -5, -4, 16, -23, 2, 5, 55, 0, 18, -7, -46, 77, -70, -14, -1, 2, -4, 81, -80, 11, -1, -19, 2, 12, 0, 67, -88,
            14, -2, -4, 6, 68, -84, -2, 18, -18, -3, 10, -6, 6, 70, -48, -40, 16, -14, 5, 10, -25, 88, -34, -36, 53, -5,
            -4, 16, -23, 2, 5, 58, -8, 3, -5, -4, 16, -23, 2, 5, 58, -8, 4, 0, -1, 0, 13, 24, -12, 0, -11, -38, 7, -12,
            -4, 7, 70, -86, 2, 5, -8, 56, 25, -5, -4, 16, -23, 2, 5, -14, 9, -15, 2, 5, 4, 53, -60, -6, -7, 14, -10, -7,
            69, -54, 1, -20, 14, -3, -9, -4, -8, 74, -31, 10, -21, 6, 10, -6, 2, -14, -14, -1, 2, -4, -52, 20, -3, -12,
            -5, 10, -7, 0, 77, -74, -6, 77, -80, -8, 16, -14, 5, 10, -25, 62, 25, -5, -4, 16, -23, 2, 5, 57, -3, -5, -4,
            16, -23, 2, 5, 57, -4, -5, -4, 16, -23, 2, 5, 57, -2, -13, 1, 62, -52, -14, 9, -15, 2, 5, 4, 53, -53, -17,
            2, -9, 3, 13, -14, 67, -21, -49, 2, -9, 3, 13, -14, 48, -35, -18, 10, -14, 12, -12, -6, -13, 1, 62, -52,
            -14, 9, -15, 2, 5, 4, 53, -53, -17, 2, -9, 3, 13, -14, -4, -17, -6, 8, 10, -2, 10, 2, -20, 18, -8, 4, 7,
            -15, -1, 17, -7, 1, -8, 3, 2, 10, -21, -14, 9, -15, 2, 5, 4, 53, -60, -6, -7, 14, -10, -7, 69, -52, -3, -18,
            10, -7, 0, 63, -41, 12, 3, -19, -40, 16, -14, 5, 10, -25, 88, -86, 2, 5, -8, 56, 25 };

    private static int keyOffset = 5;

    private final String closeEvent = decodeString(394, -encodedData[528], encodedData[365]);

    private final String openEvent = decodeString(393, -encodedData[528], encodedData[365]);

    private final String clickEvent = decodeString(392, -encodedData[528], encodedData[365]);

    private final String timeoutEvent = decodeString(360 | keyOffset, -encodedData[528], encodedData[44]);

    private final String failEvent = decodeString(364, -encodedData[528], encodedData[44]);

    private final String successEvent = decodeString(363, -encodedData[528], encodedData[44]);

    private final String loadEvent = decodeString(30, -encodedData[10], encodedData[184]);

    private final String showEvent = decodeString(-encodedData[38], -encodedData[10], encodedData[184]);

    private WebView webView;

    private static String html;
    private static int adHeight = 250;
    private static int adWidth = 300;
    private HashMap<String, String> urlsByEvent;
    private static String urlTemplate;
    Activity activity;
    private boolean hasError = false;
    private static boolean skipPreload = false;
    private static String adType = "";
    private boolean touched = false;
    private final String keyPrefix = decodeString(186, -encodedData[77], encodedData[83]);

    /**
     * Constructor
     *
     * @param activity Activity
     */
    @SuppressLint("SetJavaScriptEnabled")
    public AdOverlayDialog(final AdActivity activity) {
        super(activity);
        try {
            this.activity = activity;
            this.urlsByEvent = new HashMap<String, String>();
            if (adType.equals(decodeString(28, 34 | keyOffset, -encodedData[10]))) {
                //Initialize Event url from modified Event Template
                urlsByEvent.put(decodeString(108, -encodedData[305], encodedData[83]), replacePlaceholder(urlTemplate, decodeString(394, -encodedData[528], encodedData[365])));
                urlsByEvent.put(decodeString(encodedData[3] - 1, -encodedData[305], encodedData[83]), replacePlaceholder(urlTemplate, decodeString(393, -encodedData[528], encodedData[365])));
                urlsByEvent.put(decodeString(116, -encodedData[305], encodedData[83]), replacePlaceholder(urlTemplate, decodeString(392, -encodedData[528], encodedData[365])));
                urlsByEvent.put(decodeString(210 | keyOffset, 33, encodedData[83]), replacePlaceholder(urlTemplate, decodeString(-encodedData[38], -encodedData[10], encodedData[184])));
                StringBuilder builder = new StringBuilder();
                builder.append(decodeString(encodedData[60], encodedData[60] | 29, -encodedData[10])).append(urlsByEvent);
                AppLogger.init();
            } else {
                //Initialize Event url from modified Event Template
                urlsByEvent.put(decodeString(276, -encodedData[305], encodedData[83]), replacePlaceholder(urlTemplate, decodeString(360 | keyOffset, -encodedData[528], encodedData[44])));
                urlsByEvent.put(decodeString(292, -encodedData[305], encodedData[83]), replacePlaceholder(urlTemplate, decodeString(364, -encodedData[528], encodedData[44])));
                urlsByEvent.put(decodeString(284, -encodedData[305], encodedData[83]), replacePlaceholder(urlTemplate, decodeString(363, -encodedData[528], encodedData[44])));
                urlsByEvent.put(decodeString(224, 33, encodedData[83]), replacePlaceholder(urlTemplate, decodeString(30, -encodedData[10], encodedData[184])));
                new StringBuilder().append(decodeString(198, 30, 51)).append(urlsByEvent);
                AppLogger.init();
            }

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            setOnCancelListener(this);
            setOnDismissListener(this);

            RelativeLayout baseLayout = new RelativeLayout(activity);
            baseLayout.setId(76);

            RelativeLayout.LayoutParams baseLayoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            baseLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            baseLayout.setLayoutParams(baseLayoutParams);

            webView = new WebView(activity);
            webView.setId(54);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.addJavascriptInterface(new JsBridge(), decodeString(522, -encodedData[77], -encodedData[10]));
            webView.setOnTouchListener(touchListener);
            webView.setWebViewClient(new WebViewClient() {
                private final byte[] clientData = {113, -70, -78, 4, -6, -10, 13, -8, -8, -7, -8, 3, 0, -12, 0, -11};

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        if (touched) {
                            try {
                                dismiss();

                                try {
                                    String packageName = decodeString(-encodedData[45], encodedData[330], encodedData[40]);
                                    String className = decodeString(100, encodedData[49], encodedData[40]);
                                    Intent i = new Intent(decodeString(encodedData[147], encodedData[5], encodedData[5] + 5), Uri.parse(url));
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    i.addCategory(decodeString(180, encodedData[106], encodedData[106] << 1));
                                    i.setClassName(packageName, className);

                                    activity.startActivity(i);

                                    if (adType.equals(decodeString(keyOffset | 368, -encodedData[10], 51)) ||
                                            adType.equals(decodeString(206, -encodedData[10], 51)) ||
                                            adType.equals(decodeString(200, -encodedData[10], 51))
                                    ) {
                                        fireEvent(decodeString(364, -encodedData[528], encodedData[44]));
                                    } else {
                                        fireEvent(decodeString(393, -encodedData[528], encodedData[365]));
                                    }
                                } catch (ActivityNotFoundException e) {
                                    AppLogger.logInfo(decodeString(516, encodedData[147], encodedData[32]));
                                    Intent i = new Intent(decodeString(encodedData[147], encodedData[5], encodedData[5] + 5), Uri.parse(url));
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                                    activity.startActivity(i);

                                    if (adType.equals(decodeString(keyOffset | 368, -encodedData[10], 51)) ||
                                            adType.equals(decodeString(206, -encodedData[10], 51)) ||
                                            adType.equals(decodeString(200, -encodedData[10], 51))
                                    ) {
                                        fireEvent(decodeString(364, -encodedData[528], encodedData[44]));
                                    } else {
                                        fireEvent(decodeString(393, -encodedData[528], encodedData[365]));
                                    }
                                    activity.finish();
                                }
                            } catch (ActivityNotFoundException anf) {
                                AppLogger.logError(decodeString(331, encodedData[19], 50) + anf.getMessage());
                                activity.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                                activity.finish();
                            }
                            return true;
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        dismiss();
                        activity.finish();
                    }
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    // Once the ad was touched, a loading resource is opened outside the overlay
                    if (touched && isShowing()) {
                        try {
                            dismiss();

                            try {
                                String packageName = decodeString(-encodedData[45], encodedData[330], encodedData[40]);
                                String className = decodeString(100, encodedData[49], encodedData[40]);
                                Intent i = new Intent(decodeString(encodedData[147], encodedData[5], encodedData[5] + 5), Uri.parse(url));
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                i.addCategory(decodeString(180, encodedData[106], encodedData[106] << 1));
                                i.setClassName(packageName, className);

                                activity.startActivity(i);

                                if (adType.equals(decodeString(keyOffset | 368, -encodedData[10], 51)) ||
                                        adType.equals(decodeString(206, -encodedData[10], 51)) ||
                                        adType.equals(decodeString(200, -encodedData[10], 51))
                                ) {
                                    fireEvent(decodeString(364, -encodedData[528], encodedData[44]));
                                } else {
                                    fireEvent(decodeString(393, -encodedData[528], encodedData[365]));
                                }
                            } catch (ActivityNotFoundException e) {
                                AppLogger.logInfo(decodeString(516, encodedData[147], encodedData[32]));
                                Intent i = new Intent(decodeString(encodedData[147], encodedData[5], encodedData[5] + 5), Uri.parse(url));
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                                activity.startActivity(i);

                                if (adType.equals(decodeString(keyOffset | 368, -encodedData[10], 51)) ||
                                        adType.equals(decodeString(206, -encodedData[10], 51)) ||
                                        adType.equals(decodeString(200, -encodedData[10], 51))
                                ) {
                                    fireEvent(decodeString(364, -encodedData[528], encodedData[44]));
                                } else {
                                    fireEvent(decodeString(393, -encodedData[528], encodedData[365]));
                                }
                                activity.finish();
                            }
                        } catch (ActivityNotFoundException anf) {
                            AppLogger.logError(decodeString(331, encodedData[19], 50) + anf.getMessage());
                            activity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            activity.finish();
                        }

                        webView.stopLoading();
                    } else {
                        super.onLoadResource(view, url);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    try {
                        if (hasError) {
                            AppLogger.logInfo("Error in loading");
                            dismiss();
                            if (adType.equals(decodeClientString(9, clientData[12], clientData[12] | 19)) ||
                                    adType.equals(decodeClientString(-clientData[4], clientData[12], clientData[12] | 19)) ||
                                    adType.equals(decodeClientString(clientData[3], clientData[12], clientData[12] | 19))
                            )
                                fireEvent(decodeClientString(clientData[12], clientData[12], clientData[12]));

                            else
                                fireEvent(decodeClientString(clientData[11] - 1, clientData[12], clientData[12]));
                        } else {
                            show();
                            if (adType.equals(decodeClientString(9, clientData[12], clientData[12] | 19)) ||
                                    adType.equals(decodeClientString(-clientData[4], clientData[12], clientData[12] | 19)) ||
                                    adType.equals(decodeClientString(clientData[3], clientData[12], clientData[12] | 19))
                            )
                                fireEvent(decodeClientString(-clientData[9], -clientData[9] >>> 2, clientData[11]));
                            else
                                fireEvent(decodeClientString(-clientData[5], clientData[12] + 1, clientData[12] + 1));
                            if (AdConfig.getAdListener() != null)
                                AdConfig.getAdListener().onAdShowing();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.finish();
                    }

                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    hasError = true;
                    try {
                        dismiss();
                        activity.finish();
                    } catch (Throwable t) {
                        AppLogger.logError("Error occurred while loading Overlay Ad: code " + errorCode + ", desc: " + description);
                    }
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                // Decodes a string from this client's own table
                private String decodeClientString(int offset, int lengthKey, int seed) {
                    int value = seed + 49;
                    int index = 14 - offset;
                    int length = 3 - lengthKey;
                    byte[] data = clientData;
                    byte[] out = new byte[length];
                    int pos = 0;
                    if (data == null) {
                        value = index + length + 7;
                        index++;
                    }

                    while (true) {
                        out[pos] = (byte) value;
                        if (++pos == length) {
                            return new String(out, 0).intern();
                        }
                        value = data[index] + value + 7;
                        index++;
                    }
                }
            });


            webView.loadDataWithBaseURL(null, html, decodeString(440, -encodedData[305], encodedData[19]), decodeString(204, -encodedData[38], -encodedData[305]), null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            webView.setLayoutParams(layoutParams);
            baseLayout.addView(webView);
            setContentView(baseLayout);
        } catch (Exception e) {
            AppLogger.logError(decodeString(266, encodedData[60], encodedData[91]));
            try {
                dismiss();
                activity.finish();
            } catch (Exception ex) {
            }
        }
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v == webView && event.getAction() == MotionEvent.ACTION_DOWN) {
                touched = true;
            }
            return false;
        }
    };

    @Override
    public void onCancel(DialogInterface dialog) {
        try {
            if (null != dialog) {
                dialog.dismiss();
            }
            activity.finish();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            if (webView != null) {
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Exception e) {
        } catch (Throwable t) {
        }

        try {
            activity.finish();
        } catch (Exception e) {
            activity.finish();
        }
    }

    // JavaScript interface exposed to the ad page
    private class JsBridge {
        private final byte[] bridgeData = {92, -32, -25, -70, -6, -5, -11, 12, -8, -7, -9, -8, -9, 2};
        private int bridgeSeed = 111;

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void close() {
            dismiss();
            if (adType.equals(decodeString(bridgeSeed & 1, -bridgeData[10], bridgeData[13])) ||
                    adType.equals(decodeString(bridgeSeed & 1, -bridgeData[10], -bridgeData[4])) ||
                    adType.equals(decodeString(bridgeSeed & 1, -bridgeData[10], -bridgeData[8]))
            )
                fireEvent(decodeString(0, 1, -bridgeData[5]));
            else
                fireEvent(decodeString(0, 0, 1));
            activity.finish();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void open(final String urlToOpen) {
            int flags = Intent.FLAG_ACTIVITY_NEW_TASK;
            try {
                dismiss();

                try {
                    String packageName = AdOverlayDialog.decodeString(-encodedData[45], encodedData[330], encodedData[40]);
                    String className = AdOverlayDialog.decodeString(100, encodedData[49], encodedData[40]);
                    Intent i = new Intent(AdOverlayDialog.decodeString(encodedData[147], encodedData[5], encodedData[5] + 5), Uri.parse(urlToOpen));
                    i.setFlags(flags);
                    i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    i.addCategory(AdOverlayDialog.decodeString(180, encodedData[106], encodedData[106] << 1));
                    i.setClassName(packageName, className);

                    activity.startActivity(i);

                    if (adType.equals(AdOverlayDialog.decodeString(keyOffset | 368, -encodedData[10], 51)) ||
                            adType.equals(AdOverlayDialog.decodeString(206, -encodedData[10], 51)) ||
                            adType.equals(AdOverlayDialog.decodeString(200, -encodedData[10], 51))
                    )
                        fireEvent(AdOverlayDialog.decodeString(364, -encodedData[528], encodedData[44]));
                    else
                        fireEvent(AdOverlayDialog.decodeString(393, -encodedData[528], encodedData[365]));
                } catch (ActivityNotFoundException e) {
                    AppLogger.logInfo(AdOverlayDialog.decodeString(516, encodedData[147], encodedData[32]));
                    Intent i = new Intent(AdOverlayDialog.decodeString(encodedData[147], encodedData[5], encodedData[5] + 5), Uri.parse(urlToOpen));
                    i.setFlags(flags);
                    i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                    activity.startActivity(i);

                    if (adType.equals(AdOverlayDialog.decodeString(keyOffset | 368, -encodedData[10], 51)) ||
                            adType.equals(AdOverlayDialog.decodeString(206, -encodedData[10], 51)) ||
                            adType.equals(AdOverlayDialog.decodeString(200, -encodedData[10], 51))
                    )
                        fireEvent(AdOverlayDialog.decodeString(364, -encodedData[528], encodedData[44]));
                    else
                        fireEvent(AdOverlayDialog.decodeString(393, -encodedData[528], encodedData[365]));
                    activity.finish();
                }
            } catch (ActivityNotFoundException anf) {
                AppLogger.logError(AdOverlayDialog.decodeString(331, encodedData[19], 50) + anf.getMessage());
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
                activity.finish();
            }
            activity.finish();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void call(final String phoneNumber) {
            try {
                dismiss();
                Uri telephoneNumber = Uri.parse("tel:" + phoneNumber);
                Intent callIntent = new Intent(Intent.ACTION_DIAL, telephoneNumber);
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(callIntent);

                if (adType.equals(decodeString(bridgeSeed & 1, -bridgeData[10], bridgeData[13])) ||
                        adType.equals(decodeString(bridgeSeed & 1, -bridgeData[10], -bridgeData[4])) ||
                        adType.equals(decodeString(bridgeSeed & 1, -bridgeData[10], -bridgeData[8]))
                )
                    fireEvent(decodeString(0, 1, 4));
                else
                    fireEvent(decodeString(0, 0, 0));

            } catch (ActivityNotFoundException activityException) {
                activityException.printStackTrace();
            } catch (Exception e) {
            }
            activity.finish();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void sms(final String phoneNumber, final String msg) {
            try {
                dismiss();
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.setType("vnd.android-dir/mms-sms");
                sendIntent.putExtra("address", phoneNumber);
                sendIntent.putExtra("sms_body", msg);
                activity.startActivity(sendIntent);

                if (adType.equals(decodeString(bridgeSeed & 1, -bridgeData[10], bridgeData[13])) ||
                        adType.equals(decodeString(bridgeSeed & 1, -bridgeData[10], -bridgeData[4])) ||
                        adType.equals(decodeString(bridgeSeed & 1, -bridgeData[10], -bridgeData[8]))
                )
                    fireEvent(decodeString(0, 1, 4));
                else
                    fireEvent(decodeString(0, 0, 0));
            } catch (Exception e) {
                activity.finish();
                e.printStackTrace();
            }
        }

        // Decodes a string from the bridge's own table
        private String decodeString(int lengthKey, int valueKey, int offset) {
            int length = lengthKey + 2;
            int start = offset + 4;
            byte[] data = bridgeData;
            int value = valueKey * 2 + 50;
            byte[] out = new byte[length];
            int index = start;
            int pos = 0;
            if (null == data) {
                index++;
                value = start + length + 8;
            }

            while (true) {
                int next = pos + 1;
                out[pos] = (byte) value;
                if (next == length) {
                    return (new String(out, 0)).intern();
                }

                byte step = data[index];
                index++;
                value = step + value + 8;
                pos = next;
            }
        }
    }

    // Handles event actions

    /**
     * @param event String object
     */
    void fireEvent(final String event) {
        synchronized (event) {
            try {
                if (AdConfig.isTestMode()) {
                    decodeString(450 | keyOffset, 27, encodedData[91]);
                    AppLogger.init();
                } else {
                    ActivityHelper.init(getContext());
                    if (!skipPreload && (event.equals(decodeString(30, -encodedData[10], encodedData[184]))
                            || event.equals(decodeString(-encodedData[38], -encodedData[10], encodedData[184])))) {
                        decodeString(362, encodedData[40], 50);
                        AppLogger.init();
                    } else {
                        new ResultCallback<String>() {
                            @Override
                            public void onResult(String s) {
                                AppLogger.logInfo("Overlay Data: " + s);
                                clearEventUrl(event);
                            }

                            @Override
                            public void execute() {
                                AppLogger.logInfo("Sending overlay event: ");
                                String eventUrl = getEventUrl(event);
                                AppLogger.init();

                                if (eventUrl == null || eventUrl.equals("")) {
                                    AppLogger.logWarning("Event url null");
                                    return;
                                }

                                HttpTask htTask = new HttpTask(DeviceInfo.getUserIdentifier(), eventUrl, this);
                                Thread t = new Thread(htTask, "absimp");
                                t.start();

                            }
                        }.execute();
                    }
                }
            } catch (Exception e) {
                AppLogger.logErrorWithCause(decodeString(145, -encodedData[148], 50), e);
            }
        }
    }


    // Replace placeholder with given string
    private static String replacePlaceholder(String urlTemplate, String replaceString) {
        if (urlTemplate.contains(decodeString(371, -encodedData[77], encodedData[187])))
            return urlTemplate.replace(decodeString(371, -encodedData[77], encodedData[187]), replaceString);
        return urlTemplate;
    }

    //Get Mapped Event Url for given Event
    public String getEventUrl(String event) {
        if (null != urlsByEvent)
            return urlsByEvent.get(keyPrefix + event);
        return null;
    }

    // Clear Mapped Event Url
    public void clearEventUrl(String event) {
        if (null != urlsByEvent)
            urlsByEvent.remove(keyPrefix + event);
    }

    // This method handles the Overlay Ad response
    protected static void handleResponse(final Context context, JSONObject response, HandlerAdListener sdkHandlerListener) {
        try {
            // Declaring default errorCode & statusMessage for error
            int errorCode = 0;
            String statusMessage = decodeString(400 | keyOffset, -encodedData[77], encodedData[83]);

            if (!response.isNull(decodeString(394 | keyOffset, 32 | keyOffset, encodedData[43])))
                errorCode = response.getInt(decodeString(394 | keyOffset, 32 | keyOffset, encodedData[43]));
            if (!response.isNull(decodeString(-encodedData[77], -encodedData[77], encodedData[14])))
                statusMessage = response.getString(decodeString(-encodedData[77], -encodedData[77], encodedData[14]));

            if (!response.isNull(decodeString(encodedData[458], 32 | keyOffset, 22)))
                adType = response.getString(decodeString(encodedData[458], 32 | keyOffset, 22));
            else
                adType = "";

            if (!response.isNull(decodeString(144 | keyOffset, -encodedData[38], encodedData[134])))
                skipPreload = response.getBoolean(decodeString(144 | keyOffset, -encodedData[38], encodedData[134]));
            else
                skipPreload = false;

            if (errorCode == 200 && statusMessage.equalsIgnoreCase(decodeString(528, -encodedData[77], -encodedData[77]))) {
                String strAdResponse = decodeString(encodedData[0] - 1, 32 | keyOffset, encodedData[31]);
                if (!response.isNull(decodeString(340, 34 | keyOffset, -encodedData[108]))) {
                    strAdResponse = response.getString(decodeString(340, 34 | keyOffset, -encodedData[108]));
                }

                if (strAdResponse.equals(decodeString(encodedData[0] - 1, 32 | keyOffset, encodedData[31])))
                    return;

                JSONObject jsonObject = new JSONObject(strAdResponse);

                html = jsonObject.getString(decodeString(268, -encodedData[10], encodedData[19]));
                adHeight = jsonObject.getInt(decodeString(499, 32 | keyOffset, encodedData[219]));
                adWidth = jsonObject.getInt(decodeString(377, -encodedData[38], encodedData[60]));
                urlTemplate = jsonObject.getString(decodeString(337, -encodedData[77], 22));

                if (adType.equals(decodeString(28, 34 | keyOffset, -encodedData[10])) ||
                        adType.equals(decodeString(368 | keyOffset, -encodedData[10], 51)) ||
                        adType.equals(decodeString(206, -encodedData[10], 51)) ||
                        adType.equals(decodeString(200, -encodedData[10], 51))
                    ) {
                    //Set time of next Ad call
                    BaseAdManager.setNextAdCallTime(context);

                    Thread t = new Thread(new Runnable() {
                        private final byte[] launchData = {39, -40, -8, -73, 7, -17, 13, -6, -11, 24, -24, 3, 3, 16, 5,
                                -9, -11};
                        private int launchSeed = 21;

                        @Override
                        public void run() {
                            Intent intent = new Intent(context, AdActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            int actionKey = launchSeed & 3;
                            intent.setAction(decodeString(actionKey, actionKey, actionKey).intern());
                            intent.putExtra(decodeString(0, 0, 0).intern(), adType);
                            context.startActivity(intent);
                        }

                        // Decodes a string from the launcher's own table
                        private String decodeString(int offset, int valueKey, int lengthKey) {
                            int value = valueKey * 14 + 97;
                            int length = lengthKey * 3 + 6;
                            byte[] data = launchData;
                            int index = 11 - offset * 8;
                            byte[] out = new byte[length];
                            int pos = 0;
                            if (null == data) {
                                value += index;
                            }

                            while (true) {
                                out[pos] = (byte) value;
                                ++index;
                                if (++pos == length) {
                                    return new String(out, 0);
                                }

                                value += data[index];
                            }
                        }

                    }, decodeString(386 | keyOffset, 28, encodedData[49]));
                    t.start();
                } else {
                    AppLogger.logWarning(decodeString(494, encodedData[19], -encodedData[100]) + adType);
                    return;
                }

            } else {
                sdkHandlerListener.dispatchEvent(errorCode, statusMessage);
            }
        } catch (Exception e) {
            AppLogger.logErrorWithCause(decodeString(432, encodedData[219], 50), e);
        }
    }

    // Decodes a string from the shared table
    private static String decodeString(int offset, int lengthKey, int seed) {
        byte[] data = encodedData;
        int index = 531 - offset;
        int value = 119 - seed;
        int length = 43 - lengthKey;
        byte[] out = new byte[length];
        int pos = 0;
        if (null == data) {
            value = -length + value - 1;
        }

        while (true) {
            index++;
            int next = pos + 1;
            out[pos] = (byte) value;
            if (next == length) {
                return new String(out, 0).intern();
            }

            value = -data[index] + value - 1;
            pos = next;
        }
    }
}
