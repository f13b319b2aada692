/*
 * Ends an NVR session on a background thread. It logs out the given SDK handle, releases it under
 * the NVRInfo's ip, ddns or uid (the first one that is non-empty), and then clears
 * Global.currentNVRInfo's handle if it still matches the one given.
 */
package com.zendevo.foscamnvr.sdk;

import com.daltavia.nvr.sdk.FosNVRJNI;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.model.NVRInfo;

@Deprecated
public class LogoutNVRThread extends Thread {
	private static final String TAG = "LogoutNVRThread";
	private NVRInfo mNVRInfo = null;
	private int mNVRHandler;

	/**
	 * The handle is passed in separately from the NVRInfo, so the caller decides which session
	 * this thread ends.
	 */
	public LogoutNVRThread(int nvrSDKHandler, NVRInfo mNVRInfo) {
		this.mNVRHandler = nvrSDKHandler;
		this.mNVRInfo = mNVRInfo;
	}

	@Override
	public void run() {
		// This thread was built without a Runnable, so Thread.run does nothing and the logout
		// below does all the work.
		super.run();
		logoutNVR();
	}

	private void logoutNVR() {
		Logs.i(TAG, "logoutNVR");
		// A handle of 0 or below means Create never succeeded, so there is nothing to log out or
		// release.
		if (mNVRHandler > 0) {
			FosNVRJNI.Logout(mNVRHandler);
			if (mNVRInfo != null && mNVRInfo.ip != null && !mNVRInfo.ip.equals("")) {
				Logs.i(TAG, "logoutNVR Release:" + mNVRInfo.ip);
				FosNVRJNI.Release(mNVRHandler, mNVRInfo.ip);
			} else if (mNVRInfo != null && mNVRInfo.ddns != null && !mNVRInfo.ddns.equals("")) {
				Logs.i(TAG, "logoutNVR Release:" + mNVRInfo.ddns);
				FosNVRJNI.Release(mNVRHandler, mNVRInfo.ddns);
			} else if (mNVRInfo != null && mNVRInfo.uid != null && !mNVRInfo.uid.equals("")) {
				Logs.i(TAG, "logoutNVR Release:" + mNVRInfo.uid);
				FosNVRJNI.Release(mNVRHandler, mNVRInfo.uid);
			}
		}

		// Reset even when no release happened, so a later login sees no handle to release; a
		// handle that a newer login stored in Global is left alone.
		if (Global.currentNVRInfo.nvrSDKHandler == mNVRHandler)
			Global.currentNVRInfo.nvrSDKHandler = -1;
	}
}
