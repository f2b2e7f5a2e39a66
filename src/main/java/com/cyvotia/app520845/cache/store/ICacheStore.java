package com.cyvotia.app520845.cache.store;

import android.content.Context;

import com.cyvotia.app520845.cache.ICacheable;
import com.cyvotia.app520845.cache.TTLCache;

/**
 * Saves a whole cache to storage and restores it.
 */
public interface ICacheStore<K extends Comparable<K>, E extends ICacheable<K>, C extends TTLCache<K,E> > {
	public void restore( Context context, C cache ) throws Exception;
	public void save( Context context, C cache ) throws Exception;
}
