/*
 * First recovery step: the user enters an email, which is checked against a format pattern before
 * the account's cloud zone is resolved. The zone comes from the local account table, or else from
 * a CloudZoneInfoRunnable lookup. A worker thread then calls CloudAPI.getAuthCode and turns the
 * JSON errorCode into a MessageCode for a static handler that holds the fragment weakly. On
 * success, cloudSucc_proc either resumes after the zone lookup or switches to ForgetPwd_2 with the
 * email. isRun and getValidateCodeThread are shared between the UI thread and the workers, and
 * onStop clears both so late replies are dropped.
 */
package com.zendevo.foscamnvr.view.subview.forgetpwd;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendevo.foscamnvr.base.BaseFragment;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.fscloud.CloudAPI;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.EFosCloudZone;
import com.zendevo.foscamnvr.runnable.CloudZoneInfoRunnable;
import com.zendevo.foscamnvr.util.CodeCipher;
import com.zendevo.foscamnvr.util.CommonUtils;
import com.zendevo.foscamnvr.util.SharedPreferenceUtils;
import com.quatelio.xpyguardian.R;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @ClassName: ForgetPwd_1 
 * @Description:找回密码第一步：获取验证码
 *  
 */
public class ForgetPwd_1 extends BaseFragment  implements View.OnClickListener {
	
	final String TAG = "ForgetPwd1";
	private EditText et_email = null; //用户邮箱输入文本框
	private Button btn_validatecode = null; // 获取验证码按钮
	/**
	 * Set true when a request starts and false in onStop or in any handled failure; the worker
	 * thread and the zone reply both check it before going on.
	 */
	private boolean isRun = false;
	/**
	 * Filled by isEmailValidate from the trimmed input, then read by the worker thread and by
	 * cloudSucc_proc when it caches the zone.
	 */
	private String strEmail;
	
	/**
	 * Non-null while a code request is running; onClick starts a new request only when it is null,
	 * so repeated taps are ignored.
	 */
	private Thread getValidateCodeThread = null;
	
	/**
	 * Built when the fragment is constructed, which happens in the activity's onCreate, so this
	 * no-argument Handler runs its messages on that thread's looper.
	 */
	private ForgetPwd_1Handler currHandler = new ForgetPwd_1Handler(this) ;
	
	Runnable getValidateCodeRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			// Blocking network call on the worker thread; its reply is acted on only if isRun is
			// still true afterwards.
			String strResult = CloudAPI.getAuthCode(getActivity(), strEmail);
			Logs.d(TAG, "strResult  === " + strResult);
			
