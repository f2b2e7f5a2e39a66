/*
 * Bundles an entry, its callback and a context so the queue can hand them to a background load.
 * That load calls loadData with the context and callback, then reports the result to the callback.
 */
package com.cyvotia.app520845.cache.async;

import android.content.Context;

import com.cyvotia.app520845.event.ICallback;

/**
 * A cacheable data task that contains all
 * the information necessary to perform
 * a data load.
 * 
 */
public class CacheableLoadDataTask<T extends IAsyncCacheable<K>, C extends ICallback<T>, K extends Comparable<K>>
{
    private C callback;
	private T cacheable;
	private Context context;
	
	public CacheableLoadDataTask(T cacheable, C callback, Context context) {
		this();
		
		this.callback = callback;
		this.cacheable = cacheable;
		this.context = context;
	}

	/**
	 * Leaves all fields null, so at least the cacheable must be set before the task is queued.
	 */
	public CacheableLoadDataTask() 
	{
		
	}

	public C getCallback() {
		return callback;
	}

	public void setCallback(C callback) {
		this.callback = callback;
	}

	public T getCacheable() {
		return cacheable;
	}

	public void setCacheable(T cacheable) {
		this.cacheable = cacheable;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
}
