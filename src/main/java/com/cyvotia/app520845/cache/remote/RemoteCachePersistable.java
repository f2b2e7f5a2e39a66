/*
 * Cache entry keyed by a URL that loads its data first from a local store and then, when needed,
 * from a remote provider. Subclasses supply loadFromLocalStore and loadFromProvider, and loadData
 * chains them and records when the provider last succeeded. The result code, URL and last
 * provider-load time are saved as string pairs through serialize and read back by deserialize. The
 * backing file name is derived from the URL.
 */
package com.cyvotia.app520845.cache.remote;

import android.content.Context;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.cache.Result;
import com.cyvotia.app520845.cache.async.IAsyncCacheable;
import com.cyvotia.app520845.cache.store.AndroidCachePersistable;
import com.cyvotia.app520845.event.ICallback;
import com.cyvotia.app520845.provider.IProvidable;
import com.cyvotia.app520845.systems.ConnectionSystem;
import com.cyvotia.app520845.systems.LogSystem;
import com.cyvotia.app520845.util.HashUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class RemoteCachePersistable extends AndroidCachePersistable<String> implements IAsyncCacheable<String>, IProvidable{
	
	
	protected String url;
	protected int lastResult = Result.RESULT_NEW;
	protected int attempts = 0;
	protected long lastTimeLoadedFromProvider = -1;
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getLastResult() {
		return lastResult;
	}
	public void setLastResult(int lastResult) {
		this.lastResult = lastResult;
	}
	
	@Override
	public String getFileName()
	{
		// The MD5 hash of the URL is the file name, so entries with equal URLs share one file.
		return HashUtils.getMd5Hash(url);
	}
	@Override
	public void deserialize(Context context, Map<String, String> data) {
		// Integer.parseInt and Long.parseLong throw NumberFormatException when a key is absent or
		// not numeric, so the map must hold the pairs that serialize writes.
		lastResult = Integer.parseInt(data.get("result"));
		lastTimeLoadedFromProvider = Long.parseLong(data.get("lastTimeLoadedFromProvider"));
		url = data.get("url");
	}
	@Override
	public Map<String, String> serialize(Context context) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("result", String.valueOf(lastResult));
		data.put("url", url);
		data.put("lastTimeLoadedFromProvider", String.valueOf(lastTimeLoadedFromProvider));
		return data;
	}
	@Override
	public <T> int loadData(Context context, ICallback<T> callback)
	{
		// The local store is tried first; the provider is only asked when the masked local result
		// or the exact value RESULT_SUCCESS_EXPIRED calls for it.
		int result = loadFromLocalStore(context, callback);
		if( (result 
				& Result.MASK) == Result.RESULT_FAIL )
		{
			// A local failure of any kind falls through to the provider, and the load time is
			// stamped only when the provider's masked result is a success.
			result = doProviderLoad( context, callback );
			if( (result 
					& Result.MASK) == Result.SUCCESS )
			{
				lastTimeLoadedFromProvider = System.currentTimeMillis();
			}
		}
		else if( result == Result.RESULT_SUCCESS_EXPIRED )
		{
			LogSystem.getLogger().info(url + " has expired, force load from provider...");
			// If the provider fails here, the expired local result is kept and returned, so the
			// caller still gets the stale data's code.
			int newResult = doProviderLoad(context, callback);
			if( (newResult 
					& Result.MASK) == Result.SUCCESS )
			{
				lastTimeLoadedFromProvider = System.currentTimeMillis();
				result = newResult;
			}
		}
		return result;
	}
	private final <T> int doProviderLoad(Context context, ICallback<T> callback)
	{
		// When the connection state is not CONNECTED, the provider is never called and
		// RESULT_FAIL_NO_CONNECTION is returned instead.
		return SystemManager.getInstance().getConnectionSystem().getConnectionState().equals(ConnectionSystem.State.CONNECTED)?
			loadFromProvider(context, callback)
			:
			Result.RESULT_FAIL_NO_CONNECTION;
		
	}
	@Override
	public boolean restore(Context context) throws Exception {
		// This always reports success without reading anything, and it replaces the file read in
		// FilePersistable.restore, so onGet never reads the file.
		return true;
	}
	@Override
	public String getKey() {
		return url;
	}
	protected abstract <T> int loadFromLocalStore(Context context, ICallback<T> callback);
	protected abstract <T> int loadFromProvider(Context context, ICallback<T> callback);
	public final int getAttempts()
	{
		return attempts;
	}
	public final void incrementAttempts()
	{
		// attempts is only counted here and is not written by serialize, so it starts again at
		// zero for a restored entry.
		++attempts;
	}
	public final long getLastTimeLoadedFromProvider()
	{
		return lastTimeLoadedFromProvider;
	}
}
