/*
 * Adds an NVR from a typed or passed-in address (an IP or DDNS host with a port, or a bare
 * 20-character uid) plus the entered user name and password. connLogin turns the input into a
 * fresh NVRInfo, makes it the global current NVR, starts an event thread and sends the login. The
 * result arrives either as an NVR_LOGIN handler message or as a login-info event;
 * isDealLoginResult lets only the first one through. A successful login queues getDevInfo, whose
 * reply queues getUserP2PInfo. Init info, device info and the P2P reply each set a flag, and
 * whichever callback completes all three saves the NVR; failures go through addFail.
 */
package com.zendevo.foscamnvr.view.subview.add;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltavia.nvr.sdk.FosEvet_Data;
import com.zendevo.foscamnvr.adapter.SearchDevicesAdapter;
import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.CGICmdList;
import com.zendevo.foscamnvr.model.DevInfoModel;
import com.zendevo.foscamnvr.model.EAddNVRType;
import com.zendevo.foscamnvr.model.InitInfoModel;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.model.UserP2PInfoModel;
import com.zendevo.foscamnvr.sdk.GetNVREventThread;
import com.zendevo.foscamnvr.sdk.NVREventMsg;
import com.zendevo.foscamnvr.sdk.NVREventMsgHandler;
import com.zendevo.foscamnvr.sdk.SendCGICmdThread;
import com.zendevo.foscamnvr.sdk.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.userwidget.PassWordInput;
import com.zendevo.foscamnvr.util.ParseNVRReturn;
import com.quatelio.xpyguardian.R;

import java.util.ArrayList;
import java.util.List;

