/*
 * Builds a new cache ref for a URL key and binds it to the given FeedCache so it can load through
 * the provider.
 */
package com.cyvotia.app520845.feed.cache;

import com.cyvotia.app520845.cache.ICacheableFactory;

public class FeedCacheRefFactory implements ICacheableFactory<String, CacheFeedRef> {

	private FeedCache feedCache; 
	
	public FeedCacheRefFactory(FeedCache feedCache) {
		this.feedCache = feedCache; 
	}
	
	public CacheFeedRef create(String key) {
		CacheFeedRef ref = new CacheFeedRef();
		ref.setUrl(key); 
		ref.setCache(feedCache); 
		return ref;
	}
}
