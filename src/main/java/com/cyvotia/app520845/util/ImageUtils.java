package com.cyvotia.app520845.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvotia.app520845.SystemManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageUtils {

	/**
	 * Scales a bitmap so that it fits in the given dimensions.
	 * 
	 * The source dimensions are determined by the display metrics.
	 * 
	 * @param width
	 *            target width, in DIP
	 * @param height
	 *            target height, in DIP
	 */
	public static final Bitmap getAsThumbnail(Bitmap source, int width, int height) {

		int srcWidth = source.getWidth();
		int srcHeight = source.getHeight();

		float densityMultiplier = 1.0f;

		// default to 1.0f for no change
		if (SystemManager.getInstance().getDeviceSystem().getDisplayMetrics() != null) {
			densityMultiplier = SystemManager.getInstance().getDeviceSystem().getDisplayMetrics().density;
			srcWidth = source.getScaledWidth(SystemManager.getInstance().getDeviceSystem().getDisplayMetrics());
			srcHeight = source.getScaledHeight(SystemManager.getInstance().getDeviceSystem().getDisplayMetrics());

		}

		// Turns DIP into pixels, rounding up: 50 dip at density 1.5 gives 75 px.
		width = (int) Math.ceil(width * densityMultiplier);
		height = (int) Math.ceil(height * densityMultiplier);
		// Integer division is avoided by casting; a zero source height would give Infinity.
		float ratio = ((float) srcWidth) / srcHeight;

		// shrink the shorter side to keep the aspect ratio
		if (srcWidth > srcHeight) {
			// now, because the srcWidth>srcHeight, we can just set
			// height = width/aspectRatio
			height = (int) (height / ratio);
		} else if (srcHeight > srcWidth) {
			// now, width = desiredHeight*aspectRatio
			width = (int) (width * ratio);
		}

		// Square sources keep the target size as it is.
		return resize(source, width, height);
	}

	/**
	 * Scale an image using the density information.
	 * 
	 * width and height are DIP
	 */
	final public static Bitmap resizeDIP(Bitmap bitmap, int width, int height) {

		// get the pixel density
		float density = SystemManager.getInstance().getDeviceSystem().getDisplayMetrics().density;
		// Rounds up, so the result is never smaller than the requested DIP size.
		width = (int) Math.ceil(width * density);
		height = (int) Math.ceil(height * density);

		return resize(bitmap, width, height);
	}

	/**
	 * Resizes the bitmap to the given pixel dimensions.
	 */
	final public static Bitmap resize(Bitmap bitmap, int width, int height) {
		// be sure to have it resize with filtering on
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Loads a bitmap from a local file.
	 * 
	 * @return null if file doesn't exist
	 * @throws IOException
	 *             if the file can't be read
	 */
	final static public Bitmap load(File file) throws IOException {

		InputStream is = null;
		Bitmap bitmap = null;
		try {
			if (file.exists()) {
				is = new FileInputStream(file);
				// The stream is closed in finally, even if decoding throws.
				bitmap = load(is);
			}
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return bitmap;
	}

	/**
	 * Decodes the stream, returning null if the data can't be decoded.
	 * 
	 */
	final static public Bitmap load(InputStream in) {
		return BitmapFactory.decodeStream(in);
	}

}
