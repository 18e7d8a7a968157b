/*
 * Runs a full-screen activity whose launch extras choose what it shows: the app wall page, a video
 * config, or otherwise the overlay dialog. A static flag is raised in onCreate and lowered in
 * onDestroy, so isShowing reports an ad on screen. onDestroy tells the registered AdListener
 * onAdClosed, whichever view was shown.
 */
package com.ads.overlay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a full-screen ad: the overlay (AdOverlayDialog's launch), the app wall, or a video,
 * chosen by the launch's extras. The listener hears onAdClosed when it goes.
 */
public class AdActivity extends Activity {

	static final String EXTRA_WALL_PAGE = "wall_page";
	static final String EXTRA_VIDEO_CONFIG = "video_config";
	static final String EXTRA_VIDEO_START_TIME = "video_start_time";

	/**
	 * The flag is static, so it is shared by every instance of the activity.
	 */
	private static boolean showing;

	static boolean isShowing() {
		return showing;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showing = true;
		Intent intent = getIntent();
		// The wall extra is checked first, so an intent carrying both wall and video extras opens
		// the wall.
		if (intent.hasExtra(EXTRA_WALL_PAGE)) {
			new AppWallDialog(this, intent.getStringExtra(EXTRA_WALL_PAGE)).show();
		} else if (intent.hasExtra(EXTRA_VIDEO_CONFIG)) {
			playVideo(intent.getStringExtra(EXTRA_VIDEO_CONFIG), intent.getStringExtra(EXTRA_VIDEO_START_TIME));
		} else {
			new AdOverlayDialog(this);
		}
	}

	/**
	 * Plays a video config (ConfigLoader's) full screen: start tracking and onAdShowing once it
	 * plays, the click-through on a click, complete tracking and the end of the activity at its end.
	 */
	private void playVideo(String config, String startTime) {
		final JSONObject video;
		try {
			// A config that isn't valid JSON finishes at once; onDestroy still reports onAdClosed.
			video = new JSONObject(config);
		} catch (JSONException e) {
			AppLogger.logWarningWithCause("Invalid video config", e);
			finish();
			return;
		}
		// startTime is used only in this log line.
		AppLogger.logInfo("Playing video stored at " + startTime);
		final VideoView videoView = new VideoView(this);
		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		layout.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(layout);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				// Start tracking and onAdShowing wait for preparation, so a video that never
				// prepares reports neither.
				videoView.start();
				ConfigLoader.sendTracking(video, "start");
				if (AdConfig.getAdListener() != null) {
					AdConfig.getAdListener().onAdShowing();
				}
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				ConfigLoader.sendTracking(video, "complete");
				// finish() leads to onDestroy, which lowers the flag and sends onAdClosed.
				finish();
			}
		});
		// With a null default, a config without a click-through gets no click listener.
		final String clickThrough = video.optString(ConfigLoader.CLICK_THROUGH, null);
		if (clickThrough != null) {
			videoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					IntentLauncher.openLink(AdActivity.this, clickThrough);
				}
			});
		}
		// The URI is set after the listeners so they are in place before preparation begins; a
		// missing media key gives "", which parses to an empty Uri.
		videoView.setVideoURI(Uri.parse(video.optString(ConfigLoader.MEDIA)));
	}

	@Override
	protected void onDestroy() {
		// The flag is lowered before the listener is called, so the listener sees isShowing() as
		// false.
		showing = false;
		AdListener listener = AdConfig.getAdListener();
		if (listener != null) {
			listener.onAdClosed();
		}
		super.onDestroy();
	}
}
