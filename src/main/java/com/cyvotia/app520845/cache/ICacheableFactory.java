/*
 * Builds a new cacheable entry of type E for the given key.
 */
package com.cyvotia.app520845.cache;

public interface ICacheableFactory<K extends Comparable<K>, E extends ICacheable<K>>
{
	
	public abstract E create(K key);
}
