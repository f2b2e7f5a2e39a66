package com.cyvotia.app520845.cache.async;

import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.event.ICallback;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;

/**
 * Class that queues data loading tasks
 * asynchronously
 *
 */
public final class CacheableLoadDataTaskQueue<T extends IAsyncCacheable<K>, C extends ICallback<T>, K extends Comparable<K>>
{
    /**
     * running and dead are plain fields shared between caller threads and the runner thread.
     */
    private boolean running;
    private boolean dead;
    /**
     * Single consumer queue: the runner thread runs each task in turn and waits for one to finish
     * before starting the next.
     */
    private ConcurrentLinkedQueue<CacheableLoadDataTask<T, C, K>> queue;
    
    private Runner runner;
    
    private volatile AsyncCacheableLoadTask<T, K, C> asyncTask;
       
    public CacheableLoadDataTaskQueue() 
    {
        queue = new ConcurrentLinkedQueue<CacheableLoadDataTask<T, C, K>>();
        running = false;
        dead = false;
    }
    
    /**
     * Enqueue a cacheable load task
     * 
     * @param task The task to insert into the queue
     * 
     * @return true, if the item was successfully enqueued
     */
    public final boolean enqueue(CacheableLoadDataTask<T, C, K> task)
    {
        // Locks on the runner, the same monitor it waits on, so the notify cannot be lost. start
        // must run first, or runner is null.
        synchronized(runner)
        {
            boolean result = queue.add(task);
            runner.notifyAll();
            return result;
        }
        
    }
    
    /**
     * Starts the queue
     */
    public final void start()
    {
        // Shuts down any earlier runner so only one consumer thread drains the queue.
        stop();
        
        runner = new Runner();
        // A daemon thread does not keep the process alive.
        runner.setDaemon(true);
        runner.start();
        
    }
    
    public boolean isDead()
    {
    	return this.dead;
    }
    /**
     * Stops the queue, clearing all
     * items
     */
    public final void stop()
    {
        // running is set only inside the runner thread, so calling stop right after start, before
        // that thread runs, does nothing.
        if(this.running)
        {
            synchronized(runner)
            {
                this.running = false;
                cancelAll();
                runner.notifyAll();
            }
        }
    }
    
    public final void cancelLast()
    {
        if(asyncTask!=null)
        {
            // Cancels only the task in flight; tasks still queued remain.
            asyncTask.cancel(true);
        }
    }
    
    
    public final void cancelAll()
    {
        queue.clear();
        cancelLast();
    }
    
    private final class Runner extends Thread
    {
        
        public Runner()
        {
            super("CacheableLoadDataTaskQueue");
        }
        
        public void run()
        {
        	
            
            CacheableLoadDataTask<T, C, K> task;
            
        	running = true;
        	dead = false;
        	
        	
            while(running)
            {
                while(!queue.isEmpty())
                {
                    task = queue.poll();
                    // asyncTask.get blocks this thread until the task finishes, so loads run one at
                    // a time.
                    asyncTask = new AsyncCacheableLoadTask<T, K, C>();
                    asyncTask.execute(task);
                    
                    try
                    {
                        asyncTask.get();
                    }
                    catch (InterruptedException e)
                    {
                        
                    }
                    catch (CancellationException e)
                    {
                        
                    }
                    catch (ExecutionException e)
                    {
                        ErrorHandler.handleException(e);
                    }
                  catch(Exception e)
                  {
                      ErrorHandler.handleException(e);
                	  
                  }
                }
                // Checked again under the lock, so a stop that happened while draining, or a task
                // enqueued since the queue was found empty, is not followed by a wait that never ends.
                if(running)
                {
                    synchronized(this)
                    {
                        if(running && queue.isEmpty())
                        {
                            try
                            {
                                this.wait();
                            }
                            catch (InterruptedException e)
                            {
                                
                            }
                        }
                    }
                }
                
            }
            
            // Lets AsyncTTLCache detect a stopped queue and restart it.
            dead = true;
        }
    }
}
