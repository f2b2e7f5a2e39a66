/*
 * Picks an external storage manager by platform level: API level 8 or later gets
 * ExternalStorageManagerAPI8, and earlier levels get the basic manager. The manager is built only
 * when absent and is dropped on destroy, so a later create builds a fresh one.
 */
package com.cyvotia.app520845.systems;

import android.content.Context;
import android.os.Build;

import com.cyvotia.app520845.storage.ExternalStorageManager;
import com.cyvotia.app520845.storage.ExternalStorageManagerAPI8;
import com.cyvotia.app520845.storage.IStorageManager;

public class StorageSystem extends BaseSystem { 
	private IStorageManager manager;
	
	@Override
	protected boolean doOnCreate(Context context) throws Exception {
		if ( manager == null ) {
			if ( Build.VERSION.SDK_INT > 7) {
				manager = new ExternalStorageManagerAPI8();
			} else {
				manager = new ExternalStorageManager();
			}
		}
		
		return true;
	}
	
	@Override
	protected void doOnDestroy(Context context) throws Exception {
		this.manager = null;
	}
	
	public IStorageManager getManager() {
		return manager;
	}
	
}
