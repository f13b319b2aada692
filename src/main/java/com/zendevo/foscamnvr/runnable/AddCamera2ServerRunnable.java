/*
 * Registers a device with the cloud service and reports the outcome to a Handler as an empty
 * message whose what names the result. run() calls add2server() under a lock on the class, so runs
 * of different instances never overlap in one process. add2server() sends the NVRInfo through
 * CloudAPI.addDev2 and parses the JSON reply. On success it writes the returned id into that same
 * NVRInfo before posting CLOUD_SUCCESS.
 */
package com.zendevo.foscamnvr.runnable;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.fscloud.CloudAPI;
import com.zendevo.foscamnvr.model.NVRInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将设备添加到服务器
 * 
 */
public class AddCamera2ServerRunnable implements Runnable {

	/** log tag */
	private static final String TAG = "AddCamera2ServerRunnable";

	/** 添加NVR对象 */
	private NVRInfo _addNvr = null;

	/** 更新界面Handler */
	private Handler _handler = null;
	private Context _context;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param nvrInfo
	 * @param handler
	 */
	public AddCamera2ServerRunnable(Context context, NVRInfo nvrInfo, Handler handler) {

		_addNvr = nvrInfo;
		_handler = handler;
		_context = context;

	}

	/**
	 * Runnable的方法
	 */
	public void run() {

		// Locking the class object rather than this serializes every instance, so concurrent adds
		// reach the cloud one after another.
		synchronized (AddCamera2ServerRunnable.class) {
			add2server();
		}
	}

	// 添加设备信息至云服务器
	private void add2server() {
		// 调用云服务添加设备信息至云服务
		String strResult = CloudAPI.addDev2(_context, _addNvr);

		// 判断返回的数据内容
		if (TextUtils.isEmpty(strResult)) {
			// TextUtils.isEmpty is true for null as well as "", so both become CLOUD_FAILED
			// without any parsing.
			sendEmptyMsg(MessageCode.CLOUD_FAILED);
			Logs.v(TAG, "\u4e91\u670d\u52a1\u8fd4\u56de\u7684\u6570\u636e\u5185\u5bb9\u4e3a\u7a7a");
		} else {
			try {
				JSONObject json = new JSONObject(strResult);
				// A reply without errorCode makes getString throw, and the catch below then posts
				// CLOUD_FAILED.
				String returnCode = json.getString("errorCode");
				String errDescription = "";
				// failureDetails feeds only the log line; when it is absent or JSON null it stays
				// an empty string.
				if (!json.isNull("failureDetails"))
					errDescription = json.getString("failureDetails");
				Logs.d("AddCamera2ServerRunnable", "errCode=" + returnCode + ";failureDetails=" + errDescription);
				// errCode为空字符时，添加成功
				if (returnCode.equals("")) {
					// 添加成功。成功后服务器需要返回ipcid信息。
					String id = json.getJSONObject("data").getString("id");
					// The id is stored before CLOUD_SUCCESS is posted, so a receiver holding the
					// same NVRInfo finds it already set. A reply lacking data or data.id throws
					// here and posts CLOUD_FAILED instead.
					_addNvr.setIpcid(id);
					sendEmptyMsg(MessageCode.CLOUD_SUCCESS);
				} else {
					// Codes match by substring and the first hit wins, so an errorCode such as
					// "x030041" still selects the expired-token branch. Codes not listed fall
					// through to CLOUD_FAILED.
					if (returnCode.contains("009999")) {
						// 该api不存在或者未实现
						sendEmptyMsg(MessageCode.CLOUD_SERVICE_NOT_IMPLEMENT);
					} else if (returnCode.contains("000006")) {
						// 请求参数错误
						sendEmptyMsg(MessageCode.CLOUD_INVALID_PARAMETER);
					} else if (returnCode.contains("000066")) {
						// 系统升级
						sendEmptyMsg(MessageCode.FC_SYSTEM_UPGRADE);
					} else if (returnCode.contains("000099")) {
						// 系统错误
						sendEmptyMsg(MessageCode.CLOUD_SYSTEM_ERROR);
					} else if (returnCode.contains("030010")) {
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
					} else if (returnCode.contains("030031")) {
						// cloud.openid.not_match_appkey openid与appkey不匹配
						sendEmptyMsg(MessageCode.CLOUD_AUTH_OPENID_NOT_MATCH);
					} else if (returnCode.contains("020040")) {

						sendEmptyMsg(MessageCode.CLOUD_ACCOUNT_USER_IPC_SETTING_ALREADY_EXISTS);
					} else if (returnCode.contains("020045")) {
						sendEmptyMsg(MessageCode.CLOUD_ACCOUNT_THE_IPC_HAS_BEEN_ADDED_BY_OTHERS);
					} else {
						sendEmptyMsg(MessageCode.CLOUD_FAILED);
					}
				}
			} catch (JSONException e) {
				Logs.e(TAG, e.getMessage());
				sendEmptyMsg(MessageCode.CLOUD_FAILED);
			}
		}
	}

	// 发送
	private void sendEmptyMsg(int what) {
		// With a null Handler the cloud call still runs and the result is simply dropped.
		if (_handler != null) {
			_handler.sendEmptyMessage(what);
		}
	}

}
