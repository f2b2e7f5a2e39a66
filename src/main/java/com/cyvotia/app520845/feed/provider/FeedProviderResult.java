/*
 * Holds the parsed Feed for one provider call; it stays null until setData is called.
 */
package com.cyvotia.app520845.feed.provider;

import com.cyvotia.app520845.feed.components.Feed;
import com.cyvotia.app520845.provider.ProviderResult;

public class FeedProviderResult extends ProviderResult<Feed> {
	private Feed feed;

	@Override
	public Feed getData() {
		return feed;
	}

	public void setData(Feed feed) {
		this.feed = feed;
	}
}
