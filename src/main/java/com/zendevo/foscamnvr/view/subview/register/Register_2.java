/*
 * Second registration screen, shown once an account has been created. It reads the email and zone
 * saved in shared preferences under "register_email" and "register_zone" and shows a tip
 * containing the email. From here the user can go back, go to login, or resend the activation
 * email. Login stores the email as the remembered account before opening LoginActivity. A resend
 * runs the cloud call on a background thread. That thread turns the JSON reply into a message code
 * and posts it to a handler, which hides the progress dialog and shows a tip. The fields isRun and
 * registerThread are shared by the click handler, onStop, the runnable and the handler, and they
 * keep at most one resend in flight.
 */
package com.zendevo.foscamnvr.view.subview.register;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zendevo.foscamnvr.base.BaseFragment;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.fscloud.CloudAPI;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.EFosCloudZone;
import com.zendevo.foscamnvr.util.CodeCipher;
import com.zendevo.foscamnvr.util.CommonUtils;
import com.zendevo.foscamnvr.util.SharedPreferenceUtils;
import com.zendevo.foscamnvr.util.StringUtils;
import com.zendevo.foscamnvr.util.SystemUtil;
import com.zendevo.foscamnvr.view.subview.login.LoginActivity;
import com.quatelio.xpyguardian.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Register_2 extends BaseFragment implements View.OnClickListener {

	private final String TAG = "Register_2";

	private Button btn_register_return_login = null;

	private Button btn_resend_regitser_activate_email = null;

	private TextView tv_register_tip = null;

	/**
	 * Set true when a resend starts and cleared by onStop or by the handler. The runnable posts
	 * its result only while this is true, so a reply that arrives after the fragment has stopped
	 * is dropped.
	 */
	private boolean isRun = false;

	private String strEmail = null;

	private String strZone = null;

	/**
	 * Non-null while a resend is in flight. onClick starts a new thread only when this is null, so
	 * repeated taps do not start parallel requests.
	 */
	private Thread registerThread = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.register_2, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((RegisterFragmentActivity) getActivity()).resetTagFragment(this, 1);
		this.initControl();
	}

	/**
	 * 初始化控件
	 */
	private void initControl() {

		// If a key is absent the default is null, so strEmail or strZone stays null.
		strEmail = SharedPreferenceUtils.getString(getActivity(),
				"register_email", null);
		strZone = SharedPreferenceUtils.getString(getActivity(),
				"register_zone", null);

		getActivity().findViewById(R.id.navigate_left).setOnClickListener(this);
		((TextView) getActivity().findViewById(R.id.navigate_title))
				.setText(R.string.register_register_title);
		this.btn_register_return_login = (Button) getActivity().findViewById(
				R.id.btn_register_return_login);
		this.btn_register_return_login.setOnClickListener(this);
		this.btn_resend_regitser_activate_email = (Button) getActivity()
				.findViewById(R.id.btn_resend_regitser_activate_email);
		// setFlags replaces the paint's whole flag set with the underline flag alone, which draws
		// the button text underlined like a link.
		this.btn_resend_regitser_activate_email.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		this.btn_resend_regitser_activate_email.setOnClickListener(this);

		this.tv_register_tip = (TextView) getActivity().findViewById(
				R.id.tv_register_tip);
		// The tip is built from the first string resource, then the email, then the second string
		// resource.
		this.tv_register_tip.setText(StringUtils.getJointStr(getActivity(),
				R.string.register_tv_register_tip1, strEmail,
				R.string.register_tv_register_tip2));

		//注册成功提示信息
		tv_register_tip = (TextView) getActivity().findViewById(
				R.id.tv_register_tip);
		this.tv_register_tip.setText(StringUtils.getJointStr(getActivity(),
				R.string.register_tv_register_tip1, strEmail,
				R.string.register_tv_register_tip2));

	}

	@Override
	public void onStop() {
		// Clearing isRun stops an unfinished request from posting its result. Clearing
		// registerThread lets a resend start again when the screen returns.
		isRun = false;
		registerThread = null;
		((RegisterFragmentActivity) getActivity()).hideProgress();
		super.onStop();
	}
	@SuppressLint("CommitTransaction")
	@Override
	public void onClick(View v) {
		// Every click first cancels any visible toast and hides the keyboard.
		Tip.toastCancel();
		CommonUtils.dismissKeyboard(getActivity());
		switch (v.getId()) {
		case R.id.navigate_left: {
			this.gobackFragment(getActivity().getFragmentManager()
					.beginTransaction(), R.id.ll_registerfragmentactivity,
					((RegisterFragmentActivity) getActivity())
							.getLastFragment(1));
		}
			break;
		case R.id.btn_register_return_login: {
			//------------------ 保存账号信息 ---------------------------------
			String[] keyArr = { "cloudusername",
					"cloudpwd",
					"cloudremberpwd" };
			// Values match keyArr by index: the encrypted email as the user name, an empty
			// password, and remember-password set to true.
			Object[] objArr = {
					CodeCipher.encrypt(strEmail),
					"",
					true };
			SharedPreferenceUtils.save2preference(getActivity(), keyArr, objArr);
			
			// 设置账号信息
			Account account = Account.getInstance();
			account.setUserId(strEmail);
			account.setUserName(strEmail);
			account.setIsLogin(false);
			account.writeSharePreference(getActivity());
			Map<String, Serializable> extra = new HashMap<>();
			extra.put("is_from_register_to_login", true);
			SystemUtil.gotoActivity(getActivity(), LoginActivity.class, true, extra);
		}
			break;
		case R.id.btn_resend_regitser_activate_email: {
			if (this.registerThread == null) {
				// isRun must be true before the thread starts, or the runnable would drop its own
				// result.
				isRun = true;
				((RegisterFragmentActivity) getActivity()).showProgress(
						R.string.register_request_validate, false);
				this.registerThread = new Thread(registerRunable);
				this.registerThread.start();
			}
		}
		default:
			break;
		}
	}

	private Runnable registerRunable = new Runnable() {

		@Override
		public void run() {
			EFosCloudZone zone = null;
			// "com" maps to COM and "cn" maps to CN. Any other value leaves zone null, and null is
			// what is then passed to resendActivationEmail.
			if (strZone.equals("com")) {
				zone = EFosCloudZone.COM;
			} else if (strZone.equals("cn")) {
				zone = EFosCloudZone.CN;
			}
			Logs.d(TAG, "注册区域zone========" + zone);
			String strResult = CloudAPI.resendActivationEmail(getActivity(),
					strEmail, zone);
			Logs.d(TAG, "注册返回结果：" + strResult);
			// When the fragment has stopped, the result is only logged. onStop has already hidden
			// the progress dialog and reset the state.
			if (isRun && currHandler != null) {
				// A null or empty reply posts REGISTER_FAIL_RESTSTR_NULL instead of being parsed.
				if (strResult != null && !"".equals(strResult)) {
					try {
						JSONObject json = new JSONObject(strResult);
						String returnCode = json.getString("errorCode");
						// An empty errorCode is the success path. Here "data" holds a nested JSON
						// text with a boolean "success". For example,
						// {"errorCode":"","data":"{\"success\":true}"} posts REGISTER_SUCC_WARN,
						// while an empty data value or success false posts REGISTER_FAIL.
						if (returnCode.equals("")) {
							String returnData = json.getString("data");
							if(TextUtils.isEmpty(returnData)){
								currHandler.sendEmptyMessage(Register_2Handler.REGISTER_FAIL);
							}else{
								JSONObject jsonData = new JSONObject(returnData);
								System.out.println("jsonData==="+jsonData);
								boolean isSuccess = jsonData.getBoolean("success");
								if(isSuccess){
									currHandler
									.sendEmptyMessage(Register_2Handler.REGISTER_SUCC_WARN);
								}else{
									currHandler.sendEmptyMessage(Register_2Handler.REGISTER_FAIL);
								}
							}
							
						} else if (returnCode.contains("009999")) {
							currHandler
									.sendEmptyMessage(Register_2Handler.ERROR_REGISTER_CODE_009999);
						} else if (returnCode.contains("000006")) {
							currHandler
									.sendEmptyMessage(Register_2Handler.ERROR_REGISTER_CODE_000006);
						} else if (returnCode.contains("000066")) {// 系统维护
							currHandler
									.sendEmptyMessage(Register_2Handler.ERROR_REGISTER_CODE_000066);
							Logs.i(TAG, "系统升级");
						}
						else if (returnCode.contains("000099")) {
							currHandler
									.sendEmptyMessage(Register_2Handler.OTHER_FAIL_CODE);
						}
						else if (returnCode.contains("002501")) {// 重发激活邮件失败
							currHandler
									.sendEmptyMessage(Register_2Handler.ERROR_REGISTER_CODE_002501);
						} else if (returnCode.contains("020012")) {
							currHandler
							.sendEmptyMessage(Register_2Handler.REGISTER_SUCC_WARN_COE_020012);
						}
						// 注册邀请码无效
						else if (returnCode.contains("020050")) {
							currHandler
							.sendEmptyMessage(Register_2Handler.ERROR_REGISTER_CODE_020050);
						} 
						// 账号已经激活
						else if (returnCode.contains("020081")) {
							currHandler
							.sendEmptyMessage(Register_2Handler.ERROR_REGISTER_CODE_020081);
						}
						
						else {
							currHandler
									.sendEmptyMessage(Register_2Handler.REGISTER_FAIL);
						}
					} catch (JSONException e) {
						Logs.e(TAG, e.getMessage());
						currHandler
								.sendEmptyMessage(Register_2Handler.REGISTER_FAIL);
					}
				} else {
					currHandler
							.sendEmptyMessage(Register_2Handler.REGISTER_FAIL_RESTSTR_NULL);
					Logs.v(TAG, "云服务返回的数据内容为null");
				}
			}
		}
	};

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * handleMessage runs there and not on the worker thread.
	 */
	private Register_2Handler currHandler = new Register_2Handler(this);

	/**
	 * The handler is a static class holding a weak reference, so a message still queued does not
	 * keep the fragment alive.
	 */
	private static class Register_2Handler extends Handler {

		/**
		 * These are only used as message what values between the runnable and this handler. Each
		 * outcome has its own value so the switch can tell them apart.
		 */
		final static int REGISTER_SUCC_WARN = 2063;// 注册成功
		final static int REGISTER_FAIL = 2064;// 注册失败
		final static int REGISTER_FAIL_RESTSTR_NULL = 2060;// 服务器返回结果为null
		final static int OTHER_FAIL_CODE = 2076;
		final static int ERROR_REGISTER_CODE_000006 = 2068;
		final static int ERROR_REGISTER_CODE_009999 = 2090;
		
		final static int ERROR_REGISTER_CODE_002501 = 2141;// 激活账号邮件发送失败

		// 系统升级
		final static int ERROR_REGISTER_CODE_000066 = 2110;// 系统升级
		// 注册邀请码无效
		final static int ERROR_REGISTER_CODE_020050 = 2136;// 注册邀请码无效
		// 账号已经激活
		final static int ERROR_REGISTER_CODE_020081 = 2140;// 账号已经激活
		
		final static int REGISTER_SUCC_WARN_COE_020012 = 2142;

		private WeakReference<Register_2> weak_register_2;

		Register_2Handler(Register_2 register_2) {
			this.weak_register_2 = new WeakReference<Register_2>(register_2);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the fragment has already been collected, the message is ignored.
			Register_2 register_2 = weak_register_2.get();
			if (register_2 != null) {
				// Every message, whatever its outcome, ends the request, hides the progress dialog
				// and allows another resend.
				register_2.isRun = false;
				register_2.registerThread = null;
				((RegisterFragmentActivity) register_2.getActivity())
						.hideProgress();
				switch (msg.what) {
				case REGISTER_SUCC_WARN:
				// Code 020012 is shown with the same text as a plain success.
				case REGISTER_SUCC_WARN_COE_020012:
					Tip.showWarning(register_2.getActivity(),
							R.string.register_register_succ);
					break;
				case REGISTER_FAIL_RESTSTR_NULL:
				case REGISTER_FAIL:
				case OTHER_FAIL_CODE:
				case ERROR_REGISTER_CODE_000006:
				case ERROR_REGISTER_CODE_009999:
					// All general failures share one branch. It shows the failure text when a
					// network is connected and the network error text otherwise.
					if (CommonUtils.isNetWorkConnect(register_2.getActivity())) {
						Tip.showWarning(register_2.getActivity(),
								R.string.register_register_fail);
					} else {
						Tip.showWarning(register_2.getActivity(),
								R.string.register_network_exception);
					}
					break;
				case ERROR_REGISTER_CODE_020050: {//注册邀请码无效
					Tip.showWarning(register_2.getActivity(), R.string.register_invalid_invitationcode);
				}
					break;
				case ERROR_REGISTER_CODE_020081: {//账号已经激活
					Tip.showWarning(register_2.getActivity(), R.string.register_account_activated);
				}
					break;
				case ERROR_REGISTER_CODE_002501: {// 激活邮件发送失败
					Tip.showWarning(register_2.getActivity(), R.string.register_email_send_err);
				}
					break;
					
				case ERROR_REGISTER_CODE_000066: {// 系统升级
					// Unlike the other cases, this one uses Tip.show rather than showWarning.
					Tip.show(register_2.getActivity(), R.string.fs_system_upgrade);
				}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	}
}
