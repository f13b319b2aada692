/*
 * Asks the cloud service whether newer firmware exists for an IPC and posts the answer to a
 * Handler. getDevVer() first splits the dotted system and application version strings into integer
 * fields. getURL() then sends the model and those numbers to CloudAPI.getLatestFirmWare and maps
 * the JSON reply to a MessageCode. The fields are instance state shared by both steps, so parsing
 * must come first. When an update exists, the firmware list itself is delivered in the message,
 * with the second system-version part in arg2.
 */
package com.zendevo.foscamnvr.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.fscloud.CloudAPI;
import com.zendevo.foscamnvr.model.EIPCModelName;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取IPC固件升级Runnable
 * 
 * 
 */
public class GetIPCFirmwareUpdateRunnable implements Runnable {

	/** 日志 Tag */
	private String TAG = "GetIPCFirmwareUpdateRunnable";

	/** 当前IPC型号 模型枚举 */
	private EIPCModelName mEIPCModelName = null;

	/** 更新 界面的Handler **/
	private Handler handler = null;

	/** 当前IPC的系统版本号 */
	private String sysver = null;

	/** 当前IPC的程序版本号 */
	private String appver = null;

	/** 当前IPC的系统版本号第一位 */
	private int _sysV1 = 0;

	/** 当前IPC的系统版本号第二位 */
	private int _sysV2 = 0;

	/** 当前IPC的系统版本号第三位 */
	private int _sysV3 = 0;

	/** 当前IPC的系统版本号第四位 */
	private int _sysV4 = 0;

	/** 当前IPC的程序版本号第一位 */
	private int _appV1 = 0;

	/** 当前IPC的程序版本号第三位 */
	private int _appV3 = 0;

	/** 当前IPC的程序版本号第四位 */
	private int _appV4 = 0;

	/** 当前IPC的程序大版本下的小版本 */
	private int _appPatchVersion = 0;

	private Context context;

	/**
	 * @param _context
	 * @param mEIPCModelName
	 * @param sysver
	 * @param appver
	 * @param _handler
	 */
	public GetIPCFirmwareUpdateRunnable(Context _context, EIPCModelName mEIPCModelName, String sysver, String appver,
			Handler _handler) {
		this.mEIPCModelName = mEIPCModelName;
		handler = _handler;
		this.context = _context;
		this.sysver = sysver;
		this.appver = appver;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		getDevVer();

	}

	/**
	 * 获取程序和版本
	 */
	private void getDevVer() {
		// All parts are parsed in one try, so a bad part stops the rest. With sysver "2.1.6",
		// index 3 throws: _sysV1 to _sysV3 hold 2, 1 and 6, while _sysV4 and every application
		// field keep their earlier values (0 on a first run). The exception is only logged, and
		// getURL() still runs with whatever was parsed.
		try {
			// 系统版本:2.1.6.76
			String[] sysVerArr = sysver.split("\\.");
			_sysV1 = Integer.parseInt(sysVerArr[0]);
			_sysV2 = Integer.parseInt(sysVerArr[1]);
			_sysV3 = Integer.parseInt(sysVerArr[2]);
			_sysV4 = Integer.parseInt(sysVerArr[3]);
			// 程序大版本号.程序小版本号_P程序小版本下的版本:2.3.0.9_p1
			String[] appVerArr = appver.split("\\.");
			_appV1 = Integer.parseInt(appVerArr[0]);
			// The application part at index 1 is never stored; only parts 0, 2 and 3 are used.
			_appV3 = Integer.parseInt(appVerArr[2]);
			if (appVerArr[3].contains("_")) {
				int index = appVerArr[3].indexOf("_P");
				// If the part has an underscore but neither "_P" nor "_p" (e.g. "9_x"), index
				// stays -1. substring(0, -1) then throws, and the catch leaves _appV4 and the
				// patch unchanged.
				if (index == -1) {
					index = appVerArr[3].indexOf("_p");
				}

				_appV4 = Integer.parseInt(appVerArr[3].substring(0, index));
				_appPatchVersion = Integer.parseInt(appVerArr[3].substring(index + 2));
			} else {
				_appV4 = Integer.parseInt(appVerArr[3]);
				_appPatchVersion = 0;
			}

		} catch (Exception ex) {
			Logs.e(TAG, ex.getMessage());
		}

		getURL();
	}

