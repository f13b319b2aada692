/*
 * Second recovery step: the user types the emailed code, and a worker thread checks it with
 * CloudAPI.getResetpwd_code_valid and turns the JSON reply into a MessageCode. The message goes to
 * a static handler that holds the fragment weakly. On success the handler opens ForgetPwd_3 with
 * the email and the code; each failure clears isRun and the thread, hides progress and shows a
 * message. The email comes from the cloudemail argument, and the back button returns to the step
 * recorded in slot 0 of the activity.
 */
package com.zendevo.foscamnvr.view.subview.forgetpwd;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.zendevo.foscamnvr.fscloud.CloudAPI;
import com.zendevo.foscamnvr.runnable.CloudGetActivateCodeRunnable;
import com.zendevo.foscamnvr.util.CommonUtils;
import com.zendevo.foscamnvr.util.SharedPreferenceUtils;
import com.quatelio.xpyguardian.R;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @ClassName: ForgetPwd_2 
 * @Description:找回密码第二步：输入判断验证码是否有效，然后进入ForgetPwd_3
 *  
 */
public class ForgetPwd_2 extends BaseFragment  implements View.OnClickListener {
	
	final String TAG = "ForgetPwd2";
	private EditText et_validcode = null; //用户验证码输入文本框
	private Button btn_resend_activate_email = null; //重发验证邮件按钮
	private Button btn_verify_auth_code; //验证授权码按钮

	/** 用户输入的用户名 */
 	private String strEmail = ""; 
 	/**
 	 * Captured from the field on the verify tap, read by the worker, and passed to ForgetPwd_3 as
 	 * auth_code on success.
 	 */
 	private String strValidCode = null;
 	/**
 	 * True while a check may report; onStop and every handler branch for this check set it false,
 	 * and the worker sends nothing once it is false.
 	 */
 	private boolean isRun = false;
 	/**
 	 * Non-null while a check is running; further verify taps are ignored until a handler branch or
 	 * onStop sets it back to null.
 	 */
 	private Thread checkActivateCodeThread = null;

 	
	private ForgetPwd_2Hamdler  currHandler = new ForgetPwd_2Hamdler(this);
	
	private Runnable checkActivateCodeRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			// Blocking call on the worker thread; the reply is used only if isRun is still true
			// afterwards.
			String resetPwdCode = CloudAPI.getResetpwd_code_valid(getActivity(), strValidCode, strEmail);
			
