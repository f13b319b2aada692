/*
 * Static helpers that read device and package facts fresh on each call, with no caching. Screen
 * size comes from DisplayUtil, free storage from StatFs and version data from the package manager.
 * Each failure is turned into a neutral value instead of an exception.
 */
package com.zendevo.foscamnvr.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import com.zendevo.foscamnvr.util.DisplayUtil;

import java.io.File;

/**
 * Facts about the app and the phone.
 */
public class AppInfo {
	private static final String TAG = "AppInfo";

	/**
	 * 屏幕分辨率 in px for the current orientation.
	 * @return {width, height}
	 */
	public static int[] getScreenSize(Context context) {
		return new int[] { DisplayUtil.getScreenWidth(context), DisplayUtil.getScreenHeight(context) };
	}

	/**
	 * Free bytes where recordings go: the SD card, or the app's files dir when there is none
	 * (the same choice FileUtil.getRecordPath makes).
	 */
	public static long getSDSize() {
		File dir;
		// Only the fully mounted state counts, so a card mounted read-only falls back to internal
		// storage.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dir = Environment.getExternalStorageDirectory();
		} else {
			// This needs AppApplication.onCreate to have run, because getInstance returns null
			// before that.
			dir = AppApplication.getInstance().getFilesDir();
		}
		try {
			StatFs stat = new StatFs(dir.getPath());
			return stat.getAvailableBytes();
		} catch (IllegalArgumentException e) {
			Logs.e(TAG, "getSDSize " + dir + ": " + e.getMessage());
			return 0;
		}
	}

	/** 版本号, 0 if the package cannot be read */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/** 版本名称, "" if the package cannot be read */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return (info == null || info.versionName == null) ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flag 0 asks for the basic package info only, which is enough for versionCode and
			// versionName.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Logs.e(TAG, "getPackageInfo: " + e.getMessage());
			return null;
		}
	}
}
