// Stand-in for Urban Airship's UAirship (push service library, not served by any registry).
package com.urbanairship;

import android.app.Application;
import android.util.Log;

public class UAirship {

	public static void takeOff(Application application, AirshipConfigOptions options) {
		Log.i("UAirship", "takeOff key=" + options.productionAppKey + " transport=" + options.transport
				+ " production=" + options.inProduction);
	}
}
