/*
 * Adapts an ad SDK's interstitial to MoPub's custom-event contract. loadInterstitial stores the
 * context and MoPub listener, registers this object through AdConfig to receive the SDK's
 * callbacks, and starts a smartwall ad through a Main instance. The SDK callbacks are then turned
 * into MoPub listener calls. The SDK displays the ad itself, so showInterstitial does nothing and
 * onAdShowing reports both loaded and shown. onInvalidate unregisters the object.
 */
package com.ads.overlay;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class AirpushMoPubInterstitial extends CustomEventInterstitial implements AdListener {
	
	private Context context;
	private CustomEventInterstitialListener listener;
	private Main airpush;
	private static String  logTag = "MoPub";

	@Override
	protected final void loadInterstitial(Context context,
			CustomEventInterstitialListener customEventInterstitialListener,
			Map<String, Object> localExtras, Map<String, String> serverExtras) {
		this.context = context;
		this.listener = customEventInterstitialListener;
		
		// Devices below API 9 fail at once with a configuration error, and the SDK is never
		// started.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
        	Log.w(logTag, "Airpush ads require Android 2.3 or later version.");
        	if (listener != null)
        		listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        } else {
	
        	DeviceInfo.setUserAgent(logTag);
        	// onInvalidate clears this registration only while AdConfig still holds this object,
        	// so an adapter that registered later is left in place.
        	AdConfig.setAdListener(this);
	    	// The context is cast to Activity, so loadInterstitial needs an Activity context.
	    	airpush = new Main((Activity)context); 
	    	airpush.startInterstitialAd(AdConfig.AdType.smartwall);
	    	// The SDK shows the ad as soon as it has loaded it: loaded is reported with onAdShowing.
        }
	    
	}

	@Override
	protected void onInvalidate() {
		if (AdConfig.getAdListener() == this)
			AdConfig.setAdListener(null);
	}

	@Override
	protected void showInterstitial() {
		
	}
	
	@Override
	public void onAdCached(AdConfig.AdType adtype) {
		
	}

	@Override
	public void onIntegrationError(String error) {
		if(listener != null){
			Log.d(AirpushMoPubInterstitial.logTag, "Airpush Integration Error");
			listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
		}
	}

	@Override
	public void onAdError(String error) {
		// Ad errors are reported to MoPub as no fill, like noAdListener, while integration errors
		// are reported as a configuration error.
		if(listener != null){
			Log.d(AirpushMoPubInterstitial.logTag, "Airpush Integration Error");
			listener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	public void onAdLoadedListener() {
		
	}

	@Override
	public void onCloseListener() {
		
	}

	@Override
	public void noAdListener() {
		if(listener != null){
			Log.d(AirpushMoPubInterstitial.logTag, "Airpush Ads not available...");
			listener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	public void onAdClickedListener() {
		
	}

	@Override
	public void onAdExpandedListner() {
		
	}

	@Override
	public void onAdShowing() {
		if(listener != null){
			Log.d(AirpushMoPubInterstitial.logTag, "Airpush Interstitial showing");
			// Loaded is sent before shown in the same callback, because the empty
			// onAdLoadedListener and onAdCached forward no earlier load signal.
			listener.onInterstitialLoaded();
			listener.onInterstitialShown();
		}
	}

	@Override
	public void onAdClosed() {
		if(listener != null){
			Log.d(AirpushMoPubInterstitial.logTag, "Airpush Interstitial closed");
			listener.onInterstitialDismissed();
		}
	}

	@Override
	public void onAdLoadingListener() {
		Log.d(AirpushMoPubInterstitial.logTag, "Airpush Interstitial Ad loading...");
		
	}
}
