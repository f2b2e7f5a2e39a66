/*
 * TTL cache whose entries load their data in the background. The get method either returns cached
 * data at once, replays a stored failure, or queues a load on a single worker queue. init must run
 * before any get that needs a load, because only init creates and starts the queue, and destroy
 * stops it. A per-entry attempt counter limits how often a failing entry is retried.
 */
package com.cyvotia.app520845.cache.async;

import android.content.Context;

import com.cyvotia.app520845.cache.Result;
import com.cyvotia.app520845.cache.TTLCache;
import com.cyvotia.app520845.event.ICallback;
import com.cyvotia.app520845.systems.LogSystem;

/**
 * A TTL Cache using the Async loader to
 * load content
 * 
 */
public class AsyncTTLCache<K extends Comparable<K>, E extends IAsyncCacheable<K>> extends TTLCache<K, E>
{
    
    private CacheableLoadDataTaskQueue<E, ICallback<E>, K> queue;
    
    /**
     * Zero or a negative value turns off the retry limit.
     */
    private int maxAttempts = 5;
    
    public AsyncTTLCache(Context context, int initialCapacity, int maxCacheSize)
    {
        super(context, initialCapacity, maxCacheSize);
    }
    
    public AsyncTTLCache(Context context, int initialCapacity)
    {
        super(context, initialCapacity);
    }
    
    public AsyncTTLCache(Context context)
    {
        super(context);
    }
    
    public void destroy(Context context)
    {
        super.destroy(context);
        if(queue!=null)
        {
            queue.stop();
        }
    }
    
    public void init(Context context)
    {
        super.init(context);
        
        queue = new CacheableLoadDataTaskQueue<E, ICallback<E>, K>();
        queue.start();
    }
    
    
    public final void cancelLast()
    {
        if(queue!=null)
        {
            queue.cancelLast();
        }
    }

    /**
     * The callback must not be null. It is called directly on the caller's thread when no load is
     * needed, and by the load task otherwise.
     */
    public void get(K key, ICallback<E> callback)
    {
        E object = super.get(key);
        if(object!=null)
        {
            int lastResult = object.getLastResult();
            
            boolean okToGo = ignoreLastResult();
            if(!okToGo)
            {
                okToGo = (object.getLastResult() & Result.MASK)==Result.SUCCESS;
                if(!okToGo)
                {
                    // With maxAttempts 5, an entry whose last result failed is retried until
                    // getAttempts() reaches 6; from then on, the stored failure code is passed
                    // back without loading.
                    if(maxAttempts>0 && object.getAttempts()>maxAttempts)
                    {
                        okToGo = false;
                        LogSystem.getLogger().info("Max attempts for [" + key + "] of [" + maxAttempts + "] exceeded");
                    }
                    else
                    {
                        okToGo = true;
                    }
                }
            }
            
            if(okToGo)
            {
                if(object.isDataLoaded(context))
                {
                    callback.onCompleteImmediate(object, Result.RESULT_SUCCESS_CACHE);
                    callback.onCompleteUI(object, Result.RESULT_SUCCESS_CACHE);
                }
                else
                {
                    // The attempt is counted when the load is queued, not when it finishes.
                    object.incrementAttempts();
                    // The runner thread may have ended; start replaces it with a fresh one and
                    // keeps the tasks already queued.
                    if(queue.isDead())
                    {
                        LogSystem.getLogger().error("CacheableLoadDataTaskQueue is dead!  Restarting");
                        queue.start();
                    }
                    queue.enqueue(new CacheableLoadDataTask<E, ICallback<E>, K>(object, callback, context));
                }
            }
            else
            {
                callback.onCompleteImmediate(object, lastResult);
                callback.onCompleteUI(object, lastResult);
            }
        }
        else
        {
            // A missing key is reported as RESULT_FAIL_NOT_FOUND with a null object.
            callback.onCompleteImmediate(null, Result.RESULT_FAIL_NOT_FOUND);
            callback.onCompleteUI(null, Result.RESULT_FAIL_NOT_FOUND);
            
        }
    }
    
    /**
     * Subclasses return true to reload failed entries without the attempt limit.
     */
    protected boolean ignoreLastResult()
    {
        return false;
    }

    public final int getMaxAttempts()
    {
        return maxAttempts;
    }

    public final void setMaxAttempts(int maxAttempts)
    {
        this.maxAttempts = maxAttempts;
    }
    


}
