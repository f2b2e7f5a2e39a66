package com.cyvotia.app520845.cache.async;

import android.os.AsyncTask;

import com.cyvotia.app520845.cache.Result;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.event.ICallback;

/**
 * Cache loader task that is used to load custom
 * cacheable content within an asynchronous task.
 * 
 *
 */
public class AsyncCacheableLoadTask<T extends IAsyncCacheable<K>, K extends Comparable<K>, C extends ICallback<T>> extends AsyncTask<CacheableLoadDataTask<T, C, K>, Integer, Integer>
{
	/**
	 * Kept so onPostExecute, on the UI thread, can reach the same task and callback.
	 */
	private CacheableLoadDataTask<T, C, K> ref;
	
	/**
	 * Runs off the UI thread: loads the data, stores the result on the cacheable, then fires the
	 * immediate callback.
	 */
	@Override
	protected Integer doInBackground(CacheableLoadDataTask<T, C, K>... tasks)
	{
		try
		{
			ref = tasks[0];
			int result = ref.getCacheable().loadData(ref.getContext(), ref.getCallback());
			ref.getCacheable().setLastResult(result);
			
			if(ref.getCallback()!=null)
			{
				ref.getCallback().onCompleteImmediate(ref.getCacheable(), result);
			}
			
			return result;
		}
		catch(Exception e)
		{
			ErrorHandler.handleException(e);
			if(ref!=null)
			{
				ref.getCacheable().setLastResult(Result.RESULT_FAIL_UNKNOWN);
			}
		}
		// Any exception, including one from the callback, is reported and stored as
		// RESULT_FAIL_UNKNOWN.
		return Result.RESULT_FAIL_UNKNOWN;
	}
	
	@Override
    protected void onPostExecute(Integer result)
    {
        // ref is null when doInBackground failed before assigning it.
        if(ref!=null && ref.getCallback()!=null)
        {
        	ref.getCallback().onCompleteUI(ref.getCacheable(), result);
        }
        
    }

}
