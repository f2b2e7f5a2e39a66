// Stand-in for Urban Airship's PushManager (push service library, not served by any registry); no network.
package com.urbanairship.push;

import android.util.Log;

public class PushManager {

	private static final PushManager instance = new PushManager();
	private final PushPreferences preferences = new PushPreferences();

	public static void enablePush() {
		Log.i("UAirship", "push enabled");
	}

	public static PushManager shared() {
		return instance;
	}

	public PushPreferences getPreferences() {
		return preferences;
	}
}
