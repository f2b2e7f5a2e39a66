/*
 * Routes Android Message objects to handlers chosen by message code. On create it builds one feed
 * adapter and one album adapter, each with its own load callback, and registers load, refresh and
 * error handlers in a map keyed by code. handleMessage looks up msg.what and passes the activity
 * and message to the matching handler.
 */
package com.cyvotia.app520845.systems;

import android.content.Context;
import android.os.Message;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.activity.BaseActivity;
import com.cyvotia.app520845.album.AlbumAdapter;
import com.cyvotia.app520845.album.callback.AlbumLoadCallBack;
import com.cyvotia.app520845.feed.FeedAdapter;
import com.cyvotia.app520845.feed.handler.FeedConnectionErrorMessageHandler;
import com.cyvotia.app520845.feed.handler.FeedErrorMessageHandler;
import com.cyvotia.app520845.feed.handler.FeedListRefreshHandler;
import com.cyvotia.app520845.feed.handler.FeedLoadMessageHandler;
import com.cyvotia.app520845.feed.handler.FeedReloadErrorMessageHandler;
import com.cyvotia.app520845.image.callback.ThumbnailLoadCallBack;
import com.cyvotia.app520845.message.IMessageHandler;
import com.cyvotia.app520845.message.Messages;

import java.util.Map;
import java.util.TreeMap;

public class MessageSystem extends BaseSystem {
	private Map<Integer,IMessageHandler> handlers;
	
	@Override
	protected boolean doOnCreate(Context context) throws Exception {
		// The map is rebuilt on every create, so handlers from an earlier create are dropped, and
		// a second put for the same code replaces the first.
		handlers = new TreeMap<Integer, IMessageHandler>();
		final ThumbnailLoadCallBack thumbnailHelper = new ThumbnailLoadCallBack(context);
		final AlbumLoadCallBack albumHelper = new AlbumLoadCallBack(context);
		final FeedAdapter feedAdapter = new FeedAdapter(context, thumbnailHelper);
		final AlbumAdapter albumAdapter = new AlbumAdapter(context, albumHelper);
		
		// message codes mapped to their handlers
		handlers.put(Messages.FEED_LOADED, new FeedLoadMessageHandler(context, feedAdapter, R.id.feedview) );
		// FEED_LOADED and ALBUM_LOADED share the handler class but target different views and adapters;
		// IMAGE_LOADED has no handler and is reported unhandled.
		handlers.put(Messages.ALBUM_LOADED, new FeedLoadMessageHandler(context, albumAdapter, R.id.albumview) );
		
		// The refresh handlers receive the same adapter instances that the load handlers fill, so
		// a reload message refreshes the list that was populated.
		handlers.put(Messages.LIST_ADAPTER_RELOAD, new FeedListRefreshHandler(feedAdapter));
		handlers.put(Messages.ALBUM_ADAPTER_RELOAD, new FeedListRefreshHandler(albumAdapter));
		handlers.put(Messages.FEED_ERROR, new FeedErrorMessageHandler());
		handlers.put(Messages.RELOAD_ERROR, new FeedReloadErrorMessageHandler());
		handlers.put(Messages.CONNECTION_ERROR, new FeedConnectionErrorMessageHandler());
		
		return true;
	}
	
	public final boolean handleMessage( BaseActivity activity, Message msg ) { 
		// Returns false when create has not run and handlers is still null, and also when no
		// handler is registered for the code. True means a handler ran.
		if ( handlers != null ) {
			IMessageHandler handler = handlers.get(msg.what);
			if ( handler != null ) {
				handler.handleMessage(activity, msg);
				return true;
			}
		}
		return false;
	}
}
