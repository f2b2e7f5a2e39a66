/*
 * A push service subclass that starts the parent service only after the app configuration yields
 * non-empty keys, and logs instead of propagating any exception thrown while loading
 * configuration, starting or destroying.
 */
package com.cyvotia.app520845.urbanairship;

import android.content.Intent;
import android.util.Log;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.config.AppConfig;
import com.cyvotia.app520845.util.StringUtils;
import com.urbanairship.push.PushService;

/**
 * Wraps the Urban Airship push service and catches the exceptions
 * it throws while starting or stopping.
 */
@Deprecated
public class SafePushService extends PushService {

    @Override
    public void onStart(Intent intent, int startId) {
        
        String prodKey = null;
        String devKey = null;
        try {
            // The config system is initialised with this service as context before its AppConfig
            // is read; any exception here leaves both keys null.
            SystemManager.getInstance().getConfigSystem().onCreate(this);
            AppConfig config = SystemManager.getInstance().getConfigSystem().getAppConfig();
            prodKey = config.getUrbanAirshipKey();
            // Both variables come from the same getter, so the check below depends on that one
            // configured key.
            devKey = config.getUrbanAirshipKey();
            
        } catch (Exception ex) {
            Log.w("CyvoTia", "Failed to start UrbanAirship Service", ex);
        }
        
        // A null or empty key, including the case where config loading failed, skips the parent
        // start entirely.
        if (StringUtils.isEmpty(prodKey) || StringUtils.isEmpty(devKey)) {
            // skip starting it!
            Log.w("CyvoTia", "Skipping UrbanAirship Service start");
        } else {
            try {
                super.onStart(intent, startId);
            } catch (Exception ex) {
                Log.w("CyvoTia", "Failed to start UrbanAirship Service", ex);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Exceptions from the parent teardown are logged rather than rethrown.
        try {
            super.onDestroy();
        } catch (Exception ex) {
            Log.w("CyvoTia", "Failed to destroy UrbanAirship Service", ex);
        }
    }
    

}
