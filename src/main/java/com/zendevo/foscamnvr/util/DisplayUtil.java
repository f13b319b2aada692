/*
 * Reads the display metrics of the given Context's resources for dp conversion and screen size.
 */
package com.zendevo.foscamnvr.util;

import android.content.Context;

/**
 * Screen metrics and dp conversion. Values follow the current orientation, so callers read them
 * again after a rotation.
 */
public class DisplayUtil {

	/** dp to px, rounded: 50 dp at density 3 gives 150 px. */
	public static int dip2px(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive results to the nearest pixel instead of down.
		return (int) (dpValue * density + 0.5f);
	}

	/** 屏幕宽度 in px */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度 in px */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
