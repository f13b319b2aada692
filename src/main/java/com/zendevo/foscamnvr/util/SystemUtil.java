/*
 * Static helpers shared by the app's screens cover several jobs: starting and finishing
 * activities, reading manifest meta-data and the locale language, choosing the main or sub stream
 * and screen counts, checking for a running service, and handling firmware versions. Version
 * strings are dot-separated. getIntervalString cuts out one segment, and getMinString,
 * getIPCMinVersion and compareVersion parse chosen segments of it as integers. analyseUpgradeLink
 * turns a JSON array of upgrade entries into UpgradeLink objects whose version uses that dotted
 * form. No state is kept apart from the log tag.
 */
package com.zendevo.foscamnvr.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.model.EIPCModelName;
import com.zendevo.foscamnvr.model.EMainSubStream;
import com.zendevo.foscamnvr.model.EMediaType;
import com.zendevo.foscamnvr.model.ENVRProductType;
import com.zendevo.foscamnvr.model.UpgradeLink;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtil {
	private static final String TAG = "SystemUtil";

	/**
	 * Copies each map entry into the Intent as an extra and starts the target. Only then does it
	 * finish the caller when closeMe is true, so the new screen is launched before the old one
	 * goes away. A null map starts the target with no extras.
	 */
	public static void gotoActivity(Activity oldAct, Class<? extends Activity> newActClass, boolean closeMe,
			Map<String, Serializable> parameters) {
		Intent intent;
		intent = new Intent(oldAct, newActClass);
		if (parameters != null) {
			Set<String> keys = parameters.keySet();
			for (String key : keys) {
				intent.putExtra(key, parameters.get(key));
			}
		}
		oldAct.startActivity(intent);
		if (closeMe) {
			oldAct.finish();
		}
	}

	public static void gotoActivity(Activity oldAct, Class<? extends Activity> newActClass, boolean closeMe) {
		gotoActivity(oldAct, newActClass, closeMe, null);
	}

	public static void goBack(Activity act) {
		act.finish();
	}

	public static void closeMe(Activity act) {
		act.finish();
	}

	/***
	 * 获取metadata中的值
	 * 
	 * @param context
	 * @param metaKey
	 * @return metadata中的值
	 */
	public static String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		if (context == null || metaKey == null) {
			return null;
		}
		// Null is returned in four cases: a null context or key, a failed package lookup (the
		// exception is swallowed), an app with no meta-data, or an absent key.
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				apiKey = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return apiKey;
	}

	/**
	 * Both language checks compare only the language code of the default locale, so any region
	 * variant of Chinese matches "zh".
	 */
	public static boolean isLunarSetting() {
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		return "zh".equals(language);
	}

	public static boolean isSpanishSetting() {
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		return "es".equals(language);
	}

	/**
	 * Both branches give FI9900E, so every product type maps to the same model.
	 */
	public static EIPCModelName getIPCModelName(ENVRProductType NVRProductType) {
		EIPCModelName IPCModelName;
		switch (NVRProductType) {
		case HTNR2108EP:
			IPCModelName = EIPCModelName.FI9900E;
			break;

		default:
			IPCModelName = EIPCModelName.FI9900E;
			break;
		}
		return IPCModelName;
	}

	/**
	 * 获取设备中ipc的最小版本号
	 * 
	 * @param ipcVersion 各ipc的版本号
	 * 
	 */
	public static String getIPCMinVersion(String[] ipcVersion) {

		// The first loop seeds the minimum with the first entry that is neither null nor empty.
		// Such entries are skipped throughout, and an array with no usable entry returns null.
		String minVersion = null;
		if (ipcVersion == null) {
			return minVersion;
		}

		try {
			for (int i = 0; i < ipcVersion.length; i++) {
				if ((ipcVersion[i] != null) && !ipcVersion[i].equals("")) {
					minVersion = ipcVersion[i];
					break;
				}
			}
			if (ipcVersion == null) {
				return null;
			}
			// Folds each later usable entry into the minimum. The seed may be compared with
			// itself, which leaves it unchanged, and an entry that fails to parse leaves the
			// current minimum in place.
			for (int i = 1; i < ipcVersion.length; i++) {
				if ((ipcVersion[i] != null) && !ipcVersion[i].equals("")) {
					minVersion = getMinString(minVersion, ipcVersion[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return minVersion;
	}

	/**
	 * 获取版本中的较小值
	 * 
	 * @param ver1 第一个版本号
	 * @param ver2 第二个版本号
	 * @return
	 */

	public static String getMinString(String ver1, String ver2) {
		// Starts from ver1 and switches to ver2 only when a compared segment of ver2 is smaller.
		// Ver1 is returned on a tie, or when either string fails to parse (null, too few segments,
		// non-numeric).
		String result = ver1;
		int[] ver1Sub = new int[3];
		int[] ver2Sub = new int[3];

		try {
			ver1Sub[0] = Integer.parseInt(getIntervalString(ver1, 0));
			ver1Sub[1] = Integer.parseInt(getIntervalString(ver1, 2));
			ver1Sub[2] = Integer.parseInt(getIntervalString(ver1, 3));

			ver2Sub[0] = Integer.parseInt(getIntervalString(ver2, 0));
			ver2Sub[1] = Integer.parseInt(getIntervalString(ver2, 2));
			ver2Sub[2] = Integer.parseInt(getIntervalString(ver2, 3));

			if (ver1Sub[0] > ver2Sub[0]) {
				result = ver2;
				return result;
			}
			if (ver1Sub[0] < ver2Sub[0]) {
				return result;
			}

			if (ver1Sub[1] > ver2Sub[1]) {
				result = ver2;
				return result;
			}
			if (ver1Sub[1] < ver2Sub[1]) {
				return result;
			}

			if (ver1Sub[2] > ver2Sub[2]) {
				result = ver2;
				return result;
			}
			if (ver1Sub[2] < ver2Sub[2]) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 按'.'分割，取第index段(从0开始) 例如 1.2.3
	 * getIntervalString(version,0)表示 1
	 * getIntervalString(version,1)表示 2
	 * getIntervalString(version,2)表示 3
	 * 
	 * @param intervalString
	 * @param index
	 * @return
	 */
	public static String getIntervalString(String intervalString, int index) {
		if (intervalString == null) {
			return null;
		}
		// Records every dot position. With k dots there are segments 0 to k, and any index above k
		// gives null.
		ArrayList<Integer> tempList = new ArrayList<Integer>();
		for (int i = 0; i < intervalString.length(); i++) {
			if (intervalString.charAt(i) == '.') {
				tempList.add(i);
			}
		}
		if (index > tempList.size()) {
			return null;
		}

		if (index == 0) {
			return intervalString.substring(0, tempList.isEmpty() ? intervalString.length() : tempList.get(0));
		}

		if (index == tempList.size()) {
			return intervalString.substring(tempList.get(tempList.size() - 1) + 1, intervalString.length());
		}

		return intervalString.substring(tempList.get(index - 1) + 1, tempList.get(index));
	}

	/**
	 * 返回主辅码流标识
	 * 
	 * @param channelsNum 需要播放的通道数量
	 * @param isSignal 是否是单通道模式
	 * @return
	 */
	public static int isMainORSubStream(int channelsNum, boolean isSignal) {
		int isMainStream;

		// The sub stream is chosen only when the channel count differs from the single-channel
		// value and single-channel mode is off. Either condition alone selects the main stream.
		if ((channelsNum != EMediaType.ONE_CHANNELS.getValue()) && !isSignal) {
			Logs.i(TAG, "isSubStream");
			isMainStream = EMainSubStream.SUB_STREAM.getValue();
		} else {
			Logs.i(TAG, "isMainStream");
			isMainStream = EMainSubStream.MAIN_STREAM.getValue();
		}
		return isMainStream;
	}

	/**
	 * 计算所需的屏幕数（向上取整）
	 * 
	 * @param playCount 需要播放的数量
	 * @param channelsNum 每屏的通道数
	 * @return
	 */
	public static int calcAllScreen(int playCount, int channelsNum) {
		// Ceiling division: 10 items at 4 per screen leave 10 % 4 = 2, giving 10 / 4 + 1 = 3
		// screens, while 8 give exactly 2. A channelsNum of 0 throws ArithmeticException.
		return (playCount % channelsNum) == 0 ? (playCount / channelsNum) : (playCount / channelsNum + 1);
	}

	/**
	 * service是否已运行
	 * 
	 * @param mContext
	 * @param className 判断的服务名字
	 * @return true 在运行 false不在运行
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 50 running services are examined, matched on the exact fully qualified
		// class name.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(50);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * 升级链接解码
	 * 
	 * @param context
	 * @param linkData
	 * @return
	 */
	public static UpgradeLink[] analyseUpgradeLink(Context context, JSONArray linkData) {
		// Each element must be a JSONObject, since the cast is unguarded. Every field starts at a
		// default (false, empty string or 0), so an entry with missing keys still yields a
		// complete UpgradeLink.
		UpgradeLink[] ulinkArr = new UpgradeLink[linkData.length()];
		for (int i = 0; i < ulinkArr.length; i++) {
			boolean sysType = false;
			String downloadUri = "";
			String v1 = "";
			String v2 = "";
			String v3 = "";
			String v4 = "";
			String description = "";
			String verName = "";
			int type = 0;

			UpgradeLink ulink = new UpgradeLink();
			JSONObject object = (JSONObject) linkData.opt(i);
			// A JSONException stops reading the rest of this entry only. Values read before it are
			// kept, and the loop moves on.
			try {
				if (!object.isNull("sysType")) {// 文件系统类型
					sysType = object.getBoolean("sysType");
				} else {
					sysType = false;
				}
				if (!object.isNull("downloadUri")) {// 下载链接
					downloadUri = object.getString("downloadUri");
				} else {
					downloadUri = "";
				}

				if (!object.isNull("version1")) {// 版本号1
					v1 = object.getString("version1");
				} else {
					v1 = "";
				}

				if (!object.isNull("version2")) {// 版本号2
					v2 = object.getString("version2");
				} else {
					v2 = "";
				}

				if (!object.isNull("version3")) {// 版本号3
					v3 = object.getString("version3");
				} else {
					v3 = "";
				}

				if (!object.isNull("version4")) {// 版本号4
					v4 = object.getString("version4");
				} else {
					v4 = "";
				}
				if (!object.isNull("desc")) {// 更新描述信息
					String descData = object.getString("desc");
					// The desc value is a JSON object in string form holding "zh" and "en" texts.
					// The Chinese text is used when the locale country is CN.
					JSONObject jsonDescData = new JSONObject(descData);

					if (context.getResources().getConfiguration().locale.getCountry().equals("CN")) {
						description = jsonDescData.getString("zh");
					} else {
						description = jsonDescData.getString("en");
					}

				}
				if (!object.isNull("name")) {// 更新文件名称
					verName = object.getString("name");
				} else {
					verName = "";
				}

				if (!object.isNull("type")) {// 更新文件类型
					type = object.getInt("type");
				}

			} catch (JSONException e) {
				Logs.i(TAG, "analyseUpgradeLink: JSONException=" + e.getMessage());
			}
			ulink.sysType = sysType;
			ulink.downloadUri = downloadUri;
			ulink.version = v1 + "." + v2 + "." + v3 + "." + v4;
			ulink.description = description;
			ulink.verName = verName;
			ulink.type = type;

			ulinkArr[i] = ulink;
		}
		return ulinkArr;

	}

	/**
	 * 比较版本号是否最新
	 * 
	 * @param ver1
	 * @param ver2
	 * @return true :ver1 比 ver2 新 ；false: ver1 是 ver2 老
	 */
	public static boolean compareVersion(String ver1, String ver2) {
		// Identical strings, like versions equal in the compared segments, count as latest (true).
		// Otherwise the result starts as true and is changed by the segment comparison below; a
		// version that does not parse (null, fewer than four parts, not a number) gives false.
		boolean isLatest = true;
		int[] ver1Sub = new int[3];
		int[] ver2Sub = new int[3];

		try {
			if ((ver1 != null) && (ver2 != null)) {
				if (ver1.equals(ver2)) {
					return true;
				}
			}

			ver1Sub[0] = Integer.parseInt(getIntervalString(ver1, 0));
			ver1Sub[1] = Integer.parseInt(getIntervalString(ver1, 2));
			ver1Sub[2] = Integer.parseInt(getIntervalString(ver1, 3));

			ver2Sub[0] = Integer.parseInt(getIntervalString(ver2, 0));
			ver2Sub[1] = Integer.parseInt(getIntervalString(ver2, 2));
			ver2Sub[2] = Integer.parseInt(getIntervalString(ver2, 3));

			if (ver1Sub[0] > ver2Sub[0])
				return true;
			else if (ver1Sub[0] < ver2Sub[0])
				return false;

			if (ver1Sub[1] > ver2Sub[1])
				return true;
			else if (ver1Sub[1] < ver2Sub[1])
				return false;

			if (ver1Sub[2] > ver2Sub[2])
				return true;
			else if (ver1Sub[2] < ver2Sub[2])
				return false;

		} catch (Exception e) {
			e.printStackTrace();
			isLatest = false;
		}
		return isLatest;
	}

}
