/*
 * Serves feeds from an existing cache file: the download target is the cache reference's own file,
 * and it is not marked for removal after loading.
 */
package com.cyvotia.app520845.feed.provider;

import android.content.Context;

import com.cyvotia.app520845.feed.FeedReader;
import com.cyvotia.app520845.feed.cache.CacheFeedRef;
import com.cyvotia.app520845.net.IDownloader;

import java.io.File;

public class FeedCacheProvider extends FeedProvider<CacheFeedRef> {
	public FeedCacheProvider(FeedReader reader, IDownloader downloader) {
		super(reader, downloader);
	}

	@Override
	public boolean isRemoveTempFileAfterDownload() {
		// False here, unlike the plain URL provider, because the target is the cache file itself.
		return false;
	}

	@Override
	public File getLocalTempFileForDownload(Context context,
			CacheFeedRef providable) {
		return providable.getFile(context);
	}
}
