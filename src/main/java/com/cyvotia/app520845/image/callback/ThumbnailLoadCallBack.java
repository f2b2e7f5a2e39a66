/*
 * Handles thumbnail loads. When a load completes, it asks the source activity to reload its list
 * adapter by sending LIST_ADAPTER_RELOAD to that activity's message handler. Nothing happens when
 * the source is not a BaseActivity.
 */
package com.cyvotia.app520845.image.callback;

import android.content.Context;

import com.cyvotia.app520845.activity.BaseActivity;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.event.ICallback;
import com.cyvotia.app520845.image.cache.ImageCacheRef;
import com.cyvotia.app520845.message.Messages;

public class ThumbnailLoadCallBack implements ICallback<ImageCacheRef>
{
    private Context source;
    
    public ThumbnailLoadCallBack(Context source)
    {
        this.source = source;
    }
    
    @Override
    public void onCompleteUI(ImageCacheRef object, Integer result)
    {
    }

    @Override
    public final void onMessage(String message)
    {
    }

    @Override
    public void onError(Exception exception, Integer result)
    {
        // This call has no effect, because onMessage is final and empty; the exception is still
        // passed to ErrorHandler.
        onMessage("Error");
        ErrorHandler.handleException(exception);
    }

    @Override
    public void onCompleteImmediate(ImageCacheRef object, Integer result)
    {
        //check that source is base activity
        if(source instanceof BaseActivity)
        {
            BaseActivity activity = (BaseActivity)source;
            // An empty message says nothing about which image finished, so the whole adapter is
            // reloaded.
            activity.getMessageHandler().sendEmptyMessage(Messages.LIST_ADAPTER_RELOAD);
        }
    }
}
