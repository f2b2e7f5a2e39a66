/*
 * Keeps CacheFeedRef objects in an async TTL cache keyed by feed URL and serves their feeds and
 * entries. Direct lookups return the ref's feed, or null when nothing is cached. The callback form
 * wraps the caller's callback and turns each completed ref into its feed. Each put binds the ref
 * to this cache so its loaders can reach the shared FeedCacheProvider, and init reads the TTL, the
 * byte capacity and the reap cycle from SystemConfig.
 */
package com.cyvotia.app520845.feed.cache;

import android.content.Context;

import com.cyvotia.app520845.cache.async.AsyncTTLCache;
import com.cyvotia.app520845.config.SystemConfig;
import com.cyvotia.app520845.event.ICallback;
import com.cyvotia.app520845.feed.IFeedStore;
import com.cyvotia.app520845.feed.components.Entity;
import com.cyvotia.app520845.feed.components.Feed;
import com.cyvotia.app520845.feed.provider.FeedCacheProvider;
import com.cyvotia.app520845.util.StorageUtils;

public class FeedCache extends AsyncTTLCache<String, CacheFeedRef> implements IFeedStore {

	private FeedCacheProvider feedProvider; 
	
	public final FeedCacheProvider getFeedProvider() {
		return feedProvider;
	}

	public final void setFeedProvider(FeedCacheProvider feedProvider) {
		this.feedProvider = feedProvider;
	}

	/**
	 * By default the cache starts with room for 1 entry and holds at most 200.
	 */
	public FeedCache(Context context) {
		super(context, SystemConfig.getInstance().getIntProperty("feed.cache.initialCapacity", 1), 
				SystemConfig.getInstance().getIntProperty("feed.cache.maxCapacity", 200));
	}
	
	public Feed getFeed(String url) {
		CacheFeedRef cacheRef = super.get(url); 
		return (cacheRef != null) ? cacheRef.getFeed() : null;
	}
	
	/**
	 * Returns the same full lookup as getFeed, because this store has no shallow form.
	 */
	public Feed getFeedShallow(String url) {
		return getFeed(url); 
	}
	
	public Entity getFeedEntry(String feedUrl, String entryUrl) {
		Feed feed = getFeed(feedUrl); 
		// Null when no feed is cached for feedUrl.
		return feed != null ? feed.findByUrl(entryUrl) : null;
	}
	
	public void getFeed(String url, final ICallback<Feed> callback) {
		super.get(url, new ICallback<CacheFeedRef>() {
			public void onMessage(String msg) {
				callback.onMessage(msg);
			}
			public void onError(Exception e, Integer result) {
				callback.onError(e, result);
			}
			public void onCompleteUI(CacheFeedRef object, Integer result) {
				// A URL that is not cached completes with a null ref, passed on as a null feed.
				callback.onCompleteUI(object != null ? object.getFeed() : null, result);
			}
			public void onCompleteImmediate(CacheFeedRef object, Integer result) {
				callback.onCompleteImmediate(object != null ? object.getFeed() : null, result);
			}
		});
	}

	protected boolean ignoreLastResult() {
		return true; 
	}

	public void init(Context context) {
		super.init(context); 
		
		setDefaultTTL(SystemConfig.getInstance().getLongProperty("feed.cache.defaultTTL", -1L));
	
		// External and internal storage each read their own key, and both default to 5*1024*1024 =
		// 5242880 bytes.
		if(StorageUtils.isExternalStorageAvailable()) {
			setMaxCapacityBytes(SystemConfig.getInstance().getLongProperty("feed.cache.maxSDCapacityBytes", 5*1024*1024));
		} else {
			setMaxCapacityBytes(SystemConfig.getInstance().getLongProperty("feed.cache.maxCapacityBytes", 5*1024*1024));			
		}

		setReapCycle(SystemConfig.getInstance().getLongProperty("feed.cache.reapCycle", -1L));	
	}
	
	/**
	 * Binding the cache before storing lets refs that were not built by the factory still load
	 * through the provider.
	 */
	public boolean put(String strKey, CacheFeedRef object) {
		object.setCache(this);
		
		return super.put(strKey, object);
	}

	public boolean put(String strKey, CacheFeedRef object, long nAdditionalLifeMS) {
		object.setCache(this);
		
		return super.put(strKey, object, nAdditionalLifeMS);
	}
}
