/*
 * Shows the NVR's current firmware version, checks for newer firmware, starts the upgrade through
 * the native SDK and shows its progress. initControl reads the cached upgrade status in
 * Global.currentNVRInfo and either reuses it or posts MSG_GET_UPGRADE_FIRMWARE. That message runs
 * GetUpgradeFirmwareRunnable, which replies to currHandler with a success or failure code. Device
 * info and upgrade results arrive from GetNVREventThread through currHandler into the mNVREventMsg
 * callbacks. The upgrade button calls AppUpgrade on a worker thread and starts
 * UpgradeProgressService, and progress comes back as MSG_UPGRADE_PROGRESS. Global.currentNVRInfo,
 * currVersion and isUpgradeFail are shared between the UI, the handler and these workers.
 */
package com.zendevo.foscamnvr.view.subview.set;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltavia.nvr.sdk.FosEvet_Data;
import com.daltavia.nvr.sdk.FosNVRJNI;
import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.fsservice.UpgradeProgressService;
import com.zendevo.foscamnvr.model.CGICmdList;
import com.zendevo.foscamnvr.model.DevInfoModel;
import com.zendevo.foscamnvr.model.EUpgradeStatue;
import com.zendevo.foscamnvr.model.EUpgradeType;
import com.zendevo.foscamnvr.runnable.GetUpgradeFirmwareRunnable;
import com.zendevo.foscamnvr.sdk.GetNVREventThread;
import com.zendevo.foscamnvr.sdk.NVREventMsg;
import com.zendevo.foscamnvr.sdk.NVREventMsgHandler;
import com.zendevo.foscamnvr.sdk.SendCGICmdThread;
import com.zendevo.foscamnvr.util.ParseNVRReturn;
import com.zendevo.foscamnvr.util.SystemUtil;
import com.quatelio.xpyguardian.R;

import java.lang.ref.WeakReference;

