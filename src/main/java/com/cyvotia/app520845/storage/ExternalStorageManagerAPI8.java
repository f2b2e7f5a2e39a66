package com.cyvotia.app520845.storage;

import android.content.Context;

import com.cyvotia.app520845.systems.LogSystem;
import com.cyvotia.app520845.util.StorageUtils;

import java.io.File;

/**
 * Variant that asks the platform for the external cache directory instead of building the path by
 * hand.
 */
public class ExternalStorageManagerAPI8 extends ExternalStorageManager {
	
	@Override
	public File getAppStoragePath(Context ctx){
		if(this.path == null) {
			// check external storage available
			if(StorageUtils.isExternalStorageAvailable()) {
				// check storage dir exists
				this.path = ctx.getExternalCacheDir();
				// getExternalCacheDir can return null; both the null case and a failed mkdirs fall
				// back to the parent's lookup.
				if ((path != null) && (!path.exists())) {
					if(!path.mkdirs()) {
						LogSystem.getLogger().warn("Failed to create cache path [" + path + "]");		
						// Cleared so the parent tries its own location rather than returning
						// this same failed path.
						this.path = null;
						this.path = super.getAppStoragePath(ctx);
					}
				}
				else if (path == null)
					this.path = super.getAppStoragePath(ctx);
			}
			else 
				this.path = super.getAppStoragePath(ctx);
		}
		return this.path;
	}
}
