/*
 * Looks up feeds and their entries by URL, either directly or through a callback, and offers a
 * cancelLast operation.
 */
package com.cyvotia.app520845.feed;

import com.cyvotia.app520845.event.ICallback;
import com.cyvotia.app520845.feed.components.Entity;
import com.cyvotia.app520845.feed.components.Feed;

public interface IFeedStore {
	public Feed getFeed(String url);
	public Feed getFeedShallow(String url);
	public Entity getFeedEntry(String feedUrl, String entryUrl);
	public void getFeed(String url, ICallback<Feed> callback);
	public void cancelLast(); 
}
