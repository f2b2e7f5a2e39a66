/*
 * Resolves the app's cache directory under the external storage root, creating it when missing. It
 * falls back to the internal cache directory of the parent class when external storage is
 * unavailable or the directory cannot be created.
 */
package com.cyvotia.app520845.storage;

import android.content.Context;
import android.os.Environment;

import com.cyvotia.app520845.systems.LogSystem;
import com.cyvotia.app520845.util.StorageUtils;

import java.io.File;

public class ExternalStorageManager extends InternalCacheStorageManager {
	
	/**
	 * Cached result, null until the first call; later calls return the stored directory without
	 * checking storage again.
	 */
	protected File path = null;

	@Override
	public File getAppStoragePath(Context ctx) {
		if(this.path == null) {
			// check external storage available
			if(StorageUtils.isExternalStorageAvailable()){
				path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + ctx.getPackageName() + "/cache/");
				if (!path.exists())
					if(!path.mkdirs()) {
						LogSystem.getLogger().warn("Failed to create cache path [" + path + "]");		
						this.path = super.getAppStoragePath(ctx);
					}
			} else {
				this.path = super.getAppStoragePath(ctx);
			}
		}
		return this.path;
	}

}
