/*
 * Handles a finished feed load on the activity side: it reads the url and view ids from the
 * message, resets the slider controls, fetches the feed from the feed store by url, and binds its
 * entries to the adapter given at construction. Each message installs a new scroll listener that
 * wraps that adapter. When the store has no feed for the url, it logs an error and, if a view id
 * was set, shows the error view.
 */
package com.cyvotia.app520845.feed.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.activity.BaseActivity;
import com.cyvotia.app520845.feed.AbstractFeedAdapter;
import com.cyvotia.app520845.feed.FeedListScrollListener;
import com.cyvotia.app520845.feed.components.Entity;
import com.cyvotia.app520845.feed.components.Feed;
import com.cyvotia.app520845.message.IMessageHandler;
import com.cyvotia.app520845.systems.LogSystem;

import java.util.List;

public class FeedLoadMessageHandler implements IMessageHandler {

	private AbstractFeedAdapter<?> feedAdapter;
	private FeedListScrollListener listener;
	private int viewId;

	public FeedLoadMessageHandler(Context context,
			AbstractFeedAdapter<?> feedAdapter, int view) {
		this.feedAdapter = feedAdapter;
		this.viewId = view;
	}

	@Override
	public void handleMessage(BaseActivity act, Message msg) {

		Bundle bndl = msg.getData();
		String url = bndl.getString("url");
		int listViewId = bndl.getInt("view");
		int sectionViewId = bndl.getInt("section_view");
		
		
		LogSystem.getLogger().info("Feed [" + url + "] loaded");
		
		AbsListView listVw = (AbsListView) act.findViewById(listViewId);
		
		
		View v = act.findViewById(sectionViewId);
		View imgRefresh = v.findViewById(R.id.slider_refresh);
		// Inside the section view the refresh and progress controls are optional, unlike in the
		// error handlers.
		if(imgRefresh != null) {
			imgRefresh.setVisibility(View.VISIBLE);
		}
		
		View progress = v.findViewById(R.id.slider_progress);
		if(progress != null) {
			progress.setVisibility(View.GONE);
		}
		
		Feed vFeed = SystemManager.getInstance().getFeedSystem()
				.getFeedStore().getFeed(url);
		listener = new FeedListScrollListener(feedAdapter);
		listVw.setOnScrollListener(listener);
		
		if (vFeed != null) {
			feedAdapter.setFeed(vFeed);
			feedAdapter.setUrl(url);
			List<Entity> list = vFeed.getEntries();
			
			if(list == null || list.size() == 0) {
				LogSystem.getLogger().warn("No entries for feed [" + url + "]");
			}
			// A null or empty list is still passed on after the warning.
			feedAdapter.setEntries(list);
			feedAdapter.reset();
			
			feedAdapter.notifyDataSetChanged();
			// The adapter is reset and notified before it is attached to the list.
			listVw.setAdapter(feedAdapter);
			
			if(viewId >= 0){
				SystemManager.getInstance().getViewSystem().showView(viewId);
			}
			
		} else {
			LogSystem.getLogger().error("No reference for feed [" + url + "]");
			
			if(viewId >= 0){
				SystemManager.getInstance().getViewSystem().showView(R.id.errorview);
			}
		}

	}

}
