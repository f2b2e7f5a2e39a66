package com.cyvotia.app520845.cache;

import android.content.Context;

/**
 * 
 * Cacheable interface presents an object that can
 * be stored in a cache.
 *
 */
public interface ICacheable<K extends Comparable<K>>
{
	/**
	 * Callback method that indicates that this object is being
	 * inserted into the cache.
	 * 
	 * @param context to use to insert data
	 * @param key for this object
	 * 
	 * @return true, if this object is able to be inserted into
	 * the cache, false indicates that this object cannot be inserted.
	 */
	public boolean onPut(Context context, K key);
	
	 /**
	  * Called when the object leaves the cache; immediate shows whether removal happens right
	  * away.
	  */
	 public boolean onRemove(Context c, boolean immediate);
	
	
	/**
	 * Callback method that indicates that this object is being
	 * retrieved from the cache.
	 * 
	 * @param context to use to retrieve the object
	 * @return true, if the object is being successfully retrieved.
	 */
	public boolean onGet(Context context);
	
	
	/**
	 * Method Get key
	 * 
	 * @return the key
	 */
	public K getKey();
	
	
	/**
	 * Size in bytes that this object reports for the given context.
	 */
	public long getSizeInBytes(Context c);
	
}
