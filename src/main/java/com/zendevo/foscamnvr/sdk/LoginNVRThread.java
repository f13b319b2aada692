/*
 * Logs in to an NVR on a background thread and reports the outcome to a Handler. The constructor
 * copies the connection settings from an NVRInfo and picks the address and connection type. run()
 * then, under a class-wide lock, releases whatever handle Global.currentNVRInfo holds, creates a
 * new SDK handle, stores it back there and logs in. One NVR_LOGIN message is sent on both the
 * success and the failure path. Global.currentNVRInfo is state shared with LogoutNVRThread, which
 * reads and resets the same handle.
 */
package com.zendevo.foscamnvr.sdk;

import android.os.Handler;
import android.os.Message;

import com.daltavia.nvr.sdk.FosNVRJNI;
import com.daltavia.nvr.sdk.NVR_Node;
import com.daltavia.nvr.sdk.NetType;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.model.NVRInfo;

@Deprecated
public class LoginNVRThread extends Thread {
	private static final String TAG = "LoginNVRThread";

	private static final int timeOutMS = 3000;

	/**
	 * Address passed to FosNVRJNI.Create; stays empty when the NVRInfo has no ip, ddns or uid.
	 */
	private String _ip_ddns_uid = "";
	private int _port;

	private String _user = null;
	private String _pwd = null;

	private int mNVRHandler = -1;
	/**
	 * Stays -1 when no address was found, or when the NVRInfo was null.
	 */
	private int _conType = -1;

	private int _mediaType;

	private String _uid;

	private Handler _currHandler;

	/**
	 * Address precedence is ip, then ddns, then uid, and empty strings are skipped. For example,
	 * an empty ip and a set ddns give type 1 with the ddns string.
	 */
	public LoginNVRThread(Handler currHandler, NVRInfo mNVRInfo) {
		_currHandler = currHandler;
		if (mNVRInfo != null) {
			_mediaType = mNVRInfo.mediaType;
			_port = mNVRInfo.port;
			_user = mNVRInfo.user;
			_pwd = mNVRInfo.pwd;
			_uid = mNVRInfo.uid;

			// IP or DDNS connects with type 1, UID only with type 0
			if (mNVRInfo.ip != null && !mNVRInfo.ip.equals("")) {
				_conType = 1;
				_ip_ddns_uid = mNVRInfo.ip;
			} else if (mNVRInfo.ddns != null && !mNVRInfo.ddns.equals("")) {
				_conType = 1;
				_ip_ddns_uid = mNVRInfo.ddns;
			} else if (mNVRInfo.uid != null && !mNVRInfo.uid.equals("")) {
				_conType = 0;
				_ip_ddns_uid = mNVRInfo.uid;
			}
		}
	}

	@Override
	public void run() {
		super.run();
		// Locking on the class serializes logins across all instances, so two threads can't
		// interleave their release and create steps on the single handle kept in Global.
		synchronized (LoginNVRThread.class) {
			loginNVRThread();
		}
	}

	/**
	 * Searches the local network, giving discovery 20 result slots and passing 500 as its last
	 * argument. The loop runs up to the count read back from searchNum and stops at the first node
	 * whose uid equals _uid. That node's ip and port replace the address, with type 1, and the
	 * method returns true. With no match, including a null _uid, the fields are left unchanged.
	 */
	private boolean UseLandIP() {
		boolean isInLand = false;
		NVR_Node[] searchNodeArray = new NVR_Node[20];
		Integer searchNum = new Integer(-1);
		FosNVRJNI.Discovery(searchNodeArray, 20, searchNum, 500);
		for (int index = 0; index < searchNum.intValue(); index++) {
			if (!searchNodeArray[index].uid.equals(_uid)) {
				continue;
			}
			_ip_ddns_uid = searchNodeArray[index].ip;
			_port = searchNodeArray[index].port;
			_conType = 1;
			isInLand = true;
			break;
		}

		return isInLand;
	}

	private void loginNVRThread() {
		// A null user also covers a null NVRInfo. The thread then ends without sending any
		// message.
		if (_user == null) {
			return;
		}

		// Releases the previously stored handle first, so a repeated login does not keep two SDK
		// sessions open.
		Loggout();
		Logs.e(TAG, "FosNVRJNI.Create==ip_ddns_uid before");
		mNVRHandler = FosNVRJNI.Create(NetType.NVR_NET_ZENDEVO_NVR, _mediaType, _ip_ddns_uid, _port,
				_user, _pwd, _conType);
		Logs.e(TAG, "FosNVRJNI.Create==ip_ddns_uid after==" + _ip_ddns_uid
				+ "==_port==" + _port + "==conType==" + _conType
				+ "==mNVRHandler==" + mNVRHandler);
		// Stored even when Create failed, so a non-positive value here makes the next Loggout skip
		// Logout and Release.
		Global.currentNVRInfo.nvrSDKHandler = mNVRHandler;

		if (mNVRHandler > 0) {
			Logs.i(TAG, "FosNVRJNI.Create====success");

			Integer usrRight = new Integer(-1);
			// usrRight is passed to Login but never read afterwards; the 3000 value is passed to
			// Login as its last argument.
			int loginReturn = FosNVRJNI.Login(mNVRHandler, usrRight, timeOutMS);
			Logs.i(TAG, "FosNVRJNI.Login====return:" + loginReturn);
			Message msg = new Message();
			msg.what = MessageCode.NVR_LOGIN;
			msg.arg1 = loginReturn;
			// The handle travels in arg2 so the receiver can use it or release it without reading
			// Global.
			msg.arg2 = mNVRHandler;
			_currHandler.sendMessage(msg);
		} else {
			Logs.i(TAG, "FosNVRJNI.Create====fail");

			Message msg = new Message();
			msg.what = MessageCode.NVR_LOGIN;
			// arg2 stays 0 here, since no handle exists to report.
			msg.arg1 = -6; // login return value
			_currHandler.sendMessage(msg);
		}
	}

	/**
	 * Chooses the key for Release in the same order as the constructor: ip, then ddns, then uid.
	 * The uid branch also accepts an empty string. Nothing happens when the stored handle is 0 or
	 * below.
	 */
	private void Loggout() {
		if (Global.currentNVRInfo.nvrSDKHandler > 0) {
			FosNVRJNI.Logout(Global.currentNVRInfo.nvrSDKHandler);
			if (Global.currentNVRInfo != null
					&& Global.currentNVRInfo.ip != null && !Global.currentNVRInfo.ip.equals("")) {
				Logs.i(TAG,
						"LoginNVRThread logoutNVR Release:"
								+ Global.currentNVRInfo.ip);
				FosNVRJNI.Release(Global.currentNVRInfo.nvrSDKHandler,
						Global.currentNVRInfo.ip);
			} else if (Global.currentNVRInfo != null
					&& Global.currentNVRInfo.ddns != null && !Global.currentNVRInfo.ddns.equals("")) {
				Logs.i(TAG,
						" LoginNVRThread logoutNVR Release:"
								+ Global.currentNVRInfo.ddns);
				FosNVRJNI.Release(Global.currentNVRInfo.nvrSDKHandler,
						Global.currentNVRInfo.ddns);
			} else if (Global.currentNVRInfo != null
					&& Global.currentNVRInfo.uid != null) {
				Logs.i(TAG,
						" LoginNVRThread logoutNVR Release:"
								+ Global.currentNVRInfo.uid);
				FosNVRJNI.Release(Global.currentNVRInfo.nvrSDKHandler,
						Global.currentNVRInfo.uid);
			}
		}
	}

}
