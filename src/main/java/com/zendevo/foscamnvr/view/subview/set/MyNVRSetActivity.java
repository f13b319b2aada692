/*
 * Settings screen for the NVR held in Global.currentNVRInfo: it shows or hides the NVR and IPC
 * upgrade rows, opens the account and upgrade screens, and deletes the device after a confirmation
 * dialog. If the NVR is not logged in, creation starts a GetNVREventThread and sends a login
 * request, and both report to currHandler. That handler switches on cloud, login and upgrade
 * message codes, then passes every message to its NVREventMsgHandler superclass, which was built
 * with mNVREventMsg. Once login resolves, hideProg stops the event thread and hides the progress.
 * The isRun flag is set in onResume and cleared in onStop, and it gates tips and login handling.
 */
package com.zendevo.foscamnvr.view.subview.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltavia.nvr.sdk.FosEvet_Data;
import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.model.ELoginStatue;
import com.zendevo.foscamnvr.model.ENVRProductType;
import com.zendevo.foscamnvr.model.EUpgradeStatue;
import com.zendevo.foscamnvr.model.InitInfoModel;
import com.zendevo.foscamnvr.sdk.GetNVREventThread;
import com.zendevo.foscamnvr.sdk.NVREventMsg;
import com.zendevo.foscamnvr.sdk.NVREventMsgHandler;
import com.zendevo.foscamnvr.sdk.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.userwidget.TipDialog;
import com.zendevo.foscamnvr.util.NVRMath;
import com.zendevo.foscamnvr.util.ParseNVRReturn;
import com.zendevo.foscamnvr.view.subview.login.LoginActivity;
import com.zendevo.foscamnvr.view.videolive.MyVideoLiveActivity;
import com.quatelio.xpyguardian.R;

