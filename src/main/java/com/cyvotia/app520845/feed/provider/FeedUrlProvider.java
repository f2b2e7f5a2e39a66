/*
 * Fetches feeds from plain URLs into a file in app storage, named by the MD5 hash of the URL, and
 * marks that file for removal after loading.
 */
package com.cyvotia.app520845.feed.provider;

import android.content.Context;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.feed.FeedReader;
import com.cyvotia.app520845.net.IDownloader;
import com.cyvotia.app520845.provider.SimpleUrlProvidable;
import com.cyvotia.app520845.util.HashUtils;

import java.io.File;

public class FeedUrlProvider extends FeedProvider<SimpleUrlProvidable> {
	public FeedUrlProvider(FeedReader reader, IDownloader downloader) {
		super(reader, downloader);
	}

	@Override
	public boolean isRemoveTempFileAfterDownload() {
		return true;
	}

	@Override
	public File getLocalTempFileForDownload(Context context,
			SimpleUrlProvidable providable) {
		final String path = SystemManager.getInstance().getStorageSystem()
				.getManager().getAppStoragePath(context).getAbsolutePath();
		// Hashing gives a fixed-length name with no path characters, and the same URL always maps
		// to the same file.
		final String fname = HashUtils.getMd5Hash(providable.getUrl());

		return new File(path + System.getProperty("file.separator")
				+ fname);
	}
}
