/*
 * Exercises HttpClientDownloader, URLDownloader and FallbackDownloader against a local Backend on
 * a free port. startBackend reads the news feed bytes that every successful download must
 * reproduce, and adds a route serving the same bytes without a Content-Length. downloader pairs
 * both downloaders in a FallbackDownloader with one shared size limit. The tests check several
 * behaviours: answers of unknown length are read whole; failed, oversized and timed-out answers
 * give their pooled connections back; bytes from a primary that broke mid-stream do not stay in
 * the output; and the limit stops a download whether the length is declared or only counted.
 */
package com.cyvotia.app520845.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cyvotia.app520845.cache.Result;
import com.cyvotia.app520845.event.IMessageCallback;

import backend.Backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;

import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The downloaders against the backend stand-in: the size limit, the pool's connections, and the fallback to java.net.URL. */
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
			// With the JDK HttpServer a length of 0 sends the body chunked, so no Content-Length
			// header goes out.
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
		// The limit is set on both downloaders so it holds whichever one ends up serving the
		// request.
		secondary.setMaxDataSizeBytes(maxDataSizeBytes);
		FallbackDownloader downloader = new FallbackDownloader(primary, secondary);
		downloader.init(app);
		return downloader;
	}

	@Test
	public void answerWithoutLengthIsReadWhole() throws Exception {
		HttpClientDownloader primary = new HttpClientDownloader(app);
		primary.init(app);
		ByteArrayOutputStream direct = new ByteArrayOutputStream();
		assertEquals(Result.RESULT_SUCCESS, primary.get(host + "/generated/news.rss", direct, null));
		assertArrayEquals(feed, direct.toByteArray());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 5242880 is 5 × 1024 × 1024, far above the feed's size, so the limit plays no part here.
		assertEquals(Result.RESULT_SUCCESS, downloader(5242880).get(host + "/generated/news.rss", out, null));
		assertArrayEquals(feed, out.toByteArray());
	}

	@Test
	public void failedAnswersGiveTheirConnectionBack() throws Exception {
		HttpClientDownloader primary = new HttpClientDownloader(app);
		primary.init(app);
		// the pool holds two connections to a host
		assertEquals(Result.RESULT_FAIL_NOT_FOUND, primary.get(host + "/feeds/none.rss", null).result);
		primary.setMaxDataSizeBytes(10);
		assertEquals(Result.RESULT_FAIL_DATA_TOO_LARGE, primary.get(host + "/feeds/news.rss", null).result);
		primary.setMaxDataSizeBytes(5242880);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(Result.RESULT_SUCCESS, primary.get(host + "/feeds/news.rss", out, null));
		assertArrayEquals(feed, out.toByteArray());
	}

	@Test
	public void answersAfterTheWaitGiveTheirConnectionBack() throws Exception {
		backend.server().createContext("/slow/news.rss", ex -> {
			try {
				// Sleeps 21 seconds, past the caller's 20 second wait but inside the 30 second
				// read timeout set below; if interrupted, the handler returns without answering.
				Thread.sleep(21000);
			} catch (InterruptedException e) {
				return;
			}
			ex.sendResponseHeaders(200, feed.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(feed);
			}
		});
		HttpClientDownloader primary = new HttpClientDownloader(app);
		primary.init(app);
		// a config with a read timeout longer than the caller's 20 second wait
		HttpConnectionParams.setSoTimeout((HttpParams) ReflectionHelpers.getField(primary, "httpParameters"), 30000);
		// both of the pool's connections to the host wait on an answer that comes after the caller gave up
		Thread other = new Thread(() -> primary.get(host + "/slow/news.rss", null));
		other.start();
		GetResult late = primary.get(host + "/slow/news.rss", null);
		other.join();
		assertEquals(Result.RESULT_FAIL_TIMEOUT, late.result);
		// The slow answers arrive about 21 seconds in, after the caller gave up at 20; pausing 2
		// more seconds lets them land so their connections can be released.
		Thread.sleep(2000);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Succeeds only if both connections held by the slow requests went back to the pool.
		assertEquals(Result.RESULT_SUCCESS, primary.get(host + "/feeds/news.rss", out, null));
		assertArrayEquals(feed, out.toByteArray());
	}

	@Test
	public void primaryFailingAfterSomeBytesLeavesThemOutOfTheFallback() throws Exception {
		// Reports success, but its stream yields the feed's first 100 bytes and then throws, as a
		// reset connection would.
		AbstractDownloader breaking = new AbstractDownloader(app) {
			public GetResult get(String urlString, IMessageCallback callback) {
				GetResult result = new GetResult();
				result.result = Result.RESULT_SUCCESS;
				// the connection breaks after the first 100 bytes
				result.stream = new SequenceInputStream(new ByteArrayInputStream(feed, 0, 100), new InputStream() {
					public int read() throws IOException {
						throw new IOException("connection reset");
					}
				});
				return result;
			}
			public void init(Context context) {}
			public void destroy(Context context) {}
		};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The output equals the feed exactly, not the feed with a 100 byte prefix repeated, so the
		// bytes copied before the break were dropped before URLDownloader's copy.
		assertEquals(Result.RESULT_SUCCESS, new FallbackDownloader(breaking, new URLDownloader(app)).get(host + "/feeds/news.rss", out, null));
		assertArrayEquals(feed, out.toByteArray());
	}

	@Test
	public void declaredLengthOverTheLimitIsRefusedWithoutFallback() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The limit is one byte below the feed length, so the declared Content-Length alone
		// exceeds it; the result is too-large rather than a fallback success, and nothing is
		// written.
		assertEquals(Result.RESULT_FAIL_DATA_TOO_LARGE, downloader(feed.length - 1).get(host + "/feeds/news.rss", out, null));
		assertEquals(0, out.size());
	}

	@Test
	public void bytesOverTheLimitStopTheCopy() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// This route declares no length, so only counting the bytes can catch the overrun past
		// 100; out is still left empty.
		assertEquals(Result.RESULT_FAIL_DATA_TOO_LARGE, downloader(100).get(host + "/generated/news.rss", out, null));
		assertEquals(0, out.size());
	}
}
