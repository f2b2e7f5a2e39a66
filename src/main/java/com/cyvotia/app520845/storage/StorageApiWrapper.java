/*
 * Checks once, in a static initializer, whether Context declares getExternalFilesDir(String), and
 * keeps the answer in a flag. prepare() does nothing itself, but calling it forces the class to
 * load, which runs that check.
 */
package com.cyvotia.app520845.storage;

public class StorageApiWrapper {
	private static boolean isGetExternalFilesDirMethodAvailable = false;
	
	static {
		try {
			Class.forName("android.content.Context").getDeclaredMethod("getExternalFilesDir", new Class[] { String.class });
			isGetExternalFilesDirMethodAvailable = true;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			// method not available on this platform
		}
	}
	
	public static void prepare() {}
	
	public static boolean GetIsGetExternalFilesDirMethodAvailable() {
		return isGetExternalFilesDirMethodAvailable;
	}
}
