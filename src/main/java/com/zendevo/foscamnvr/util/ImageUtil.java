/*
 * Decodes a picture file at reduced size in two passes, reading only its bounds first so
 * unreadable files are rejected cheaply.
 */
package com.zendevo.foscamnvr.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zendevo.foscamnvr.common.Logs;

/**
 * Decoding of local pictures for thumbnails.
 */
public class ImageUtil {
	private static final String TAG = "ImageUtil";

	/**
	 * Decodes a picture file shrunk by a whole factor, which BitmapFactory rounds down to a power
	 * of two: 5 gives a quarter of the width and height.
	 * @return the bitmap, or null if the file is missing, not a picture, or too big for memory
	 */
	public static Bitmap compressBySize(String pathName, int sampleSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, opts);
		// The bounds pass allocates no pixels. No positive size means the file could not be read
		// as a picture.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			Logs.e(TAG, "compressBySize not a picture: " + pathName);
			return null;
		}
		opts.inJustDecodeBounds = false;
		// The same options object is reused, which is why inJustDecodeBounds is reset above. A
		// factor of 0 or less decodes at full size.
		opts.inSampleSize = Math.max(1, sampleSize);
		try {
			return BitmapFactory.decodeFile(pathName, opts);
		} catch (OutOfMemoryError e) {
			Logs.e(TAG, "compressBySize out of memory: " + pathName);
			return null;
		}
	}
}
