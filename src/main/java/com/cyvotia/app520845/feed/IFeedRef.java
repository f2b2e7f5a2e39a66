/*
 * Exposes a loaded feed and a changeable section label attached to it.
 */
package com.cyvotia.app520845.feed;

import com.cyvotia.app520845.feed.components.Feed;

/**
 * A generic feed reference. 
 */
public interface IFeedRef {
	public Feed getFeed(); 
	
	public String getSection(); 
	
	public void setSection(String section); 
}
