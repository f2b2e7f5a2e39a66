/*
 * Checks that FeedAdapter takes row images from the CacheSystem's shared image cache. setUp brings
 * up the device, storage and cache systems on the singleton in that order, and tearDown destroys
 * them. The test fills one cache entry from a PNG file on disk, then recycles its thumbnail to
 * show that the adapter stops returning a ref whose bitmap is gone.
 */
package com.cyvotia.app520845.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.cache.Result;
import com.cyvotia.app520845.image.cache.ImageCacheRef;
import com.cyvotia.app520845.systems.CacheSystem;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The feed rows' images from the shared image cache. */
@RunWith(RobolectricTestRunner.class)
public class FeedAdapterTest
{
	private static final String A = "http://localhost/images/a.png";

	private Application app;
	private CacheSystem system;

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		SystemManager.getInstance().getDeviceSystem().onCreate(app);
		SystemManager.getInstance().getStorageSystem().onCreate(app);
		system = SystemManager.getInstance().getCacheSystem();
		system.onCreate(app);
	}

	@After
	public void tearDown() throws Exception
	{
		SystemManager.getInstance().onDestroy(app);
		system.destroy(app);
	}

	@Test
	public void aCachedImageIsShownUntilItsBitmapIsRecycled() throws Exception
	{
		ImageCacheRef ref = system.getImageCache().get(A);
		// The image is copied to the ref's file before loadData, so the load is served from disk,
		// as the RESULT_SUCCESS_FILE result confirms.
		Files.copy(new File("stubs/backend/data/images/album_red.png").toPath(), ref.getFile(app).toPath());
		assertEquals(Result.RESULT_SUCCESS_FILE, ref.loadData(app, null));
		FeedAdapter adapter = new FeedAdapter(app, null);
		// The adapter reads the same shared cache, so it must return the very ref loaded above,
		// not a copy.
		assertSame(ref, adapter.getImageForList(A));

		ref.getThumbnail().recycle();
		// Once the thumbnail is recycled, the adapter answers null for the same url.
		assertNull(adapter.getImageForList(A));
	}
}
