package com.cyvotia.app520845.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cyvotia.app520845.cache.Result;

import backend.Backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The downloaders against the backend stand-in: the size limit, and the fallback to java.net.URL. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private Backend backend;
	private String host;
	private byte[] feed;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start(0, new File("stubs/backend/data"));
		host = "http://localhost:" + backend.server().getAddress().getPort();
		feed = Files.readAllBytes(new File("stubs/backend/data/feeds/news.rss").toPath());
		// The same feed sent without a Content-Length, as a generated page often is.
		backend.server().createContext("/generated/news.rss", ex -> {
			ex.sendResponseHeaders(200, 0);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(feed);
			}
		});
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	private FallbackDownloader downloader(long maxDataSizeBytes) {
		HttpClientDownloader primary = new HttpClientDownloader(app);
		URLDownloader secondary = new URLDownloader(app);
		primary.setMaxDataSizeBytes(maxDataSizeBytes);
		secondary.setMaxDataSizeBytes(maxDataSizeBytes);
		FallbackDownloader downloader = new FallbackDownloader(primary, secondary);
		downloader.init(app);
		return downloader;
	}

	@Test
	public void answerWithoutLengthFallsBackToUrlDownloader() throws Exception {
		HttpClientDownloader primary = new HttpClientDownloader(app);
		primary.init(app);
		assertEquals(Result.RESULT_FAIL_BAD_FEED, primary.get(host + "/generated/news.rss", null).result);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(Result.RESULT_SUCCESS, downloader(5242880).get(host + "/generated/news.rss", out, null));
		assertArrayEquals(feed, out.toByteArray());
	}

	@Test
	public void declaredLengthOverTheLimitIsRefusedWithoutFallback() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(Result.RESULT_FAIL_DATA_TOO_LARGE, downloader(feed.length - 1).get(host + "/feeds/news.rss", out, null));
		assertEquals(0, out.size());
	}

	@Test
	public void bytesOverTheLimitStopTheCopy() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(Result.RESULT_FAIL_DATA_TOO_LARGE, downloader(100).get(host + "/generated/news.rss", out, null));
		assertEquals(0, out.size());
	}
}
