/*
 * Maps positions in a file list to PhotoView pages for PhotoBrowserViewPager, which builds every
 * page at once through getCount and instantiateItem.
 */
package com.zendevo.foscamnvr.view.subview.photo;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * Supplies the photo browser with one PhotoView per snapshot file, in the order of the list.
 */
public class PhotoBrowserAdapter {
	private ArrayList<File> mFiles;

	public PhotoBrowserAdapter(ArrayList<File> files) {
		// A null list becomes empty, so getCount returns 0 and no page is made.
		mFiles = files != null ? files : new ArrayList<File>();
	}

	public int getCount() {
		return mFiles.size();
	}

	/**
	 * Makes the page of one file. Its bitmap is not decoded yet: the pager does that for the
	 * pages near the one in view.
	 */
	public PhotoView instantiateItem(Context context, int position) {
		PhotoView photoView = new PhotoView(context);
		photoView.setImageFile(mFiles.get(position));
		return photoView;
	}
}