public class ManualDdnsIPActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private static final String TAG = "ManualDdnsIPActivity";

	/** 延时显示时间 */
	private final static int SHOW_WAIT_TIME = 1500;

	/** 手工添加方式 */
	private EAddNVRType addNVRType;

	private EditText et_ddns_ip_uid = null;

	private Button btn_ddns_ip_uid_connet = null;
	private TextView tv_for_example = null;

	private TextView tv_write_user_pwd = null;
	private EditText et_ddns_ip_username = null;
	private PassWordInput et_ddns_ip_pwd = null;

	/**
	 * Replaced by connectType on every connect attempt, then filled in by the login, init-info and
	 * CGI callbacks before addNVRSuccToDo inserts it.
	 */
	private NVRInfo mNVRInfo = null;
	/**
	 * Created for each login attempt and stopped and cleared by addFail, onStop and keyCodeBack.
	 */
	private GetNVREventThread getEventThread = null;

	/**
	 * onClick resets these before each attempt; the first three must all be true before the NVR is
	 * saved.
	 */
	private boolean isGetDevInfo = false; // 是否获取到设备信息
	private boolean isGetUID = false; // 是否获取到UID
	private boolean isGetLoginInfo = false; // 是否获取到登录信息
	/**
	 * Shared by the NVR_LOGIN message and onNVRLoginInfo so that loginReturn runs once per
	 * attempt.
	 */
	private boolean isDealLoginResult = false; // 是否处理登录结果

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual_ddns_ip_uid_activity);
		initControl();
	}

	private void initControl() {
		findViewById(R.id.navigate_left).setOnClickListener(this);
		((TextView) findViewById(R.id.navigate_title))
				.setText(R.string.devices_list_add_new_device);

		et_ddns_ip_uid = (EditText) findViewById(R.id.et_ddns_ip_uid);
		btn_ddns_ip_uid_connet = (Button) findViewById(R.id.btn_ddns_ip_uid_connet);
		btn_ddns_ip_uid_connet.setOnClickListener(this);
		tv_for_example = (TextView) findViewById(R.id.tv_for_example);
		tv_write_user_pwd = (TextView) findViewById(R.id.tv_write_user_pwd);

		Intent intent = getIntent();
		// 获取uid扫描二维码成功后返回回来的uid
		String uid = intent.getStringExtra("uid_result");
		addNVRType = (EAddNVRType) intent.getSerializableExtra("addNVRType");
		// 局域网搜索和二维码添加时地址不可编辑
		if (addNVRType == EAddNVRType.ADD_NVR_LAN
				|| addNVRType == EAddNVRType.ADD_NVR_SCAN_QR) {
			tv_for_example.setVisibility(View.GONE);
			tv_write_user_pwd.setText(R.string.input_user_pwd);

			et_ddns_ip_uid.setEnabled(false);
			et_ddns_ip_uid.setBackgroundResource(R.drawable.input_disabled);
		} else if (addNVRType == EAddNVRType.ADD_NVR_MANUAL) {
			tv_for_example.setVisibility(View.VISIBLE);
			tv_write_user_pwd.setText(R.string.for_example_note);

			et_ddns_ip_uid.setEnabled(true);
			et_ddns_ip_uid.setBackgroundResource(R.drawable.a_sel_edit_bg);
		}
		// In QR mode a missing uid only warns, leaving the field empty and disabled; in LAN mode
		// the search node below overwrites this text.
		if (uid != null) {
			et_ddns_ip_uid.setText(uid);
		} else if (addNVRType == EAddNVRType.ADD_NVR_SCAN_QR) {
			Tip.showWarning(this, R.string.s_uid_blank);
		}
		et_ddns_ip_username = (EditText) findViewById(R.id.et_ddns_ip_username);
		et_ddns_ip_pwd = (PassWordInput) findViewById(R.id.et_ddns_ip_pwd);

		if (addNVRType == EAddNVRType.ADD_NVR_LAN) {
			// Takes the node the search list left in the adapter's static field, preferring ip,
			// then dns, each with ":port", then the bare uid.
			if(SearchDevicesAdapter.searchNode.ip!=null){
				et_ddns_ip_uid.setText(SearchDevicesAdapter.searchNode.ip + ":"
						+ SearchDevicesAdapter.searchNode.port);
			}
			else if(SearchDevicesAdapter.searchNode.dns!=null){
				et_ddns_ip_uid.setText(SearchDevicesAdapter.searchNode.dns + ":"
						+ SearchDevicesAdapter.searchNode.port);
			}else if(SearchDevicesAdapter.searchNode.uid!=null){
				et_ddns_ip_uid.setText(SearchDevicesAdapter.searchNode.uid);
			}
		}
		// Only the left padding is set; the other sides become zero.
		et_ddns_ip_uid.setPadding(getResources().getDimensionPixelSize(
				R.dimen.edit_btn_padding_left), 0, 0, 0);
	}

	/**
	 * 登录返回
	 * 
	 * @param result
	 */
	private void loginReturn(int result) {
		if (result == 0) {// 登录成功
			Logs.i(TAG, "login succ");
			// Waits one second on a separate thread, then queues getDevInfo on the shared
			// executor; the reply comes back through onNVRCGIInfo.
			new Thread(new Runnable() {

				@Override
				public void run() {
					SystemClock.sleep(1000);
					Global.es.submit(new SendCGICmdThread(CGICmdList
							.getDevInfoCmd()));
				}
			}).start();

		} else if (result == -3) {// 用户不存在
			addFail(R.string.no_user);
		} else if (result == -4) {// 密码错误
			addFail(R.string.user_pwd_is_error);
		} else if (result == -2) {// 超限制最大用户
			addFail(R.string.exceed_max_user);
		} else if (result == -5) {// 用户权限拒绝（点到点），无访问权限
			addFail(R.string.access_deny);
		} else if (result == -1 || result == -6) {// 登录失败
			addFail(R.string.login_fail);
		} else if (result == -8) {// 用户锁
			addFail(R.string.user_is_locked);
		} else {
			addFail(R.string.login_fail);
		}
	}

	private void addNVRSuccToDo() {
		// Checks for duplicates again because mac and uid are now filled in; the check in
		// connLogin could only compare uid and ddns.
		if (isContain()) {
			addFail(R.string.manual_ddns_ip_has_added);
		} else {
			// 保存nvr信息
			DBHelper db = DBHelper.getInstance(this);
			db.insertNVRInfo(mNVRInfo);
			showProgress(R.string.manual_ddns_ip_add_nvr_succ, false);
			// Logs out the NVR that was just saved, because it is still Global.currentNVRInfo.
			SyncNVRSDKUtil.sendLoggoutMsg(Global.currentNVRInfo);
			// After SHOW_WAIT_TIME (1500 ms), finishes the first SearchDevicesActivity found in
			// the task list, if there is one, and then this screen.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Activity mSearchDevicesActivity = null;
					for (Activity activity : Global.mActivityTask) {
						if (activity instanceof SearchDevicesActivity) {
							mSearchDevicesActivity = activity;
							break;
						}
					}
					if (mSearchDevicesActivity != null) {
						mSearchDevicesActivity.finish();
					}
					finish();
				}
			}, SHOW_WAIT_TIME);

		}
	}

	/**
	 * 添加失败处理
	 * 
	 * @param resid
	 */
	private void addFail(int resid) {
		// Failure stops event polling and logs out before the message is shown, so a later attempt
		// starts from no session.
		if (getEventThread != null) {
			getEventThread.StopGetEvent();
			getEventThread = null;
		}
		hideProgress();
		SyncNVRSDKUtil.sendLoggoutMsg(Global.currentNVRInfo);
		Tip.show(this, resid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigate_left:
			finish();
			break;

		case R.id.btn_ddns_ip_uid_connet:
			// Clearing the flags keeps results from an earlier attempt from counting toward this
			// one.
			isGetDevInfo = false;
			isGetUID = false;
			isGetLoginInfo = false;
			isDealLoginResult = false;
			connLogin();

			break;

		default:
			break;
		}
	}

	/**
	 * 连接、登录
	 */
	private void connLogin() {
		try {
			if (validateFormat()) {
				if (connectType()) {
					// Placeholder media type; onNVRInitInfoCompatible overwrites it with
					// machineType.
					mNVRInfo.mediaType = 8;
					mNVRInfo.user = et_ddns_ip_username.getText().toString(); // 用户名
					mNVRInfo.pwd = et_ddns_ip_pwd.passwordInput.getText()
							.toString(); // 密码

					// mac is still null on the new NVRInfo here, so only a saved uid or ddns can
					// match.
					if (!isContain()) {
						showProgress(R.string.manual_ddns_ip_is_logging, false);
						getEventThread = new GetNVREventThread(
								Global.currentNVRInfo.nvrSDKHandler,
								currHandler);
						getEventThread.start();
						// Removing before adding keeps the list from holding two entries equal to
						// this NVRInfo when Connect is pressed again.
						Global.mNVRInfoList.remove(mNVRInfo); // 这里先移除下
						Global.mNVRInfoList.add(mNVRInfo);
						Global.currentNVRInfo = mNVRInfo;

						SyncNVRSDKUtil.sendLoginMsg(Global.currentNVRInfo,
								currHandler);
					} else {
						Tip.show(this, R.string.manual_ddns_ip_has_added);
					}
				}
			}
		} catch (Exception e) {
			// Any exception during setup is reported as a login failure, which also stops polling
			// and logs out.
			e.printStackTrace();
			addFail(R.string.login_fail);
		}

	}

	/**
	 * 验证输入格式
	 * 
	 * @return
	 */
	private boolean validateFormat() {
		// The password is not required; only the address and the user name must be non-empty after
		// trimming.
		String mDdnsIPUid = et_ddns_ip_uid.getText().toString().trim();
		String mUserName = et_ddns_ip_username.getText().toString().trim();
		et_ddns_ip_pwd.passwordInput.getText().toString().trim();
		if (mDdnsIPUid == null || mDdnsIPUid.equals("")) {
			Tip.show(this, R.string.ddns_ip_uid_is_null);
			return false;
		} else {
			if (mUserName == null || mUserName.equals("")) {
				Tip.show(this, R.string.user_name_is_null);
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断是uid还是ddns
	 * 
	 * @return
	 */
	private boolean connectType() {
		mNVRInfo = new NVRInfo();
		String ddns_ip_uid_port = et_ddns_ip_uid.getText().toString().trim();
		ddns_ip_uid_port = trimHttp(ddns_ip_uid_port);
		int interIndex;
		String str_ddns_ip = null;
		int port = 0;
		if (ddns_ip_uid_port.contains(":")) {
			interIndex = ddns_ip_uid_port.indexOf(":");
			str_ddns_ip = ddns_ip_uid_port.substring(0, interIndex);
			if (!ddns_ip_uid_port.substring(interIndex + 1,
					ddns_ip_uid_port.length()).matches("^[0-9]{1,5}$")) {
				Tip.show(this, R.string.uid_ddns_ip_format_is_error);
				return false;
			}
			port = Integer.parseInt(ddns_ip_uid_port.substring(
					interIndex + 1, ddns_ip_uid_port.length()));
		}

		// Tested against the whole string, so a uid followed by ":port" never matches and falls
		// through to the IP or DDNS checks.
		if (ddns_ip_uid_port.matches("[a-zA-Z0-9]{20}")) {
			mNVRInfo.conType = 2;
			mNVRInfo.uid = ddns_ip_uid_port;
		} else if (str_ddns_ip != null
				&& str_ddns_ip
						.matches("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\."
								+ "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\."
								+ "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\."
								+ "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b")) {
			mNVRInfo.conType = 0;
			mNVRInfo.ip = str_ddns_ip;
			mNVRInfo.port = port;

		} else if (str_ddns_ip != null) {// 正则验证比较难，直接认为是DDNS
			mNVRInfo.conType = 1;
			mNVRInfo.ddns = str_ddns_ip;
			mNVRInfo.port = port;
		} else {
			// Reached when there is no colon and the text is not a 20-character uid.
			Tip.show(this, R.string.uid_ddns_ip_format_is_error);
			return false;
		}
		return true;
	}

	private String trimHttp(String url) {
		if (url.contains("http://")) {
			url = url.replace("http://", "");
		} else if (url.contains("https://")) {
			url = url.replace("https://", "");
		}
		return url;
	}

	/**
	 * Compares against the current account's saved NVRs by mac, then uid, then ddns. A null or
	 * empty saved value never counts as a match.
	 */
	private boolean isContain() {
		// 获取当前账号下的nvr列表
		DBHelper db = DBHelper.getInstance(this);
		List<NVRInfo> mInfoList = new ArrayList<NVRInfo>();
		mInfoList = db.seletTable("tab_nvrinfo", null, Account.getInstance()
				.getUserId());
		for (NVRInfo temp : mInfoList) {

			if (temp.mac != null && temp.mac.equals(mNVRInfo.mac)
					&& !temp.mac.equals("")) {
				return true;
			} else if (temp.uid != null && temp.uid.equals(mNVRInfo.uid)
					&& !temp.uid.equals("")) {
				return true;
			} else if (temp.ddns != null && temp.ddns.equals(mNVRInfo.ddns)
					&& !temp.ddns.equals("")) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onStop() {
		// Also runs after the delayed finish in addNVRSuccToDo, so leaving the screen always stops
		// polling and sends a logout.
		if (getEventThread != null) {
			getEventThread.StopGetEvent();
			getEventThread = null;
		}
		SyncNVRSDKUtil.sendLoggoutMsg(Global.currentNVRInfo);
		super.onStop();
	}

	@Override
	public void keyCodeBack() {
		if (currHandler != null) {
			// Drops queued login and CGI results so they are not handled after back is pressed.
			currHandler.removeCallbacksAndMessages(null);
		}

		if (getEventThread != null) {
			getEventThread.StopGetEvent();
			getEventThread = null;
		}

		SyncNVRSDKUtil.sendLoggoutMsg(Global.currentNVRInfo);
	}

	/**
	 * 事件处理
	 * 
	 */
	private NVREventMsg mNVREventMsg = new NVREventMsg() {
		@Override
		public void onNVRLoginInfo(FosEvet_Data data) {
			if (data == null || data.data == null) {
				return;
			}
			if (!isDealLoginResult) {
				isDealLoginResult = true;
				String result = ParseNVRReturn.loginInfo((new String(data.data)));
				if (result == null) {
					addFail(R.string.login_fail);
				} else {
					// Starts at 1 so that an unparsable result reaches the generic failure in
					// loginReturn.
					int _result = 1;
					try {
						_result = Integer.parseInt(result);
					} catch (Exception e) {

						e.printStackTrace();
					}
					loginReturn(_result);
				}
			}
		}

		@Override
		public void onNVRInitInfoCompatible(FosEvet_Data data) {
			InitInfoModel initInfo = ParseNVRReturn
					.initInfo((new String(data.data)));
			if (initInfo != null) {
				// Init info counts as the login step; only usrRight 2 may add the device.
				isGetLoginInfo = true;
				Logs.i(TAG, "get dev init info succ");
				if (initInfo.usrRight != 2) {
					addFail(R.string.no_permisson);
				} else {
					mNVRInfo.mediaType = initInfo.machineType;
					// With the mac known, isContain can now find the device even if it was saved
					// under another address.
					mNVRInfo.mac = initInfo.mac;
					if (isContain()) {
						addFail(R.string.manual_ddns_ip_has_added);
					} else if (isGetDevInfo && isGetUID && isGetLoginInfo) {
						addNVRSuccToDo();
					}
				}
			} else {
				addFail(R.string.login_fail);
			}
		}

		@Override
		public void onNVRCGIInfo(FosEvet_Data data) {
			if (data == null || data.data == null) {
				return;
			}
			String mQCMsgData = new String(data.data);
			String str = null;

			// The reply type is found by substring in the raw text, so getDevInfo is checked
			// before getUserP2PInfo.
			if (mQCMsgData != null && mQCMsgData.contains("getDevInfo")) {
				str = ParseNVRReturn.getResult(mQCMsgData);
				if (str != null && str.equals("0")) {
					isGetDevInfo = true;
					Logs.i(TAG, "EventID.NVR_CGI_INFO:getDevInfo");
					DevInfoModel devInfo = ParseNVRReturn
							.cgiDevInfo(mQCMsgData);
					if (devInfo != null) {
						Logs.i(TAG, "get dev info succ");
						mNVRInfo.productType = devInfo.productType;
						mNVRInfo.devName = devInfo.devName;
					}
					// Sent on a new thread rather than the executor; its reply re-enters this
					// method through the getUserP2PInfo branch.
					new Thread(new SendCGICmdThread(CGICmdList
							.getUserP2PInfoCmd())).start();
					if (isGetDevInfo && isGetUID && isGetLoginInfo) {
						addNVRSuccToDo();
					}
				} else {
					addFail(R.string.manual_ddns_ip_get_nvr_dev_fail);
				}
			} else if (mQCMsgData != null
					&& mQCMsgData.contains("getUserP2PInfo")) {
				str = ParseNVRReturn.getResult(mQCMsgData);
				// "-1" is accepted as well; when no P2P info parses, uid keeps whatever
				// connectType set, which is null for IP and DDNS input.
				if (str != null && (str.equals("0") || str.equals("-1"))) {
					Logs.i(TAG, "EventID.NVR_CGI_INFO:getUserP2PInfo");
					isGetUID = true;

					UserP2PInfoModel userP2PInfo = ParseNVRReturn
							.cgiUserP2PInfo(mQCMsgData);
					if (userP2PInfo != null) {
						Logs.i(TAG, "get user p2p info succ");
						mNVRInfo.uid = userP2PInfo.uid;
					}
					if (isGetDevInfo && isGetUID && isGetLoginInfo) {
						addNVRSuccToDo();
					}
				} else {
					addFail(R.string.manual_ddns_ip_get_nvr_dev_fail);
				}

			}
		}
	};

	/**
	 * Declared after mNVREventMsg on purpose: field initializers run in order, so the listener
	 * already exists when the handler is built.
	 */
	private ManualHandler currHandler = new ManualHandler(mNVREventMsg);

	@SuppressLint("HandlerLeak")
	class ManualHandler extends NVREventMsgHandler {

		public ManualHandler(NVREventMsg mNVREventMsg) {
			super(mNVREventMsg);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Same once-only guard as onNVRLoginInfo, whichever path delivers the result first.
			case MessageCode.NVR_LOGIN: // 登录结果
				if (!isDealLoginResult) {
					isDealLoginResult = true;
					loginReturn(msg.arg1);
				}
				break;
				
			case MessageCode.FC_SYSTEM_UPGRADE:
				addFail(R.string.fs_system_upgrade);
				break;
			case MessageCode.CLOUD_ACCOUNT_THE_IPC_HAS_BEEN_ADDED_BY_OTHERS:
				addFail(R.string.add_camera_setup_add_repeat_tip);
				break;
			// Cloud-side errors map to three messages: general add failure here and expired login
			// below.
			case MessageCode.CLOUD_UNKNOW_ERR:
			case MessageCode.CLOUD_FAILED:
			case MessageCode.CLOUD_INVALID_PARAMETER:
			case MessageCode.CLOUD_SYSTEM_ERROR:
			case MessageCode.CLOUD_SERVICE_NOT_IMPLEMENT:
			case MessageCode.CLOUD_AUTH_OPENID_NOT_EXISTS:
				addFail(R.string.s_err_add_device);
				break;

			case MessageCode.CLOUD_AUTH_APPKEY_NOT_EXISTS:
			case MessageCode.CLOUD_AUTH_APPSECRET_NOT_MATCH:
			case MessageCode.CLOUD_AUTH_OPENID_NOT_MATCH:
			case MessageCode.CLOUD_AUTH_ACCESSTOKEN_NOT_MATCH:
			case MessageCode.CLOUD_AUTH_ACCESSTOKEN_EXPIRED:
				addFail(R.string.s_login_expired);
				break;
			}

		}
	}

}
