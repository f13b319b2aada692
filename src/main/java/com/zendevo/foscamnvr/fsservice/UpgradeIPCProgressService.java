/*
 * Runs a background countdown for a camera (IPC) firmware upgrade on the NVR that was current when
 * the service started, and posts progress to the open MyIPCUpgradeActivity. On creation it records
 * that NVR's mac, registers itself in Global.mUpgradeService and starts one worker thread. The
 * thread first copies the channel list and the upgrade link. It then waits up to five minutes
 * while isWaitingLoad stays true, and then counts 180 one-second steps and reports success.
 * Finally it writes the new version into the NVR's per-channel version array, marks the NVR as not
 * upgrading, clears the global reference and stops itself.
 */
package com.zendevo.foscamnvr.fsservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.model.EUpgradeStatue;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.model.UpgradeLink;
import com.zendevo.foscamnvr.view.subview.set.MyIPCUpgradeActivity;

import java.util.ArrayList;

public class UpgradeIPCProgressService extends Service {

	private String TAG		= "UpgradeIPCProgressService";
	private String mac		= null;
	private int progress	= 0;
	/**
	 * Public and only read here; the first loop runs while it stays true, so clearing it ends the
	 * wait early.
	 */
	public boolean isWaitingLoad = true;
	/**
	 * Private copies taken at thread start, so changes to Global.mUpgradeChannel or Global.ulink
	 * during the upgrade don't alter which channels or which version are applied at the end.
	 */
	public ArrayList<Integer> _mUpgradeChannel 	= new ArrayList<Integer>();
	public UpgradeLink _ulink = new UpgradeLink();
	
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
				
				MyIPCUpgradeActivity mMyIPCUpgradeActivity = null;
				
				for(Integer tmpInteger : Global.mUpgradeChannel) {
					_mUpgradeChannel.add(tmpInteger);
				}
				
				try {
					// If cloning fails, _ulink keeps the UpgradeLink created with the field.
					_ulink	= Global.ulink.clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				
				// Wall-clock time, so the sleeps below count toward the timeout
				long startTime = SystemClock.elapsedRealtime();        
				long endTime = SystemClock.elapsedRealtime();
				
				/**等等通知命令的返回**/
				while(isWaitingLoad && ((endTime -startTime)<= (5*60*1000))) {
					
					// Only the first MyIPCUpgradeActivity in the task list is told, and the
					// message is dropped if the user has switched to another NVR since the service
					// started.
					for(int i=0;i<Global.mActivityTask.size();i++) {
						if(Global.mActivityTask.get(i) instanceof MyIPCUpgradeActivity) {
							mMyIPCUpgradeActivity = (MyIPCUpgradeActivity) Global.mActivityTask.get(i);
							Handler currHandler = mMyIPCUpgradeActivity.currHandler;
							Message msg = new Message();
							msg.what = MyIPCUpgradeActivity.MSG_IPC_UPGRADE_PROGRESS;
							msg.arg1 = 1;
							if(currHandler !=null && Global.currentNVRInfo.mac.equals(mac)) {
								currHandler.sendMessage(msg);
							}
							break;
						}
					}
					endTime = SystemClock.elapsedRealtime();
					SystemClock.sleep(500);
				}
				
				// Counts progress from 1 to 180 at one step per second, about three minutes,
				// sending each value as arg1.
				while (progress < 60 * 3) {
					progress ++;
				
					for(int i=0;i<Global.mActivityTask.size();i++) {
						if(Global.mActivityTask.get(i) instanceof MyIPCUpgradeActivity) {
							mMyIPCUpgradeActivity = (MyIPCUpgradeActivity) Global.mActivityTask.get(i);
							Handler currHandler = mMyIPCUpgradeActivity.currHandler;
							Message msg = new Message();
							msg.what = MyIPCUpgradeActivity.MSG_IPC_UPGRADE_PROGRESS;
							msg.arg1 = progress;
							if(currHandler !=null && Global.currentNVRInfo.mac.equals(mac)) {
								currHandler.sendMessage(msg);
							}
							break;
						}
					}
					
					// At 180 the last activity found gets the success code and the final sleep is
					// skipped; if no such activity was found in either loop, no success is sent.
					if (progress == (60 * 3)) {
						if((mMyIPCUpgradeActivity !=null)&&Global.currentNVRInfo.mac.equals(mac)) {
							mMyIPCUpgradeActivity.currHandler.sendEmptyMessage(MessageCode.MSG_IPC_UPGRADE_SUCC);		
						}
						progress = 0;
						break;
					}
					
					SystemClock.sleep(1000);
				}
				
				
				// Type 1 writes the version into sysver and type 2 into appver, using each channel
				// number as the array index, e.g. channels [0, 2] update entries 0 and 2 only; any
				// other type, or a changed current NVR, skips the update.
				if(_ulink != null && _ulink.type == 1 && Global.currentNVRInfo.mac.equals(mac)) {
					for(int i = 0;i < _mUpgradeChannel.size();i++) {
						int tmpNum = _mUpgradeChannel.get(i);
						Global.currentNVRInfo.sysver[tmpNum] = _ulink.version;
					}
				}else if(_ulink != null && _ulink.type == 2 && Global.currentNVRInfo.mac.equals(mac)) {
					for(int i = 0;i < _mUpgradeChannel.size();i++) {
						int tmpNum = _mUpgradeChannel.get(i);
						Global.currentNVRInfo.appver[tmpNum] = _ulink.version;
					}
				}
				
				_mUpgradeChannel.clear();
				_ulink = null;
				
				// Only the first NVRInfo with the captured mac is reset.
				for(NVRInfo tmpNVRInfo : Global.mNVRInfoList) {
					if(tmpNVRInfo.mac.equals(mac)) {
						tmpNVRInfo.mEIPCUpgradeStatue = EUpgradeStatue.NO_UPGRADE;
						break;
					}
				}
				Global.mUpgradeService = null;
				UpgradeIPCProgressService.this.stopSelf();
			}
		}).start();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder whose getService gives the caller this running instance.
		return new UpgradeBinder();
	}

	public class UpgradeBinder extends Binder {

		public UpgradeIPCProgressService getService() {
			return UpgradeIPCProgressService.this;
		}
	}

	
}
