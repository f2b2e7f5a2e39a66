package com.cyvotia.app520845.cache;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Cache whose entries live for a time to live (zero or less: forever). A reaper thread removes
 * expired entries each reap cycle and evicts the least recently used while the cache is past its
 * byte or entry limit.
 */
public class TTLCache<K extends Comparable<K>, E extends ICacheable<K>>
{
	protected Context context;

	/**
	 * Access ordered, so iteration starts at the least recently used entry.
	 */
	private final LinkedHashMap<K, Entry> entries;
	private final int maxCapacity;
	/**
	 * No byte limit until setMaxCapacityBytes is called.
	 */
	private volatile long maxCapacityBytes = Long.MAX_VALUE;
	/**
	 * A TTL of zero or less means entries added through put(key, object) never expire.
	 */
	private long defaultTTL = -1;
	/**
	 * With a cycle of zero or less the reaper sleeps Long.MAX_VALUE, so nothing is reaped until a
	 * positive cycle is set.
	 */
	private volatile long reapCycle = -1;
	private ICacheableFactory<K, E> objectFactory;
	private volatile Reaper reaper;

	public TTLCache(Context context, int initialCapacity, int maxCapacity)
	{
		this.context = context;
		// accessOrder true: each get moves an entry to the end, so the eviction loop in reap
		// starts at the least recently used one.
		this.entries = new LinkedHashMap<K, Entry>(initialCapacity, 0.75f, true);
		this.maxCapacity = maxCapacity;
	}

	public TTLCache(Context context, int initialCapacity)
	{
		this(context, initialCapacity, Integer.MAX_VALUE);
	}

	public TTLCache(Context context)
	{
		this(context, 16);
	}

	/**
	 * Swaps in the new context and starts a fresh reaper.
	 */
	public void init(Context context)
	{
		this.context = context;
		resume();
	}

	/**
	 * Stops the reaper before clearing; clear does not call onRemove on the dropped entries.
	 */
	public void destroy(Context context)
	{
		pause();
		clear();
	}

	public synchronized void pause()
	{
		final Reaper r = reaper;
		// The field is cleared before the interrupt, so the woken thread fails its reaper == this
		// check and ends.
		reaper = null;
		if(r != null)
		{
			r.interrupt();
		}
	}

	public synchronized void resume()
	{
		// Stops any running reaper first, so at most one thread reaps this cache.
		pause();
		reaper = new Reaper();
		reaper.start();
	}

	public synchronized void clear()
	{
		entries.clear();
	}

	/**
	 * Returns the live entry for key; a missing or expired one is made by the object factory, when
	 * there is one.
	 */
	public synchronized E get(K key)
	{
		Entry entry = entries.get(key);
		if(entry != null && entry.expired(System.currentTimeMillis()))
		{
			// Removed before onRemove is called; true marks expiry, not eviction.
			entries.remove(key);
			entry.object.onRemove(context, true);
			entry = null;
		}
		if(entry == null)
		{
			if(objectFactory == null)
			{
				return null;
			}
			final E object = objectFactory.create(key);
			// Goes through the default TTL; onPut's result is not passed back to the caller.
			put(key, object);
			return object;
		}
		return entry.object;
	}

	public boolean put(K key, E object)
	{
		return put(key, object, defaultTTL);
	}

	/**
	 * The entry is kept even when its onPut reports false.
	 */
	public synchronized boolean put(K key, E object, long ttl)
	{
		// A TTL of zero or less stores Long.MAX_VALUE, which expired never reaches. Example: ttl
		// 5000 at now 1000 expires at 6000. Replacing a key's entry calls no onRemove on the old
		// object.
		entries.put(key, new Entry(object, ttl > 0 ? System.currentTimeMillis() + ttl : Long.MAX_VALUE));
		return object.onPut(context, key);
	}

	public synchronized Set<K> keySet()
	{
		// A copy, so callers can iterate without holding the cache's lock.
		return new LinkedHashSet<K>(entries.keySet());
	}

	private synchronized void reap()
	{
		final long now = System.currentTimeMillis();
		// Sums only the entries that survive the expiry pass.
		long bytes = 0;
		Iterator<Entry> i = entries.values().iterator();
		while(i.hasNext())
		{
			final Entry entry = i.next();
			if(entry.expired(now))
			{
				i.remove();
				entry.object.onRemove(context, true);
			}
			else
			{
				bytes += entry.object.getSizeInBytes(context);
			}
		}
		// Second pass from the least recently used end. It stops once both limits hold or the map
		// is empty. onRemove(false) marks eviction.
		i = entries.values().iterator();
		while(i.hasNext() && (bytes > maxCapacityBytes || entries.size() > maxCapacity))
		{
			final Entry entry = i.next();
			// Sizes are asked again here, so the running total relies on getSizeInBytes giving the
			// same value as in the first pass.
			bytes -= entry.object.getSizeInBytes(context);
			i.remove();
			entry.object.onRemove(context, false);
		}
	}

	public final void setObjectFactory(ICacheableFactory<K, E> objectFactory)
	{
		this.objectFactory = objectFactory;
	}

	public final void setDefaultTTL(long defaultTTL)
	{
		this.defaultTTL = defaultTTL;
	}

	/**
	 * Zero or less: no reaping.
	 */
	public final void setReapCycle(long reapCycle)
	{
		// The interrupt wakes a sleeping reaper, so the new cycle applies now and not after the
		// old sleep ends.
		this.reapCycle = reapCycle;
		final Reaper r = reaper;
		if(r != null)
		{
			r.interrupt();
		}
	}

	public final void setMaxCapacityBytes(long maxCapacityBytes)
	{
		this.maxCapacityBytes = maxCapacityBytes;
	}

	private final class Entry
	{
		final E object;
		final long expires;

		Entry(E object, long expires)
		{
			this.object = object;
			this.expires = expires;
		}

		boolean expired(long now)
		{
			return now >= expires;
		}
	}

	/**
	 * Sleeps one reap cycle, then reaps; an interrupt restarts the wait with the current cycle or
	 * ends the thread once it is no longer the cache's reaper.
	 */
	private final class Reaper extends Thread
	{
		Reaper()
		{
			super("TTLCacheReaper");
			// Daemon, so this thread alone does not keep the VM running.
			setDaemon(true);
		}

		public void run()
		{
			while(reaper == this)
			{
				final long cycle = reapCycle;
				try
				{
					Thread.sleep(cycle > 0 ? cycle : Long.MAX_VALUE);
				}
				catch (InterruptedException e)
				{
					// An interrupt skips the reap and goes back to the loop test. That test
					// re-reads reaper, and the next sleep re-reads reapCycle.
					continue;
				}
				reap();
			}
		}
	}
}
