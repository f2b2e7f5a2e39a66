/*
 * Builds a new ImageCacheRef for a URL key, sized by the image.thumbnail.width and
 * image.thumbnail.height properties (default 100 by 100). The ref is bound to the given ImageCache
 * so it can load through that cache's provider.
 */
package com.cyvotia.app520845.image.cache;

import com.cyvotia.app520845.cache.ICacheableFactory;
import com.cyvotia.app520845.config.SystemConfig;

public class ImageCacheRefFactory implements ICacheableFactory<String, ImageCacheRef>
{
	private ImageCache imageCache;
	
	public ImageCacheRefFactory(ImageCache imageCache)
	{
		this.imageCache = imageCache;
	}
	
	@Override
	public ImageCacheRef create(String key)
	{
		ImageCacheRef ref = new ImageCacheRef();
		ref.setUrl(key);
		ref.setThumbnailWidth(SystemConfig.getInstance().getIntProperty("image.thumbnail.width", 100));
		ref.setThumbnailHeight(SystemConfig.getInstance().getIntProperty("image.thumbnail.height", 100));
		// Set here as well as in ImageCache.put, so the ref can load before it is stored.
		ref.setCache(imageCache);
		
		return ref;
	}
}
