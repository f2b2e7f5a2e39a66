// Stand-in for Flurry's FlurryAgent (analytics library, not served by any registry); logs what it is given.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static void setContinueSessionMillis(long millis) {
		Log.i(TAG, "continueSessionMillis " + millis);
	}

	public static void onStartSession(Context context, String apiKey) {
		// Only logs the key; Flurry's own method starts or resumes an analytics session for the
		// context.
		Log.i(TAG, "startSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "endSession");
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "event " + eventId + " " + parameters);
	}

	public static void onError(String errorId, String message, String errorClass) {
		Log.i(TAG, "error " + errorId + " " + errorClass + " " + message);
	}
}
