/*
 * Base for providers that turn a downloaded stream into a Feed, reusing the URL provider's
 * download logic. loadFromStream parses the stream with the shared FeedReader and fills a
 * FeedProviderResult; subclasses choose the local download file and whether it is removed.
 */
package com.cyvotia.app520845.feed.provider;

import android.content.Context;

import com.cyvotia.app520845.cache.Result;
import com.cyvotia.app520845.feed.FeedReader;
import com.cyvotia.app520845.feed.components.Feed;
import com.cyvotia.app520845.net.IDownloader;
import com.cyvotia.app520845.provider.IProvidable;
import com.cyvotia.app520845.provider.UrlDataProvider;

import java.io.InputStream;

public abstract class FeedProvider<P extends IProvidable> extends
		UrlDataProvider<Feed, P, FeedProviderResult> {
	private FeedReader reader;

	public FeedProvider(FeedReader reader, IDownloader downloader) {
		super(downloader);
		this.reader = reader;
	}

	@Override
	public void loadFromStream(Context context, FeedProviderResult result,
			P providable, InputStream is) throws Exception {
		// If read throws, the exception propagates and success is never set on the result.
		Feed feed = this.reader.read(providable.getUrl(), is);

		result.setData(feed);
		// Success is set only after the data, so a successful result always carries the parsed
		// feed.
		result.setResult(Result.RESULT_SUCCESS);
	}

	@Override
	public FeedProviderResult createResult() {
		return new FeedProviderResult();
	}

	public FeedReader getReader() {
		return reader;
	}
}
