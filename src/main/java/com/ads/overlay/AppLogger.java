package com.ads.overlay;

import android.util.Log;

/**
 * Writes the SDK's log lines to android.util.Log under one tag.
 */
final class AppLogger {

	static final String TAG = "AdSDK";
	private static boolean debug;
	private static boolean initialized;

	/**
	 * Prepares the logger once: reads whether debug lines are wanted for the tag.
	 */
	static synchronized void init() {
		if (!initialized) {
			debug = Log.isLoggable(TAG, Log.DEBUG);
			initialized = true;
		}
	}

	static void logInfo(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	static void logWarning(String message) {
		Log.w(TAG, String.valueOf(message));
	}

	static void logError(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	static void logInfoWithCause(String message, Throwable cause) {
		Log.i(TAG, String.valueOf(message), cause);
	}

	static void logWarningWithCause(String message, Throwable cause) {
		Log.w(TAG, String.valueOf(message), cause);
	}

	static void logErrorWithCause(String message, Throwable cause) {
		Log.e(TAG, String.valueOf(message), cause);
	}

	/**
	 * Failures the SDK recovers from: written only when debug lines are wanted.
	 */
	static void logSilently(String message, Throwable cause) {
		init();
		if (debug) {
			Log.d(TAG, String.valueOf(message), cause);
		}
	}
}
