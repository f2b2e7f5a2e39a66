/*
 * Reads the app config at process start and, only when both a push key and secret are present,
 * starts Urban Airship push with them as production credentials and logs the resulting push ID.
 */
package com.cyvotia.app520845;

import android.app.Application;
import android.util.Log;

import com.cyvotia.app520845.config.AppConfig;
import com.cyvotia.app520845.util.StringUtils;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

public class CyvoTiaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		try {
			// Only the config system is created here, directly, because the push setup below needs
			// its AppConfig.
			SystemManager.getInstance().getConfigSystem().onCreate(this);
			AppConfig appConfig = SystemManager.getInstance().getConfigSystem().getAppConfig();

	        String urbanAirshipKey = appConfig.getUrbanAirshipKey();
	        String urbanAirshipSecret = appConfig.getUrbanAirshipSecret();
	        // A missing or empty key or secret skips push setup and only logs a warning.
	        if(!StringUtils.isEmpty(urbanAirshipKey) && !StringUtils.isEmpty(urbanAirshipSecret)) {
	        	// Using helium transport with production credentials
		        // Populate AirshipConfigOptions
		        AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);
		        options.transport = "helium";
		        options.productionAppKey = urbanAirshipKey;
		        options.productionAppSecret = urbanAirshipSecret;
		        options.iapEnabled = false;
		        options.inProduction = true;
	
		        // Take off
		        UAirship.takeOff(this, options);
	
		        // Enable registration
		        PushManager.enablePush();
	
		        // Print out push ID
		        PushPreferences pushPref = PushManager.shared().getPreferences();
		        Log.i("CyvoTia", "UA App ID: " + pushPref.getPushId());
	        } else {
	        	Log.w("CyvoTia", "No key or secret found to Urban Airship config");
	        }
		} catch (Exception e) {
			// Any failure in config loading or push setup is printed and swallowed, so application
			// start continues without push.
			e.printStackTrace();
		}
	}
}
