/*
 * Joins resource texts around a value for messages shown to the user.
 */
package com.zendevo.foscamnvr.util;

import android.content.Context;

public class StringUtils {

	/**
	 * Puts a value between two texts, one space apart, e.g. "We sent a mail to" + email +
	 * "please check it." for the register and password-reset result pages.
	 */
	public static String getJointStr(Context context, int headResId, String value, int tailResId) {
		String head = context.getString(headResId).trim();
		String tail = context.getString(tailResId).trim();
		// Trimming keeps the joins to single spaces. A null value leaves two spaces between head
		// and tail.
		String middle = value == null ? "" : value.trim();
		return head + " " + middle + " " + tail;
	}
}
