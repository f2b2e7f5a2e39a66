/*
 * Disk cache store that keeps its file in the app storage path supplied by the storage system,
 * while all reading, writing and compression come from DiskCacheStore.
 */
package com.cyvotia.app520845.cache.store;

import android.content.Context;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.cache.ICacheable;
import com.cyvotia.app520845.cache.TTLCache;

import java.io.File;

public class AndroidCacheStore<K extends Comparable<K>, T extends IPersistable & ICacheable<K>, C extends TTLCache<K, T>> extends DiskCacheStore<K, T, C> {

	public AndroidCacheStore(String filename) {
		super(filename);
	}
	@Override
	public File getStorePath( Context context )
	{
		
		return SystemManager.getInstance().getStorageSystem().getManager().getAppStoragePath(context);

	}
}
