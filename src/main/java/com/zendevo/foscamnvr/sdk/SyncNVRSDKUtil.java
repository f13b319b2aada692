/*
 * Keeps one shared SyncNVRSDKThread and forwards every request to it. Each send method first calls
 * judgeThreadNull, so the first call from any method creates and starts the worker.
 * quitLooperSafely stops the worker and clears the field, so a later send starts a fresh thread
 * rather than reusing the stopped one. All state is the single static field, which these methods
 * share.
 */
package com.zendevo.foscamnvr.sdk;

import android.os.Handler;

import com.zendevo.foscamnvr.model.NVRInfo;

/**
 * 同步NVR接入，需要通过Handler进行命令发送，
 * 本工具类为封装方便调用
 * 
 */
public class SyncNVRSDKUtil {

	/**
	 * A null value means no worker is running. judgeThreadNull sets the field and quitLooperSafely
	 * clears it.
	 */
	public static SyncNVRSDKThread mSyncNVRSDKThread = null;
	
	/**
	 * A Thread may be started only once, since a second start() throws
	 * IllegalThreadStateException. The null check ensures each instance stored here is started
	 * exactly once, immediately after it is created.
	 */
	public static void judgeThreadNull(){
		if (mSyncNVRSDKThread == null) {
			mSyncNVRSDKThread = new SyncNVRSDKThread();
			mSyncNVRSDKThread.start();
			
		}
	}
	
	public static void sendNVRInitMsg(){
		judgeThreadNull();
		
		// The worker is guaranteed non-null here because judgeThreadNull ran first on this same
		// call path.
		mSyncNVRSDKThread.sendNVRInitMsg();
		
	}

	public static void sendNVRDeInitMsg(){
		judgeThreadNull();
		mSyncNVRSDKThread.sendNVRDeInitMsg();
	}
	
	public static void sendLoginMsg(NVRInfo mNVRInfo, Handler mHandler){
		judgeThreadNull();
		mSyncNVRSDKThread.sendLoginMsg(mNVRInfo,mHandler);
		
	}
	
	/**登出 NVR 设备**/
	public static void sendLoggoutMsg(NVRInfo mNVRInfo){
		judgeThreadNull();
		mSyncNVRSDKThread.sendLoggoutMsg(mNVRInfo);
	}

	/**开始 NVR 录像回放**/
	public static void sendOpenPlayBackMsg(NVRInfo mNVRInfo, int nChannelID,
			long startTime, Handler mHandler) {
		judgeThreadNull();
		mSyncNVRSDKThread.sendOpenPlayBackMsg(mNVRInfo,nChannelID, startTime, mHandler);
	}
	
	/**关闭 NVR 录像回放**/
	public static void sendClosePlaybackMsg(NVRInfo mNVRInfo, Handler mHandler){
		judgeThreadNull();
		mSyncNVRSDKThread.sendClosePlaybackMsg(mNVRInfo,mHandler);
	}

	/**恢复 NVR 录像播放**/
	public static void sendResumePlayBackMsg(NVRInfo mNVRInfo, Handler mHandler){
		judgeThreadNull();
		mSyncNVRSDKThread.sendResumePlayBackMsg(mNVRInfo, mHandler);
	}
	
	/**暂停 NVR 录像播放**/
	public static void sendPausePlayBackMsg(NVRInfo mNVRInfo, Handler mHandler){
		judgeThreadNull();
		mSyncNVRSDKThread.sendPausePlayBackMsg(mNVRInfo, mHandler);
	}
	
	/**打开直播**/
	public static void sendOpenVideoMsg(int chancelID1, int chancelID2, int definition, NVRInfo mNVRInfo,Handler mHandler) {
		judgeThreadNull();
		mSyncNVRSDKThread.sendOpenVideoMsg(chancelID1, chancelID2, definition, mNVRInfo, mHandler);
	}
	
	/**关闭直播**/
	public static void sendCloseVideoMsg(int chancelID1,int chancelID2,NVRInfo mNVRInfo,Handler mHandler){
		judgeThreadNull();
		mSyncNVRSDKThread.sendCloseVideoMsg(chancelID1, chancelID2, mNVRInfo, mHandler);
	}
	
	/**发送录像播放命令**/
	public static void sendPlayBackCmdMsg(NVRInfo mNVRInfo, long mSeekStartTime,Handler mHandler ){
		judgeThreadNull();
		mSyncNVRSDKThread.sendPlayBackCmdMsg(mNVRInfo, mSeekStartTime, mHandler);
	}
	
	/**开始 NVR 拍照录像 App录像**/
	public static void sendStartRecordCmdMsg(NVRInfo mNVRInfo, int chancelID, String filePath, boolean canLocalRecord, Handler mHandler) {
		judgeThreadNull();
		mSyncNVRSDKThread.sendStartRecordCmdMsg(mNVRInfo, chancelID, filePath, canLocalRecord, mHandler);
	}
	
	/**停止 NVR 拍照录像 App录像**/
	public static void sendStopRecordCmdMsg(NVRInfo mNVRInfo, int nChannelID, boolean isOpen, Handler mHandler){
		judgeThreadNull();
		mSyncNVRSDKThread.sendStopRecordCmdMsg(mNVRInfo, nChannelID, isOpen, mHandler);
	}
	
	/**
	 * The worker is told to quit before the reference is dropped, and the field is cleared even if
	 * it was already null. After this, the next send method builds and starts a new
	 * SyncNVRSDKThread.
	 */
	public static void quitLooperSafely(){
		
		if(mSyncNVRSDKThread != null){
			mSyncNVRSDKThread.quitLooperSafely();
		}
		mSyncNVRSDKThread = null;
	}

	
}
