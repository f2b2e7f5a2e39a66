package com.cyvotia.app520845.util;

import com.cyvotia.app520845.SystemManager;

/**
 * Handles pixel size calculations.
 *
 */
public class DisplayUtils {
	
	/**
	 * Scales the given value by the display density.
	 * 
	 * @throws NullPointerException if display system is not initialized.
	 */
	public static int getDIP(int pixels) {
		// 0 is returned as is, without looking up the display system.
		int dp = pixels;
		if (pixels != 0) {
			// The value is truncated: 3 px at density 1.5 gives 4, not 5.
			dp = (int) (pixels * SystemManager.getInstance().getDeviceSystem().getDisplayMetrics().density);
		}
		return dp;
	}
}
