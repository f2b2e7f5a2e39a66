package com.cyvotia.app520845.util;

/**
 * Base64 through the platform's codec, without line breaks, so a value fits on one line of a
 * stored record.
 */
public final class Base64 {

	public static String encodeBytes(byte[] source) {
		// NO_WRAP leaves out the line breaks DEFAULT would put in every 76 characters.
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	public static byte[] encodeBytesToBytes(byte[] source) {
		return android.util.Base64.encode(source, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}

	public static String decodeAsString(String s) {
		// Decodes the bytes with the platform default charset, which is UTF-8 on Android.
		return new String(decode(s));
	}
}
