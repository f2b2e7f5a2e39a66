package com.cyvotia.app520845.album.callback;

import android.content.Context;

import com.cyvotia.app520845.activity.BaseActivity;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.event.ICallback;
import com.cyvotia.app520845.image.cache.ImageCacheRef;
import com.cyvotia.app520845.message.Messages;

/**
 * Callback for album thumbnail loads; it reacts only once the load finishes, by posting message
 * ALBUM_ADAPTER_RELOAD to the owning activity's handler.
 */
public class AlbumLoadCallBack implements ICallback<ImageCacheRef>
{
	private Context source;
	
	public AlbumLoadCallBack(Context source)
	{
		this.source = source;
	}
	
	public void onCompleteImmediate(ImageCacheRef object, Integer result) 
	{
		// Only a BaseActivity has a message handler, so any other context gets no notification.
		if(this.source instanceof BaseActivity)
		{
			((BaseActivity)this.source).getMessageHandler().sendEmptyMessage(Messages.ALBUM_ADAPTER_RELOAD);
		}
		
	}

	public void onCompleteUI(ImageCacheRef object, Integer result)
	{
		
	}

	public final void onMessage(String message)
	{
		
	}
	

	/**
	 * onMessage is empty, so errors only reach ErrorHandler.
	 */
	public void onError(Exception e, Integer result)
	{
		onMessage("Error");
		ErrorHandler.handleException(e);
	}

	
}
