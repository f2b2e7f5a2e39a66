/*
 * Holds the decoded Bitmap beside the status inherited from ProviderResult; getData returns null
 * until setData runs.
 */
package com.cyvotia.app520845.image.provider;

import android.graphics.Bitmap;

import com.cyvotia.app520845.provider.ProviderResult;

public final class ImageProviderResult extends
		ProviderResult<Bitmap>
{
	private Bitmap image;
	
	@Override
	public Bitmap
	getData
	()
	{
		return image;
	}

	public void
	setData
	(Bitmap image)
	{
		this.image = image;
	}
}
