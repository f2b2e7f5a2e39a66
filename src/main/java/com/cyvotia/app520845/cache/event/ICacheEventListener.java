/*
 * Callback contract for cache events: a reap pass starting and ending with a count, and items put
 * or fetched.
 */
package com.cyvotia.app520845.cache.event;

import com.cyvotia.app520845.cache.ICacheable;

public interface ICacheEventListener<K extends Comparable<K>, E extends ICacheable<K>> {
	public void onReapStart();
	public void onReapEnd( final int reaped );
	public void onPut(E item);
	public void onGet(E item);
}