public class MyNVRUpgradeActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MyNVRUpgradeActivity";
	/**
	 * Local message codes that MyHandler handles alongside the MessageCode success and failure
	 * codes sent by GetUpgradeFirmwareRunnable.
	 */
	private static final int MSG_GET_UPGRADE_FIRMWARE = 1000;
	private static final int MSG_UPGRADE_FAIL = 1001;
	/** 固件升级进度 */
	public static final int MSG_UPGRADE_PROGRESS = 1002;

	private TextView tv_current_version = null;
	private TextView tv_new_version = null;
	private LinearLayout ll_all_upgrade_tip = null;
	private TextView tv_congratulations = null;
	private TextView tv_percent = null;
	private Button btn_firmware_upgrade = null;
	private GetNVREventThread getEventThread = null;
	private ProgressBar pb_percent = null;
	/**
	 * Built as hardware version, underscore, firmware version, so hardware "1.0" and firmware
	 * "2.3" give "1.0_2.3". It is passed to GetUpgradeFirmwareRunnable as the current version and
	 * stays null until both parts are known.
	 */
	private String currVersion = null;
	/** 标志是否升级失败,true为升级失败  */
	public boolean isUpgradeFail = false;

	/**
	 * Callbacks for events that GetNVREventThread delivers through currHandler.
	 */
	private NVREventMsg mNVREventMsg = new NVREventMsg() {

		@Override
		public void onNVRCGIInfo(FosEvet_Data data) {
			if (data != null && data.data != null) {
				// The raw event bytes are decoded with the platform default charset before
				// parsing.
				String mQCMsgData = new String(data.data);
				getDevInfo(mQCMsgData);
			}
		}

		@Override
		public void onNVRAppUpgrade(FosEvet_Data data) {
			Logs.i("test", "onNVRAppUpgrade");
			if (data != null && data.data != null) {
				String mQCMsgData = new String(data.data);
				int tmpResult = ParseNVRReturn.AppUpgradeResult(mQCMsgData);
				// Only results -116, -117 and -118 mark the upgrade as failed and show the tip. Any
				// other parsed result clears the flag, so a later success undoes an earlier failure.
				if (tmpResult == -116
						|| tmpResult == -117
						|| tmpResult == -118) {
					isUpgradeFail = true;
					Tip.show(MyNVRUpgradeActivity.this, R.string.s_firmware_internal_err);
				} else {
					isUpgradeFail = false;
				}
			}
		}
	};

	/**
	 * Field initializers run in declaration order, so mNVREventMsg is already assigned when it is
	 * handed to the handler here.
	 */
	public MyHandler currHandler = new MyHandler(mNVREventMsg, MyNVRUpgradeActivity.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_nvr_upgrade_activity);
		initControl();
	}

	private void initControl() {
		findViewById(R.id.navigate_left).setOnClickListener(this);

		tv_current_version = (TextView) findViewById(R.id.tv_current_version);
		tv_new_version = (TextView) findViewById(R.id.tv_new_version);

		// The event thread is started before the getDevInfo command below is sent, so the CGI
		// reply has a reader.
		getEventNVR();

		tv_percent = (TextView) findViewById(R.id.tv_percent);
		pb_percent = (ProgressBar) findViewById(R.id.pb_percent);
		btn_firmware_upgrade = (Button) findViewById(R.id.btn_firmware_upgrade);
		btn_firmware_upgrade.setOnClickListener(this);

		ll_all_upgrade_tip = (LinearLayout) findViewById(R.id.ll_all_upgrade_tip);
		tv_congratulations = (TextView) findViewById(R.id.tv_congratulations);
		// 当有缓存时，直接添加，不从云端获取，也不通过SDK获取
		if (Global.currentNVRInfo.mENVRUpgradeStatue == EUpgradeStatue.NO_GET_UPGRADE) {
			showProgress(R.string.s_firmware_check_firmware, false);
			// The message is handled only after initControl returns, so currVersion set from the
			// cache a few lines below is already in place when the check runs.
			currHandler.sendEmptyMessage(MSG_GET_UPGRADE_FIRMWARE);
		} else if (Global.currentNVRInfo.mENVRUpgradeStatue == EUpgradeStatue.IS_UPGRADE) {
			ll_all_upgrade_tip.setVisibility(View.VISIBLE);
			tv_new_version.setVisibility(View.VISIBLE);
			tv_new_version.setText(getString(R.string.s_firmware_updated_version)
					+ Global.currentNVRInfo.mNVRFirmwareModel.version);
		} else if (Global.currentNVRInfo.mENVRUpgradeStatue == EUpgradeStatue.NO_UPGRADE) {
			ll_all_upgrade_tip.setVisibility(View.GONE);
			tv_congratulations.setText(R.string.s_firmware_congratulations);
			tv_congratulations.setVisibility(View.VISIBLE);
			Tip.show(this, R.string.s_firmware_latest_version);
		}

		// 设置当前固件版本
		if (Global.currentNVRInfo.firmwareVersion != null && Global.currentNVRInfo.hardwareVersion != null) {
			currVersion = Global.currentNVRInfo.hardwareVersion + "_" + Global.currentNVRInfo.firmwareVersion;
			tv_current_version.setText(getString(R.string.s_firmware_current_version) + currVersion);
		} else {
			// With no cached versions, the reply comes back through onNVRCGIInfo into getDevInfo,
			// which fills currVersion and queues another firmware check.
			Global.es.submit(new SendCGICmdThread(CGICmdList.getDevInfoCmd()));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigate_left:
			// The activity is removed from the global task list before it finishes.
			Global.mActivityTask.remove(this);
			finish();
			break;
		case R.id.btn_firmware_upgrade:
			// Restarts event reading if onStop ended it, so upgrade results reach onNVRAppUpgrade.
			getEventNVR();
			upgradeNVR();
			break;

		default:
			break;
		}

	}

	private void upgradeNVR() {
		// With no download URI stored yet, a press only re-runs the firmware check. A later press,
		// after GET_UPGRADE_FIRMWARE_SUCC has stored the URI, starts the real upgrade.
		if (Global.currentNVRInfo.mNVRFirmwareModel.downloadUri == null) {
			Global.es.submit(new GetUpgradeFirmwareRunnable(this, Global.currentNVRInfo.productType, currVersion,
					currHandler));
		} else {
			// The native upgrade call runs on its own thread, off the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Logs.i(TAG,
							"FosNVRJNI.AppUpgrade start nvrSDKHandler==" + Global.currentNVRInfo.nvrSDKHandler
									+ ",downloadUri=="
									+ Global.currentNVRInfo.mNVRFirmwareModel.downloadUri);
					// Passes the SDK handle, the NVR upgrade type value, the stored download URI
					// and 0.
					int re = FosNVRJNI.AppUpgrade(Global.currentNVRInfo.nvrSDKHandler, EUpgradeType.NVR_UPGRADE
							.getValue(), Global.currentNVRInfo.mNVRFirmwareModel.downloadUri, 0);
					// The progress service is started only when AppUpgrade returns 0, and only if
					// it is not already running. Any other return is reported as a failure.
					if (re == 0) {
						Logs.i(TAG, "FosNVRJNI.AppUpgrade end result==" + re);
						// 保证Service被启动
						if (!SystemUtil.isServiceRunning(MyNVRUpgradeActivity.this,"UpgradeProgressService")) {
							Intent intent = new Intent(MyNVRUpgradeActivity.this, UpgradeProgressService.class);
							startService(intent);
						}
					} else {
						// The failure is posted to the handler so the tip and button reset happen
						// on the handler's thread.
						currHandler.sendEmptyMessage(MSG_UPGRADE_FAIL);
					}
				}
			}).start();
		}
	}

	/**
	 * Creates the event thread only when none is held, and starts it only when it is not already
	 * running. This lets onCreate, onResume and the button all call it.
	 */
	public void getEventNVR() {
		if (getEventThread == null) {
			getEventThread = new GetNVREventThread(Global.currentNVRInfo.nvrSDKHandler, currHandler);
		}
		if (!getEventThread.isAlive()) {
			getEventThread.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getEventNVR();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The event thread is nulled here, so getEventNVR creates a new thread on resume or on the
		// next upgrade press instead of restarting a finished one.
		if (getEventThread != null) {
			getEventThread.StopGetEvent();
			getEventThread = null;
		}
	}

	/**
	 * Only CGI replies containing "getDevInfo" are used, and a reply that fails to parse is
	 * ignored. On success the versions are cached globally, shown, and a firmware check is queued
	 * with the new currVersion.
	 */
	private void getDevInfo(String mQCMsgData) {
		DevInfoModel devInfo = null;
		if (mQCMsgData.contains("getDevInfo")) {
			Logs.i(TAG, "EventID.NVR_CGI_INFO:getDevInfo");
			devInfo = ParseNVRReturn.cgiDevInfo(mQCMsgData);
			if (devInfo != null) {
				Logs.i(TAG, "get dev info succ");
				Global.currentNVRInfo.firmwareVersion = devInfo.firmwareVersion;
				Global.currentNVRInfo.hardwareVersion = devInfo.hardwareVersion;
				currVersion = devInfo.hardwareVersion + "_" + devInfo.firmwareVersion;
				tv_current_version.setText(getString(R.string.s_firmware_current_version) + currVersion);
				currHandler.sendEmptyMessage(MSG_GET_UPGRADE_FIRMWARE);
			}
		}
	}

	/**
	 * A static class holding the activity through a weak reference, so queued messages do not keep
	 * a closed activity alive.
	 */
	public static class MyHandler extends NVREventMsgHandler {
		private WeakReference<MyNVRUpgradeActivity> weak_my_nvr_upgrade_activity;

		public MyHandler(NVREventMsg mNVREventMsg, MyNVRUpgradeActivity my_nvr_upgrade_activity) {
			super(mNVREventMsg);
			weak_my_nvr_upgrade_activity = new WeakReference<MyNVRUpgradeActivity>(my_nvr_upgrade_activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MyNVRUpgradeActivity my_upgrade_activity = weak_my_nvr_upgrade_activity.get();
			// Once the activity has been collected, the message is dropped, including the base
			// handler call at the end.
			if (my_upgrade_activity == null) {
				return;
			}
			int mProgress;
			switch (msg.what) {
			case MSG_GET_UPGRADE_FIRMWARE:
				Global.es.submit(new GetUpgradeFirmwareRunnable(my_upgrade_activity, Global.currentNVRInfo.productType,
						my_upgrade_activity.currVersion, my_upgrade_activity.currHandler));
				break;

			case MessageCode.GET_UPGRADE_FIRMWARE_SUCC:
				my_upgrade_activity.hideProgress();
				my_upgrade_activity.ll_all_upgrade_tip.setVisibility(View.VISIBLE);
				// Storing the URI in the global model is what lets upgradeNVR take the AppUpgrade
				// branch on the next press.
				Global.currentNVRInfo.mNVRFirmwareModel.downloadUri = msg.getData().getString("downloadUri");
				Global.currentNVRInfo.mNVRFirmwareModel.version = msg.getData().getString("version");
				Logs.i(TAG, "downloadUri==" + Global.currentNVRInfo.mNVRFirmwareModel.downloadUri + ",version=="
						+ Global.currentNVRInfo.mNVRFirmwareModel.version);
				my_upgrade_activity.tv_new_version.setVisibility(View.VISIBLE);
				my_upgrade_activity.tv_new_version.setText(my_upgrade_activity
						.getString(R.string.s_firmware_updated_version)
						+ Global.currentNVRInfo.mNVRFirmwareModel.version);
				break;

			case MessageCode.GET_UPGRADE_FIRMWARE_FAIL:
				my_upgrade_activity.hideProgress();
				my_upgrade_activity.ll_all_upgrade_tip.setVisibility(View.GONE);
				my_upgrade_activity.tv_congratulations.setText(R.string.s_firmware_congratulations);
				my_upgrade_activity.tv_congratulations.setVisibility(View.VISIBLE);
				Tip.show(my_upgrade_activity, R.string.s_firmware_latest_version);
				break;

			// Resets the bar to 0 and enables the button again so the user can retry.
			case MSG_UPGRADE_FAIL:
				Tip.show(my_upgrade_activity, R.string.s_firmware_internal_err);
				if (my_upgrade_activity.pb_percent != null) {
					my_upgrade_activity.pb_percent.setProgress(0);
				}
				if (my_upgrade_activity.btn_firmware_upgrade != null) {
					my_upgrade_activity.btn_firmware_upgrade.setEnabled(true);
					my_upgrade_activity.btn_firmware_upgrade.setBackgroundResource(R.drawable.sel_bg_btn_dialog_ok);
				}
				break;

			case MSG_UPGRADE_PROGRESS:
				//如果是升级失败状态，只能用isUpgradeFail判断了
				if (my_upgrade_activity.isUpgradeFail) {
					if (my_upgrade_activity.pb_percent != null) {
						my_upgrade_activity.pb_percent.setProgress(0);
					}
					if (my_upgrade_activity.btn_firmware_upgrade != null) {
						my_upgrade_activity.btn_firmware_upgrade.setEnabled(true);
						my_upgrade_activity.btn_firmware_upgrade.setBackgroundResource(R.drawable.sel_bg_btn_dialog_ok);
					}
					break;
				}
				mProgress = msg.arg1;
				// Integer math treats arg1 of 240 as full. For example, 120 gives
				// 120*1000*100/240000 = 50%, and 240 gives 100%.
				my_upgrade_activity.tv_percent.setText((mProgress * 1000 * 100) / 240000 + "%");
				my_upgrade_activity.pb_percent.setProgress(mProgress);
				// The button stays disabled while the bar reads below 240. It is enabled again at
				// 240 or above.
				if (my_upgrade_activity.pb_percent.getProgress() * 1000 < 240000) {
					my_upgrade_activity.btn_firmware_upgrade.setEnabled(false);
					my_upgrade_activity.btn_firmware_upgrade.setBackgroundResource(R.drawable.btn_forbiden);
				} else {
					my_upgrade_activity.btn_firmware_upgrade.setEnabled(true);
					my_upgrade_activity.btn_firmware_upgrade.setBackgroundResource(R.drawable.sel_bg_btn_dialog_ok);
				}
				break;
			default:
				break;
			}
			// Each handled or unmatched message is still passed to the base handler built with
			// mNVREventMsg.
			super.handleMessage(msg);
		}
	}
}
