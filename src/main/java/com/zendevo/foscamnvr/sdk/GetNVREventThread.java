/*
 * Polls FosNVRJNI.GetEvent every 30 ms while the current NVR handle is positive. Each event that
 * returns 0 with non-null data goes to the Handler, with its id as what and the record as obj.
 * StopGetEvent clears the volatile flag, and the loop exits after its current pass.
 */
package com.zendevo.foscamnvr.sdk;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.daltavia.nvr.sdk.FosEvet_Data;
import com.daltavia.nvr.sdk.FosNVRJNI;
import com.zendevo.foscamnvr.common.Global;

/**
 * 开始收事件线程
 */
public class GetNVREventThread extends Thread {

	private static final String TAG = "GetNVREventThread";

	private int GET_EVENT_SLEEP_TIME = 30;
	private volatile boolean isRun = true;
	private Message msg = null;

	private FosEvet_Data mQCMsg;
	private String mQCMsgData;

	private Handler currHandler;

	private int nvrSDKHandler;

	public GetNVREventThread(int nvrSDKHandler, Handler mHandler) {

		this.nvrSDKHandler = nvrSDKHandler;
		this.currHandler = mHandler;
	}

	public void StopGetEvent() {
		isRun = false;
	}

	@Override
	public void run() {
		while (isRun) {
			// The handle is read from Global on every pass, so a zero handle skips the call but
			// the loop still sleeps.
			if (Global.currentNVRInfo.nvrSDKHandler > 0) {
				// A new record for each event, because the previous one went to the Handler.
				mQCMsg = new FosEvet_Data();
				// Reset so that a call that leaves data null sends nothing.
				mQCMsg.id = -1;
				mQCMsg.data = null;
				mQCMsg.len = 0;

				int res = FosNVRJNI.GetEvent(
						Global.currentNVRInfo.nvrSDKHandler, mQCMsg);

				if (res == 0) {
					if (mQCMsg.data != null) {
						msg = Message.obtain();
						msg.what = mQCMsg.id;
						msg.obj = mQCMsg;
						currHandler.sendMessage(msg);

					}
				}
			}
			SystemClock.sleep(GET_EVENT_SLEEP_TIME);
		}

	}

}
