/*
 * Runs once per process before any activity starts. onCreate stores the instance for the static
 * getInstance used elsewhere, then copies the saved preferences into Global. It only reads the
 * preferences and never writes them back.
 */
package com.zendevo.foscamnvr.common;

import android.app.Application;
import android.content.SharedPreferences;

import com.zendevo.foscamnvr.fscloud.CloudURL;
import com.zendevo.foscamnvr.model.ELogType;

/**
 * The application object. It restores the saved settings into Global before the first screen
 * starts (LoadingActivity reads Global.isNeedLog to set the SDK's log level).
 */
public class AppApplication extends Application {
	private static final String TAG = "AppApplication";
	/**
	 * Null until onCreate has run.
	 */
	private static AppApplication instance;

	public static AppApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		loadSettings();
	}

	/** 读取保存的设置: only WiFi, log level, cloud server */
	private void loadSettings() {
		SharedPreferences sp = getSharedPreferences("zendevo_nvr", MODE_PRIVATE);

		Global.sp_isWifiOnly = sp.getBoolean("wifi_only", false);

		// Same mapping as the hidden switch in LocalFragment / MyVideoLiveActivity.
		int logType = sp.getInt("is_need_log", ELogType.LOG_NO.getValue());
		Global.isNeedLog = (logType == ELogType.LOG_COMMON.getValue())
				|| (logType == ELogType.LOG_COMMON_VIDEO.getValue());
		Global.isVideoSurfaceViewLog = (logType == ELogType.LOG_COMMON_VIDEO.getValue());

		// The server saved by CommonUtils.updateZoneInfo; without one, pick by locale as the
		// login screen does.
		String server = sp.getString(Key_Value.sp_cloudserverurl, null);
		if (server == null || server.length() == 0) {
			String country = getResources().getConfiguration().locale.getCountry();
			server = "CN".equals(country) ? CloudURL.HOST_CN : CloudURL.HOST_FOREIGN;
		}
		Global.cloudPlatformDomainName = server;
		// The language follows the prefix: "/cn" gives CHS, and any other server value, including
		// a saved custom one, gives ENU.
		Global.cloudPlatLanguage = server.equals(CloudURL.HOST_CN) ? "CHS" : "ENU";
		Logs.i(TAG, "loadSettings wifiOnly=" + Global.sp_isWifiOnly + " logType=" + logType
				+ " server=" + server);
	}
}
