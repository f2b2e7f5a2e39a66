/*
 * Single entry point for showing feeds in the UI and for refreshing them from their source.
 * loadFeed and loadAlbum show the loader view and hand a FeedLoadCallBack to the feed store. The
 * refresh path, getAndMerge, reads the stored Feed and fetches a new copy through the feed
 * provider. If the feed is new it creates the feed row, then it merges the entries with
 * FeedEntryMerger and reloads the live entries into the stored feed. The query helpers read feeds
 * and entries through ORMLite DAOs taken from the shared ORM helper.
 */
package com.cyvotia.app520845.feed;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.activity.BaseActivity;
import com.cyvotia.app520845.cache.Result;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.event.ICallback;
import com.cyvotia.app520845.feed.callback.FeedLoadCallBack;
import com.cyvotia.app520845.feed.components.Entity;
import com.cyvotia.app520845.feed.components.Feed;
import com.cyvotia.app520845.feed.components.FeedEntity;
import com.cyvotia.app520845.feed.provider.FeedProviderResult;
import com.cyvotia.app520845.message.Messages;
import com.cyvotia.app520845.orm.IEntity;
import com.cyvotia.app520845.provider.SimpleUrlProvidable;
import com.cyvotia.app520845.section.SectionAdapter;
import com.cyvotia.app520845.systems.LogSystem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class FeedManager {
	private FeedLoadCallBack currentCallback;

	/**
	 * Eager singleton, so currentCallback is shared by every loadFeed call.
	 */
	private static final FeedManager instance = new FeedManager();

	public static final FeedManager getInstance() {
		return instance;
	}

	/**
	 * Shows the slider's progress indicator and the loader view. It cancels any feed load still
	 * tracked from an earlier call, together with the store's last request, then starts loading
	 * into the feed view. The returned callback is the one now tracked.
	 */
	public final FeedLoadCallBack loadFeed(BaseActivity parent, String url, String overrideTitle, boolean first) {
		 
		LogSystem.getLogger().info("Loading feed [" + url + "]");

		((TextView)parent.findViewById(R.id.slider_text)).setText("Loading...");
		View refresh = parent.findViewById(R.id.slider_refresh);
		View progress = parent.findViewById(R.id.slider_progress);
		progress.setVisibility(View.VISIBLE);
		refresh.setVisibility(View.GONE);

		if (currentCallback != null) {
			// a second call has been made, cancel the old one and move on.
			currentCallback.cancel();
			
			// cancel the service
			SystemManager.getInstance().getFeedSystem().getFeedStore().cancelLast();
		}
		SystemManager.getInstance().getViewSystem().showView(R.id.loaderview);

		currentCallback = new FeedLoadCallBack(parent, url, overrideTitle, R.id.feedview, R.id.slider, Messages.FEED_LOADED, Messages.FEED_ERROR, first);

		SystemManager.getInstance().getFeedSystem().getFeedStore().getFeed(url, currentCallback);

		return currentCallback;
	}

	
	/**
	 * Loads an album
	 *  
	 * @param parent
	 * @param url
	 * @param first
	 */
	public final void loadAlbum(BaseActivity parent, String url, String overrideTitle,  boolean first) {
		// Same start-up as loadFeed, but it targets the album view and sends the album-loaded
		// message. Its callback is not tracked, so a later call never cancels it, and it leaves
		// the progress and refresh views alone.
		LogSystem.getLogger().info("Loading album [" + url + "]");
		((TextView)parent.findViewById(R.id.slider_text)).setText("Loading...");
		
		// Show loader view
		SystemManager.getInstance().getViewSystem().showView(R.id.loaderview);

		FeedLoadCallBack callback = new FeedLoadCallBack(parent, url, overrideTitle, R.id.albumview, R.id.slider, Messages.ALBUM_LOADED, Messages.FEED_ERROR, first);

		SystemManager.getInstance().getFeedSystem().getFeedStore().getFeed(url, callback);
	}
	
	/**
	 * Loads the record for the url, or null if it does not exist.
	 * 
	 * @param url The feed's url
	 * @return The Feed object for the url
	 * @throws SQLException If the query fails.
	 */
	public final Feed loadFeedByUrl(String url) throws SQLException {
		Dao<Feed, String> dao = getFeedDao();
        QueryBuilder<Feed, String> qb = dao.queryBuilder();
        qb.where().eq("url", url);
        PreparedQuery<Feed> pq = qb.prepare();
        return dao.queryForFirst(pq);
	}
	
	/**
	 * Same lookup for entries; there is no status filter, so entries marked deleted are returned
	 * too.
	 */
	public final Entity loadEntryByUrl(String url) throws SQLException {
		Dao<Entity, String> dao = getFeedEntryDao();
        QueryBuilder<Entity, String> qb = dao.queryBuilder();
        qb.where().eq("url", url);
        PreparedQuery<Entity> pq = qb.prepare();
        return dao.queryForFirst(pq);
	}
	
	public final Dao<Feed, String> getFeedDao() throws SQLException {
		OrmLiteSqliteOpenHelper helper = SystemManager.getInstance().getORMSystem().getHelper();
		return helper.getDao( Feed.class );
	}
	
	public final Dao<Entity, String> getFeedEntryDao() throws SQLException {
		OrmLiteSqliteOpenHelper helper = SystemManager.getInstance().getORMSystem().getHelper();
		return helper.getDao( Entity.class );
	}
	
	/**
	 * Returns the entries linked to the feed through FeedEntity, leaving out those marked deleted.
	 * They are ordered by newest publish date first and, when publish dates are equal, by oldest
	 * creation first.
	 */
	public final List<Entity> loadByFeed( Feed feed ) throws SQLException {
		// grab our dao.
		OrmLiteSqliteOpenHelper helper = SystemManager.getInstance().getORMSystem().getHelper();
		Dao<Entity, String> entryDao = helper.getDao( Entity.class );        
        Dao<FeedEntity, Integer> feedEntityDao = helper.getDao(FeedEntity.class);

        // let's grab the inner entities first.
        QueryBuilder<FeedEntity, Integer> feQB = feedEntityDao.queryBuilder();
        // The entity_id column selected here serves as the subquery for the url IN test below.
        feQB.selectColumns("entity_id");
        feQB.where().eq("feed_id", feed.getId());
        
        // now lets grab the all of the records with url's in the above list and status codes of non status disabled
        QueryBuilder<Entity, String> qb = entryDao.queryBuilder(); 
        qb.where().in("url", feQB).and().ne("status", IEntity.STATUS_DELETED);
        qb.orderBy("pubdate", false);
        qb.orderBy("dateCreated", true);
        
        PreparedQuery<Entity> pq = qb.prepare();
        return entryDao.query( pq );
	}
	
	/**
	 * Keys the live entries by url in sorted order; if two entries share a url, the later one in
	 * query order replaces the earlier.
	 */
	public final Map<String, Entity> loadAsMap( Feed feed ) throws SQLException {
		Map<String, Entity> result = null;
		List<Entity> entries = loadByFeed( feed );
		if ( entries != null ) {
			result = new TreeMap<String, Entity>();
			for ( Entity e : entries ) {
				result.put( e.getUrl(), e );
			}
		}
		return result;
	}
	
	
	/**
	 * Runs getAndMerge on an AsyncTask background thread. The callback's onCompleteUI then runs on
	 * the UI thread with the stored feed and the result code.
	 */
	public final void updateFeedAsync( Context context, String url,  ICallback<Feed> callback ) {
		FeedUpdateTask task = new FeedUpdateTask( context, callback );
		task.execute(url);
	}
	
	
	/**
	 * Synchronous form that runs on the caller's thread.
	 */
	public final FeedProviderResult updateFeed( Context context, String url,  ICallback<Feed> callback ) {
		return getAndMerge( context, url, callback );
	}
	
	public final void loadSections(BaseActivity parent, AdapterView.OnItemClickListener callback) {
		ListView sectionList = (ListView) parent.findViewById(R.id.section_list);

		SectionAdapter adapter = new SectionAdapter(parent);
		sectionList.setAdapter(adapter);
		sectionList.setOnItemClickListener(callback);
	}
	
	/**
	 * Keeps the provider result from doInBackground until onPostExecute, so the result code can be
	 * passed on together with the feed.
	 */
	private final class FeedUpdateTask extends AsyncTask<String, Void, Feed> {

		// where our result will come from
		private FeedProviderResult presult;
		// callback
		private ICallback<Feed> callback; 
		// context
		private Context context;
				
		public FeedUpdateTask( Context context, ICallback<Feed> callback ) {
			this.callback = callback;
			this.context = context;
		}
		
		@Override
		protected Feed doInBackground(String... params) {
			presult = getAndMerge(context, params[0], callback);
			return presult.getData();
		}
		
		@Override
		protected void onPostExecute(Feed result) {
			if ( callback != null ) {
				callback.onCompleteUI(result, presult.getResult());
			}
		}
		
	}
	
	
	/**
	 * The returned result carries the stored feed after merging, not the downloaded copy. If a
	 * database call failed before the provider returned anything, it returns a fresh result marked
	 * not found with no data.
	 */
	private final FeedProviderResult getAndMerge( Context context, String url,  ICallback<Feed> callback ) {
		FeedProviderResult presult = null;
				
		// Use our simple provider
		Feed cdata = null;
		try {
			cdata = loadFeedByUrl(url);
			
			SimpleUrlProvidable ref = new SimpleUrlProvidable(url);
			presult = SystemManager.getInstance().getFeedSystem().getProvider().getData(context, ref, callback);
	
			// Only the bits under Result.MASK decide success, so other flags in the result code do
			// not affect this test.
			if ((presult.getResult() & Result.MASK) == Result.SUCCESS) {	
				
				if ( callback != null ) {
					callback.onMessage("Saving...");
				}
	
				Feed ndata = presult.getData();
				if ( ndata != null ) {
					// we will merge, create if necessary.
					if ( cdata == null ) {
						// A feed seen for the first time is stored as downloaded, which gives it
						// the id that the merger links new entries to.
						cdata = ndata;
						// need to put this in the database.
						OrmLiteSqliteOpenHelper helper = SystemManager.getInstance().getORMSystem().getHelper();
						Dao<Feed, String> dao = helper.getDao(Feed.class);
						dao.create( cdata );
					}
				
					// merge our data in.
					FeedEntryMerger merger = new FeedEntryMerger(context, cdata);
					merger.merge( ndata.getEntries(), callback );
				}
				
				// Runs whenever a stored feed exists, even if the download carried no data, so
				// lastUpdated moves forward on every successful fetch. The entries are replaced
				// with the ones now stored and not deleted, in display order.
				if ( cdata != null ) {
					// populate our entries
					cdata.setEntries( loadByFeed( cdata ) );
				
					// bump our last updated.
					cdata.setLastUpdated( new Date() );
				
					// update the database.
					getFeedDao().update( cdata );
				}
				
				// alert the callback that things are done, we do this immediately since this is the end of the line.
				if ( callback != null ) { 
					// This runs on the calling thread, which is a background thread when started
					// from updateFeedAsync.
					callback.onCompleteImmediate( cdata, presult.getResult() );
				}
				
			} else {
			
				if ( callback != null ) {
					callback.onError( new Exception("Feed download failed with result [" + Result.decode( presult.getResult() ) + "]" ), presult.getResult() );
				}
			}
			
		} catch (SQLException e) {
			// A database failure is reported and passed to the callback as an internal error. Any
			// provider result is still returned, with its data set to the stored feed below.
			ErrorHandler.handleException( e );
		
			if ( callback != null ) {
				callback.onError(e, Result.RESULT_FAIL_INTERNAL_ERROR);
			}			
		}
		
		// set the data.
		if ( presult != null ) {
			presult.setData( cdata );
		} else {
			presult = new FeedProviderResult();
			presult.setResult( Result.RESULT_FAIL_NOT_FOUND );
		}
		
		// done.
		return presult;
	}
}
