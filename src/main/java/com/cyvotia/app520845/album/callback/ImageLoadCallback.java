/*
 * Callback that only signals completion: the handler receives IMAGE_LOADED with no payload, so it
 * must look the image up itself.
 */
package com.cyvotia.app520845.album.callback;

import com.cyvotia.app520845.activity.BaseActivity;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.event.ICallback;
import com.cyvotia.app520845.image.cache.ImageCacheRef;
import com.cyvotia.app520845.message.Messages;

/**
 * Same pattern as AlbumLoadCallBack, but the source must be a BaseActivity; it posts message
 * IMAGE_LOADED.
 */
public class ImageLoadCallback implements ICallback<ImageCacheRef>
{
	private BaseActivity source;
	
	/**
	 * The activity must not be null, because onCompleteImmediate dereferences it without a check.
	 */
	public ImageLoadCallback(BaseActivity source)
	{
		this.source = source;
	}
	
	public void onCompleteImmediate(ImageCacheRef object, Integer result) 
	{
		source.getMessageHandler().sendEmptyMessage(Messages.IMAGE_LOADED);
	}

	public void onCompleteUI(ImageCacheRef object, Integer result){}

	public final void onMessage(String message){}

	/**
	 * Failures are reported only through ErrorHandler; no message is posted, so the activity never
	 * gets IMAGE_LOADED for a failed load.
	 */
	public void onError(Exception e, Integer result)
	{
		onMessage("Error");
		ErrorHandler.handleException(e);
	}

}