	/**
	 * 根据现有的固件版本获取固件下载的URL，并将此URL告知固件升级任务
	 */
	private void getURL() {
		// 云服务返回的固件信息
		// 示例数据： { "errorCode":"",
		// "errorMessage":"",
		// "firmwareList":[{"firmwarePath":"...",
		// "versionNo":2.1.3.24,"fileSize":4419537}]}

		String strResult = CloudAPI.getLatestFirmWare(context, mEIPCModelName, _sysV1, _sysV3, _sysV4, _appV1, _appV3,
				_appV4, _appPatchVersion);

		if (TextUtils.isEmpty(strResult)) {
			Logs.e(TAG, "\u4e91\u670d\u52a1\u8fd4\u56de\u7684\u6570\u636e\u5185\u5bb9\u4e3anull");
			sendEmptyMsg(MessageCode.CLOUD_UNKNOW_ERR);
		} else {
			try {
				JSONObject json = new JSONObject(strResult);

				String returnCode = json.getString("errorCode");

				String errDescription = "";
				if (!json.isNull("failureDetails"))
					errDescription = json.getString("failureDetails");
				Logs.d(TAG, "errCode=" + returnCode + ";failureDetails=" + errDescription);
				if (returnCode.equals("")) {
					// isNull is true both when firmwareList is absent and when it is JSON null;
					// either case means the firmware is already the latest.
					if (json.isNull("firmwareList")) {
						// 固件已经是最新的
						Logs.i(TAG, "\u5f53\u524d\u662f\u6700\u65b0\u7684\u56fa\u4ef6\u7248\u672c\u3002");
						sendEmptyMsg(MessageCode.UPGRADE_FIRMWARE_LATEST);
					} else {
						JSONArray data = json.getJSONArray("firmwareList");
						Logs.i(TAG, "data length =" + data.length()
								+ "\uff08\u5982\u679c\u5c0f\u4e8e\u7b49\u4e8e0 \uff0c\u5219\u4e0d\u4f1a\u8fdb\u5165\u51c6\u5907\u5347\u7ea7\u56fa\u4ef6\uff09\u3002");
						// An empty array is treated as a bad upgrade path rather than as up to
						// date. A firmwareList that is not an array makes getJSONArray throw and
						// ends as CLOUD_FAILED.
						if (data != null && data.length() > 0) {
							// 需要升级固件，并且获取到升级路径
							Message msg = new Message();
							msg.what = MessageCode.UPGRADE_FIRMWARE_ANCIENT;
							// The receiver gets the JSONArray of entries, each with firmwarePath,
							// versionNo and fileSize as in the sample above. arg1 is fixed at 0.
							msg.obj = data;
							msg.arg1 = 0;
							msg.arg2 = _sysV2;
							sendMsg(msg);

						} else {

							// 升级路径有误
							Logs.i(TAG, "\u5347\u7ea7\u8def\u5f84\u6709\u8bef\u3002");
							sendEmptyMsg(MessageCode.UPGRADE_FIRMWARE_URLERR);
						}
					}
				} else {
					// Codes match by substring and the first hit wins; any unlisted code ends as
					// CLOUD_FAILED.
					if (returnCode.contains("030010")) {
						// cloud.appkey.not_exists appkey不存在
						sendEmptyMsg(MessageCode.CLOUD_AUTH_APPKEY_NOT_EXISTS);
					} else if (returnCode.contains("030020")) {
						// cloud.appsecret.not_match_appkey appkey与appsecret不匹配
						sendEmptyMsg(MessageCode.CLOUD_AUTH_APPSECRET_NOT_MATCH);
					} else if (returnCode.contains("030030")) {
						// cloud.openid.not_exists openid不存在
						sendEmptyMsg(MessageCode.CLOUD_AUTH_OPENID_NOT_EXISTS);
					} else if (returnCode.contains("030031")) {
						// cloud.openid.not_match_appkey openid与appkey不匹配
						sendEmptyMsg(MessageCode.CLOUD_AUTH_OPENID_NOT_MATCH);
					} else if (returnCode.contains("030040")) {
						// cloud.accesstoken.not_match_openid access_token与openid不匹配
						sendEmptyMsg(MessageCode.CLOUD_AUTH_ACCESSTOKEN_NOT_MATCH);
					} else if (returnCode.contains("030041")) {
						// cloud.accesstoken.expired access_token过期
						sendEmptyMsg(MessageCode.CLOUD_AUTH_ACCESSTOKEN_EXPIRED);
					} else if (returnCode.contains("000005")) {
						// 身份认证失败
						sendEmptyMsg(MessageCode.CLOUD_PARAMETER_EMPTY);
					} else if (returnCode.contains("000006")) {
						// 请求参数错误
						sendEmptyMsg(MessageCode.CLOUD_INVALID_PARAMETER);
					} else if (returnCode.contains("003301")) {
						// 操作失败
						sendEmptyMsg(MessageCode.CLOUD_SQLEXCEPTION);
					} else if (returnCode.contains("000099")) {
						sendEmptyMsg(MessageCode.CLOUD_SYSTEM_ERROR);
					} else if (returnCode.contains("010120")) {
						// 设备发送请求失败
						sendEmptyMsg(MessageCode.CLOUD_PT_FIRMWARE_LINK_NOT_EXISTS);
					} else if (returnCode.contains("010121")) {
						// 设备下载固件文件发送失败，请稍后重试
						sendEmptyMsg(MessageCode.CLOUD_PT_FIRMWARE_LINK_APP_VERSION_TOO_LOW);
					} else if (returnCode.contains("010122")) {
						// 设备下载固件文件失败，请稍后重试
						sendEmptyMsg(MessageCode.CLOUD_PT_FIRMWARE_LINK_SYSTEM_VERSION_TOO_LOW);
					} else if (returnCode.contains("010123")) {
						// 设备连接云失败
						sendEmptyMsg(MessageCode.CLOUD_PT_FIRMWARE_VERSION_DUPLICATE);
					} else if (returnCode.contains("000066")) {
						// 系统正在升级中...
						sendEmptyMsg(MessageCode.FC_SYSTEM_UPGRADE);
					} else {
						sendEmptyMsg(MessageCode.CLOUD_FAILED);
					}
				}

			} catch (Exception ex) {
				// Every Exception is caught, so malformed JSON or a missing errorCode also becomes
				// CLOUD_FAILED.
				Logs.e(TAG, ex.getMessage());
				sendEmptyMsg(MessageCode.CLOUD_FAILED);
			}
		}
	}

	// update
	private void sendEmptyMsg(int what) {
		// With a null Handler the query still runs and the result is dropped.
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	private void sendMsg(Message msg) {
		if (handler != null && msg != null) {
			handler.sendMessage(msg);
		}
	}
}
