/*
 * Fetches the cloud device list through CloudAPI.getDevlist and turns the reply into a Handler
 * message code. On success it also rebuilds Global.mNVRInfoList from the reply's "data" array. An
 * empty reply or unparsable JSON gives CLOUD_FAILED. An absent or null errorCode counts as
 * success. Any other errorCode is matched by substring against the known codes, top to bottom, and
 * anything unmatched falls back to CLOUD_FAILED. Runs lock on the class, which also keeps two runs
 * from rebuilding the shared list at the same time.
 */
package com.zendevo.foscamnvr.runnable;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.fscloud.CloudAPI;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.util.CodeCipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryDeviceFromCloudRunnable implements Runnable {

	private static final String TAG = "QueryDeviceFromCloudRunnable";
	/**
	 * May be null; sendEmptyMsg then drops every message.
	 */
	private Handler _handler = null;

	private Context context;

	public QueryDeviceFromCloudRunnable(Context context, Handler handler) {
		this._handler = handler;
		this.context = context;
	}

	@Override
	public void run() {

		synchronized (QueryDeviceFromCloudRunnable.class) {
			queryDevice();
		}

	}

	private void queryDevice() {
		String strResult = CloudAPI.getDevlist(context);

		// TextUtils.isEmpty treats a null reply and an empty string alike as a failed request.
		if (TextUtils.isEmpty(strResult)) {
			sendEmptyMsg(MessageCode.CLOUD_FAILED);
		} else {
			try {
				JSONObject json = new JSONObject(strResult);
				// the response carries device credentials, so only its size is logged
				Logs.d("QueryDeviceFromCloudRunnable", "strResult length=" + strResult.length());
				// Both default to "", so a reply with no errorCode field is read as success.
				String errCode = "", failureDetails = "";
				if (!json.isNull("errorCode"))
					errCode = json.getString("errorCode");
				if (!json.isNull("failureDetails"))
					failureDetails = json.getString("failureDetails");
				Logs.d("QueryDeviceFromCloudRunnable", "errCode=" + errCode
						+ ";failureDetails=" + failureDetails);
				if (errCode.equals("")) {// 返回成功
					// When parsing fails, analyseReturnJson has already sent CLOUD_FAILED, so
					// nothing more is sent here.
					if (analyseReturnJson(json))
						sendEmptyMsg(MessageCode.CLOUD_QUERYDEVICE_SUCCESS);
				} else if (errCode.contains("009999")) {
					sendEmptyMsg(MessageCode.CLOUD_SERVICE_NOT_IMPLEMENT);
				} else if (errCode.contains("000006")) {
					sendEmptyMsg(MessageCode.CLOUD_INVALID_PARAMETER);
				} else if (errCode.contains("000066")) {
					sendEmptyMsg(MessageCode.FC_SYSTEM_UPGRADE);
				} else if (errCode.contains("000099")) {
					sendEmptyMsg(MessageCode.CLOUD_SYSTEM_ERROR);
				} else if (errCode.contains("030010")) {
					sendEmptyMsg(MessageCode.CLOUD_AUTH_APPKEY_NOT_EXISTS);
				} else if (errCode.contains("030020")) {
					sendEmptyMsg(MessageCode.CLOUD_AUTH_APPSECRET_NOT_MATCH);
				} else if (errCode.contains("030030")) {
					sendEmptyMsg(MessageCode.CLOUD_AUTH_OPENID_NOT_EXISTS);
				} else if (errCode.contains("030031")) {
					sendEmptyMsg(MessageCode.CLOUD_AUTH_OPENID_NOT_MATCH);
				} else if (errCode.contains("030040")) {
					sendEmptyMsg(MessageCode.CLOUD_AUTH_ACCESSTOKEN_NOT_MATCH);
				} else if (errCode.contains("030041")) {
					sendEmptyMsg(MessageCode.CLOUD_AUTH_ACCESSTOKEN_EXPIRED);
				} else {
					sendEmptyMsg(MessageCode.CLOUD_FAILED);
				}
			} catch (JSONException e) {
				Logs.e(TAG, e.getMessage());
				sendEmptyMsg(MessageCode.CLOUD_FAILED);
			}
		}

	}

	/**
	 * The list is cleared before parsing. If a later entry throws, the devices already added stay
	 * and the rest are dropped; 2064 is sent and false returned.
	 */
	private boolean analyseReturnJson(JSONObject json) {

		try {
			// A missing or non-array "data" throws here, before the clear, so the previous list is
			// left as it was.
			JSONArray ipcArr = json.getJSONArray("data");
			Global.mNVRInfoList.clear();
			// Devices are appended in array order. An empty array leaves the list empty and still
			// reports success.
			for (int i = 0; i < ipcArr.length(); i++) {
				JSONObject ipc = ipcArr.getJSONObject(i);
				String id = "";
				String mac = "";
				String uid = "";
				String ddns = "";
				String ip = "";
				int port = 0;
				String devName = "";
				String mediaType = "";
				String user = "";
				String password = "";
				// A missing or null field leaves its default: an empty string, or 0 for port. A
				// missing mediaType keeps NVRInfo's channel count.
				if (!ipc.isNull("id"))
					id = ipc.getString("id");
				if (!ipc.isNull("mac"))
					mac = ipc.getString("mac");
				if (!ipc.isNull("uid"))
					uid = ipc.getString("uid");
				if (!ipc.isNull("ddns"))
					ddns = ipc.getString("ddns");
				if (!ipc.isNull("ip"))
					ip = ipc.getString("ip");
				if (!ipc.isNull("port"))
					port = ipc.getInt("port");
				if (!ipc.isNull("devName"))
					devName = ipc.getString("devName");
				if (!ipc.isNull("devDesc"))
					ipc.getString("devDesc");
				if (!ipc.isNull("conType"))
					ipc.getString("conType");
				if (!ipc.isNull("productType"))
					ipc.getString("productType");
				if (!ipc.isNull("mediaType"))
					mediaType = ipc.getString("mediaType");
				if (!ipc.isNull("user"))
					user = ipc.getString("user");
				if (!ipc.isNull("password"))
					password = ipc.getString("password");
				if (!ipc.isNull("password"))
					password = ipc.getString("password");
				if (!ipc.isNull("ctime"))
					ipc.getLong("ctime");

				// Each entry becomes a new NVRInfo, so nothing carries over from the list that was
				// cleared.
				NVRInfo nvr = new NVRInfo();

				nvr.setIpcid(id);
				nvr.setMac(mac);
				nvr.setUid(uid);
				nvr.setUser(user);
				// The password is passed through CodeCipher.decrypt before it is stored, including
				// the empty default when the field is absent.
				password = CodeCipher.decrypt(password);
				nvr.setPwd(password);
				nvr.setDdns(ddns);
				nvr.setPort(port);
				nvr.setIp(ip);
				// mediaType arrives as a string and is parsed to an int; for example "4" is stored
				// as 4.
				if (!TextUtils.isEmpty(mediaType))
					nvr.setMediaType(Integer.parseInt(mediaType));
				nvr.setDevName(devName);

				Global.mNVRInfoList.add(nvr);

			}
		} catch (JSONException e) {
			Logs.e(TAG, e.getMessage());
			sendEmptyMsg(MessageCode.CLOUD_FAILED);
			return false;
		}
		return true;

	}

	/**
	 * All result reporting goes through here, so a null handler silences the whole run without an
	 * error.
	 */
	private void sendEmptyMsg(int what) {
		if (_handler != null) {
			_handler.sendEmptyMessage(what);
		}
	}

}
