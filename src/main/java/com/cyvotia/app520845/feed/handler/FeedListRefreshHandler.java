/*
 * On any message, refreshes the wrapped adapter if it can reload now, otherwise only marks a
 * reload as pending on it; the message contents are ignored.
 */
package com.cyvotia.app520845.feed.handler;

import android.os.Message;

import com.cyvotia.app520845.activity.BaseActivity;
import com.cyvotia.app520845.feed.AbstractFeedAdapter;
import com.cyvotia.app520845.message.IMessageHandler;

public class FeedListRefreshHandler implements IMessageHandler {
	
	private AbstractFeedAdapter<?> adapter;
	
	public FeedListRefreshHandler(AbstractFeedAdapter<?> adapter){
		this.adapter = adapter;
	}
	
	@Override
	public void handleMessage(BaseActivity act, Message msg) {
		if(adapter.isCanReload()){
			adapter.notifyDataSetChanged();
		} else {
			adapter.markReloadPending();
		}
	}
}
