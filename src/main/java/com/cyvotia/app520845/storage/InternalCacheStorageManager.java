/*
 * Returns the context's internal cache directory and tries to create it when missing; a failed
 * creation is only logged, and the path is still returned.
 */
package com.cyvotia.app520845.storage;

import android.content.Context;

import com.cyvotia.app520845.systems.LogSystem;

import java.io.File;

public class InternalCacheStorageManager implements IStorageManager {

	@Override
	public File getAppStoragePath(Context ctx) {
		File path = ctx.getCacheDir();
		if (!path.exists())
			if(!path.mkdirs()) 
				LogSystem.getLogger().warn("Failed to create cache path [" + path + "]");		
		return path;
	}
}
