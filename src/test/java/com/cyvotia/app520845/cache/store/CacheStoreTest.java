/*
 * Tests DiskCacheStore saving a whole TTLCache into one file and restoring it into a fresh cache,
 * and InternalStoragePersistable saving and restoring one object. Item's pair map is both the
 * cached value and what serialize hands to the store. restored() rebuilds a second cache from the
 * file and flattens it to a map from key to pairs, so a whole save can be compared with
 * assertEquals. setUp gives each test a new temporary store directory, so the store file starts
 * absent.
 */
package com.cyvotia.app520845.cache.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.cyvotia.app520845.cache.ICacheable;
import com.cyvotia.app520845.cache.TTLCache;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A whole cache in one store file, and one object in its own file. */
@RunWith(RobolectricTestRunner.class)
public class CacheStoreTest
{
	/** A cache entry whose stored pairs are its data; a "fail" pair makes its write fail. */
	public static class Item implements IPersistable, ICacheable<String>
	{
		/**
		 * serialize returns this map itself and deserialize fills it, so after a restore it holds
		 * exactly the pairs the store read back.
		 */
		final Map<String, String> data = new HashMap<String, String>();

		public Item() { }

		/**
		 * Takes alternating key and value arguments; for example ("key", "a", "title", "Pier")
		 * gives {key=a, title=Pier}. Values may be null, and an odd count throws
		 * ArrayIndexOutOfBoundsException on the last key.
		 */
		Item(String... pairs)
		{
			for (int i = 0; i < pairs.length; i += 2) {
				data.put(pairs[i], pairs[i + 1]);
			}
		}

		public Map<String, String> serialize(Context context)
		{
			// serialize declares no IOException, so the checked exception is thrown through
			// sneakyThrow; aFailedWriteKeepsTheLastSavedFile needs it to reach save's caller as an
			// IOException.
			if (data.containsKey("fail")) {
				Item.<RuntimeException>sneakyThrow(new IOException("No space left on device"));
			}
			return data;
		}

		/**
		 * The cast to E is erased at run time, so the IOException passes unchanged through a
		 * method with no throws clause.
		 */
		@SuppressWarnings("unchecked")
		private static <E extends Exception> void sneakyThrow(Exception e) throws E
		{
			throw (E) e;
		}

		public void init(Context context) { }
		public void deserialize(Context context, Map<String, String> stored) { data.putAll(stored); }
		/**
		 * The empty Item in the first test is put under "none", the same key it reports here.
		 */
		public String getKey() { return data.containsKey("key") ? data.get("key") : "none"; }
		public boolean onPut(Context context, String key) { return true; }
		public boolean onRemove(Context context, boolean immediate) { return true; }
		public boolean onGet(Context context) { return true; }
		public long getSizeInBytes(Context context) { return 0; }
	}

	/** One object in the app's files. */
	static class Note extends InternalStoragePersistable
	{
		final Map<String, String> data = new HashMap<String, String>();

		Note() { super("note", "test_"); }

		public Map<String, String> serialize(Context context) { return data; }
		public void deserialize(Context context, Map<String, String> stored) { data.putAll(stored); }
	}

	private Application app;
	private DiskCacheStore<String, Item, TTLCache<String, Item>> store;
	private TTLCache<String, Item> cache;

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		final File dir = Files.createTempDirectory("store").toFile();
		// The anonymous subclass points the store at the temporary directory instead of the app's
		// storage.
		store = new DiskCacheStore<String, Item, TTLCache<String, Item>>("cache.store") {
			public File getStorePath(Context context) { return dir; }
		};
		cache = new TTLCache<String, Item>(app);
	}

	/**
	 * Restores into a new cache so that nothing left in the test's own cache can appear in the
	 * result.
	 */
	private Map<String, Map<String, String>> restored() throws Exception
	{
		TTLCache<String, Item> back = new TTLCache<String, Item>(app);
		store.restore(app, back);
		Map<String, Map<String, String>> entries = new HashMap<String, Map<String, String>>();
		for (String key : back.keySet()) {
			entries.put(key, back.get(key).data);
		}
		return entries;
	}

	@Test
	public void aNullValueAndAnEntryWithNoPairsAreRestoredWithTheOthers() throws Exception
	{
		cache.put("a", new Item("key", "a", "title", "Pier"));
		cache.put("b", new Item("key", "b", "title", null));
		cache.put("none", new Item());
		store.save(app, cache);

		Map<String, Map<String, String>> entries = restored();
		assertEquals(3, entries.size());
		assertEquals("Pier", entries.get("a").get("title"));
		// a null value is stored as an empty one
		assertEquals("", entries.get("b").get("title"));
		// An item with no pairs survives the round trip as an empty map.
		assertTrue(entries.get("none").isEmpty());
	}

	@Test
	public void aFailedWriteKeepsTheLastSavedFile() throws Exception
	{
		cache.put("a", new Item("key", "a", "title", "Pier"));
		cache.put("b", new Item("key", "b", "title", "Market"));
		store.save(app, cache);
		// Snapshot of the first good save; each failing save below is compared against it.
		Map<String, Map<String, String>> saved = restored();

		// Only the failing item remains, so the next save must throw from serialize.
		cache.clear();
		cache.put("c", new Item("key", "c", "fail", "yes"));
		// The first pass runs with no leftover temporary file. The second writes a one-byte file
		// at the store path plus "_tmp" before saving. In both passes restore must still return
		// the first save.
		for (int staleTemp = 0; staleTemp < 2; staleTemp++) {
			if (staleTemp == 1) {
				Files.write(new File(store.getCacheFile(app).getPath() + "_tmp").toPath(), new byte[] {1});
			}
			try {
				store.save(app, cache);
				fail("the write should fail");
			} catch (IOException expected) {
			}
			assertEquals(saved, restored());
		}
	}

	@Test
	public void aSavedObjectReportsTheSaveAndRestoresAnEmptyValue() throws Exception
	{
		Note note = new Note();
		note.data.put("title", "Pier");
		// An empty value must come back as an empty string, not be dropped.
		note.data.put("subtitle", "");
		assertTrue(note.save(app));

		Note back = new Note();
		assertTrue(back.restore(app));
		assertEquals(note.data, back.data);
	}
}
