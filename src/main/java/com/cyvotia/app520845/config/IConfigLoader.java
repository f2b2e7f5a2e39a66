/*
 * init prepares a loader; loadConfig then builds an AppConfig.
 */
package com.cyvotia.app520845.config;

import android.content.Context;

public interface IConfigLoader {
	void init(Context context);
	AppConfig loadConfig(Context context) throws Exception;
}
