// Stand-in for Socialize's ConfigUtils (social library, not served by any registry).
package com.socialize;

import com.socialize.config.SocializeConfig;

public class ConfigUtils {

	private static final SocializeConfig preInitConfig = new SocializeConfig();

	public static SocializeConfig getPreInitConfig() {
		return preInitConfig;
	}
}
