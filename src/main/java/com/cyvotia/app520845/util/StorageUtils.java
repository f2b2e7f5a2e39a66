package com.cyvotia.app520845.util;

import android.os.Environment;

/**
 * Helper methods for external storage.
 * 
 *
 */
final public class StorageUtils {

	final public static boolean isExternalStorageAvailable() {
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageWriteable = true;
        }
        
        return mExternalStorageWriteable;
	}
}
