/*
 * Decodes a downloaded image stream into a Bitmap for the URL-keyed provider base, and records the
 * bitmap and a status code in an ImageProviderResult. Downloads are written to the cache
 * reference's own file, and that file is not marked for removal afterward.
 */
package com.cyvotia.app520845.image.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvotia.app520845.cache.Result;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.image.cache.ImageCacheRef;
import com.cyvotia.app520845.io.PatchInputStream;
import com.cyvotia.app520845.net.IDownloader;
import com.cyvotia.app520845.provider.UrlDataProvider;

import java.io.File;
import java.io.InputStream;

public class ImageProvider extends UrlDataProvider<Bitmap, ImageCacheRef, ImageProviderResult>
{
	public ImageProvider
	(IDownloader downloader)
	{
		super(downloader);
	}

	@Override
	public ImageProviderResult
	createResult()
	{
		return new ImageProviderResult();
	}
	
	@Override
	public void
	loadFromStream
	(Context context, ImageProviderResult result, ImageCacheRef ref, InputStream is)
	throws Exception
	{
		// The query string is cut off so the extension is the path's own.
		String url = ref.getUrl().toLowerCase().split("\\?")[0];
		
		try
		{
			// JPEG images are decoded through the patched input stream.
			
			Bitmap image;
			
			// For example, "a.JPG?w=2" becomes "a.jpg" and matches "jpg", while a ".png" path
			// takes the plain decode below.
			if(url.endsWith("jpg") || url.endsWith("jpeg"))
			{
				image = BitmapFactory.decodeStream(new PatchInputStream(is));
			}
			else
			{
				image = BitmapFactory.decodeStream(is);
			}
			
			// decodeStream returns null when the bytes cannot be decoded as an image, and that is
			// reported as not found rather than thrown.
			if(image != null)
			{
				result.setData(image);
				result.setResult(Result.RESULT_SUCCESS);
			}
			else
			{
				result.setResult(Result.RESULT_FAIL_NOT_FOUND);
			}
		}
		catch(OutOfMemoryError error)
		{
			// Only OutOfMemoryError is handled here; anything else thrown while decoding
			// propagates to the caller.
			ErrorHandler.handleException(error);
			result.setResult(Result.RESULT_FAIL_OUT_OF_MEMORY);
		}
	}
	
	@Override
	public File
	getLocalTempFileForDownload
	(Context context, ImageCacheRef location)
	{
		return location.getFile(context);
	}
	
	@Override
	public boolean
	isRemoveTempFileAfterDownload
	()
	{
		return false;
	}
}
