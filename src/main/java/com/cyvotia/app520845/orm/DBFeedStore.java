/*
 * Reads feeds and entries from the local database through FeedManager, either directly or in a
 * background AsyncTask that falls back to a network update when the feed is not stored. The direct
 * getters pass exceptions to ErrorHandler and return null. Only one load task is tracked: starting
 * a new one cancels the previous, and waitForGet blocks on the current one. The task may report
 * twice, first onCompleteImmediate from the background thread, then onCompleteUI or onError on the
 * UI thread.
 */
package com.cyvotia.app520845.orm;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvotia.app520845.cache.Result;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.event.ICallback;
import com.cyvotia.app520845.feed.FeedManager;
import com.cyvotia.app520845.feed.IFeedStore;
import com.cyvotia.app520845.feed.components.Entity;
import com.cyvotia.app520845.feed.components.Feed;
import com.cyvotia.app520845.feed.provider.FeedProviderResult;
import com.cyvotia.app520845.util.ConnectionUtils;

import java.sql.SQLException;
import java.util.List;

public class DBFeedStore implements IFeedStore
{
	private LoadDBFeedTask task;
	private Context context;
	
	public DBFeedStore(Context context){
		this.context = context;
	}
	
	public Feed getFeed(String feedUrl)
	{
		Feed feed = null;
		try {
			feed = loadFeedFromDB(feedUrl, false);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		return feed;
	}
	
	public Feed getFeedShallow(String feedUrl)
	{
		Feed feed = null;
		try {
			feed = loadFeedFromDB(feedUrl, true);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		return feed;
	}
	
	public Entity getFeedEntry(String feedUrl, String permaLink)
	{
		Entity entry = null;

		try
		{
			entry = FeedManager.getInstance().loadEntryByUrl(permaLink);
		} catch (SQLException e)
		{
			ErrorHandler.handleException(e);
		}

		return entry;
	}
	
	/**
	 * A cancelled task never reaches onPostExecute, so only the newest load can deliver UI
	 * callbacks.
	 */
	public void getFeed(String feedSource, ICallback<Feed> callback) {
		if(this.task != null)
			cancelLast();
		
		this.task = new LoadDBFeedTask(this.context,callback);
		this.task.execute(feedSource);
	}
	
	/**
	 * A shallow load returns the feed without fetching its entry list.
	 */
	private final Feed loadFeedFromDB(String feedUrl, boolean shallow) throws Exception
	{
		Feed feed = null;
		feed = FeedManager.getInstance().loadFeedByUrl(feedUrl);
		if(feed != null && ! shallow) {
			List<Entity> entries = FeedManager.getInstance().loadByFeed(feed);
			feed.setEntries(entries);
		}
		return feed;
	}
	
	public void cancelLast()
	{
		if(this.task != null)
		{
			this.task.cancel(true);
			this.task = null;
		}
	}
	
	public final void waitForGet()
	{
		// Only a task in RUNNING state is waited on; pending or finished tasks return at once, and
		// failures from get, including cancellation, are printed and dropped.
		if(this.task != null && this.task.getStatus().equals(AsyncTask.Status.RUNNING))
		{
			try{
				this.task.get();
			}catch (Exception ignore) {
				ignore.printStackTrace();
			}
		}
	}
	
	private final class LoadDBFeedTask extends AsyncTask<String, Void, Integer>{
		
		private ICallback<Feed> callback;
		private Context context;
		private Exception error;
		private Feed feed;
		
		public LoadDBFeedTask(Context context, ICallback<Feed> callback){
			super();
			this.callback = callback;
			this.context = context;
		}

		@Override
		protected Integer doInBackground(String... url) {
			// Starts as not found and becomes SUCCESS when the database has the feed; otherwise
			// the network update result or no-connection status replaces it.
			int result = Result.RESULT_FAIL_NOT_FOUND;
			
			try
			{
				this.feed = loadFeedFromDB(url[0], false);
				if(this.feed != null) result = Result.SUCCESS;
				FeedProviderResult feedProviderResult = null;
			
				if(this.feed == null){
					if (ConnectionUtils.isNetworkAvailable(this.context))
					{
						ICallback<Feed> updateCallback = null;
						if(callback != null){
							// Forwards progress messages and records any update error so
							// onPostExecute can pass it to onError; completion calls from the
							// update are ignored.
							updateCallback = new ICallback<Feed>() {
								public void onError(Exception ex, Integer result) {
									error = ex;
								}
								public void onCompleteUI(Feed result, Integer status) {}
								public void onCompleteImmediate(Feed result,Integer message) {}
								public void onMessage(String message) {
									callback.onMessage(message);
								}
							};
						}
						
						feedProviderResult = FeedManager.getInstance().updateFeed(this.context, url[0], updateCallback);
						if(feedProviderResult != null){
							result = feedProviderResult.getResult();
						}
					}
					else
					{
						result = Result.RESULT_FAIL_NO_CONNECTION;
					}
				}
	
				if(this.callback != null){
					if(this.feed != null)
					{
						this.callback.onCompleteImmediate(feed, Result.SUCCESS);
					}else if(feedProviderResult != null){
						// Assigns the task's field, so onPostExecute sees the downloaded feed as
						// well.
						feed = feedProviderResult.getData();
						if(feed != null){
							this.callback.onCompleteImmediate(feed, Result.SUCCESS);
						}else if(this.error == null){
							this.callback.onCompleteImmediate(null, feedProviderResult.getResult());
						}
					}else{
						this.callback.onCompleteImmediate(null, result);
					}
				}
			}
			catch (Exception e)
			{
				// The status keeps whatever value it reached before the exception.
				this.error = e;
			}
			
			return result;
		}
		
		protected void onPostExecute(Integer result)
		{
			// Success means bit 24 set and bit 28 clear; SUCCESS is 0x01000000, while
			// RESULT_FAIL_NOT_FOUND (0x10000001) fails.
			if((result & Result.MASK) == Result.SUCCESS)
			{
				if(this.callback != null){
					if(this.feed != null)
					{
						this.callback.onCompleteUI(feed, Result.SUCCESS);
					}
					else
					{
						// A success status with no feed, such as an update that succeeded without
						// data, is reported as not found.
						this.callback.onCompleteUI(null, Result.RESULT_FAIL_NOT_FOUND);
					}
				}
			}
			else if (this.error != null)
			{
				if(this.callback != null)
					this.callback.onError(this.error, result);
			}
		}
	}
}
