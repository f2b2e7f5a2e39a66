/*
 * Runs the feed job end to end against a local HTTP backend on a free port, serving an RSS file
 * that the test rewrites. setUp starts the log, config, storage, ORM (in test mode) and feed
 * systems on the singleton. tearDown destroys the ORM system before the rest and stops the backend
 * last. serve() rewrites the whole feed on each call, so a later call replaces the earlier items
 * rather than adding to them. The tests then call FeedManager.updateFeed and read the results back
 * through its loaders and its entry DAO.
 */
package com.cyvotia.app520845.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import backend.Backend;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.event.ICallback;
import com.cyvotia.app520845.feed.cache.FeedCache;
import com.cyvotia.app520845.feed.components.Entity;
import com.cyvotia.app520845.feed.components.Feed;
import com.cyvotia.app520845.feed.provider.FeedProviderResult;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The feed job through the store: download, parse, merge into a new database, read back. */
@RunWith(RobolectricTestRunner.class)
public class FeedStoreTest
{
	private Application app;
	private Backend backend;
	private File feedFile;
	private String url;

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		File data = Files.createTempDirectory("feeds").toFile();
		feedFile = new File(data, "feeds/news.rss");
		feedFile.getParentFile().mkdirs();
		// Port 0 lets the system pick a free port, which the next line reads back to build the
		// feed's url.
		backend = Backend.start(0, data);
		url = "http://localhost:" + backend.server().getAddress().getPort() + "/feeds/news.rss";

