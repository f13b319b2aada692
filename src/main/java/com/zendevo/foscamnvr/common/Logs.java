/*
 * Thin wrapper over android.util.Log. The level methods check Global.isNeedLog on every call, so
 * changing the flag takes effect at once. String.valueOf turns a null message into "null" before
 * it is printed.
 */
package com.zendevo.foscamnvr.common;

import android.util.Log;

/**
 * App log. d, i and v print only while Global.isNeedLog is on (the hidden switch on the Local tab
 * and in live view); errors always print. Never throws, so it is safe inside catch blocks.
 */
public class Logs {

	public static void d(String tag, String msg) {
		if (Global.isNeedLog) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (Global.isNeedLog) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void v(String tag, String msg) {
		if (Global.isNeedLog) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/** 打印异常及其堆栈 */
	public static void exception(String tag, String msg, Exception e) {
		// The exception's stack trace is printed together with the message.
		Log.e(tag, String.valueOf(msg), e);
	}
}
