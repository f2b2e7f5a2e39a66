// Stand-in for Urban Airship's AirshipConfigOptions (push service library, not served by any registry).
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {

	public String transport;
	public String productionAppKey;
	public String productionAppSecret;
	public boolean iapEnabled;
	public boolean inProduction;

	/**
	 * Ignores the context and returns defaults, unlike Urban Airship, which reads
	 * airshipconfig.properties from the assets.
	 */
	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		return new AirshipConfigOptions();
	}
}
