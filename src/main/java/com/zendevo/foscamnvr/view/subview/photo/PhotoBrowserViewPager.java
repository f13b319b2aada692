/*
 * Builds every page up front from the adapter but keeps decoded bitmaps to a window of three
 * around mCurScreen. Each page change reruns loadAround, which decodes the window and frees the
 * rest. A change comes either from a swipe through the listener or from setCurrentItem.
 */
package com.zendevo.foscamnvr.view.subview.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.userwidget.UIScrollLayout;

/**
 * Full-screen photo pager: the PhotoViews of the adapter are its children, one screen each, and a
 * swipe turns to the next or previous photo. Only the photo in view and its two neighbours hold a
 * bitmap.
 */
public class PhotoBrowserViewPager extends UIScrollLayout {
	private static final String TAG = "PhotoBrowserViewPager";
	private PhotoBrowserAdapter mAdapter = null;

	public PhotoBrowserViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMoveListener(new MoveListener() {
			@Override
			public void onMoveLeft() {
				// Both directions do the same work because mCurScreen already holds the new page.
				loadAround(mCurScreen);
			}

			@Override
			public void onMoveRight() {
				loadAround(mCurScreen);
			}
		});
	}

	/**
	 * Replaces the pages with one PhotoView per file of the adapter and shows the first.
	 */
	public void setAdapter(PhotoBrowserAdapter adapter) {
		// Old pages recycle their bitmaps before removal rather than leaving them held by the
		// removed views.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof PhotoView) {
				((PhotoView) child).destroyBitmap();
			}
		}
		removeAllViews();
		mAdapter = adapter;
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				addView(mAdapter.instantiateItem(getContext(), i));
			}
		}
		Logs.i(TAG, "setAdapter " + getChildCount() + " photos");
		setCurrentItem(0);
	}

	public void setCurrentItem(int i) {
		setScrollToScreen(i);
		// setScrollToScreen clamps the index and does not notify the listener, so the window is
		// loaded here from the clamped mCurScreen.
		loadAround(mCurScreen);
	}

	/**
	 * Decodes the pages next to the current one and frees all others.
	 */
	private void loadAround(int current) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof PhotoView) {
				PhotoView photoView = (PhotoView) child;
				// At current 4, pages 3, 4 and 5 are decoded; at page 0, only pages 0 and 1.
				if (Math.abs(i - current) <= 1) {
					photoView.showBitmap();
				} else {
					photoView.destroyBitmap();
				}
			}
		}
	}
}