			if (isRun) {
				if (null == currHandler) 
					return;
				
				if(resetPwdCode == null || "".equals(resetPwdCode)) {
					currHandler.sendEmptyMessage(MessageCode.CLOUD_UNKNOW_ERR);					
					return;
				}
				
				try {
					JSONObject json = new JSONObject(resetPwdCode);
					String  returnCode =  json.getString("errorCode");					
					
					if (returnCode.equals("")) { //调用成功
						//测试授权码是否有效, 根据服务器返回的
						String returnData =  json.getString("data");
						if (TextUtils.isEmpty(returnData)) {
							currHandler.sendEmptyMessage(MessageCode.CLOUD_FAILED);
						} else {
							JSONObject jsonData = new JSONObject(returnData);
							System.out.println("jsonData===" + jsonData);
							// getBoolean throws when yes is missing, and the catch reports that as
							// CLOUD_FAILED.
							boolean isValidActivateCode = jsonData.getBoolean("yes");
							System.out.println("isValidActivateCode==" + isValidActivateCode);
							if (isValidActivateCode)
								currHandler.sendEmptyMessage(MessageCode.CLOUD_SUCCESS);
							else
								currHandler.sendEmptyMessage(MessageCode.CLOUD_ACCOUNT_USER_RESET_PASSWORD_CODE_INVALID);
						}
						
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
					} else if(returnCode.contains("020062")) {
						Logs.d(TAG, "resetpwd code wrong too many times");
						currHandler.sendEmptyMessage(MessageCode.CLOUD_FC_ACCOUNT_USER_RESET_PASSWORD_CODE_WRONG_TOO_MANY_TIMES);
					} else {
						Logs.i(TAG, "resetPassword  returnCode == " + returnCode);
						currHandler.sendEmptyMessage(MessageCode.CLOUD_FAILED);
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
		return inflater.inflate(R.layout.forgetpwd_2,
				container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ForgetPwdFragmentActivity)getActivity()).resetTagFragment(this, 1);
		initControl();
		
		// ForgetPwd_1 sets this flag just before switching here; it is reset to false right after
		// the warning, so the warning shows once.
		boolean is_show_get_auth_code_succ_warning = SharedPreferenceUtils.getBoolean(getActivity(), "is_show_get_auth_code_succ_warning", false);
		if (is_show_get_auth_code_succ_warning) {
			Tip.showWarning(getActivity(), R.string.forgetpwd_request_valid_succ);
			SharedPreferenceUtils.save2preference(getActivity(),
					new String[] { "is_show_get_auth_code_succ_warning" },
					new Object[] { false });
		}
		
		// Without arguments, strEmail keeps its initial value, and both the check and the resend
		// use it.
		if (getArguments() != null)
			strEmail = getArguments().getString("cloudemail");
	}
	
	
	/**
	* 初始化控件
	 */
	private void initControl() {
		
		getActivity().findViewById(R.id.navigate_left).setOnClickListener(this);
		TextView tv_title = (TextView) getActivity().findViewById(R.id.navigate_title);
		tv_title.setText(R.string.forgetpwd_forgetpwd2_title);
		
		et_validcode =(EditText)getActivity().findViewById(R.id.et_validcode);
		
		btn_verify_auth_code = (Button) getActivity().findViewById(R.id.btn_verify_auth_code);
		btn_verify_auth_code.setOnClickListener(this);
		
		// 重新发送验证邮件按钮
		btn_resend_activate_email =(Button)getActivity().findViewById(R.id.btn_resend_activate_email);
		// Underlines the resend button's text.
		btn_resend_activate_email.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		btn_resend_activate_email.setOnClickListener(this);
		
	}
	
	@Override
	public void onStop() {
		// Makes a pending check reply send nothing and frees the next verify tap; the running
		// thread is not interrupted.
		isRun = false;
		checkActivateCodeThread = null;
		((ForgetPwdFragmentActivity)getActivity()).hideProgress();
		super.onStop();
	}

	@SuppressWarnings("static-access")
	@Override
	public void onClick(View v) {
		
		Tip.toastCancel();
		// Dismisses the keyboard before any button is handled.
		CommonUtils.dismissKeyboard(getActivity());
		switch (v.getId()) {
		
		case R.id.btn_verify_auth_code: // 验证邮箱授权码
			
			strValidCode = et_validcode.getText().toString().trim();
			// Trimmed input of only spaces counts as empty and shows the empty-code warning.
			if ( !TextUtils.isEmpty(strValidCode) && strValidCode != null) {
				if (checkActivateCodeThread == null) {
					isRun = true;
					((ForgetPwdFragmentActivity)getActivity()).showProgress(R.string.forgetpwd_verify_auth_code, false);
					checkActivateCodeThread = new Thread(checkActivateCodeRunnable);
					checkActivateCodeThread.start();
				}
			} else {
				Tip.showWarning(getActivity(), R.string.forgetpwd_err_activate_code_null);
			}
			
			break;
			
		case R.id.btn_resend_activate_email: // 重新发送验证邮件
			// The success warning appears at once, without waiting for the resend thread, and this
			// fragment keeps no handle on that thread.
			Tip.showWarning(getActivity(), R.string.forgetpwd_request_valid_succ);
			new Thread(new CloudGetActivateCodeRunnable(strEmail, getActivity())).start();
			
			break;
			
		case R.id.navigate_left: // 返回上一个Fragment
			// Returns to the step recorded below slot 1, which is ForgetPwd_1 after it has
			// registered itself in slot 0.
			gobackFragment(getActivity().getFragmentManager()
					.beginTransaction(), R.id.ll_forgetpwdfragmentactivity,
					((ForgetPwdFragmentActivity) getActivity())
							.getLastFragment(1));

			break;
		}
	}
	
	@SuppressWarnings("static-access")
	private static class ForgetPwd_2Hamdler extends Handler {
		
		private WeakReference<ForgetPwd_2> weak_forget_pwd2 = null;
		
		ForgetPwd_2Hamdler(ForgetPwd_2 forget_pwd2) {
			weak_forget_pwd2 = new WeakReference<ForgetPwd_2>(forget_pwd2);
		}
		

		@Override
		public void handleMessage(Message msg) {
			
			ForgetPwd_2 forget_pwd2 = weak_forget_pwd2.get();
			if (null == forget_pwd2) {
				return ;
			}
			
			switch(msg.what) {
		
			// Clears state before leaving, then passes strEmail and strValidCode to ForgetPwd_3 as
			// cloudemail and auth_code.
			case MessageCode.CLOUD_SUCCESS: // 验证授权码成功
				forget_pwd2.isRun = false;
				forget_pwd2.checkActivateCodeThread = null;
				((ForgetPwdFragmentActivity)forget_pwd2.getActivity()).hideProgress();
				
				ForgetPwd_3 currFragment = new ForgetPwd_3();
				Bundle b = new Bundle();
				b.putString("cloudemail", forget_pwd2.strEmail);
				b.putString("auth_code", forget_pwd2.strValidCode);
				currFragment.setArguments(b);
				forget_pwd2.gotoFragment(forget_pwd2.getActivity()
						.getFragmentManager().beginTransaction(), R.id.ll_forgetpwdfragmentactivity, currFragment);
				break;
			case MessageCode.CLOUD_SERVICE_NOT_IMPLEMENT: //api不存在
			case MessageCode.CLOUD_FAILED: //json转换异常
			case MessageCode.CLOUD_INVALID_PARAMETER:  //请求参数错误
			case MessageCode.CLOUD_SYSTEM_ERROR: //系统错误
			case MessageCode.CLOUD_UNKNOW_ERR: //其他错误

				forget_pwd2.isRun = false;
				forget_pwd2.checkActivateCodeThread = null;
				((ForgetPwdFragmentActivity)forget_pwd2.getActivity()).hideProgress();
				// As in step one, a generic failure warning is shown when online, and the network
				// warning otherwise.
				if (CommonUtils.isNetWorkConnect(forget_pwd2.getActivity()))
					Tip.showWarning(forget_pwd2.getActivity(), R.string.forgetpwd_err_chg_pwd_fail);
				else
					Tip.showWarning(forget_pwd2.getActivity(), R.string.forgetpwd_network_exception);
				break;
			case MessageCode.FC_SYSTEM_UPGRADE:
				/*系统升级*/
				forget_pwd2.isRun = false;
				forget_pwd2.checkActivateCodeThread = null;
				((ForgetPwdFragmentActivity)forget_pwd2.getActivity()).hideProgress();
				Tip.show(forget_pwd2.getActivity(), R.string.fs_system_upgrade);
				break;
				
			case MessageCode.CLOUD_ACCOUNT_USER_RESET_PASSWORD_CODE_INVALID: // 授权码无效
				forget_pwd2.isRun = false;
				forget_pwd2.checkActivateCodeThread = null;
				((ForgetPwdFragmentActivity)forget_pwd2.getActivity()).hideProgress();
				Tip.showWarning(forget_pwd2.getActivity(), R.string.forgetpwd_valid_invalid);
				break;
			// Too many wrong codes is shown with Tip.show rather than a warning, the same way as
			// the system-upgrade case.
			case MessageCode.CLOUD_FC_ACCOUNT_USER_RESET_PASSWORD_CODE_WRONG_TOO_MANY_TIMES: // 授权码错误次数过多
				forget_pwd2.isRun = false;
				forget_pwd2.checkActivateCodeThread = null;
				((ForgetPwdFragmentActivity)forget_pwd2.getActivity()).hideProgress();
				Tip.show(forget_pwd2.getActivity(), R.string.fs_resetpwd_wrong_many_times);

			    default:
				break;
			}
			
			super.handleMessage(msg);
		}

	}
}
