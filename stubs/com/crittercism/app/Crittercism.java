// Stand-in for Crittercism (crash-report library, not served by any registry); logs what it is given.
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class Crittercism {

	private static final String TAG = "Crittercism";

	public static void init(Context context, String appId, String key, String secret) {
		Log.i(TAG, "init " + appId);
	}

	public static void setMetadata(JSONObject metadata) {
		Log.i(TAG, "metadata " + metadata);
	}
}