		SystemManager.getInstance().getLogSystem().onCreate(app);
		SystemManager.getInstance().getConfigSystem().onCreate(app);
		SystemManager.getInstance().getStorageSystem().onCreate(app);
		SystemManager.getInstance().getORMSystem().setTestMode(true);
		SystemManager.getInstance().getORMSystem().onCreate(app);
		SystemManager.getInstance().getFeedSystem().onCreate(app);
	}

	@After
	public void tearDown() throws Exception
	{
		SystemManager.getInstance().getORMSystem().onDestroy(app);
		SystemManager.getInstance().onDestroy(app);
		backend.stop();
	}

	/**
	 * Each item string is "id|title|day". The id ends the guid, the title fills both title and
	 * description, and the day is the day of the month in an April 2012 pubDate. For example,
	 * "pier|Pier opens|01" gives a guid ending /news/pier dated the 01 at 10:00 GMT.
	 */
	private void serve(String... items) throws Exception
	{
		StringBuilder rss = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>"
				+ "<title>Harbour News</title><link>http://localhost:8089/</link>");
		for (String item : items) {
			// split takes a regular expression, so the pipe is escaped. An item with fewer than
			// three fields throws ArrayIndexOutOfBoundsException.
			String[] f = item.split("\\|");
			rss.append("<item><title>").append(f[1]).append("</title><guid>http://localhost:8089/news/").append(f[0])
					.append("</guid><pubDate>Mon, ").append(f[2]).append(" Apr 2012 10:00:00 GMT</pubDate><description>")
					.append(f[1]).append(" text</description></item>");
		}
		Files.write(feedFile.toPath(), rss.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static List<String> titles(List<Entity> entries)
	{
		List<String> titles = new ArrayList<String>();
		for (Entity e : entries) {
			titles.add(e.getTitle());
		}
		return titles;
	}

	@Test
	public void downloadsMergeIntoTheNewDatabaseAndALaterDownloadUpdatesAndDisables() throws Exception
	{
		// The three tables must already exist in the new database before any download.
		Cursor tables = SystemManager.getInstance().getORMSystem().getHelper().getReadableDatabase()
				.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('Feed','Entity','FeedEntity')", null);
		assertEquals(3, tables.getCount());
		tables.close();

		FeedManager manager = FeedManager.getInstance();
		serve("pier|Pier opens|01", "concert|Concert tonight|02", "market|Market moves|03");
		FeedProviderResult first = manager.updateFeed(app, url, null);
		// Masks the result code with 0x11000000 and expects only the 0x01000000 bit of the two to
		// be set. The failure test checks the 0x10000000 bit of its error code instead.
		assertEquals(0x01000000, first.getResult() & 0x11000000);

		Feed feed = manager.loadFeedByUrl(url);
		assertEquals("Harbour News", feed.getTitle());
		// newest first
		assertEquals(List.of("Market moves", "Concert tonight", "Pier opens"), titles(manager.loadByFeed(feed)));

		// the concert is retitled, the pier dropped and a ferry item added
		serve("ferry|Ferry times|04", "concert|Concert moved|02", "market|Market moves|03");
		// The second download updates the concert's title, adds ferry and leaves pier out of the
		// served feed.
		manager.updateFeed(app, url, null);

		feed = manager.loadFeedByUrl(url);
		assertEquals(List.of("Ferry times", "Market moves", "Concert moved"), titles(manager.loadByFeed(feed)));
		// Entries are looked up by guid, so the dropped pier is still in the table although the
		// feed's list no longer shows it.
		Entity pier = manager.getFeedEntryDao().queryForId("http://localhost:8089/news/pier");
		// The dropped entry keeps its last title and now has status 1.
		assertEquals(1, pier.getStatus());
		assertEquals("Pier opens", pier.getTitle());
		assertNotNull(feed.getLastUpdated());
	}

	@Test
	public void aFailedDownloadReportsTheErrorAndKeepsTheStoredEntries() throws Exception
	{
		FeedManager manager = FeedManager.getInstance();
		serve("pier|Pier opens|01");
		manager.updateFeed(app, url, null);
		// With the file gone, the next download cannot succeed.
		feedFile.delete();

		final List<Integer> errors = new ArrayList<Integer>();
		FeedProviderResult result = manager.updateFeed(app, url, new ICallback<Feed>() {
			public void onCompleteUI(Feed object, Integer msgCode) {}
			public void onCompleteImmediate(Feed object, Integer msgCode) {}
			public void onMessage(String message) {}
			public void onError(Exception e, Integer msgCode) {
				errors.add(msgCode);
			}
		});

		// onError is called exactly once, and its code carries the 0x10000000 bit.
		assertEquals(1, errors.size());
		assertTrue((errors.get(0) & 0x10000000) != 0);
		// result.getData() still gives the feed, and its stored entries from the first download
		// are untouched.
		assertEquals(List.of("Pier opens"), titles(manager.loadByFeed(result.getData())));
	}

	@Test
	public void theFeedCacheAnswersNullForAFeedItDoesNotHold() throws Exception
	{
		FeedCache cache = new FeedCache(app);
		// A new FeedCache holds nothing, so the lookup of an entry answers null.
		assertNull(cache.getFeedEntry(url, "http://localhost:8089/news/pier"));

		final List<Feed> feeds = new ArrayList<Feed>();
		cache.getFeed(url, new ICallback<Feed>() {
			public void onCompleteUI(Feed object, Integer msgCode) { feeds.add(object); }
			public void onCompleteImmediate(Feed object, Integer msgCode) { feeds.add(object); }
			public void onMessage(String message) {}
			public void onError(Exception e, Integer msgCode) {}
		});
		// getFeed answers through both onCompleteUI and onCompleteImmediate, two calls in all, and
		// the first recorded object is null.
		assertEquals(2, feeds.size());
		assertNull(feeds.get(0));
	}

	@Test
	public void purgeKeepsMaxRowsOfTheDisabledEntries() throws Exception
	{
		Dao<Entity, String> dao = FeedManager.getInstance().getFeedEntryDao();
		// Three entries with status 1 and no feed are inserted straight through the DAO.
		for (String id : new String[] { "ferry", "market", "pier" }) {
			Entity entry = new Entity();
			entry.setUrl("http://localhost:8089/news/" + id);
			entry.setStatus(1);
			dao.create(entry);
		}
		FeedEntryPurger purger = new FeedEntryPurger(app);
		// With three such rows, purge(2) removes one and leaves 2. purge(1) then removes one more
		// and leaves 1. The return value is the count removed.
		assertEquals(1, purger.purge(2));
		assertEquals(2, dao.countOf());
		assertEquals(1, purger.purge(1));
		assertEquals(1, dao.countOf());
	}
}
