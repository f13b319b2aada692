/*
 * Holds a file and at most one decoded bitmap, which showBitmap creates and destroyBitmap
 * recycles. Both may be called any number of times in any order, and the pager decides when each
 * runs.
 */
package com.zendevo.foscamnvr.view.subview.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.zendevo.foscamnvr.common.Logs;

import java.io.File;

/**
 * One page of the photo browser: a snapshot file shown whole, centred on black. The bitmap is
 * decoded only while the page is near the one in view (showBitmap) and freed again with
 * destroyBitmap, so a long album does not hold every picture in memory.
 */
public class PhotoView extends ImageView {
	private static final String TAG = "PhotoView";
	private File mFile = null;
	private Bitmap mBitmap = null;

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		setBackgroundColor(Color.BLACK);
	}

	public void setImageFile(File file) {
		// Drops any earlier file's bitmap so the view never shows a picture that no longer matches
		// mFile.
		destroyBitmap();
		mFile = file;
	}

	/**
	 * Decodes the file, scaled down to about the screen size, unless it is already shown. A file
	 * that cannot be decoded leaves the page black.
	 */
	public void showBitmap() {
		// Returns early when already decoded, so repeated calls from the pager cost nothing.
		if (mBitmap != null || mFile == null) {
			return;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mFile.getAbsolutePath(), opts);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int maxSide = Math.max(dm.widthPixels, dm.heightPixels);
		// sample starts at 1 and doubles. A 4000 by 3000 picture on a 1080 by 1920 screen stops at
		// 4, decoding at 1000 by 750.
		int sample = 1;
		// Halves the size until the longer side fits the longer side of the screen: a 2560 px
		// wide picture on a 1280 px screen is decoded at 1280.
		while (opts.outWidth / sample > maxSide || opts.outHeight / sample > maxSide) {
			sample *= 2;
		}
		// New options, so the bounds-only flag is off. An unreadable file has non-positive bounds,
		// which leaves sample at 1 and makes this decode return null.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		mBitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath(), opts);
		if (mBitmap != null) {
			setImageBitmap(mBitmap);
		} else {
			Logs.e(TAG, "cannot decode " + mFile.getAbsolutePath());
		}
	}

	/**
	 * Takes the bitmap off the view and recycles it. The file is kept, so showBitmap can decode it
	 * again.
	 */
	public void destroyBitmap() {
		// Detached before recycling so the view never draws a recycled bitmap.
		setImageDrawable(null);
		if (mBitmap != null) {
			if (!mBitmap.isRecycled()) {
				mBitmap.recycle();
			}
			mBitmap = null;
		}
	}
}
