/*
 * Drives the NVR's own firmware upgrade countdown for the NVR that was current at creation, then
 * asks the device for its info to look for further firmware. onCreate captures the mac, registers
 * in Global.mUpgradeService and starts one worker thread. That thread sends progress 1 to 240, one
 * step per second, to the open MyNVRUpgradeActivity, and stops early once that activity reports
 * failure. When the count completes it submits a getDevInfo CGI command; the reply, received as an
 * NVR CGI event, updates the stored versions and starts a firmware lookup whose failure result
 * MyHandler handles. The thread ends by marking the NVR as not upgrading, clearing the global
 * reference and stopping the service.
 */
package com.zendevo.foscamnvr.fsservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.daltavia.nvr.sdk.FosEvet_Data;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.model.CGICmdList;
import com.zendevo.foscamnvr.model.DevInfoModel;
import com.zendevo.foscamnvr.model.EUpgradeStatue;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.runnable.GetUpgradeFirmwareRunnable;
import com.zendevo.foscamnvr.sdk.BaseNVREventMsg;
import com.zendevo.foscamnvr.sdk.NVREventMsg;
import com.zendevo.foscamnvr.sdk.NVREventMsgHandler;
import com.zendevo.foscamnvr.sdk.SendCGICmdThread;
import com.zendevo.foscamnvr.util.ParseNVRReturn;
import com.zendevo.foscamnvr.view.subview.set.MyNVRUpgradeActivity;
import com.quatelio.xpyguardian.R;

public class UpgradeProgressService extends Service {

	private String TAG						= "UpgradeProgressService"; 
	private String mac						= null;
	private int progress					= 0;
	/**
	 * Copied from the activity on each tick; once true, the loop ends before its next step and no
	 * device info is requested.
	 */
	private boolean isUpgradeFail			= false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		 mac = Global.currentNVRInfo.mac;
		 Global.mUpgradeService = this;
		 startDownLoad();
	}
	
	public void startDownLoad() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 240 steps of one second, about four minutes.
				while (progress < 60 * 4 && !isUpgradeFail) {
					progress++;
					for (int i = 0; i < Global.mActivityTask.size(); i++) {
						if (Global.mActivityTask.get(i) instanceof MyNVRUpgradeActivity) {
							MyNVRUpgradeActivity mMyNVRUpgradeActivity = (MyNVRUpgradeActivity) Global.mActivityTask.get(i);
							Handler currHandler = mMyNVRUpgradeActivity.currHandler;
							Message msg = new Message();
							msg.what 	= MyNVRUpgradeActivity.MSG_UPGRADE_PROGRESS;
							msg.arg1 	= progress;
							// The flag is read before this tick's progress is sent, so the tick
							// that sees a failure is still reported.
							isUpgradeFail = mMyNVRUpgradeActivity.isUpgradeFail;
							if (currHandler != null && UpgradeProgressService.this.mac.equals(Global.currentNVRInfo.mac)) {
								currHandler.sendMessage(msg);
							}
							break;
						}
					}

					// The info request goes out only when the count reaches 240, not after a
					// failure; progress is reset and the final sleep is skipped.
					if (progress == 60 * 4) {
						Global.es.submit(new SendCGICmdThread(CGICmdList.getDevInfoCmd()));
						progress	= 0;
						break;
					}

					SystemClock.sleep(1000);
				}
				
				// Runs after both normal completion and failure, resetting the NVR-upgrade status
				// of the first NVRInfo with the captured mac.
				for(NVRInfo tmpNVRInfo : Global.mNVRInfoList) {
					if(tmpNVRInfo.mac.equals(mac)) {
						tmpNVRInfo.mENVRUpgradeStatue = EUpgradeStatue.NO_UPGRADE;
						break;
					}
				}
				Global.mUpgradeService = null;
				UpgradeProgressService.this.stopSelf();
			}
		}).start();
	}
	
	/**
	 * Receives NVR CGI replies; the bytes are turned into a String with the platform default
	 * charset and passed to getDevInfo.
	 */
	private NVREventMsg mNVREventMsg = new NVREventMsg()	{
		@Override
		public void onNVRCGIInfo(FosEvet_Data data) 
		{
		
	    	if(data!=null && data.data!=null) 
	    	{
	    		String mQCMsgData = new String(data.data);
	    		getDevInfo(mQCMsgData);
	    	}		
		}
	};
	
	/**
	 * Public, and passed to GetUpgradeFirmwareRunnable as the handler it reports to; it wraps
	 * mNVREventMsg through the NVREventMsgHandler constructor.
	 */
	public MyHandler currHandler = new MyHandler(mNVREventMsg);
	
	private class MyHandler extends NVREventMsgHandler {
		
		public MyHandler(BaseNVREventMsg msg) {
			super(msg);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// The base handler runs first, then the codes below.
			super.handleMessage(msg);
			switch (msg.what) {
			// The first MyNVRUpgradeActivity is told, then the IPC-upgrade status of the NVR with
			// the captured mac is reset and the upgrade_sucess tip is shown.
			case MessageCode.GET_UPGRADE_FIRMWARE_FAIL:
				for(int i= 0;i<Global.mActivityTask.size();i++) {
					if(Global.mActivityTask.get(i) instanceof MyNVRUpgradeActivity) {
						MyNVRUpgradeActivity mMyNVRUpgradeActivity = (MyNVRUpgradeActivity)Global.mActivityTask.get(i);
						Handler tmpHandler = mMyNVRUpgradeActivity.currHandler;
						if(tmpHandler != null) {
							tmpHandler.sendEmptyMessage(MessageCode.GET_UPGRADE_FIRMWARE_FAIL);
						}
						break;
					}
				}
				
				for(NVRInfo tmpNVRInfo : Global.mNVRInfoList) {
					if(tmpNVRInfo.mac.equals(mac)) {
						tmpNVRInfo.mEIPCUpgradeStatue = EUpgradeStatue.NO_UPGRADE;
						break;
					}
				}
				
				Tip.show(UpgradeProgressService.this, R.string.upgrade_sucess);
				break;
			default:
				break;
			}
		}
	
    }
	
	private void getDevInfo(String mQCMsgData) {
		
		// Ignores any CGI reply whose text lacks getDevInfo, so answers to other commands pass
		// through.
		if(mQCMsgData.contains("getDevInfo")) {
			Logs.i(TAG, "EventID.NVR_CGI_INFO:"+"getDevInfo");
			DevInfoModel devInfo = ParseNVRReturn.cgiDevInfo(mQCMsgData);
			
			if(devInfo != null) {
				Logs.i(TAG, "get dev info succ");
				Global.currentNVRInfo.firmwareVersion = devInfo.firmwareVersion;
				Global.currentNVRInfo.hardwareVersion = devInfo.hardwareVersion;
				
				// Builds hardware_firmware, e.g. hardware H2 and firmware 1.4 give H2_1.4, which
				// the lookup receives along with the product type; a null parse result skips both
				// the version update and the lookup.
				String currVersion = Global.currentNVRInfo.hardwareVersion+"_"+Global.currentNVRInfo.firmwareVersion;
				Global.es.submit(new GetUpgradeFirmwareRunnable(this, Global.currentNVRInfo.productType, currVersion, currHandler));
			}
		}
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return new UpgradeBinder();
	}
	
	public class UpgradeBinder extends Binder {
		
		public UpgradeProgressService getService() {
			return UpgradeProgressService.this;
		}
		
	}

	

	
}
