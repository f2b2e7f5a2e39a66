/*
 * Builds the image-loading pipeline and keeps the image cache across runs. doOnCreate wraps two
 * downloaders in a FallbackDownloader, passes it to an ImageProvider, attaches that provider to an
 * ImageCache, then restores the cache from an AndroidCacheStore; doOnDestroy saves it back.
 * onPause and onResume are forwarded to the cache, and destroy tears down the cache and provider
 * apart from the lifecycle.
 */
package com.cyvotia.app520845.systems;

import android.content.Context;

import com.cyvotia.app520845.cache.store.AndroidCacheStore;
import com.cyvotia.app520845.config.SystemConfig;
import com.cyvotia.app520845.image.cache.ImageCache;
import com.cyvotia.app520845.image.cache.ImageCacheRef;
import com.cyvotia.app520845.image.cache.ImageCacheRefFactory;
import com.cyvotia.app520845.image.provider.ImageProvider;
import com.cyvotia.app520845.net.FallbackDownloader;
import com.cyvotia.app520845.net.HttpClientDownloader;
import com.cyvotia.app520845.net.IDownloader;
import com.cyvotia.app520845.net.URLDownloader;

public class CacheSystem extends BaseSystem {

	private IDownloader imageDownloader;
	private ImageProvider imageProvider;
	private ImageCache imageCache;
	private AndroidCacheStore<String, ImageCacheRef, ImageCache> imageStore;

	@Override
	protected synchronized boolean doOnCreate(Context context) throws Exception {

		final HttpClientDownloader imageHttpDownloader = new HttpClientDownloader(context);
		final URLDownloader imageUrlDownloader = new URLDownloader(context);
		
		// The default limit is 5242880 bytes, that is 5 × 1024 × 1024 = 5 MiB; the URL downloader
		// copies it, so both use the same limit.
		imageHttpDownloader.setMaxDataSizeBytes(SystemConfig.getInstance().getLongProperty("image.provider.maxDataSizeBytes", 5242880L));
		imageUrlDownloader.setMaxDataSizeBytes(imageHttpDownloader.getMaxDataSizeBytes());

		imageDownloader = new FallbackDownloader(imageHttpDownloader, imageUrlDownloader);
		imageDownloader.init(context);

		imageProvider = new ImageProvider(imageDownloader);
		imageCache = new ImageCache(context);
		imageCache.setImageProvider(imageProvider);
		imageCache.setObjectFactory(new ImageCacheRefFactory(imageCache));
		imageCache.setMaxAttempts(SystemConfig.getInstance().getIntProperty("image.cache.maxAttempts", 5));
		imageCache.init(context);

		// The store is named image.cache. The restore below runs only after the cache is
		// initialised and the store exists, since it uses both.
		imageStore = new AndroidCacheStore<String, ImageCacheRef, ImageCache>("image.cache");

		restore(context);

		return true;
	}

	@Override
	protected void doOnDestroy(Context context) throws Exception {
		save(context);
	}

	@Override
	public void onPause(Context ctx) throws Exception {
		if (imageCache != null) {
			imageCache.pause();
		}
		super.onPause(ctx);
	}

	@Override
	public void onResume(Context ctx) throws Exception {
		if (imageCache != null) {
			imageCache.resume();
		}
		super.onResume(ctx);
	}

	public ImageCache getImageCache() {
		return imageCache;
	}

	/**
	 * Both save and restore need doOnCreate to have run first; before that, imageStore is null.
	 */
	public void save(Context context) throws Exception {
		imageStore.save(context, imageCache);
	}

	public void restore(Context context) throws Exception {
		imageStore.restore(context, imageCache);
	}

	public void destroy(Context context) throws Exception {
		if (imageCache != null) {
			imageCache.destroy(context);
		}
		if (imageProvider != null) {
			imageProvider.destroy(context);
		}
	}

}
