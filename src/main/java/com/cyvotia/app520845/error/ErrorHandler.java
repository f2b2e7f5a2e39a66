/*
 * Static helpers that send errors and warnings to the app logger, and report handled exceptions to
 * analytics when it is available.
 */
package com.cyvotia.app520845.error;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.log.Logger;
import com.cyvotia.app520845.systems.LogSystem;

/**
 * Reports internal errors
 */
public final class ErrorHandler {

	/**
	 * Falls back to printing the stack trace when LogSystem has no logger yet.
	 */
	static public final void logException(Throwable e){
		Logger log = LogSystem.getLogger();
		if (log != null){
			log.error(e.getMessage(),e);
		} else {
			e.printStackTrace();
		}
	}
	
	/**
	 * Logs only the message text without a stack trace, and drops it silently if there is no
	 * logger.
	 */
	static public final void logSimpleException(String msg, Throwable e){
		Logger log = LogSystem.getLogger();
		if (log != null){
			log.error(msg+":"+e.getMessage());
		} 
	}
	
	static public final void handleException (Throwable e){
		if (SystemManager.getInstance().getAnalyticsSystem() != null) 
			SystemManager.getInstance().getAnalyticsSystem().reportError(e);
		logException(e);
	}
	
	static public final void handleWarning(String msg, Throwable e){
		LogSystem.getLogger().warn(msg, e);
	}
	
	/**
	 * With a null cause only msg is logged.
	 */
	static public final void handleSimpleWarning(String msg, Throwable e){
		if (e != null){
			LogSystem.getLogger().warn(msg+":"+e.getMessage());
		} else {
			LogSystem.getLogger().warn(msg);
		}		
	}
}
