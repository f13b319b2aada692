/*
 * Makes the blocking cloud call on whatever thread runs it and turns the JSON reply into a Handler
 * message. An empty errorCode means success, and the parsed JSONObject is handed over. Known error
 * codes map to their own message codes by substring match. Anything else, including bad JSON,
 * becomes a generic failure. Every message is dropped when the handler is null.
 */
package com.zendevo.foscamnvr.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.fscloud.CloudAPI;

import org.json.JSONObject;

/**
 * 查询账户所在区域Runnable
 * 
 * Asks the cloud which zone an account lives in and posts exactly one message. On success it is
 * 2063 with arg1 16 and the whole parsed reply in obj; the receivers (LoginActivity, ForgetPwd_1)
 * read data.exists, data.status and data.zone from it themselves.
 */
public class CloudZoneInfoRunnable implements Runnable {

	/** Log tag */
	private static final String TAG = "CloudZoneInfoRunnable";

	/** arg1 by which the receivers tell this reply from their other 2063 messages */
	public static final int ZONE_INFO = 16;

	/** 用户名 */
	private String _userName = "";

	/** 结果处理 Handler */
	private Handler _handler = null;

	private Context context;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param userName
	 * @param handler
	 */
	public CloudZoneInfoRunnable(Context context, String userName, Handler handler) {
		_userName = userName;
		_handler = handler;
		this.context = context;
	}

	@Override
	public void run() {
		String strResult = CloudAPI.getZoneInfo(context, _userName);

		// A null result and an empty one both count as no reply and give CLOUD_UNKNOW_ERR.
		if (TextUtils.isEmpty(strResult)) {
			sendEmptyMsg(MessageCode.CLOUD_UNKNOW_ERR);
			return;
		}
		try {
			JSONObject zoneJson = new JSONObject(strResult);
			String returnCode = zoneJson.getString("errorCode");
			// Only an empty errorCode counts as success. The other codes are checked with
			// contains, in this order, so the first match wins: "E020010" still counts as user not
			// found.
			if (returnCode.equals("")) {
				Message msg = new Message();
				msg.what = MessageCode.CLOUD_SUCCESS;
				msg.arg1 = ZONE_INFO;
				msg.obj = zoneJson;
				sendMsg(msg);
			} else if (returnCode.contains("009999")) {
				// api不存在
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
			} else if (returnCode.contains("020010")) {
				// 用户不存在
				sendEmptyMsg(MessageCode.CLOUD_ACCOUNT_USERNAEM_NOT_EXISTS);
			} else if (returnCode.contains("020080")) {
				// 用户未激活
				sendEmptyMsg(MessageCode.CLOUD_ACCOUNT_NOT_ACTIVATED);
			} else {
				// An unknown code is logged only while logging is on, and it is reported as a
				// plain failure.
				Logs.d(TAG, "getZoneInfo returnCode: " + returnCode);
				sendEmptyMsg(MessageCode.CLOUD_FAILED);
			}
		} catch (Exception ex) {
			// a reply without errorCode also ends here
			Logs.e(TAG, "getZoneInfo: " + ex.getMessage());
			sendEmptyMsg(MessageCode.CLOUD_FAILED);
		}
	}

	/**
	 * 发送空消息
	 * 
	 * @param what
	 */
	private void sendEmptyMsg(int what) {
		// With a null handler the run is silent and the result is lost.
		if (_handler != null) {
			_handler.sendEmptyMessage(what);
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param msg
	 */
	private void sendMsg(Message msg) {
		if (_handler != null && msg != null) {
			_handler.sendMessage(msg);
		}
	}

}
