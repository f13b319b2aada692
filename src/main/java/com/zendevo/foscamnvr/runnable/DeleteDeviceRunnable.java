/*
 * Removes a device from the cloud account by its ipcid and reports the outcome to a Handler. run()
 * calls CloudAPI.delDev, logs the raw reply, and maps its errorCode to a MessageCode sent as an
 * empty message. The Handler is called directly with no null check, so both the NVRInfo and the
 * Handler must be non-null or run() throws NullPointerException.
 */
package com.zendevo.foscamnvr.runnable;

import android.content.Context;
import android.os.Handler;

import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.fscloud.CloudAPI;
import com.zendevo.foscamnvr.model.NVRInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteDeviceRunnable implements Runnable {

	/** Log Tag */
	private static final String TAG = "DeleteDeviceRunnable";

	/** 当前NvrInfo对象 */
	private NVRInfo _addNvr = null;
	private Context _context;

	/** 更新主界面Handler */
	private Handler currHandler = null;

	public DeleteDeviceRunnable(Context context, NVRInfo nvrInfo, Handler handler) {

		_addNvr = nvrInfo;
		currHandler = handler;
		_context = context;
	}

	@Override
	public void run() {

		// getIpcid() is read when run() executes, so an id set on this NVRInfo after construction
		// is the one deleted.
		String strResult = CloudAPI.delDev(_context, _addNvr.getIpcid());
		Logs.i(TAG, "delDev result = " + strResult);
		// 返回数据内容为空
		if (strResult == null || "".equals(strResult)) {
			// A null or empty reply gives CLOUD_UNKNOW_ERR.
			currHandler.sendEmptyMessage(MessageCode.CLOUD_UNKNOW_ERR);
		} else {

			try {
				JSONObject json = new JSONObject(strResult);
				String returnCode = json.getString("errorCode");

				// 020041 counts as success along with an empty code, so an errorCode of "020041"
				// posts CLOUD_SUCCESS just as "" does.
				if (returnCode.equals("") || returnCode.contains("020041")) {
					currHandler.sendEmptyMessage(MessageCode.CLOUD_SUCCESS);

				} else {
					// The remaining codes match by substring and the first hit wins; any code not
					// listed ends as CLOUD_FAILED.
					if (returnCode.contains("009999")) {
						Logs.d(TAG, "\u8be5api\u4e0d\u5b58\u5728\u6216\u8005\u672a\u5b9e\u73b0");
						currHandler.sendEmptyMessage(MessageCode.CLOUD_SERVICE_NOT_IMPLEMENT);
					} else if (returnCode.contains("000006")) {
						// 请求参数错误
						Logs.d(TAG, "\u8bf7\u6c42\u53c2\u6570\u9519\u8bef");
						currHandler.sendEmptyMessage(MessageCode.CLOUD_INVALID_PARAMETER);
					} else if (returnCode.contains("000066")) {
						// 系统升级
						currHandler.sendEmptyMessage(MessageCode.FC_SYSTEM_UPGRADE);
						Logs.i(TAG, "\u7cfb\u7edf\u5347\u7ea7");
					} else if (returnCode.contains("000099")) {
						// 系统错误
						Logs.d(TAG, "\u7cfb\u7edf\u9519\u8bef");
						currHandler.sendEmptyMessage(MessageCode.CLOUD_SYSTEM_ERROR);
					} else if (returnCode.contains("030010")) {
						// cloud.appkey.not_exists appkey不存在
						Logs.d(TAG, "appkey not exists");
						currHandler.sendEmptyMessage(MessageCode.CLOUD_AUTH_APPKEY_NOT_EXISTS);
					} else if (returnCode.contains("030020")) {
						// cloud.appsecret.not_match_appkey appkey与appsecret不匹配
						Logs.d(TAG, "appsecret not match appkey");
						currHandler.sendEmptyMessage(MessageCode.CLOUD_AUTH_APPSECRET_NOT_MATCH);
					} else if (returnCode.contains("030030")) {
						// cloud.openid.not_exists openid不存在
						Logs.d(TAG, "openid not exists");
						currHandler.sendEmptyMessage(MessageCode.CLOUD_AUTH_OPENID_NOT_EXISTS);
					} else if (returnCode.contains("030031")) {
						// cloud.openid.not_match_appkey openid与appkey不匹配
						Logs.d(TAG, "openid not match appkey");
						currHandler.sendEmptyMessage(MessageCode.CLOUD_AUTH_OPENID_NOT_MATCH);
					} else if (returnCode.contains("030040")) {
						// cloud.accesstoken.not_match_openid access_token与openid不匹配
						Logs.d(TAG, "accesstoken not match openid");
						currHandler.sendEmptyMessage(MessageCode.CLOUD_AUTH_ACCESSTOKEN_NOT_MATCH);
					} else if (returnCode.contains("030041")) {
						// cloud.accesstoken.expired access_token过期
						Logs.d(TAG, "accesstoken expired");
						currHandler.sendEmptyMessage(MessageCode.CLOUD_AUTH_ACCESSTOKEN_EXPIRED);
					} else if (returnCode.contains("030031")) {
						// cloud.openid.not_match_appkey openid与appkey不匹配
						Logs.d(TAG, "openid not match appkey");
						currHandler.sendEmptyMessage(MessageCode.CLOUD_AUTH_OPENID_NOT_MATCH);
					} else {
						Logs.i(TAG, "delDev  returnCode == " + returnCode);
						currHandler.sendEmptyMessage(MessageCode.CLOUD_FAILED);
					}
				}

			} catch (JSONException e) {
				// Only JSONException is caught. A reply lacking errorCode lands here as
				// CLOUD_FAILED, while other runtime exceptions propagate out of run().
				Logs.e(TAG, e.getMessage());
				currHandler.sendEmptyMessage(MessageCode.CLOUD_FAILED);
			}
		}

	}

}
