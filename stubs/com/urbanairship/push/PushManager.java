// Stand-in for Urban Airship's PushManager (push service library, not served by any registry); no network.
package com.urbanairship.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import com.urbanairship.UAirship;

public class PushManager {

	private static final PushManager instance = new PushManager();
	private final PushPreferences preferences = new PushPreferences();

	/** Starts the push service that the app's manifest declares (a subclass of PushService). */
	public static void enablePush() {
		Log.i("UAirship", "push enabled");
		Context context = UAirship.shared().getApplicationContext();
		try {
			ServiceInfo[] services = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
			for (ServiceInfo service : services == null ? new ServiceInfo[0] : services) {
				if (PushService.class.isAssignableFrom(context.getClassLoader().loadClass(service.name))) {
					context.startService(new Intent().setClassName(context, service.name));
				}
			}
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			Log.w("UAirship", "no push service started", e);
		}
	}

	public static PushManager shared() {
		return instance;
	}

	public PushPreferences getPreferences() {
		return preferences;
	}
}
