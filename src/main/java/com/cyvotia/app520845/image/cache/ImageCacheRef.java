/*
 * Holds one cached image for a URL, keeping only a small thumbnail bitmap in memory. The full
 * image and the thumbnail are stored as PNG files, and the thumbnail path is the image path plus
 * "_thumb". loadFromLocalStore reads the thumbnail file, or derives it from the image file.
 * loadFromProvider fetches from the cache's ImageProvider, writes the image, then makes and writes
 * the thumbnail. Full bitmaps are recycled after each load, and the cache field must be set before
 * a provider load.
 */
package com.cyvotia.app520845.image.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.cache.Result;
import com.cyvotia.app520845.cache.remote.RemoteCachePersistable;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.event.ICallback;
import com.cyvotia.app520845.image.provider.ImageProviderResult;
import com.cyvotia.app520845.systems.LogSystem;
import com.cyvotia.app520845.ui.SafeBitmapDrawable;
import com.cyvotia.app520845.util.ImageUtils;
import com.cyvotia.app520845.util.Vector2D;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ImageCacheRef extends RemoteCachePersistable
{
    private ImageCache cache;
    
    private Bitmap thumbnail;
    private SafeBitmapDrawable thumbnailDrawable;
    private int thumbnailWidth = 100;
    private int thumbnailHeight = 100;
    
    private Vector2D originalDimensions;
    
    /**
     * Decodes the full image from disk again on every call, since it is never kept in memory.
     * Returns null when the file is missing or decoding fails.
     */
    public final SafeBitmapDrawable getImage(Context context)
    {
    	Bitmap image = loadImage(context);
    	
    	SafeBitmapDrawable imageDrawable = null;
    	
    	if(image != null)
    	{
    		imageDrawable = new SafeBitmapDrawable(SystemManager.getInstance().getDeviceSystem().getResources(), image);
    	}
    	
        return imageDrawable;
    }
    
    /**
     * The drawable is built once per thumbnail; onRemove clears both, so a thumbnail loaded later
     * gets a new wrapper.
     */
    public final SafeBitmapDrawable getThumbnail()
    {
    	if(thumbnailDrawable == null && thumbnail != null)
    	{
    		thumbnailDrawable = new SafeBitmapDrawable(SystemManager.getInstance().getDeviceSystem().getResources(), thumbnail);
    	}
    	
        return thumbnailDrawable;
    }
    
    /**
     * IO errors and OutOfMemoryError are reported and give null. A successful decode also
     * refreshes originalDimensions.
     */
    private final Bitmap loadImage(Context context)
    {
    	Bitmap image = null;
    	
        File imageFile = getFile(context);

        if (imageFile.exists())
        {
            try
            {
                LogSystem.getLogger().info("Loading image from disk");
                
                image = ImageUtils.load(imageFile);
                
                setOriginalDimensions(image);
            }
            catch (IOException e)
            {
                ErrorHandler.handleException(e);
            }
            catch (OutOfMemoryError e)
            {
                ErrorHandler.handleException(e);      
            }
        }
        
        return image;
    }
    
    /**
     * Only the thumbnail is persisted here; the full image file is written during
     * loadFromProvider.
     */
    @Override
    public synchronized boolean save(Context context) throws Exception
    {
        return saveThumbnail(context);
    }
    
    public File getThumbnailFile(Context context)
    {
    	return new File(getFile(context).getAbsolutePath() + "_thumb");
    }
    
    /**
     * Returns true without rewriting when the thumbnail file already exists, and false when there
     * is no thumbnail in memory.
     */
    private boolean saveThumbnail(Context context) throws IOException
    {
    	boolean saved = true;
    	
    	if(thumbnail != null)
    	{
    		File thumbfile = getThumbnailFile(context);
    		
    		if (thumbfile.exists() == false)
    		{
    			OutputStream out = null;
    			
    			try
    			{
    				if(thumbnail != null)
    				{
    					out = new FileOutputStream(thumbfile);
    					// PNG is lossless, so Android ignores the quality value of 90.
    					thumbnail.compress(Bitmap.CompressFormat.PNG, 90, out);
    				}
    				else
    				{
    					LogSystem.getLogger().error("Thumbnail is null, but CANNOT BE!");
    					saved = false;
    				}
    			}
    			finally
    			{            
    				if (out != null)
    					out.close();
    			}
    		}
    	}
    	else
    	{
    		saved = false;
    	}
    	
    	return saved;
    }
    
    /**
     * An existing file counts as saved and is never overwritten. A null image with no file yields
     * false.
     */
    private boolean saveImage(Context context, Bitmap image) throws IOException
    {
    	boolean saved = false;
    	
        File file = getFile(context);

        if (file.exists() == false)
        {
        	if(image != null)
        	{
        		OutputStream out = null;
        		
        		try
        		{
        			out = new FileOutputStream(file);
        			image.compress(Bitmap.CompressFormat.PNG, 90, out);
        			saved = true;
        		}
        		finally
        		{            
        			if (out != null)
        				out.close();
        		}
        	}
        }
        else
        {
        	saved = true;
        }
        
        return saved;
    }

    /**
     * Only the in-memory thumbnail counts as loaded, because the full image is never held.
     */
    @Override
    public boolean isDataLoaded(Context context)
    {
        return thumbnail != null && !thumbnail.isRecycled();
    }

    @Override
    public synchronized boolean onRemove(Context context, boolean destroy)
    {
        // Recycling frees the bitmap's pixel memory. The drawable is dropped too because it wraps
        // the recycled bitmap.
        if (thumbnail != null)
        {
            thumbnail.recycle();
            thumbnail = null;
        }
        
        thumbnailDrawable = null;
        
        if(destroy)
        {
            File thumb = getThumbnailFile(context);
            
            if(thumb.exists())
            {
                thumb.delete();
            }
        }
        
        return super.onRemove(context, destroy);
    }

    /**
     * Result trace: if the thumbnail file exists, the result is RESULT_SUCCESS_FILE. If neither
     * file exists, it is RESULT_FAIL_NOT_FOUND. If only the image exists, a thumbnail is generated
     * and saved, and the result stays a success.
     */
    @Override
    protected <T> int loadFromLocalStore(Context context, ICallback<T> callback)
    {
        int result = Result.RESULT_SUCCESS_FILE;
        
        File thumbFile = getThumbnailFile(context);
        
        try
        {
        	// The full image is decoded even when a thumbnail file exists, which is what fills
        	// originalDimensions.
        	Bitmap image = loadImage(context);
        	
        	try
        	{
        		if (thumbFile.exists())
        		{
        			thumbnail = ImageUtils.load(thumbFile);
        		}
        		else
        		{
        			if(image == null)
        			{
        				result = Result.RESULT_FAIL_NOT_FOUND;
        			}
        			else
        			{
        				thumbnail = ImageUtils.getAsThumbnail(image, getThumbnailWidth(), getThumbnailHeight());
        				saveThumbnail(context);
        			}
        		}
        	}
        	finally
        	{
        		// The full image is recycled whatever happens, because only the thumbnail stays in
        		// memory.
        		if(image != null) image.recycle();
        	}
        }
        catch (IOException e)
        {
            result = Result.RESULT_FAIL_IO_ERROR;
            ErrorHandler.handleException(e);
        }
        catch (OutOfMemoryError e)
        {
            result = Result.RESULT_FAIL_OUT_OF_MEMORY;
            ErrorHandler.handleException(e);
        }
        
        return result;
    }
    
    @Override
    protected <T> int loadFromProvider(Context context, ICallback<T> callback)
    {
        int retVal;
        
        if (cache.getImageProvider() != null)
        {
            LogSystem.getLogger().info("Loading image from provider");

            ImageProviderResult result = cache.getImageProvider().getData(context, this, callback);
            
            // The provider's own code is returned unless writing fails, which overrides it with
            // RESULT_FAIL_IO_ERROR. Null data leaves the provider's code untouched.
            retVal = result.getResult();
            
            if(result.getData() != null)
            {
                Bitmap image = null;
                
                try
                {
                    image = result.getData();

                    if(image != null)
                    {
            			setOriginalDimensions(image);
            			
	                	try
	                	{
	                		// The image is written before the thumbnail is derived, so a later
	                		// loadFromLocalStore or getImage can read it from disk.
	                		saveImage(context, image);
	                		
	                		thumbnail = ImageUtils.getAsThumbnail(image, getThumbnailWidth(), getThumbnailHeight());
    	            		saveThumbnail(context);
    	                	
	                	}
	                    catch (IOException e)
	                    {
	                		retVal = Result.RESULT_FAIL_IO_ERROR;
	                        ErrorHandler.handleException(e);
	                    }
                    }
                }
                finally
                {
                    if(image != null) image.recycle();
                }
            }
        }
        else
        {
            retVal = Result.RESULT_FAIL_NO_PROVIDER;
        }
        return retVal;
    }

    public final ImageCache getCache()
    {
        return cache;
    }

    protected final void setCache(ImageCache cache)
    {
        this.cache = cache;
    }

	public int getThumbnailWidth()
	{
		return thumbnailWidth;
	}

	public void setThumbnailWidth(int thumbnailWidth)
	{
		this.thumbnailWidth = thumbnailWidth;
	}

	public int getThumbnailHeight()
	{
		return thumbnailHeight;
	}

	public void setThumbnailHeight(int thumbnailHeight)
	{
		this.thumbnailHeight = thumbnailHeight;
	}
	
	/**
	 * Returns a freshly built Vector2D until some image has been decoded. The same instance is
	 * then updated in place, so callers holding it see later sizes.
	 */
	public final Vector2D getOriginalDimensions()
	{
		if(originalDimensions == null)
		{
			originalDimensions = new Vector2D();
		}
		
		return originalDimensions;
	}
	
	private final void setOriginalDimensions(Bitmap image)
	{
		if (image != null)
		{
			
			if(originalDimensions == null)
			{
				originalDimensions = new Vector2D();
			}
			
			originalDimensions.x = image.getWidth();
			originalDimensions.y = image.getHeight();
		}
	}
}
