/*
 * Pairs a feed with a section title for IFeedRef; the title is stored unchanged, and only this
 * package or subclasses can set the feed.
 */
package com.cyvotia.app520845.orm;

import com.cyvotia.app520845.feed.IFeedRef;
import com.cyvotia.app520845.feed.components.Feed;

public class DBFeedRef implements IFeedRef {

	private String title;
	private Feed feed;
	
	public Feed getFeed() {
		return feed;
	}

	public String getSection() {
		return this.title;
	}

	public final void setSection(String section) {
		this.title = section;
	}
	
	protected final void setFeed(Feed feed) {
		this.feed = feed;
	}

	
}
