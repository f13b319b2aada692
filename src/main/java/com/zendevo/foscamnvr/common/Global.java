/*
 * Process-wide state kept in public static fields with no synchronization. Every screen, service
 * and pooled task reads and writes the same objects, and the lists and the token are changed in
 * place by their users. The defaults here hold until startup settings or later code replace them.
 */
package com.zendevo.foscamnvr.common;

import android.app.Activity;
import android.app.Service;
import android.graphics.Bitmap;
import android.os.Handler;

import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.model.UpgradeLink;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * State shared by the whole app. The settings kept in "zendevo_nvr" (wifi_only, is_need_log and
 * the cloud server) are loaded into it by AppApplication.onCreate.
 */
public class Global {
	/**
	 * Slots per channel array. The layouts show up to 9 channels; ParseNVRReturn.parseMark keeps
	 * MAX_CHANNELS separators with no bounds check, so keep this at 9 or more.
	 */
	public static final int MAX_CHANNELS = 16;

	// 当前操作的NVR; never null, a fresh NVRInfo has handle -1
	public static NVRInfo currentNVRInfo = new NVRInfo();
	// 数据库中的NVR列表
	public static ArrayList<NVRInfo> mNVRInfoList = new ArrayList<NVRInfo>();

	/**
	 * Unbounded pool: some tasks run for as long as a screen is open (event polling, traffic
	 * counting), so a bounded pool would starve the short CGI requests. Never shut down.
	 */
	public static ExecutorService es = Executors.newCachedThreadPool();

	// 录像搜索条件
	public static SearchRecord mSearchRecord = new SearchRecord();

	// 登录NVR后返回的Token
	public static Token mToken = new Token();

	// 打开的Activity; BaseActivity adds in onCreate and removes in onDestroy
	public static ArrayList<Activity> mActivityTask = new ArrayList<Activity>();

	// 正在升级的IPC通道
	public static ArrayList<Integer> mUpgradeChannel = new ArrayList<Integer>();
	// IPC升级链接, null until the cloud has answered
	public static UpgradeLink ulink = null;
	// 正在运行的升级服务
	public static Service mUpgradeService = null;

	// 抓拍: the draw thread copies the frame into snapBitmap under snapLock
	public static Bitmap snapBitmap = null;
	/**
	 * Starts null. It must be assigned before any thread synchronizes on it, because synchronizing
	 * on null throws NullPointerException.
	 */
	public static Object snapLock = null;

	// 只在WiFi下观看
	public static boolean sp_isWifiOnly = false;
	// 普通日志
	public static boolean isNeedLog = false;
	// 视频日志
	public static boolean isVideoSurfaceViewLog = false;

	// 云平台地址; "" until AppApplication or the login screen sets it, never null
	public static String cloudPlatformDomainName = "";
	// 云平台语言: "CHS" or "ENU"
	public static String cloudPlatLanguage = "";

	/**
	 * Null until some code assigns it, so every reader has to expect null.
	 */
	public static Handler currentHandler = null;

	// 屏幕分辨率 (px)
	public static int screenWidth;
	/**
	 * Both sizes stay 0 until assigned; nothing in this class fills them.
	 */
	public static int screenHeight;

	/**
	 * Tokens from the NVR's login reply (ParseNVRReturn.loginInfo). CGI_TOKEN is appended to every
	 * CGI command.
	 */
	public static class Token {
		/**
		 * All three tokens start as empty strings rather than null, so string operations on them
		 * before login do not throw.
		 */
		public String CGI_TOKEN = "";
		public String DL_TOKEN = "";
		public String PB_TOKEN = "";
	}
}
