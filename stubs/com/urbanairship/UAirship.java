// Stand-in for Urban Airship's UAirship (push service library, not served by any registry).
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class UAirship {

	private static final UAirship instance = new UAirship();
	private Application application;

	/**
	 * Only stores and logs, unlike Urban Airship, which starts its services here.
	 */
	public static void takeOff(Application application, AirshipConfigOptions options) {
		instance.application = application;
		Log.i("UAirship", "takeOff key=" + options.productionAppKey + " transport=" + options.transport
				+ " production=" + options.inProduction);
	}

	public static UAirship shared() {
		return instance;
	}

	/** The application handed to takeOff. */
	public Context getApplicationContext() {
		return application;
	}
}
