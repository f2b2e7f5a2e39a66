package com.cyvotia.app520845.util;

/**
 * String checks; an empty config value counts as absent.
 */
public final class StringUtils {

	/**
	 * A string of blanks is not empty here; isNull treats it as empty.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Also true for a string of blanks only.
	 */
	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0;
	}
}
