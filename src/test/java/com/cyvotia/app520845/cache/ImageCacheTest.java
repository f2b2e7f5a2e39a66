/*
 * Tests the image cache that CacheSystem builds through its onCreate, with the device and storage
 * systems created first. get makes and keeps an entry for any new URL, put gives an entry a time
 * to live, the reaper evicts least recently used entries while over a byte limit, a served image
 * yields a thumbnail, and a second start reloads entries from disk. Files are written by hand to
 * give entries sizes without any download. Only the thumbnail test starts a backend, on a free
 * port.
 */
package com.cyvotia.app520845.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import backend.Backend;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.event.ICallback;
import com.cyvotia.app520845.image.cache.ImageCache;
import com.cyvotia.app520845.image.cache.ImageCacheRef;
import com.cyvotia.app520845.systems.CacheSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TTLCache under the image cache as CacheSystem builds it. */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest
{
	/**
	 * Used as keys and file names; only the thumbnail test fetches an image, and it uses the
	 * backend's own URL.
	 */
	private static final String A = "http://localhost/images/a.png";
	private static final String B = "http://localhost/images/b.png";
	private static final String C = "http://localhost/images/c.png";

	private Application app;
	private CacheSystem system;
	private ImageCache cache;

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		// The device and storage systems are created before the cache system, the order this test
		// relies on.
		SystemManager.getInstance().getDeviceSystem().onCreate(app);
		SystemManager.getInstance().getStorageSystem().onCreate(app);
		system = SystemManager.getInstance().getCacheSystem();
		system.onCreate(app);
		cache = system.getImageCache();
	}

	@After
	public void tearDown() throws Exception
	{
		SystemManager.getInstance().onDestroy(app);
		system.destroy(app);
	}

	private static void write(File file, int bytes) throws Exception
	{
		// Zero bytes are written; only the file size matters to the cache.
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[bytes]);
		out.close();
	}

	@Test
	public void getMakesAMissingEntryWithTheFactoryAndKeepsItThoughNothingWasSaved()
	{
		assertFalse(cache.keySet().contains(A));
		ImageCacheRef ref = cache.get(A);
		assertEquals(A, ref.getUrl());
		assertSame(cache, ref.getCache());
		// onPut reported false: no thumbnail yet
		assertNull(ref.getThumbnail());
		assertTrue(cache.keySet().contains(A));
		assertSame(ref, cache.get(A));
	}

	@Test
	public void anExpiredEntryIsRemovedWithItsFileAndMadeAnew() throws Exception
	{
		ImageCacheRef shortLived = cache.get(A);
		// A lives 50 ms while B, put with 0, does not expire. The 150 ms sleep takes A past its
		// time.
		cache.put(A, shortLived, 50);
		ImageCacheRef forever = cache.get(B);
		cache.put(B, forever, 0);
		write(shortLived.getFile(app), 10);
		write(forever.getFile(app), 10);
		Thread.sleep(150);

		// get on the expired key removes the old entry and deletes its file, then makes a fresh
		// ref.
		ImageCacheRef renewed = cache.get(A);
		assertNotSame(shortLived, renewed);
		assertEquals(A, renewed.getUrl());
		assertFalse(shortLived.getFile(app).exists());
		assertSame(forever, cache.get(B));
		assertTrue(forever.getFile(app).exists());
	}

	@Test
	public void theReaperEvictsTheLeastRecentlyUsedWhilePastTheByteLimit() throws Exception
	{
		File[] files = new File[3];
		for (int i = 0; i < 3; i++)
		{
			files[i] = cache.get(Arrays.asList(A, B, C).get(i)).getFile(app);
			write(files[i], 100);
		}
		// Touching A makes it the most recent, giving the order B, C, A from oldest. 300 bytes
		// against a 250 limit makes the reaper drop B, leaving 200.
		cache.get(A);
		cache.setMaxCapacityBytes(250);
		// The reaper runs every 50 ms; the loop waits up to 5 s for B to go.
		cache.setReapCycle(50);

		long end = System.currentTimeMillis() + 5000;
		while (cache.keySet().contains(B) && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
		}
		// keySet iterates from least to most recently used.
		assertEquals(Arrays.asList(C, A), Arrays.asList(cache.keySet().toArray()));
		// an eviction keeps the files for a later load
		assertTrue(files[1].exists());
	}

	@Test
	public void aThumbnailArrivesFromAServedImage() throws Exception
	{
		// Port 0 lets the server pick any free port, which the URL then reads back.
		Backend backend = Backend.start(0, new File("stubs/backend/data"));
		try
		{
			String url = "http://localhost:" + backend.server().getAddress().getPort() + "/images/album_red.png";
			final CountDownLatch done = new CountDownLatch(1);
			// A one-element array lets the anonymous callback hand the result out.
			final int[] result = new int[1];
			cache.get(url, new ICallback<ImageCacheRef>()
			{
				public void onCompleteImmediate(ImageCacheRef ref, Integer r)
				{
					result[0] = r;
					done.countDown();
				}
				public void onCompleteUI(ImageCacheRef ref, Integer r) { }
				public void onError(Exception e, Integer r) { }
				public void onMessage(String message) { }
			});
			assertTrue(done.await(30, TimeUnit.SECONDS));

			assertEquals(Result.RESULT_SUCCESS, result[0]);
			ImageCacheRef ref = cache.get(url);
			assertNotNull(ref.getThumbnail());
			assertTrue(ref.getThumbnailFile(app).exists());
			assertEquals(320, ref.getOriginalDimensions().x);
			assertEquals(240, ref.getOriginalDimensions().y);
		}
		finally
		{
			backend.stop();
		}
	}

	@Test
	public void aSecondStartRestoresTheEntriesFromDisk() throws Exception
	{
		// A gets a real image file copied in, while B has none.
		SystemManager.getInstance().onCreate(app);
		Files.copy(new File("stubs/backend/data/images/audio.png").toPath(), cache.get(A).getFile(app).toPath());
		cache.get(B);
		// Shuts every system down before the second start.
		SystemManager.getInstance().onDestroy(app);
		system.destroy(app);

		SystemManager.getInstance().onCreate(app);
		// Read again after the restart, so the test uses the cache built by the second start.
		system = SystemManager.getInstance().getCacheSystem();
		cache = system.getImageCache();
		// Both keys return, even B, which had no file.
		assertEquals(new HashSet<String>(Arrays.asList(A, B)), cache.keySet());
		ImageCacheRef ref = cache.get(A);
		assertTrue(ref.getFile(app).exists());
		// its thumbnail is made from the file, with no download
		assertEquals(Result.RESULT_SUCCESS_FILE, ref.loadData(app, null));
		assertNotNull(ref.getThumbnail());
		// Matches the width of the copied image, read from the file alone.
		assertEquals(64, ref.getOriginalDimensions().x);
	}
}
