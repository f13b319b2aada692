/*
 * Keeps an int overload of dp conversion that defers to DisplayUtil.
 */
package com.zendevo.foscamnvr.util;

import android.content.Context;

public class Utils {

	/** dp to px; see DisplayUtil.dip2px. */
	public static int dip2px(Context context, int dpValue) {
		return DisplayUtil.dip2px(context, dpValue);
	}
}
