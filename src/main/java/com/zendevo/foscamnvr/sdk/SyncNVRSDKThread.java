/*
 * Runs every native NVR SDK call on one looper thread, so SDK init, login, logout, live video,
 * playback and recording requests are carried out one at a time in the order they are queued.
 * Public send methods on any thread pack an NVRInfo, arguments and a reply Handler into a Message
 * and post it to currHandler, which run() creates once the looper is prepared. The switch in
 * handleMessage reads the shared nvrSDKHandler field of that NVRInfo, calls the SDK only when it
 * is positive, and posts the result code back as a MessageCode message. Login is the one
 * exception: Create runs here, but the blocking Login call runs on a separate LoginThread, which a
 * later logout joins before it releases the handle.
 */
package com.zendevo.foscamnvr.sdk;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.daltavia.nvr.sdk.Decfmt;
import com.daltavia.nvr.sdk.FosNVRJNI;
import com.daltavia.nvr.sdk.MediaType;
import com.daltavia.nvr.sdk.NetType;
import com.daltavia.nvr.sdk.PBcmd;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.model.ELoginStatue;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.util.DateAndTimeUtils;
import com.zendevo.foscamnvr.util.NVRMath;

/**
 * @desc : nvr的同步线程
 */
public class SyncNVRSDKThread extends Thread{
	/**
	 * Request codes for the private queue; they are only posted and read within this class, and
	 * the reply codes sent back to callers come from MessageCode instead.
	 */
	private static final String TAG = "SyncNVRSDKThread";
	/**
	 * Assigned inside run() on the sync thread and read by the send methods on caller threads; it
	 * stays null until run() has reached that line, and every send method silently drops its
	 * message while it is null.
	 */
	private Handler currHandler = null;
	private static final int MSG_SYNC_LOGIN_IN = 1000 ;
	private static final int MSG_SYNC_LOGIN_OUT = 1001 ;
	private static final int MSG_SYNC_OPEN_PLAYBACK = 1002 ;
	private static final int MSG_SYNC_CLOSE_PLAYBACK = 1004 ;
	private static final int MSG_SYNC_RESUME_PLAYBACK = 1005 ;
	private static final int MSG_SYNC_PAUSE_PLAYBACK = 1006 ;
	private static final int MSG_SYNC_SEEK_PLAYBACK = 1007 ;
	private static final int MSG_SYNC_NVR_SDK_INIT = 1008 ;
	private static final int MSG_SYNC_NVR_SDK_DEINIT = 1009 ;
	private static final int MSG_SYNC_OPEN_VIDEO = 1010 ;
	private static final int MSG_SYNC_CLOSE_VIDEO = 1011 ;
	private static final int MSG_SYNC_START_RECORD = 1012 ;
	private static final int MSG_SYNC_STOP_RECORD = 1013 ;
	/**
	 * Timeout passed to FosNVRJNI.Login in LoginThread, in milliseconds as the name and the 5000
	 * ms note at the thread start say.
	 */
	private static final int timeOutMS = 5000;
	/** The newest login thread; logoutNVR waits for it so no handle is released under its Login. */
	private LoginThread mLoginThread = null;
	@Override
	public void run() {
		// Thread was built without a Runnable here, so super.run() has nothing to run and returns
		// at once.
		super.run();
		// prepare() must come before the Handler is built, because the no-argument Handler
		// constructor binds to the Looper of the current thread; loop() at the end then blocks
		// this thread dispatching messages until the looper quits.
		Looper.prepare();
		this.currHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// One reply message is built per request; re starts at -1, so any branch that
				// skips the SDK call because the handle is not positive reports -1 to the caller.
				Message sendOutMsg = new Message();
				boolean isSendMsg = false;
				int re = -1;
				switch (msg.what) {
				case MSG_SYNC_LOGIN_IN:
					Logs.i(TAG,"MSG_SYNC_LOGIN_IN start");
					// The NVRInfo travels as a Bundle extra, while the reply Handler travels in
					// msg.obj, a split every sender and case below follows.
					NVRInfo mNVRInfo = (NVRInfo) msg.getData().getSerializable("mNVRInfo");
					Handler mNVRHandler = (Handler) msg.obj;
					if(mNVRInfo!=null){
						// A null NVRInfo only logs and breaks, so the caller gets no NVR_LOGIN
						// reply in that case.
						loginNVRThread(mNVRInfo, mNVRHandler);
					}else{
						Logs.e(TAG,"MSG_SYNC_LOGIN_IN mNVRInfo == null");
						break;
					}
					Logs.i(TAG,"MSG_SYNC_LOGIN_IN end");
					break;
				case MSG_SYNC_LOGIN_OUT:
					Logs.i(TAG,"MSG_SYNC_LOGIN_OUT start");
					mNVRInfo = (NVRInfo) msg.getData().getSerializable("mNVRInfo");
					mNVRHandler = (Handler) msg.obj;
					if(mNVRInfo!=null){
						// Logout sends no reply message; mNVRHandler is read here but not used.
						logoutNVR(mNVRInfo);
					}else{
						Logs.e(TAG,"MSG_SYNC_LOGIN_OUT mNVRInfo == null");
						break;
					}
					Logs.i(TAG,"MSG_SYNC_LOGIN_OUT end");
					break;
				case MSG_SYNC_OPEN_PLAYBACK:
					mNVRInfo = (NVRInfo) msg.getData().getSerializable("mNVRInfo");
					mNVRHandler = (Handler) msg.obj;
					if(mNVRInfo == null){
						Logs.e(TAG,"MSG_SYNC_OPEN_PLAYBACK mNVRInfo == null");
						break;
					}
					// Playback range comes from Global.mSearchRecord rather than from the message;
					// both ends are divided by 1000, so a millisecond value of 1,500,000,000,000
					// is passed as 1,500,000,000 seconds.
					int channel = msg.getData().getInt("channel");
					long intervalTime = msg.getData().getLong("intervalTime");
					long startTime = DateAndTimeUtils.getDateTimeMill(Global.mSearchRecord.getStartDateTime())/1000;
					long endTime = DateAndTimeUtils.getDateTimeMill(Global.mSearchRecord.getEndDateTime())/1000;
					Logs.i(TAG,"FosNVRJNI.OpenPlayBack before startTime=="+DateAndTimeUtils.getDateTime(startTime)+",endTime=="+DateAndTimeUtils.getDateTime(endTime));
					// This fixed 300 ms pause runs on the sync thread, so every request queued
					// behind the open waits for it too.
					SystemClock.sleep(300);
					if(mNVRInfo.nvrSDKHandler>0){
						// The channel goes through NVRMath.powerMethod before the call, and the
						// log prints that converted value next to the result.
						re = FosNVRJNI.OpenPlayBack(mNVRInfo.nvrSDKHandler, NVRMath.powerMethod(channel),startTime,endTime, intervalTime, -1,Decfmt.H264);
						Logs.i(TAG,"FosNVRJNI.OpenPlayBack after result=="+re+",powerMethod(channel)=="+NVRMath.powerMethod(channel)+",nvrSDKHandler=="+mNVRInfo.nvrSDKHandler);
					}else{
						Logs.i(TAG, "FosNVRJNI.OpenVideo after no result,beause nvrSDKHandler is invalid");
					}
					// The reply echoes channel and intervalTime in its Bundle so the receiver can
					// match the result to the request it sent.
					sendOutMsg.arg1 = re;
					sendOutMsg.what = MessageCode.MSG_OPEN_PLAYBACK;
					Bundle mBundle = new Bundle();
					mBundle.putInt("channel", channel);
					mBundle.putLong("intervalTime", intervalTime);
					sendOutMsg.setData(mBundle);
					if(mNVRHandler!=null){
						mNVRHandler.sendMessage(sendOutMsg);
					}
					break;
				case MSG_SYNC_CLOSE_PLAYBACK:
					mNVRInfo = (NVRInfo) msg.getData().getSerializable("mNVRInfo");
					mNVRHandler = (Handler) msg.obj;
					if(mNVRInfo == null){
						Logs.e(TAG,"MSG_SYNC_CLOSE_PLAYBACK mNVRInfo == null");
						break;
					}
					Logs.i(TAG,"FosNVRJNI.ClosePlayback  before nvrSDKHandler=="+mNVRInfo.nvrSDKHandler);
					// Same guard as every handle-based case: 0 or a negative handle means no live
					// SDK session, and re stays -1 in the reply.
					if(mNVRInfo.nvrSDKHandler>0){
						re = FosNVRJNI.ClosePlayback(mNVRInfo.nvrSDKHandler);
						Logs.i(TAG,"FosNVRJNI.ClosePlayback  after result=="+re+",nvrSDKHandler=="+mNVRInfo.nvrSDKHandler);
					}else{
						Logs.i(TAG, "FosNVRJNI.ClosePlayback after no result,beause nvrSDKHandler is invalid");
					}
					sendOutMsg.what = MessageCode.MSG_CLOSE_PLAYBACK;
					sendOutMsg.arg1 = re;
					if(mNVRHandler!=null){
						mNVRHandler.sendMessage(sendOutMsg);
					}
					break;
				case MSG_SYNC_RESUME_PLAYBACK:
					mNVRInfo = (NVRInfo) msg.getData().getSerializable("mNVRInfo");
					mNVRHandler = (Handler) msg.obj;
					if(mNVRInfo == null){
						Logs.e(TAG,"MSG_SYNC_RESUME_PLAYBACK mNVRInfo == null");
						break;
					}
					Logs.i(TAG,"FosNVRJNI.ResumePlayBack before nvrSDKHandler=="+mNVRInfo.nvrSDKHandler);
					// Resume and pause are not coalesced by their senders, so each queued call
					// reaches the SDK in order.
					if(mNVRInfo.nvrSDKHandler>0){
						re = FosNVRJNI.ResumePlayBack(mNVRInfo.nvrSDKHandler);
					}else{
						Logs.e(TAG,"FosNVRJNI.ResumePlayBack after no result,beause nvrSDKHandler is invalid");
					}
					Logs.i(TAG,"FosNVRJNI.ResumePlayBack after re=="+re+",nvrSDKHandler=="+mNVRInfo.nvrSDKHandler);
					sendOutMsg.what = MessageCode.MSG_RESUME_PLAYBACK;
					sendOutMsg.arg1 = re;
					if(mNVRHandler!=null){
						mNVRHandler.sendMessage(sendOutMsg);
					}
					break;
					
				case MSG_SYNC_PAUSE_PLAYBACK:
					mNVRInfo = (NVRInfo) msg.getData().getSerializable("mNVRInfo");
					mNVRHandler = (Handler) msg.obj;
					if(mNVRInfo == null){
						Logs.e(TAG,"MSG_SYNC_PAUSE_PLAYBACK mNVRInfo == null");
						break;
					}
					Logs.i(TAG,"FosNVRJNI.PausePlayBack beforenvrSDKHandler=="+mNVRInfo.nvrSDKHandler);
					if(mNVRInfo.nvrSDKHandler>0){
						re = FosNVRJNI.PausePlayBack(mNVRInfo.nvrSDKHandler);
					}else{
						Logs.e(TAG,"FosNVRJNI.PausePlayBack after no result,beause nvrSDKHandler is invalid");
					}
					Logs.i(TAG,"FosNVRJNI.PausePlayBack after re=="+re+",nvrSDKHandler=="+mNVRInfo.nvrSDKHandler);
					sendOutMsg.what = MessageCode.MSG_PAUSE_PLAYBACK;
					sendOutMsg.arg1 = re;
					if(mNVRHandler!=null){
						mNVRHandler.sendMessage(sendOutMsg);
					}	
					break;
				case MSG_SYNC_SEEK_PLAYBACK:
					mNVRInfo = (NVRInfo) msg.getData().getSerializable("mNVRInfo");
					// This case, open video, close video and both record cases read
					// mNVRInfo.nvrSDKHandler without first testing mNVRInfo for null, unlike the
					// other playback cases.
					long mSeekStartTime = msg.getData().getLong("mSeekStartTime");
					mNVRHandler = (Handler) msg.obj;
					if (mNVRInfo.nvrSDKHandler > 0) {
						// The one-second wait blocks the sync thread before the seek; because
						// sendPlayBackCmdMsg removes pending seeks, only the newest seek time
						// reaches this point.
						SystemClock.sleep(1000);
						// The seek time is narrowed to int and passed as both the start and the
						// end argument of the SEEK command, so it has to fit in the int range.
						re = FosNVRJNI.PlayBackCmd(mNVRInfo.nvrSDKHandler, PBcmd.SEEK, (int) mSeekStartTime, (int) mSeekStartTime);
						Logs.i(TAG, "FosNVRJNI.PlayBackCmd seek return=="+ re + ",startTime=="+ DateAndTimeUtils.getDateTime(mSeekStartTime));
					} else {
						Logs.e(TAG,"FosNVRJNI.PlayBackCmd seek after no result,beause nvrSDKHandler is invalid");
					}
					sendOutMsg.what = MessageCode.MSG_SEEK_PLAYBACK;
					sendOutMsg.arg1 = re;
					if(mNVRHandler!=null){
						mNVRHandler.sendMessage(sendOutMsg);
					}	
					break;
				case MSG_SYNC_NVR_SDK_INIT:
					Logs.i(TAG,"FosNVRJNI.Init before");
					// Init must run before any other SDK call; posting it through this queue puts
					// it ahead of login or video requests sent after it.
					FosNVRJNI.Init();
					Logs.i(TAG,"FosNVRJNI.Init after");
					// Log level 7 is used when Global.isNeedLog is set and 0 otherwise.
					if(Global.isNeedLog){
						FosNVRJNI.SetLogLevel(7);
					}else{
						FosNVRJNI.SetLogLevel(0);
					}
					Logs.i(TAG,"FosNVRJNI.StartP2PProxy before");
					// The P2P proxy starts right after Init, and the deinit message only stops
					// this proxy; it makes no matching deinit call for Init.
					FosNVRJNI.StartP2PProxy();
					Logs.i(TAG,"FosNVRJNI.StartP2PProxy after");
					break;
				case MSG_SYNC_NVR_SDK_DEINIT:
					Logs.i(TAG,"FosNVRJNI.StopP2PProxy before");
					// Sessions still open are not logged out here; callers send logout messages
					// first if they need them closed.
					FosNVRJNI.StopP2PProxy();
					Logs.i(TAG,"FosNVRJNI.StopP2PProxy after");				
					break;
				case MSG_SYNC_OPEN_VIDEO:
						mNVRInfo = (NVRInfo) msg.getData().getSerializable("mNVRInfo");
						int isMainStream = msg.getData().getInt("isMainStream");
						mNVRHandler = (Handler) msg.obj;
						// arg1 and arg2 are the first and last channel, and the loop includes both
						// ends: 0 and 3 open channels 0, 1, 2 and 3 and send four replies, while a
						// start above the end sends nothing.
						int fromOpenChannels = msg.arg1;
						int toOpenChannels = msg.arg2;
						// The log lines read Global.currentNVRInfo's handle, while the call itself
						// uses the handle of the NVRInfo in the message.
						for (int i= fromOpenChannels ; i <=toOpenChannels;i++) {
							Logs.i(TAG,"FosNVRJNI.OpenVideo before nvrSDKHandler=="+Global.currentNVRInfo.nvrSDKHandler+",channel=="+i+",isMainStream=="+isMainStream);
							if(mNVRInfo.nvrSDKHandler>0){
								re = FosNVRJNI.OpenVideo(mNVRInfo.nvrSDKHandler, i, isMainStream, Decfmt.H264);
								Logs.i(TAG,"FosNVRJNI.OpenVideo after result=="+re+",nvrSDKHandler=="+Global.currentNVRInfo.nvrSDKHandler+",channel=="+i+",isMainStream=="+isMainStream);
							}else{
								Logs.e(TAG, "FosNVRJNI.OpenVideo after no result,beause nvrSDKHandler is invalid");
							}
							// Each channel gets its own reply carrying the channel number in arg1,
							// success only when OpenVideo returned 0; with a non-positive handle
							// re stays -1 and every channel is reported as failed.
							if(re == 0){
								Message tempMsg = new Message();
								tempMsg.arg1 = i;
								tempMsg.what =  MessageCode.MSG_OPEN_VIDEO_SUCC;
								if(mNVRHandler!=null){
									mNVRHandler.sendMessage(tempMsg);
								}
							}else{
								Message tempMsg = new Message();
								tempMsg.arg1 = i;
								tempMsg.what =  MessageCode.MSG_OPEN_VIDEO_FAIL;
								if(mNVRHandler!=null){
									mNVRHandler.sendMessage(tempMsg);
								}
							}
						}
					break;	
				case MSG_SYNC_CLOSE_VIDEO:
					mNVRInfo = (NVRInfo) msg.getData().getSerializable("mNVRInfo");
					int fromCloseChannels = msg.arg1;
					int toCloseChannels = msg.arg2;
					// Closing uses the same inclusive range as opening but sends no reply, and
					// msg.obj is not read in this case.
					for (int i= fromCloseChannels ; i <=toCloseChannels;i++) {
						Logs.i(TAG,"FosNVRJNI.CloseVideo before nvrSDKHandler=="+Global.currentNVRInfo.nvrSDKHandler+",channel=="+i);
						if(mNVRInfo.nvrSDKHandler>0){
							re = FosNVRJNI.CloseVideo(mNVRInfo.nvrSDKHandler, i);
							Logs.i(TAG,"FosNVRJNI.CloseVideo after result=="+re+",nvrSDKHandler=="+Global.currentNVRInfo.nvrSDKHandler+",channel=="+i);
						}else{
							Logs.e(TAG, "FosNVRJNI.CloseVideo after no result,beause nvrSDKHandler is invalid");
						}
					}
				break;
				case MSG_SYNC_START_RECORD:
					mNVRInfo = (NVRInfo) msg.getData().getSerializable("mNVRInfo");
					// isSendMsg lets a caller start a recording quietly; the SDK call runs either
					// way and only the MSG_START_RECORD reply depends on this flag.
					isSendMsg = msg.getData().getBoolean("isSendMsg");
					String videoPath = msg.getData().getString("videoPath");
					mNVRHandler = (Handler) msg.obj;
					Logs.i(TAG,"FosNVRJNI.StartRecord before nvrSDKHandler=="+mNVRInfo.nvrSDKHandler);
					if(mNVRInfo.nvrSDKHandler>0){
						// msg.arg1 carries the channel; the constant 1 and videoPath pass straight
						// through to StartRecord.
						re = FosNVRJNI.StartRecord(mNVRInfo.nvrSDKHandler, msg.arg1, 1,videoPath);
						Logs.i(TAG,"FosNVRJNI.StartRecord after re=="+re+"nvrSDKHandler=="+mNVRInfo.nvrSDKHandler+",channel=="+msg.arg1+",fileName=="+videoPath);
					}else{
						Logs.e(TAG,"FosNVRJNI.StartRecord after no result,beause nvrSDKHandler is invalid");
					}
					sendOutMsg.what = MessageCode.MSG_START_RECORD;
					sendOutMsg.arg1 = re;
					// A reply is posted only when both a Handler was given and the caller asked
					// for it.
					if(mNVRHandler!=null && isSendMsg){
						mNVRHandler.sendMessage(sendOutMsg);
					}			
					break;	
				case MSG_SYNC_STOP_RECORD:
						mNVRInfo = (NVRInfo) msg.getData().getSerializable("mNVRInfo");
						isSendMsg = msg.getData().getBoolean("isSendMsg");
						mNVRHandler = (Handler) msg.obj;
						Logs.i(TAG,"FosNVRJNI.StopRecord before nvrSDKHandler=="+mNVRInfo.nvrSDKHandler);
						if(mNVRInfo.nvrSDKHandler>0){
							re = FosNVRJNI.StopRecord(mNVRInfo.nvrSDKHandler, msg.arg1);
							Logs.i(TAG,"FosNVRJNI.StopRecord after nvrSDKHandler=="+mNVRInfo.nvrSDKHandler+",result=="+re);
						}else{
							Logs.e(TAG,"FosNVRJNI.StopRecord after no result,beause nvrSDKHandler is invalid");
						}
						sendOutMsg.what = MessageCode.MSG_STOP_RECORD;
						sendOutMsg.arg1 = re;
						if(mNVRHandler!=null && isSendMsg){
							mNVRHandler.sendMessage(sendOutMsg);
						}
						break;
				default:
					break;
				}// end switch
			}// end handlemsg
		};
		Looper.loop();
	}
	
	/**
	 * @desc : 初始化nvr sdk
	 */
	public void sendNVRInitMsg(){
		Message msg = new Message();
		msg.what = MSG_SYNC_NVR_SDK_INIT;
		// Init and deinit carry no NVRInfo and no reply Handler, so their callers get no result
		// back.
		if(this.currHandler!=null){
			this.currHandler.sendMessage(msg);
		}
	}
	
	/**
	 * @desc : 停止nvr sdk的p2p代理
	 */
	public void sendNVRDeInitMsg(){
		Message msg = new Message();
		msg.what = MSG_SYNC_NVR_SDK_DEINIT;
		if(this.currHandler!=null){
			this.currHandler.sendMessage(msg);
		}
	}
	
	/**
	 * @desc :同步登录
	 * @param:  mNVRInfo nvr的信息
	 * @param:  mHandler 用于返回登录的消息
	 */
	public void sendLoginMsg(NVRInfo mNVRInfo ,Handler mHandler){
		// The status is reset on the caller's thread before the login is queued, so a reader sees
		// NO_LOGIN until LoginThread writes the outcome.
		mNVRInfo.loginStatue = ELoginStatue.NO_LOGIN.getValue();
		Message msg = new Message();
		msg.what = MSG_SYNC_LOGIN_IN;
		msg.obj = mHandler;
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("mNVRInfo", mNVRInfo);
		msg.setData(mBundle);
		if(this.currHandler!=null){
			this.currHandler.sendMessage(msg);
		}
	}
	
	
	/**
	 * @desc :同步登出
	 * @param:  mNVRInfo nvr的信息
	 */
	public void sendLoggoutMsg(NVRInfo mNVRInfo){
		Message msg = new Message();
		msg.what = MSG_SYNC_LOGIN_OUT;
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("mNVRInfo", mNVRInfo);
		msg.setData(mBundle);
		if(this.currHandler!=null){
			this.currHandler.sendMessage(msg);
		}
	}
	
	
	/**
	 * @desc : 打开playback
	 * @param: mNVRInfo 当前登录的nvr信息
	 */
	public void sendOpenPlayBackMsg(NVRInfo mNVRInfo,int channel,long intervalTime,Handler mHandler) {
		Message msg = new Message();
		msg.what = MSG_SYNC_OPEN_PLAYBACK;
		msg.obj = mHandler;
		Bundle mBundle = new Bundle();
		mBundle.putInt("channel", channel);
		mBundle.putLong("intervalTime", intervalTime);
		mBundle.putSerializable("mNVRInfo", mNVRInfo);
		msg.setData(mBundle);
		if (this.currHandler != null) {
			// Dropping an open still waiting in the queue means quick repeated opens make only the
			// newest one reach the SDK.
			this.currHandler.removeMessages(MSG_SYNC_OPEN_PLAYBACK);
			this.currHandler.sendMessage(msg);
		}
	}
	
	/**
	 * @desc : 关闭playback
	 * @param: mNVRInfo 当前登录的nvr信息
	 */
	public void sendClosePlaybackMsg(NVRInfo mNVRInfo,Handler mHandler) {
		Message msg = new Message();
		msg.obj = mHandler;
		msg.what = MSG_SYNC_CLOSE_PLAYBACK;
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("mNVRInfo", mNVRInfo);
		msg.setData(mBundle);
		if (this.currHandler != null) {
			// Close requests are coalesced the same way, so at most one close is waiting in the
			// queue at a time.
			this.currHandler.removeMessages(MSG_SYNC_CLOSE_PLAYBACK);
			this.currHandler.sendMessage(msg);
		}
	}
	
	
	/**
	 * @desc : 恢复playback
	 * @param: mNVRInfo 当前登录的nvr信息
	 */
	public void sendResumePlayBackMsg(NVRInfo mNVRInfo,Handler mHandler) {
		Message msg = new Message();
		msg.obj = mHandler;
		msg.what = MSG_SYNC_RESUME_PLAYBACK;
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("mNVRInfo", mNVRInfo);
		msg.setData(mBundle);
		if (this.currHandler != null) {
			this.currHandler.sendMessage(msg);
		}
	}
		
	/**
	 * @desc : 暂停playback
	 * @param: mNVRInfo 当前登录的nvr信息
	 */
	public void sendPausePlayBackMsg(NVRInfo mNVRInfo,Handler mHandler) {
		Message msg = new Message();
		msg.obj = mHandler;
		msg.what = MSG_SYNC_PAUSE_PLAYBACK;
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("mNVRInfo", mNVRInfo);
		msg.setData(mBundle);
		if (this.currHandler != null) {
			this.currHandler.sendMessage(msg);
		}
	}
	
		
	/**
	 * @desc : 打开video
	 * @param: mNVRInfo 当前登录的nvr信息
	 */
	public void sendOpenVideoMsg(int fromChannels, int toChannels, int isMainStream, NVRInfo mNVRInfo, Handler mHandler) {
		Message msg = new Message();
		msg.obj = mHandler;
		msg.what = MSG_SYNC_OPEN_VIDEO;
		msg.arg1 = fromChannels;
		msg.arg2 = toChannels;
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("mNVRInfo", mNVRInfo);
		mBundle.putInt("isMainStream", isMainStream);
		msg.setData(mBundle);
		if (this.currHandler != null) {
			this.currHandler.sendMessage(msg);
		}
	}
	
	/**
	 * @desc :关闭video
	 * @param fromChannels
	 * @param toChannels
	 * @param mNVRInfo
	 * @param mHandler
	 */
	public void sendCloseVideoMsg(int fromChannels,int toChannels,NVRInfo mNVRInfo,Handler mHandler){
		Message msg = new Message();
		msg.obj = mHandler;
		msg.what = MSG_SYNC_CLOSE_VIDEO;
		msg.arg1 = fromChannels;
		msg.arg2 = toChannels;
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("mNVRInfo", mNVRInfo);
		msg.setData(mBundle);
		if(this.currHandler!=null){
			this.currHandler.sendMessage(msg);
		}
	}
	
	/**
	 * @desc : playback跳转
	 * @param mNVRInfo
	 * @param mSeekStartTime
	 * @param mHandler
	 */
	public void sendPlayBackCmdMsg(NVRInfo mNVRInfo,long mSeekStartTime,Handler mHandler){
		Message msg = new Message();
		msg.obj = mHandler;
		msg.what = MSG_SYNC_SEEK_PLAYBACK;
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("mNVRInfo", mNVRInfo);
		mBundle.putLong("mSeekStartTime", mSeekStartTime);
		msg.setData(mBundle);
		if (this.currHandler != null) {
			// Pending seeks are removed, so while the handler sleeps on one seek, later requests
			// replace each other and only the newest runs next.
			this.currHandler.removeMessages(MSG_SYNC_SEEK_PLAYBACK);
			this.currHandler.sendMessage(msg);
		}
	}
	 
	
	/**
	 * Queues a recording start for one channel; the result is reported only when isSendMsg is
	 * true.
	 */
	public void sendStartRecordCmdMsg(NVRInfo mNVRInfo,int channel,String videoPath,boolean isSendMsg,Handler mHandler){
		Message msg = new Message();
		msg.obj = mHandler;
		msg.what = MSG_SYNC_START_RECORD;
		msg.arg1 = channel;
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("mNVRInfo", mNVRInfo);
		mBundle.putBoolean("isSendMsg", isSendMsg);
		mBundle.putString("videoPath", videoPath);
		msg.setData(mBundle);
		if (this.currHandler != null) {
			this.currHandler.sendMessage(msg);
		}
	}
	
	
	/**
	 * Queues a recording stop for one channel; sendMsg decides whether MSG_STOP_RECORD is posted
	 * back with the StopRecord result.
	 */
	public void sendStopRecordCmdMsg(NVRInfo mNVRInfo,int channel,boolean sendMsg,Handler mHandler){
		Message msg = new Message();
		msg.obj = mHandler;
		msg.what = MSG_SYNC_STOP_RECORD;
		msg.arg1 = channel;
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("mNVRInfo", mNVRInfo);
		mBundle.putBoolean("isSendMsg", sendMsg);
		msg.setData(mBundle);
		if (this.currHandler != null) {
			this.currHandler.sendMessage(msg);
		}
	}
	
	
	/**
	 * @desc : loginNVRThread
	 * @param : mNVRInfo
	 * @param : mHandler
	 */
	private void loginNVRThread(NVRInfo mNVRInfo ,Handler mHandler){
		// Target string for Create, chosen with uid first, then ddns, then ip; if all three are
		// null or empty it stays "" and conType is left as it was.
		String _ip_ddns_uid = "";
		if (mNVRInfo != null ) {
			Logs.i(TAG,"before login to loggout start");
			// Any earlier session on this NVRInfo is closed first, and this also waits for a
			// previous LoginThread, so a new handle is never created while an old login is still
			// running.
			this.logoutNVR(mNVRInfo);
			Logs.i(TAG,"before login to loggout end");
			// uid selects conType 0, while ddns or ip selects conType 1; the same order is used
			// again in logoutNVR to pick the name passed to Release.
			if(mNVRInfo.uid != null && !mNVRInfo.uid.equals("")){
				mNVRInfo.conType = 0;
				_ip_ddns_uid = mNVRInfo.uid;
			}else if(mNVRInfo.ddns != null && !mNVRInfo.ddns.equals("")){
				mNVRInfo.conType = 1;
				_ip_ddns_uid = mNVRInfo.ddns;
			}else if(mNVRInfo.ip != null && !mNVRInfo.ip.equals("")){
				mNVRInfo.conType = 1;
				_ip_ddns_uid =  mNVRInfo.ip;
			}
		}
		// NVRInfo.isUsable decides whether Create is attempted at all; when it fails, nothing is
		// sent to mHandler.
		if(NVRInfo.isUsable(mNVRInfo)){
			long startTime = System.currentTimeMillis();
			long endTime = System.currentTimeMillis();
			// Create is retried for about 1500 ms: a 0 handle waits 20 ms before the next try, a
			// positive handle ends the loop, and a negative handle retries with no pause, so if
			// every call returned 0 at once there would be roughly 75 attempts.
			while (endTime - startTime < 1500) {
				Logs.i(TAG, "FosNVRJNI.Create==ip_ddns_uid before==" + _ip_ddns_uid + "==port=="
								+ mNVRInfo.port+"==conType=="+mNVRInfo.conType);
				mNVRInfo.nvrSDKHandler = FosNVRJNI.Create(NetType.NVR_NET_ZENDEVO_NVR, MediaType.NVR_MEIDA_16CH, _ip_ddns_uid, mNVRInfo.port, mNVRInfo.user, mNVRInfo.pwd,mNVRInfo.conType);
				Logs.i(TAG, "FosNVRJNI.Create==ip_ddns_uid after==" + _ip_ddns_uid + "==port=="
								+ mNVRInfo.port+"==conType=="+mNVRInfo.conType+"==mNVRHandler=="+mNVRInfo.nvrSDKHandler);
				endTime = System.currentTimeMillis();
				// endTime is taken before this check, so the last attempt can begin up to 1500 ms
				// after the first.
				if (mNVRInfo.nvrSDKHandler == 0) {
					SystemClock.sleep(20);
				}
				if(mNVRInfo.nvrSDKHandler > 0){
					break;
				}
			}
			if(mNVRInfo.nvrSDKHandler>0){
				mNVRInfo.loginStatue = ELoginStatue.IS_LOGING.getValue();
				// Login runs on its own thread with timeOutMS (5000 ms), so this queue keeps
				// handling other messages while it waits; only a logout waits for it.
				mLoginThread = new LoginThread(mNVRInfo, mHandler);
				mLoginThread.start();
			}else{
				Logs.e(TAG,"FosNVRJNI.Create====fail");
				Message msg = new Message();
				msg.what = MessageCode.NVR_LOGIN;
				// -6 is the code this class reports when Create produced no positive handle; it
				// reuses NVR_LOGIN, so the receiver sees it in the same place as a Login result.
				msg.arg1 = -6;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * @desc : logoutNVR
	 * @param : mNVRInfo
	 */
	private void logoutNVR(NVRInfo mNVRInfo ){
		// A Login still blocking (at most timeOutMS) ends first, so its handle is not released under
		// it and the status it writes does not outlast this logout.
		if (mLoginThread != null) {
			try {
				mLoginThread.join();
			} catch (InterruptedException e) {
				Logs.e(TAG, "logoutNVR join interrupted");
			}
		}
		// Only a positive handle is logged out and released; the handle is then set to -1 whatever
		// path was taken, so later requests on this NVRInfo skip their SDK calls until a new login
		// succeeds.
		if(mNVRInfo!=null &&  mNVRInfo.nvrSDKHandler>0 ){
			Logs.i(TAG,"FosNVRJNI.Logout before nvrSDKHandler=="+mNVRInfo.nvrSDKHandler);
			FosNVRJNI.Logout(mNVRInfo.nvrSDKHandler);
			Logs.i(TAG,"FosNVRJNI.Logout after nvrSDKHandler=="+mNVRInfo.nvrSDKHandler);
			// Release gets the same uid, ddns or ip that loginNVRThread chose for Create, in the
			// same order of preference.
			if (mNVRInfo != null && mNVRInfo.uid != null && !mNVRInfo.uid.equals("")) {
				Logs.i(TAG,"FosNVRJNI.Release before=="+mNVRInfo.uid+",nvrSDKHandler=="+mNVRInfo.nvrSDKHandler);
				FosNVRJNI.Release(mNVRInfo.nvrSDKHandler, mNVRInfo.uid);
				Logs.i(TAG,"FosNVRJNI.Release after=="+mNVRInfo.uid+",nvrSDKHandler=="+mNVRInfo.nvrSDKHandler);
			} else if (mNVRInfo != null && mNVRInfo.ddns != null && !mNVRInfo.ddns.equals("")) {
				Logs.i(TAG, "FosNVRJNI.Release before=="+mNVRInfo.ddns+",nvrSDKHandler=="+mNVRInfo.nvrSDKHandler);
				FosNVRJNI.Release(mNVRInfo.nvrSDKHandler,mNVRInfo.ddns);
				Logs.i(TAG, "FosNVRJNI.Release after=="+mNVRInfo.ddns+",nvrSDKHandler=="+mNVRInfo.nvrSDKHandler);
			} else if (mNVRInfo != null && mNVRInfo.ip != null && !mNVRInfo.ip.equals("")) {
				Logs.i(TAG, "FosNVRJNI.Release before=="+mNVRInfo.ip+",nvrSDKHandler=="+mNVRInfo.nvrSDKHandler);
				FosNVRJNI.Release(mNVRInfo.nvrSDKHandler,mNVRInfo.ip);
				Logs.i(TAG, "FosNVRJNI.Release after=="+mNVRInfo.ip+",nvrSDKHandler=="+mNVRInfo.nvrSDKHandler);
			}
			// Status goes back to NO_LOGIN only when a live handle was actually closed; in the
			// other branch the status is left unchanged.
			mNVRInfo.loginStatue = ELoginStatue.NO_LOGIN.getValue();
		} else {
			Logs.i(TAG, "no need to loggout beacuse nvrSDKHandler=="+mNVRInfo.nvrSDKHandler);
		}
		// -1 fails every nvrSDKHandler > 0 guard in this class.
		mNVRInfo.nvrSDKHandler = -1;
	}
  
	/**
	 * @desc : 登陆线程
	 */
	private class LoginThread extends Thread {
		/**
		 * The NVRInfo is shared with the sync thread, which writes nvrSDKHandler; logoutNVR joins
		 * this thread before it changes that field.
		 */
		private NVRInfo mNVRInfo;
		private Handler mHandler;

		public LoginThread(NVRInfo mNVRInfo, Handler mHandler) {
			this.mNVRInfo = mNVRInfo;
			this.mHandler = mHandler;
		}

		@Override
		public void run() {
			super.run();
			// Runs off the sync thread, so it reads nvrSDKHandler without waiting for queued
			// messages. A logout waits for this thread to end before it changes the handle.
			if(NVRInfo.isUsable(mNVRInfo)){
				// A handle that is no longer positive when this thread starts means no Login call
				// and no reply.
				if (mNVRInfo.nvrSDKHandler > 0) {
					Integer usrRight = new Integer(-1);
					Logs.i(TAG,"FosNVRJNI.Login before");
					// Login blocks up to timeOutMS; usrRight is passed as a fresh Integer holding
					// -1 and is not read afterwards.
					int loginReturn = FosNVRJNI.Login(mNVRInfo.nvrSDKHandler,usrRight, timeOutMS);
					// Only a 0 return counts as success; the raw return value is also forwarded in
					// arg1 so the receiver can tell failure codes apart.
					if(loginReturn == 0){
						mNVRInfo.loginStatue = ELoginStatue.LOGIN_SUCC.getValue();
					}else{
						mNVRInfo.loginStatue = ELoginStatue.LOGIN_FAIL.getValue();
					}
					Logs.i(TAG, "FosNVRJNI.Login after====return:"+ loginReturn);
					Message msg = new Message();
					msg.what = MessageCode.NVR_LOGIN;
					msg.arg1 = loginReturn;
					if (this.mHandler != null) {
						this.mHandler.sendMessage(msg);
					} else {
						Logs.e(TAG,"login can not send msg,beause mHandler is null");
					}
				}else{
					Logs.i(TAG, "no login mNVRHandler=="+mNVRInfo.nvrSDKHandler);
				}
			}
		}// end run
	}
	
	/**
	 * @desc : 安全的退出loop
	 */
	public void quitLooperSafely(){
		if(this.currHandler!=null){
			// quitSafely exists from API 18 on and lets messages already due be handled before the
			// loop ends; currHandler stays set on this path.
			if (Build.VERSION.SDK_INT >= 18) {
				this.currHandler.getLooper().quitSafely();
			}else{
				// 旧系统没有quitSafely,等待消息处理完再退出
				new Thread(new Runnable() { 
					@Override
					public void run() {
						// On older systems a helper thread polls hasMessages until the queue shows
						// none of the checked codes, then quits the looper and clears currHandler,
						// after which every send method drops its message.
						while (hasMessages(currHandler)) {
							
						}
						if(currHandler!=null){
							currHandler.getLooper().quit();
							Logs.e(TAG, "quit");
						}
						currHandler = null;
					}
				}).start();
			}
		}
	}
	
	/**
	 * @desc : 是否还有待处理的同步消息
	 * @param mHandler
	 * @return
	 */
	private boolean hasMessages(Handler mHandler){
		if(mHandler!=null){
			// The scan checks each code from MSG_SYNC_LOGIN_IN through MSG_SYNC_CLOSE_VIDEO, 1000
			// to 1011, and stops at the first one still pending.
			for (int what = MSG_SYNC_LOGIN_IN; what <= MSG_SYNC_CLOSE_VIDEO; what++) {
				if(mHandler.hasMessages(what)){
					Logs.i(TAG, "Handler has msg");
					return true;
				}
			}
		}else{
			Logs.i(TAG, "Handler no msg");
			return false;
		}
		Logs.e(TAG, "Handler no msg");
		return false;
	}
}
