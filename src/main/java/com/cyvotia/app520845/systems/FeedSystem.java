/*
 * Sets up feed fetching and storage. Two size-limited downloaders are wrapped in a
 * FallbackDownloader, which a FeedUrlProvider pairs with a CyvoTiaFeedReader, and a
 * database-backed feed store is created that callers may replace. On destroy, only the downloader
 * is released.
 */
package com.cyvotia.app520845.systems;

import android.content.Context;

import com.cyvotia.app520845.config.SystemConfig;
import com.cyvotia.app520845.feed.IFeedStore;
import com.cyvotia.app520845.feed.provider.FeedUrlProvider;
import com.cyvotia.app520845.feed.reader.CyvoTiaFeedReader;
import com.cyvotia.app520845.net.FallbackDownloader;
import com.cyvotia.app520845.net.HttpClientDownloader;
import com.cyvotia.app520845.net.IDownloader;
import com.cyvotia.app520845.net.URLDownloader;
import com.cyvotia.app520845.orm.DBFeedStore;

public class FeedSystem extends BaseSystem {

	private IDownloader feedDownloader;
	private FeedUrlProvider provider;

	private IFeedStore feedStore;

	@Override
	protected boolean doOnCreate(Context context) throws Exception {
		
		final HttpClientDownloader feedHttpDownloader = new HttpClientDownloader(context);
		final URLDownloader feedUrlDownloader = new URLDownloader(context);
		
		// The limit defaults to 5242880 bytes (5 MiB) and is copied to the URL downloader, so both
		// use the same value.
		feedHttpDownloader.setMaxDataSizeBytes(SystemConfig.getInstance().getLongProperty("feed.provider.maxDataSizeBytes", 5242880L));
		feedUrlDownloader.setMaxDataSizeBytes(feedHttpDownloader.getMaxDataSizeBytes());

		feedDownloader = new FallbackDownloader(feedHttpDownloader, feedUrlDownloader);
		feedDownloader.init(context);

		provider = new FeedUrlProvider(new CyvoTiaFeedReader(), feedDownloader);

		feedStore = new DBFeedStore(context);

		return true;
	}

	/**
	 * The cast is unchecked. Asking for a store type other than the one held fails with a
	 * ClassCastException at the caller's assignment, not inside this method.
	 */
	@SuppressWarnings("unchecked")
	public <S extends IFeedStore> S getFeedStore() {
		return (S) feedStore;
	}

	public void setFeedStore(final IFeedStore feedStore) {
		this.feedStore = feedStore;
	}

	public final IDownloader getFeedDownloader() {
		return feedDownloader;
	}

	public final FeedUrlProvider getProvider() {
		return provider;
	}

	@Override
	protected void doOnDestroy(Context context) throws Exception {
		if (feedDownloader != null) {
			feedDownloader.destroy(context);
		}
		super.doOnDestroy(context);
	}

}
