/*
 * Asks the cloud service for the firmware upgrade available to an NVR of a given machine type and
 * version, and posts the result to a Handler. run() holds the class lock while calling
 * CloudAPI.getUpgradeFirmware. It copies downloadUri and version from the reply's firmware object
 * into a FirmwareModel, and on an empty errorCode sends them in a Bundle under the same two keys.
 */
package com.zendevo.foscamnvr.runnable;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.fscloud.CloudAPI;
import com.zendevo.foscamnvr.model.FirmwareModel;

import org.json.JSONObject;

/**
 * 获取固件升级信息
 * 
 * 
 */
public class GetUpgradeFirmwareRunnable implements Runnable {

	/** Log Tag */
	private String TAG = "GetUpgradeFirmwareRunnable";

	/** 当前机型类型 */
	private String mEMachineType;

	/** 更新主界面Handler */
	private Handler _handler = null;

	/** 当前NVR固件版本号 */
	private String nvrVersion;

	/** 升级固件信息对象 */
	private FirmwareModel mFirmwareModel = new FirmwareModel();
	private Context context;

	public GetUpgradeFirmwareRunnable(Context context, String mEMachineType, String nvrVersion, Handler handler) {
		this.context = context;
		this.mEMachineType = mEMachineType;
		this.nvrVersion = nvrVersion;
		_handler = handler;

	}

	/**
	 * Runnable的方法
	 */
	public void run() {
		// A class-level lock means lookups from all instances run one at a time.
		synchronized (GetUpgradeFirmwareRunnable.class) {
			getUpgradeFirmware();
		}
	}

	/**
	 * 获取固件升级信息
	 */
	private void getUpgradeFirmware() {
		// 调用服务获取信息
		String strResult = CloudAPI.getUpgradeFirmware(context, mEMachineType, nvrVersion);

		// 解析返回结果
		if (TextUtils.isEmpty(strResult)) {
			// Every failure, including a null or empty reply, yields the same
			// GET_UPGRADE_FIRMWARE_FAIL code.
			sendEmptyMsg(MessageCode.GET_UPGRADE_FIRMWARE_FAIL);
		} else {
			try {
				JSONObject loginJson = new JSONObject(strResult);
				String returnCode = loginJson.getString("errorCode");
				// The firmware object is read before errorCode is checked. A reply without it
				// therefore throws and ends as GET_UPGRADE_FIRMWARE_FAIL even when errorCode is
				// empty.
				JSONObject firmwareData = loginJson.getJSONObject("firmware");
				// Fields are overwritten only when present and non-null, so on a second run of the
				// same instance an absent key keeps the previous run's value.
				if (!firmwareData.isNull("downloadUri")) {
					mFirmwareModel.downloadUri = firmwareData.getString("downloadUri");
				}
				if (!firmwareData.isNull("version")) {
					mFirmwareModel.version = firmwareData.getString("version");
				}
				// errCode为空字符时，
				if (returnCode.equals("")) {
					Message msg = new Message();

					msg.what = MessageCode.GET_UPGRADE_FIRMWARE_SUCC;
					Bundle mBundle = new Bundle();
					// Receivers read the result from the Bundle keys "downloadUri" and "version",
					// not from msg.obj.
					mBundle.putString("downloadUri", mFirmwareModel.downloadUri);
					mBundle.putString("version", mFirmwareModel.version);
					msg.setData(mBundle);
					// 更新固件，post下载路径
					sendMsg(msg);
				} else {
					// Any non-empty errorCode posts 2041; one containing 030010 is also logged.
					if (returnCode.contains("030010")) {
						// cloud.appkey.not_exists appkey不存在
						Logs.d(TAG, "appkey not exists");
					}
					sendEmptyMsg(MessageCode.GET_UPGRADE_FIRMWARE_FAIL);
				}
			} catch (Exception ex) {
				Logs.e(TAG, ex.getMessage());
				sendEmptyMsg(MessageCode.GET_UPGRADE_FIRMWARE_FAIL);
			}
		}
	}

	/**
	 * 发送空消息
	 * 
	 * @param what
	 */
	private void sendEmptyMsg(int what) {
		if (_handler != null) {
			_handler.sendEmptyMessage(what);
		}
	}

	/**
	 * 发送消息至主界面
	 * 
	 * @param msg
	 */
	private void sendMsg(Message msg) {
		if (_handler != null && msg != null) {
			_handler.sendMessage(msg);
		}
	}

}