			if (isRun) {
				if (null == currHandler) 
					return;
				
				// A null or empty reply is reported as an unknown error and is not parsed.
				if (strResult == null || "".equals(strResult)) {
					currHandler.sendEmptyMessage(MessageCode.CLOUD_UNKNOW_ERR);					
					return;
				}
				
				try {
					JSONObject json = new JSONObject(strResult);
					// getString throws JSONException when errorCode is missing, and the catch
					// below reports that as CLOUD_FAILED.
					String  returnCode =  json.getString("errorCode");					
					
					// An empty errorCode means success. The other codes are tested with contains
					// in this order, so the first listed code found anywhere in the string decides
					// the message, and an unmatched code becomes CLOUD_UNKNOW_ERR.
					if (returnCode.equals("")) { //发送邮件认证成功
						currHandler.sendEmptyMessage(MessageCode.CLOUD_SUCCESS);
					} else if(returnCode.contains("009999")) {
						Logs.d(TAG, "该api不存在或者未实现");
						currHandler.sendEmptyMessage(MessageCode.CLOUD_SERVICE_NOT_IMPLEMENT);
					} else if(returnCode.contains("000006")) {
						Logs.d(TAG, "请求参数错误");
						currHandler.sendEmptyMessage(MessageCode.CLOUD_INVALID_PARAMETER);
					} else if(returnCode.contains("000066")) {
						currHandler.sendEmptyMessage(MessageCode.FC_SYSTEM_UPGRADE);
						Logs.i(TAG, "系统升级");
					}else if(returnCode.contains("000099")) {
						Logs.d(TAG, "系统错误");
						currHandler.sendEmptyMessage(MessageCode.CLOUD_SYSTEM_ERROR);
					} else if(returnCode.contains("020010")) {
						Logs.d(TAG, "username not exists");
						currHandler.sendEmptyMessage(MessageCode.CLOUD_ACCOUNT_USERNAEM_NOT_EXISTS);
					} else if(returnCode.contains("020080")) {
						Logs.d(TAG, "username not exists");
						currHandler.sendEmptyMessage(MessageCode.CLOUD_ACCOUNT_NOT_ACTIVATED);
					} else {
						Logs.d(TAG, "other returnCode = " + returnCode);
						currHandler.sendEmptyMessage(MessageCode.CLOUD_UNKNOW_ERR);						
					}
				} catch (JSONException e) {
					Logs.e(TAG, e.getMessage());
					currHandler.sendEmptyMessage(MessageCode.CLOUD_FAILED);
				}
			}
			
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forgetpwd_1,
				container, false);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ForgetPwdFragmentActivity)getActivity()).resetTagFragment(this, 0);
		initControl();
	}
	
	
	@Override
	public void onStop() {
		// Clearing isRun makes a reply still in flight send nothing, and nulling the thread lets
		// the next tap start a new request; the running thread itself is not interrupted.
		isRun = false;
		getValidateCodeThread = null;
		((ForgetPwdFragmentActivity)getActivity()).hideProgress();
		super.onStop();
	}
	
	
	/**
	* 初始化控件
	 */
	private void initControl() {
		
		// Replaces the listener the activity set on the left button; onClick forwards the tap back
		// to the activity.
		getActivity().findViewById(R.id.navigate_left).setOnClickListener(this);
		TextView tv_title = (TextView) getActivity().findViewById(R.id.navigate_title);
		tv_title.setText(R.string.forgetpwd_forgetpwd1_title);
		
		et_email =(EditText)getActivity().findViewById(R.id.et_email);
		// 从注册界面跳转过来时，自动填充用户名
		if (SharedPreferenceUtils.getBoolean(getActivity(), "is_from_register", false)
		) {
			String user_email = SharedPreferenceUtils.getString(getActivity(), "forget_pwd_username", "");
			et_email.setText(user_email);
		}
		
		btn_validatecode=(Button)getActivity().findViewById(R.id.btn_validatecode);
		btn_validatecode.setOnClickListener(this);
		
	}
	
	/**
	* 用户名信息格式验证
	* @return 正确返回true，不正确返回false; 
	 */
	private boolean isEmailValidate() {
		
		boolean isSucc = false;
		// Trimmed before the checks, so input made only of spaces counts as empty.
		strEmail = et_email.getText().toString().trim();
		if (strEmail.equals("")) {
			et_email.requestFocus();
			Tip.showWarning(getActivity(), R.string.forgetpwd_email_is_null );
		} else if( !strEmail.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")){
			et_email.requestFocus();
			Tip.showWarning(getActivity(), R.string.s_email_format_err);			
		} else {
			isSucc = true;
		}
		
		return isSucc;
	}

	@Override
	public void onClick(View v) {
		
		Tip.toastCancel();
		switch (v.getId()) {
		
		case R.id.btn_validatecode:

			if (isEmailValidate()) { // 用户信息合法
				// A request is already running while this is non-null, so the tap is ignored.
				if  (getValidateCodeThread == null) { // 线程已经关闭
					// Set before the zone branch as well, because cloudSucc_proc drops the zone
					// reply unless isRun is true.
					isRun = true;
					((ForgetPwdFragmentActivity)getActivity()).showProgress(R.string.forgetpwd_request_validate, false);
					
					// 先判断是哪个zone的用户, 通过查询数据库来判断
					DBHelper.getInstance(getActivity()).selectAccountTable(strEmail);
					
					if (Account.getInstance().getZone() != null) {
						CommonUtils.updateZoneInfo(getActivity()
								.getApplicationContext(), Account
								.getInstance().getZone());
					} else { // 找不到缓存的zone信息，进行查询
						// The lookup reports through currHandler, and cloudSucc_proc resumes when
						// it gets CLOUD_SUCCESS with arg1 equal to ZONE_INFO. The break leaves
						// getValidateCodeThread null until cloudSucc_proc starts the code request.
						new Thread(new CloudZoneInfoRunnable(getActivity(), strEmail, currHandler)).start();
						break;
					}
					
					// 把邮箱账号保存到本地
					SharedPreferenceUtils.save2preference(getActivity(), new String[] {
							"forget_pwd_username", "cloudusername" }, new Object[] {strEmail, CodeCipher.encrypt(strEmail)});
					
					getValidateCodeThread = new Thread(getValidateCodeRunnable);
					getValidateCodeThread.start();
				}
			}
			break;
		case R.id.navigate_left:
			((ForgetPwdFragmentActivity)getActivity()).onClick(v);
			break;
		}
	}
	

	
	@SuppressWarnings("static-access")
	private static class ForgetPwd_1Handler extends  Handler {
		
		private WeakReference<ForgetPwd_1> weak_forget_pwd1 = null; 
		
		ForgetPwd_1Handler (ForgetPwd_1 forget_pwd1) {
			weak_forget_pwd1 = new WeakReference<ForgetPwd_1>(forget_pwd1);
		}
		
		
		@Override
		public void handleMessage(Message msg) {
			
			ForgetPwd_1 forget_pwd1 = weak_forget_pwd1.get();
			if (null == forget_pwd1) {
				return;
			}
			
			// Every failure case clears isRun and the thread and hides progress before warning.
			switch(msg.what) {
		
			case MessageCode.CLOUD_SUCCESS: //请求验证码成功
				// CLOUD_SUCCESS covers both the zone reply and the code-request reply, and
				// cloudSucc_proc tells them apart by arg1.
				forget_pwd1.cloudSucc_proc(msg);
				break;
			case MessageCode.FC_SYSTEM_UPGRADE:
				/* 系统升级 */
				forget_pwd1.isRun = false;
				forget_pwd1.getValidateCodeThread = null;
				((ForgetPwdFragmentActivity)forget_pwd1.getActivity()).hideProgress();
				Tip.show(forget_pwd1.getActivity(), R.string.fs_system_upgrade);
				break;
				
			case MessageCode.CLOUD_ACCOUNT_USERNAEM_NOT_EXISTS: //用户不存在
				forget_pwd1.isRun = false;
				forget_pwd1.getValidateCodeThread = null;
				((ForgetPwdFragmentActivity)forget_pwd1.getActivity()).hideProgress();
				Tip.showWarning(forget_pwd1.getActivity(), R.string.forgetpwd_account_not_exists);
				break;
			case MessageCode.CLOUD_ACCOUNT_NOT_ACTIVATED: //用户未激活
				forget_pwd1.isRun = false;
				forget_pwd1.getValidateCodeThread = null;
				((ForgetPwdFragmentActivity)forget_pwd1.getActivity()).hideProgress();
				Tip.showWarning(forget_pwd1.getActivity(), R.string.s_account_not_activation);
				break;
				
				
			case MessageCode.CLOUD_SERVICE_NOT_IMPLEMENT: //api不存在
			case MessageCode.CLOUD_FAILED: //json转换异常
			case MessageCode.CLOUD_INVALID_PARAMETER:  //请求参数错误
			case MessageCode.CLOUD_SYSTEM_ERROR: //系统错误
			case MessageCode.CLOUD_UNKNOW_ERR: //其他错误
				forget_pwd1.isRun = false;
				forget_pwd1.getValidateCodeThread = null;
				((ForgetPwdFragmentActivity)forget_pwd1.getActivity()).hideProgress();
				// All five errors clear state the same way, then show the request-failed warning
				// when the device is online and the network warning otherwise.
				if (CommonUtils.isNetWorkConnect(forget_pwd1.getActivity()))
					Tip.showWarning(forget_pwd1.getActivity(), R.string.forgetpwd_request_valid_err);
				else
					Tip.showWarning(forget_pwd1.getActivity(), R.string.forgetpwd_network_exception);
				break;
				
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	}
	
	
	/**
	* 云端请求获取验证码正确返回后处理逻辑
	* @param msg 
	 */
	private void cloudSucc_proc(Message msg) {
		
		// 查询zone信息成功
		if (msg.arg1 == CloudZoneInfoRunnable.ZONE_INFO) {
			// A zone reply that arrives after onStop is dropped, like the code request's reply.
			if (!isRun) {
				return;
			}
			try {
				// msg.obj must be a JSONObject holding a "data" object; a JSONException is
				// reported as a parse error (2064).
				JSONObject data = ((JSONObject)(msg.obj)).getJSONObject("data");
				// getBoolean, getInt and getString throw when a key is missing, and that reaches
				// the catch below.
				boolean exists = data.getBoolean("exists");
				if (exists) { // 用户存在
					// status 1 continues, status 0 reports not activated, and any other value is
					// an unknown error; the error paths only queue a message, and the handler's
					// branch then resets the state.
					int status = data.getInt("status");
					if (status == 1) { // 用户已经激活
						String zone = data.getString("zone");
						EFosCloudZone cloudZone = EFosCloudZone.getZoneOf(zone);
						// The zone is applied and cached before the code request starts below.
						CommonUtils.updateZoneInfo(getActivity(), cloudZone);
						//缓存zone信息到数据库
						DBHelper.getInstance(getActivity()).insertCloudAccount(strEmail, "", cloudZone.getValue());
						
						// The thread field was left null on the lookup path, so it is set here;
						// isRun is already true from the tap.
						getValidateCodeThread = new Thread(getValidateCodeRunnable);
						getValidateCodeThread.start();
					} else if (status == 0) { // 未激活
						currHandler.sendEmptyMessage(MessageCode.CLOUD_ACCOUNT_NOT_ACTIVATED);
						return;
					} else {
						currHandler.sendEmptyMessage(MessageCode.CLOUD_UNKNOW_ERR);
						return;
					}
					
				} else { // 用户不存在
					currHandler.sendEmptyMessage(MessageCode.CLOUD_ACCOUNT_USERNAEM_NOT_EXISTS);
				}
			} catch (JSONException e) {
				currHandler.sendEmptyMessage(MessageCode.CLOUD_FAILED);
			}
			
		} else { // 请求获取验证码成功

			//设置跳转到下一个界面的标志
			SharedPreferenceUtils.save2preference(getActivity(),
					new String[] { "is_show_get_auth_code_succ_warning" },
					new Object[] { true });
			
			// The flag saved above makes ForgetPwd_2 show the success warning once. The email is
			// read again from the field rather than from strEmail and passed on as cloudemail.
			ForgetPwd_2 currFragment = new ForgetPwd_2();
			Bundle b = new Bundle();
			b.putString("cloudemail", et_email.getText().toString().trim());
			currFragment.setArguments(b);
			gotoFragment(getActivity().getFragmentManager().beginTransaction(),
					R.id.ll_forgetpwdfragmentactivity, currFragment);
		}
		
	}

}
