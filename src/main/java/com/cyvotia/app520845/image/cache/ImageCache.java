/*
 * Caches ImageCacheRef entries by string key on top of AsyncTTLCache. Sizes and times come from
 * SystemConfig properties, with built-in defaults. init sets the default TTL, the byte cap and the
 * reap cycle. Each put attaches this cache to the ref so the ref can reach the image provider when
 * it loads.
 */
package com.cyvotia.app520845.image.cache;

import android.content.Context;

import com.cyvotia.app520845.cache.async.AsyncTTLCache;
import com.cyvotia.app520845.config.SystemConfig;
import com.cyvotia.app520845.image.provider.ImageProvider;
import com.cyvotia.app520845.util.StorageUtils;

public class ImageCache extends AsyncTTLCache<String, ImageCacheRef>
{
    private ImageProvider imageProvider;
    
    public ImageCache(Context context)
    {
    	super(
	    		context, 
	    		SystemConfig.getInstance().getIntProperty("image.cache.initialCapacity", 1), 
	    		SystemConfig.getInstance().getIntProperty("image.cache.maxCapacity", 200));
    }
    
    @Override
    public final void init(Context context)
    {
        super.init(context);
        
        setDefaultTTL(SystemConfig.getInstance().getLongProperty("image.cache.defaultTTL", 600000));
        
        // Both branches default to 5242880 bytes; only the property key read differs, depending on
        // whether external storage is available.
        if(StorageUtils.isExternalStorageAvailable())
        	setMaxCapacityBytes(SystemConfig.getInstance().getLongProperty("image.cache.maxSDCapacityBytes", 5242880));
        else
        	setMaxCapacityBytes(SystemConfig.getInstance().getLongProperty("image.cache.maxCapacityBytes", 5242880));
        
        setReapCycle(SystemConfig.getInstance().getLongProperty("image.cache.reapCycle", 60000));
    }

    public final ImageProvider getImageProvider()
    {
        return imageProvider;
    }

    public final void setImageProvider(ImageProvider imageProvider)
    {
        this.imageProvider = imageProvider;
    }

    @Override
    public boolean put(String strKey, ImageCacheRef object)
    {
        // Set before storing so that a ref created without the factory can still reach
        // getImageProvider in loadFromProvider.
        object.setCache(this);
        return super.put(strKey, object);
    }

    @Override
    public boolean put(String strKey, ImageCacheRef object, long ttl)
    {
        object.setCache(this);
        return super.put(strKey, object, ttl);
    }
}
