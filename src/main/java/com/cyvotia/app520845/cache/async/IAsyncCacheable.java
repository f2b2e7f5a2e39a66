/*
 * Cache entry that loads its data on demand and tracks its last result code and its load attempts.
 */
package com.cyvotia.app520845.cache.async;

import android.content.Context;

import com.cyvotia.app520845.cache.ICacheable;
import com.cyvotia.app520845.event.ICallback;

public interface IAsyncCacheable<K extends Comparable<K>> extends ICacheable<K>
{
	/**
	 * Returns a Result code, which the load task stores through setLastResult.
	 */
	public <T> int loadData(Context context, ICallback<T> callback);

	public boolean isDataLoaded(Context context);
	
	public int getLastResult();
	
	public void setLastResult(int result);
	
	public void incrementAttempts();
	
	public int getAttempts();
}