public class
MyNVRSetActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "MyNVRSetActivity";
	// 显示提示等待的时常
	private static final int SHOW_WAIT_TIME = 1000 + 500;
	/** 自定义消息---登录成功 */
	private static final int SHOW_LOGIN_SUCC = 300;
	/**
	 * Posted to currHandler when deletion starts; MyNVRSetHandler has no case for it, so it goes
	 * to default and then to the superclass.
	 */
	private static final int DELETEING_SUCC = 1000;

	public static final int MSG_IS_LOGINED = 1001;

	private String downloadUri;
	private Button btn_delete_device = null;

	private TipDialog mDelTipDialog = null;

	private RelativeLayout rl_dev_set = null;
	private RelativeLayout rl_nvr_check_update = null;
	private RelativeLayout rl_ipc_check_update = null;

	/**
	 * Set true when either the NVR_LOGIN message or the parsed login info reports success; reset
	 * at the start of each login-info event.
	 */
	private boolean isLogined = false;
	/**
	 * True between onResume and onStop; showTip and onNVRLoginInfo do nothing while it is false.
	 */
	private boolean isRun = false;

	private ImageView iv_nvr_red_dot = null;
	private ImageView iv_ipc_red_dot = null;
	private View v_line_0, v_line_1, v_line_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_nvr_set_activity);
		initControl();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRun = true;
		/** 获取nvr更新状态 */
		if (Global.currentNVRInfo.mENVRUpgradeStatue == EUpgradeStatue.IS_UPGRADE) {
			iv_nvr_red_dot.setVisibility(View.VISIBLE);
		} else {
			iv_nvr_red_dot.setVisibility(View.GONE);
		}

		// The IPC upgrade row and its divider appear only for the HTNR2108EP product type; for it,
		// the IPC red dot follows mEIPCUpgradeStatue just as the NVR dot follows its status.
		if ((Global.currentNVRInfo.productType
				.equals(ENVRProductType.HTNR2108EP.getValue()))) {
			rl_ipc_check_update.setVisibility(View.VISIBLE);
			v_line_2.setVisibility(View.VISIBLE);

			/*
			 * 判断是否更新IPC
			 */
			if (Global.currentNVRInfo.mEIPCUpgradeStatue == EUpgradeStatue.IS_UPGRADE) {
				iv_ipc_red_dot.setVisibility(View.VISIBLE);
			} else {
				iv_ipc_red_dot.setVisibility(View.GONE);
			}
		} else {
			rl_ipc_check_update.setVisibility(View.GONE);
			v_line_2.setVisibility(View.GONE);
		}
		// Run on each resume so the NVR row reflects ability data that arrived since the last one.
		isSupportNVRUpgrade();
	}

	/**
	 * FN3108XE always shows the NVR upgrade row; other models hide it until ability data exists,
	 * then follow NVRMath.getNumberIndex on res1. If res1 is not an integer, parseInt throws and
	 * the catch leaves both views as they were.
	 */
	private void isSupportNVRUpgrade() {
		if (Global.currentNVRInfo.productType.equals("FN3108XE")) {
			rl_nvr_check_update.setVisibility(View.VISIBLE);
			v_line_1.setVisibility(View.VISIBLE);
		} else {
			if (Global.currentNVRInfo.mNVRAbilityInitModel == null) {
				rl_nvr_check_update.setVisibility(View.GONE);
				v_line_1.setVisibility(View.GONE);
			} else {
				// res1 的第0位决定是否显示NVR升级入口
				try {
					if (NVRMath.getNumberIndex(
							Integer.parseInt(Global.currentNVRInfo.mNVRAbilityInitModel.res1),
							0) == 1) {
						rl_nvr_check_update.setVisibility(View.VISIBLE);
						v_line_1.setVisibility(View.VISIBLE);
					} else {
						rl_nvr_check_update.setVisibility(View.GONE);
						v_line_1.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initControl() {
		// Login starts only for the not-logged-in, logging-in or failed states; the progress shown
		// here is cleared by hideProg from either login path.
		if (Global.currentNVRInfo.loginStatue == ELoginStatue.NO_LOGIN.getValue()
				|| Global.currentNVRInfo.loginStatue == ELoginStatue.IS_LOGING.getValue()
				|| Global.currentNVRInfo.loginStatue == ELoginStatue.LOGIN_FAIL.getValue()) {
			showProgress(R.string.manual_ddns_ip_is_logging, false);
			getEventNVR();
			SyncNVRSDKUtil.sendLoginMsg(Global.currentNVRInfo, currHandler);
		}

		findViewById(R.id.navigate_left).setOnClickListener(this);
		((TextView) findViewById(R.id.navigate_title)).setText(R.string.setting);

		btn_delete_device = (Button) findViewById(R.id.btn_delete_device);
		btn_delete_device.setOnClickListener(this);

		rl_dev_set = (RelativeLayout) findViewById(R.id.rl_dev_set);
		rl_dev_set.setOnClickListener(this);

		rl_nvr_check_update = (RelativeLayout) findViewById(R.id.rl_nvr_check_update);
		rl_nvr_check_update.setOnClickListener(this);
		iv_nvr_red_dot = (ImageView) findViewById(R.id.iv_nvr_red_dot);

		rl_ipc_check_update = (RelativeLayout) findViewById(R.id.rl_ipc_check_update);
		rl_ipc_check_update.setOnClickListener(this);
		iv_ipc_red_dot = (ImageView) findViewById(R.id.iv_ipc_red_dot);

		v_line_0 = findViewById(R.id.v_line_0);
		v_line_1 = findViewById(R.id.v_line_1);
		v_line_2 = findViewById(R.id.v_line_2);
	}

	@Override
	public void onClick(View v) {
		Intent iIntent;
		switch (v.getId()) {
		case R.id.rl_dev_set:
			Intent mIntent = new Intent(this, MyNVRAccountActivity.class);
			startActivity(mIntent);
			break;
		case R.id.rl_nvr_check_update:
			iIntent = new Intent(this, MyNVRUpgradeActivity.class);
			startActivity(iIntent);
			break;
		case R.id.rl_ipc_check_update:
			Intent pIntent = new Intent(this, MyIPCUpgradeActivity.class);
			startActivity(pIntent);
			break;
		case R.id.btn_delete_device:
			showDelDialog();
			break;
		case R.id.navigate_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog is created once and reused, and its listeners are set again on each call; OK runs
	 * deleteNVR before dismissing.
	 */
	private void showDelDialog() {
		if (mDelTipDialog == null) {
			mDelTipDialog = new TipDialog(this, R.string.delete_note, true, true);
		}
		mDelTipDialog.setOkBtnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteNVR();
				if (mDelTipDialog != null) {
					mDelTipDialog.dismiss();
				}
			}
		});
		mDelTipDialog.setCancelBtnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDelTipDialog != null) {
					mDelTipDialog.dismiss();
				}
			}
		});
		mDelTipDialog.show();
	}

	private void deleteNVR() {
		// 删除前先注销
		SyncNVRSDKUtil.sendLoggoutMsg(Global.currentNVRInfo);
		// 从集合里删除
		Global.mNVRInfoList.remove(Global.currentNVRInfo);
		// 从数据库删除
		DBHelper db = DBHelper.getInstance(this);
		db.deleteNVRInfo(Global.currentNVRInfo);
		// A worker thread posts DELETEING_SUCC and sleeps SHOW_WAIT_TIME. Then, on the UI thread,
		// it finishes the first MyVideoLiveActivity found in Global.mActivityTask, if there is
		// one, and this activity.
		new Thread(new Runnable() {
			@Override
			public void run() {
				currHandler.sendEmptyMessage(DELETEING_SUCC);
				SystemClock.sleep(SHOW_WAIT_TIME);
				MyNVRSetActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Activity mMyVideoLiveActivity = null;
						for (Activity activity : Global.mActivityTask) {
							if ((activity instanceof MyVideoLiveActivity) || (activity instanceof MyVideoLiveActivity)) {
								mMyVideoLiveActivity = activity;
								break;
							}
						}
						if (mMyVideoLiveActivity != null) {
							mMyVideoLiveActivity.finish();
						}
						MyNVRSetActivity.this.finish();

					}
				});
			}
		}).start();

	}

	@Override
	protected void onStop() {
		super.onStop();
		isRun = false;
		// Clearing the reference makes a later getEventNVR build a new thread, since a finished
		// Java thread cannot be started again.
		if (getEventThread != null) {
			getEventThread.StopGetEvent();
			getEventThread = null;
		}
	}

	/**
	 * Ends the login phase: stops and drops the event thread, then hides the progress spinner.
	 */
	private void hideProg() {
		if (getEventThread != null) {
			getEventThread.StopGetEvent();
			getEventThread = null;
		}
		hideProgress();
	}

	/**
	 * Reuses the current thread if present and starts it only when not alive; a new thread reads
	 * events from the current NVR's nvrSDKHandler.
	 */
	public void getEventNVR() {
		if (getEventThread == null) {
			getEventThread = new GetNVREventThread(Global.currentNVRInfo.nvrSDKHandler, currHandler);
		}
		if (!getEventThread.isAlive()) {
			getEventThread.start();
		}
	}

	/** 信令交互 */
	private NVREventMsg mNVREventMsg = new NVREventMsg() {

		@Override
		public void onNVRAbilityInit(FosEvet_Data data) {
			if (data != null && data.data != null) {
				// Raw bytes are decoded with the platform default charset; a parse exception
				// leaves the previous ability model and row visibility unchanged.
				String mQCMsgData = new String(data.data);
				if (mQCMsgData != null) {
					try {
						Global.currentNVRInfo.mNVRAbilityInitModel = ParseNVRReturn
								.NVRAbilityInitResult(mQCMsgData);
						isSupportNVRUpgrade();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onNVRLoginInfo(FosEvet_Data data) {
			// Ignored while the screen is stopped, so no tip shows and hideProg is not called from
			// here.
			if (data != null && data.data != null && isRun) {
				isLogined = false;
				String result = ParseNVRReturn.loginInfo(new String(data.data));
				if (result == null) {
					showTip(R.string.login_fail);
				} else {
					// Starts at 1 so an unparsable code falls through to the generic failure
					// branch.
					int _result = 1;
					try {
						_result = Integer.parseInt(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 0 is success, -5 access denied, -2 too many users, -4 or -7 bad credentials
					// (which also sends a logout), and any other code a generic failure; every
					// branch ends with hideProg.
					if (_result == 0) {
						isLogined = true;
						showTip(R.string.login_succ);
						hideProg();
					} else if (_result == -5) {
						showTip(R.string.access_deny);
						hideProg();
					} else if (_result == -2) {
						showTip(R.string.exceed_max_user);
						hideProg();
					} else if (_result == -4 || _result == -7) {
						showTip(R.string.user_pwd_is_error);
						hideProg();
						SyncNVRSDKUtil.sendLoggoutMsg(Global.currentNVRInfo);
					} else if (_result == -6 || _result == -1 || _result == -3) {
						showTip(R.string.login_fail);
						hideProg();
					} else {
						showTip(R.string.login_fail);
						hideProg();
					}
				}
			}
		}

		@Override
		public void onNVRInitInfoCompatible(FosEvet_Data data) {
			// Copies per-channel sensor type, PT flag, model name and app version for indices 0 to
			// mediaType-1, so the parsed arrays need at least mediaType entries or the loop
			// throws.
			InitInfoModel mInitInfo = ParseNVRReturn.initInfo(new String(data.data));
			if (mInitInfo != null) {
				Logs.i(TAG, "get dev init info succ");
				for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
					Global.currentNVRInfo.sensorType[i] = mInitInfo.sensorType[i];
					Global.currentNVRInfo.ptFlag[i] = mInitInfo.ptFlag[i];
					Global.currentNVRInfo.modelName[i] = mInitInfo.modelName[i];
					Global.currentNVRInfo.appver[i] = mInitInfo.appVer[i];
				}
			}
		}

		@Override
		public void onNVRCGIInfo(FosEvet_Data data) { }
	};

	/**
	 * Null whenever no event thread is held; onStop and hideProg both stop and clear it.
	 */
	private GetNVREventThread getEventThread = null;
	/**
	 * Field initialisers run in textual order, so mNVREventMsg above is already set when passed
	 * here.
	 */
	private MyNVRSetHandler currHandler = new MyNVRSetHandler(mNVREventMsg);

	class MyNVRSetHandler extends NVREventMsgHandler {

		public MyNVRSetHandler(NVREventMsg pNVREventMsg) {
			super(pNVREventMsg);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Cloud errors show a device-removal failure tip and end the login phase.
			case MessageCode.CLOUD_UNKNOW_ERR:
			case MessageCode.CLOUD_FAILED:
			case MessageCode.CLOUD_INVALID_PARAMETER:
			case MessageCode.CLOUD_SYSTEM_ERROR:
			case MessageCode.CLOUD_SERVICE_NOT_IMPLEMENT:
				hideProgress();
				showTip(R.string.s_err_remove_device);
				hideProg();
				break;
			case MessageCode.NVR_LOGIN:
				// An arg1 of 0 counts as login success; any other value shows a failure tip.
				if (msg.arg1 == 0) {
					isLogined = true;
					showTip(R.string.login_succ);
					hideProg();
				} else {
					showTip(R.string.login_fail);
					hideProg();
				}
				break;
			case MessageCode.GET_UPGRADE_FIRMWARE_SUCC:
				downloadUri = (String) msg.obj;
				break;
			case MessageCode.FC_SYSTEM_UPGRADE:
				hideProgress();
				showTip(R.string.fs_system_upgrade);
				hideProg();
				break;
			// Any cloud authentication error opens LoginActivity and closes this screen.
			case MessageCode.CLOUD_AUTH_APPKEY_NOT_EXISTS:
			case MessageCode.CLOUD_AUTH_APPSECRET_NOT_MATCH:
			case MessageCode.CLOUD_AUTH_OPENID_NOT_EXISTS:
			case MessageCode.CLOUD_AUTH_OPENID_NOT_MATCH:
			case MessageCode.CLOUD_AUTH_ACCESSTOKEN_NOT_MATCH:
			case MessageCode.CLOUD_AUTH_ACCESSTOKEN_EXPIRED:
				hideProgress();
				showTip(R.string.s_login_expired);
				hideProg();
				startActivity(new Intent().setClass(MyNVRSetActivity.this, LoginActivity.class));
				finish();
				break;
			default:
				break;
			}
			// Each message, whether matched above or not, then reaches the superclass.
			super.handleMessage(msg);
		}

	};

	/** 通知GUI显示信息 */
	public void showTip(int resid) {
		// Tips are dropped while the activity is stopped.
		if (isRun) {
			Tip.showBottom(this, resid, 396);
		}
	}

	@Override
	public void keyCodeBack() {
		// Removing all pending callbacks and messages keeps queued events from reaching this
		// screen after back, and then the NVR is logged out.
		if (currHandler != null) {
			currHandler.removeCallbacksAndMessages(null);
		}
		SyncNVRSDKUtil.sendLoggoutMsg(Global.currentNVRInfo);
	}

}
