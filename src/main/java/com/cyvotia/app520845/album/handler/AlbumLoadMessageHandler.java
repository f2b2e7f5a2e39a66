/*
 * Handles the load-finished message for one album image. It fetches the entry for the URL from the
 * shared image cache, puts the drawable and caption into the given views, and switches the flipper
 * to the image child or the error child. The handler keeps the drawable it set so that dispose can
 * free its bitmap when the screen is done.
 */
package com.cyvotia.app520845.album.handler;

import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.activity.BaseActivity;
import com.cyvotia.app520845.image.cache.ImageCacheRef;
import com.cyvotia.app520845.message.IMessageHandler;
import com.cyvotia.app520845.systems.LogSystem;
import com.cyvotia.app520845.ui.SafeBitmapDrawable;

public class AlbumLoadMessageHandler implements IMessageHandler
{
	/**
	 * These are child indices of the flipper, so it needs at least three children; child 0 is
	 * never selected here.
	 */
	private static final int VIEW_IMAGE = 1;
	private static final int VIEW_ERROR = 2;
	
	private ViewFlipper flipper;
	private ImageView imageView;
	private TextView captionView;
	
	/**
	 * This handler's own drawable, so dispose recycles only the image this handler set.
	 */
	private SafeBitmapDrawable image;

	private String url;
	private String caption;
	public AlbumLoadMessageHandler(ViewFlipper flipper, ImageView imageView, TextView captionView, String url, String caption)
	{
		this.flipper = flipper;
		this.imageView = imageView;
		this.captionView = captionView;
		
		this.url = url;
		this.caption = caption;
	}

	public void handleMessage(BaseActivity activity, Message message)
	{
		LogSystem.getLogger().info("Image [" + url + "] loaded");
		
		int displayView = VIEW_IMAGE;
    	
		ImageCacheRef ref = SystemManager.getInstance().getCacheSystem().getImageCache().get(url);
		if(ref != null)
		{
			// When the cache has no ref, this handler has no image and the error child is shown
			// below.
			image = ref.getImage(activity);
		}
		    	
		// A recycled bitmap counts as missing, and so does one already freed by dispose.
		if(image!=null && !image.isRecycled())
    	{
    		//Set the image on the view
    		imageView.setImageDrawable(image);
    		
    		// The caption view is optional; when it is null, only the image is shown.
    		if (captionView!=null) {
    			captionView.setText(caption);
    		}
    	}
    	else
    	{
    		LogSystem.getLogger().error("No valid reference for image [" + url + "]");
    		displayView = VIEW_ERROR;
    	}
		    			
		flipper.setDisplayedChild(displayView);
		
	}
	
	public void dispose()
	{
		if(image!=null)
		{
			image.getBitmap().recycle();
			System.gc();
		}
	}

}
