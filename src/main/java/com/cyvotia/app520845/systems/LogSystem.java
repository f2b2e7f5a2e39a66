/*
 * Owns one AndroidLogger, created in the constructor and set to DEBUG level on create. getLogger
 * finds the registered LOG_SYSTEM entry through SystemManager, casts it to LogSystem and returns
 * that logger.
 */
package com.cyvotia.app520845.systems;

import android.content.Context;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.log.AndroidLogger;
import com.cyvotia.app520845.log.Logger;

public class LogSystem extends BaseSystem {
	private AndroidLogger logger = null;
	public LogSystem() {
		super();
		this.logger = new AndroidLogger();
	}
	
	@Override
	protected boolean doOnCreate(Context context) throws Exception {
    	if ( logger != null ) {
    		logger.setLogLevel(AndroidLogger.DEBUG);
    	}
    	
    	return true;
    }

	public static final Logger getLogger() {
		return ((LogSystem)SystemManager.getInstance().getSystem(SystemManager.LOG_SYSTEM)).logger;
	}
}
