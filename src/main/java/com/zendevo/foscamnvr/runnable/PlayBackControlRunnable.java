/*
 * Runs one playback command against the current NVR SDK handle and reports each native result to a
 * Handler as a Message, with the result code in arg1. The command given at construction picks the
 * branch. Only OPEN_PLAYBACK uses channel, startTime, endTime and intervalTime, which the short
 * constructor leaves at 0. Opening first closes any playback and posts MSG_CLOSE_PLAYBACK, then
 * opens and posts MSG_OPEN_PLAYBACK with the request in a Bundle. Every instance locks on the
 * class, so commands never overlap.
 */
package com.zendevo.foscamnvr.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.daltavia.nvr.sdk.Decfmt;
import com.daltavia.nvr.sdk.FosNVRJNI;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.model.EPlayBackControlCmd;
import com.zendevo.foscamnvr.util.DateAndTimeUtils;
import com.zendevo.foscamnvr.util.NVRMath;

/**
 * 进行视频回放控制命令，在开启线程内发送message处理
 * 
 */
@Deprecated
public class PlayBackControlRunnable implements Runnable {
	private static final String TAG = "PlayBackControlRunnable";

	/**
	 * Receives every result message; it must be non-null, because sendMessage is called on it
	 * without a check.
	 */
	private Handler currHandler = null;

	private EPlayBackControlCmd mEPlayBackControlCmd = null;

	/**
	 * The playback request used only by OPEN_PLAYBACK; they stay 0 when the two-argument
	 * constructor is used.
	 */
	private int channel;
	private long startTime;
	private long endTime;
	private long intervalTime;

	public PlayBackControlRunnable(EPlayBackControlCmd mEPlayBackControlCmd,
			Handler currHandler) {

		this.mEPlayBackControlCmd = mEPlayBackControlCmd;
		this.currHandler = currHandler;

	}

	public PlayBackControlRunnable(EPlayBackControlCmd mEPlayBackControlCmd,
			Handler currHandler, int channel, long startTime, long endTime,
			long intervalTime, int recordType) {

		this.mEPlayBackControlCmd = mEPlayBackControlCmd;
		this.currHandler = currHandler;
		this.channel = channel;
		this.startTime = startTime;
		this.endTime = endTime;
		this.intervalTime = intervalTime;

	}

	@Override
	public void run() {
		// The lock is the class, not the instance, so a pause or close cannot run while another
		// thread is partway through an open.
		synchronized (PlayBackControlRunnable.class) {
			playBackControl();
		}

	}

	private void playBackControl() {

		// A null or unlisted command matches no branch, and nothing is sent.
		if (mEPlayBackControlCmd == EPlayBackControlCmd.OPEN_PLAYBACK) {

			// The handle is read when the command runs, not when it is built, so it targets
			// whichever NVR is current at that moment.
			int nvrSDKHandler = Global.currentNVRInfo.nvrSDKHandler;

			int result = FosNVRJNI.APPClosePlayback(nvrSDKHandler);

			Logs.i(TAG,
					"open playback need to  FosNVRJNI.APPClosePlayback  result=="
							+ result);

			Message msg = new Message();

			msg.what = MessageCode.MSG_CLOSE_PLAYBACK;

			msg.arg1 = result;

			currHandler.sendMessage(msg);

			Logs.i(TAG,
					"OpenPlayBack startTime=="
							+ DateAndTimeUtils.getDateTime(startTime)
							+ ",endTime==" + DateAndTimeUtils.getDateTime(endTime));

			// The channel is converted with NVRMath.powerMethod before the call, and the log shows
			// the same converted value.
			int re = FosNVRJNI.OpenPlayBack(nvrSDKHandler,
					NVRMath.powerMethod(channel), startTime, endTime,
					intervalTime, -1, Decfmt.H264);

			Logs.i(TAG, "FosNVRJNI.OpenPlayBack  result==" + re
					+ ",powerMethod(channel)==" + NVRMath.powerMethod(channel));

			// A new Message is needed because the first one was handed to sendMessage and must not
			// be reused.
			msg = new Message();
			msg.arg1 = re;
			msg.what = MessageCode.MSG_OPEN_PLAYBACK;

			// The Bundle holds the unconverted channel and the time range as requested, so the
			// handler can tell which request this result answers.
			Bundle mBundle = new Bundle();
			mBundle.putInt("channel", channel);
			mBundle.putLong("startTime", startTime);
			mBundle.putLong("endTime", endTime);
			mBundle.putLong("intervalTime", intervalTime);
			msg.setData(mBundle);

			currHandler.sendMessage(msg);

		} else if (mEPlayBackControlCmd == EPlayBackControlCmd.PAUSE_PLAYBACK) {

			int nvrSDKHandler = Global.currentNVRInfo.nvrSDKHandler;
			int re = FosNVRJNI.PausePlayBack(nvrSDKHandler);
			Logs.i(TAG, "FosNVRJNI.PausePlayBack re==" + re);

			Message msg = new Message();
			msg.what = MessageCode.MSG_PAUSE_PLAYBACK;
			msg.arg1 = re;
			currHandler.sendMessage(msg);

		} else if (mEPlayBackControlCmd == EPlayBackControlCmd.RESUME_PLAYBACK) {

			int nvrSDKHandler = Global.currentNVRInfo.nvrSDKHandler;
			int re = FosNVRJNI.ResumePlayBack(nvrSDKHandler);
			Logs.i(TAG, "FosNVRJNI.ResumePlayBack re==" + re);

			Message msg = new Message();
			msg.what = MessageCode.MSG_RESUME_PLAYBACK;
			msg.arg1 = re;
			currHandler.sendMessage(msg);

		} else if (mEPlayBackControlCmd == EPlayBackControlCmd.CLOSE_PLAYBACK) {

			// This uses ClosePlayback rather than the APPClosePlayback called before an open. Both
			// post MSG_CLOSE_PLAYBACK, so the handler cannot tell them apart by what.
			int nvrSDKHandler = Global.currentNVRInfo.nvrSDKHandler;
			int result = FosNVRJNI.ClosePlayback(nvrSDKHandler);

			Logs.i(TAG, "FosNVRJNI.ClosePlayback  result==" + result);

			Message msg = new Message();

			msg.what = MessageCode.MSG_CLOSE_PLAYBACK;

			msg.arg1 = result;

			currHandler.sendMessage(msg);

		}

	}

}
