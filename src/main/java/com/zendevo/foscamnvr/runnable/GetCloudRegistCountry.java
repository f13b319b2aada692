/*
 * Runs one blocking query for the registration countries on a worker thread and turns the JSON
 * reply into exactly one Handler message. The reply's errorCode picks the outcome. The success
 * branch builds the country list, and known error groups map to their own MessageCode. Anything
 * else, including a reply that is not JSON or lacks a key, becomes CLOUD_FAILED. The Handler, the
 * language flag and the Context are fixed at construction and only read in run.
 */
package com.zendevo.foscamnvr.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.fscloud.CloudAPI;
import com.zendevo.foscamnvr.model.RegisterCountry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询注册用的国家列表Runnable
 * 
 * Fetches the countries offered for registration and posts exactly one message, always with arg1
 * 37 so that Register_1 tells it from its registration results: 2063 with the
 * List<RegisterCountry> in obj (in the server's order, which the list dialog's positions index),
 * or a failure code. It runs under Global.es.submit, where an escaping exception would be lost,
 * so every exception ends as a failure message.
 */
public class GetCloudRegistCountry implements Runnable {

	/** Log tag */
	private static final String TAG = "GetCloudRegistCountry";

	/** arg1 of every message this task posts */
	public static final int REGIST_COUNTRY = 37;

	/**
	 * Handed to CloudAPI.queryRegistCountry and used for nothing else.
	 */
	private Context context;

	/** 结果处理 Handler */
	private Handler _handler = null;

	/** true: Chinese country names, false: English ones */
	private boolean _isCN = false;

	public GetCloudRegistCountry(Context context, Handler handler, boolean isCN) {
		this.context = context;
		_handler = handler;
		_isCN = isCN;
	}

	@Override
	public void run() {
		// Blocks until the server answers. No reply at all, null or empty, is reported as
		// CLOUD_UNKNOW_ERR rather than CLOUD_FAILED.
		String strResult = CloudAPI.queryRegistCountry(context);

		if (TextUtils.isEmpty(strResult)) {
			sendMsg(MessageCode.CLOUD_UNKNOW_ERR, null);
			return;
		}
		try {
			JSONObject json = new JSONObject(strResult);
			// getString throws when the key is absent, and the catch below turns that into
			// CLOUD_FAILED.
			String returnCode = json.getString("errorCode");
			if (returnCode.equals("")) {
				// data: [{"code":"US","nameEn":"United States","nameZh":"...","zone":"com"}, ...]
				JSONArray data = json.getJSONArray("data");
				List<RegisterCountry> countries = new ArrayList<RegisterCountry>();
				// Element i of data becomes position i of the list. A missing name gives a blank
				// entry through optString, but a missing zone throws and drops the whole reply as
				// CLOUD_FAILED.
				for (int i = 0; i < data.length(); i++) {
					JSONObject country = data.getJSONObject(i);
					String name = country.optString(_isCN ? "nameZh" : "nameEn");
					countries.add(new RegisterCountry(name, country.getString("zone")));
				}
				Logs.i(TAG, "queryRegistCountry: " + countries.size() + " countries");
				sendMsg(MessageCode.CLOUD_SUCCESS, countries);
			} else if (returnCode.contains("009999")) {
				// api不存在
				sendMsg(MessageCode.CLOUD_SERVICE_NOT_IMPLEMENT, null);
			} else if (returnCode.contains("000006")) {
				// 请求参数错误
				sendMsg(MessageCode.CLOUD_INVALID_PARAMETER, null);
			} else if (returnCode.contains("000066")) {
				// 系统升级
				sendMsg(MessageCode.FC_SYSTEM_UPGRADE, null);
			} else if (returnCode.contains("000099")) {
				// 系统错误
				sendMsg(MessageCode.CLOUD_SYSTEM_ERROR, null);
			} else {
				// The codes above are matched with contains, so a code holding more than one of
				// those digit groups takes the first branch that matches. Unmatched codes are
				// logged as received.
				Logs.d(TAG, "queryRegistCountry returnCode: " + returnCode);
				sendMsg(MessageCode.CLOUD_FAILED, null);
			}
		} catch (Exception ex) {
			Logs.e(TAG, "queryRegistCountry: " + ex.getMessage());
			sendMsg(MessageCode.CLOUD_FAILED, null);
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param what
	 * @param obj
	 */
	private void sendMsg(int what, Object obj) {
		// With no Handler the outcome is dropped and nothing is posted.
		if (_handler != null) {
			// what carries the outcome, arg1 is always REGIST_COUNTRY and arg2 is 0.
			Message msg = _handler.obtainMessage(what, REGIST_COUNTRY, 0, obj);
			_handler.sendMessage(msg);
		}
	}

}
