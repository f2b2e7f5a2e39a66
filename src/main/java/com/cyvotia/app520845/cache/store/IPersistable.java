package com.cyvotia.app520845.cache.store;

import android.content.Context;

import java.util.Map;

/**
 * Object that converts itself to and from a string map for storage.
 */
public interface IPersistable {
	
	public Map<String,String> serialize( Context context );
	public void init( Context context );
	public void deserialize(Context context, Map<String, String> data);
}
