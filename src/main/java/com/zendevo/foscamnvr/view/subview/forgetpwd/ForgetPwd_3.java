/*
 * Runs the third step of a password reset. It reads the new password twice and checks it locally,
 * then sends the email, the new password and the emailed code to CloudAPI.resetPassword on a
 * worker thread. The email and code arrive in onActivityCreated as the fragment arguments
 * "cloudemail" and "auth_code". The worker turns the reply's errorCode into a MessageCode and
 * posts it to a Handler, which clears the run state, hides the progress dialog and then either
 * shows a warning or replaces this fragment with ForgetPwd_4, passing the email on. The fields
 * isRun and chgPwdThread are shared by onClick, the worker, the Handler and onStop.
 */
package com.zendevo.foscamnvr.view.subview.forgetpwd;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zendevo.foscamnvr.base.BaseFragment;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.fscloud.CloudAPI;
import com.zendevo.foscamnvr.runnable.CloudGetActivateCodeRunnable;
import com.zendevo.foscamnvr.userwidget.PasswordInputVisible;
import com.zendevo.foscamnvr.userwidget.PasswordStrengthView;
import com.zendevo.foscamnvr.util.CommonUtils;
import com.quatelio.xpyguardian.R;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwd_3 extends BaseFragment implements View.OnClickListener{
final String TAG = "ForgetPwd3";
	
	private PasswordStrengthView et_pwd1 = null;
	private PasswordInputVisible et_pwd2 = null;
	private Button btn_chgpwd = null;
	private boolean hidePass = true;
	
	/**
	 * Filled from the fragment arguments; they keep these initial values when no arguments were
	 * given.
	 */
	private String strValidCode = null;
	private String strEmail = "";
	/**
	 * True only while a reset request is pending; the worker discards its reply once this is
	 * false.
	 */
	private boolean isRun = false;
	/**
	 * Non-null while a request is in flight; onClick starts a new thread only when this is null,
	 * so repeated taps send one request.
	 */
	private Thread chgPwdThread = null;
	private Runnable chgPwdRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Reads and trims the first field the same way isPwdValidate does, so the password
			// sent is the one that was checked.
			String strPwd = et_pwd1.et_pwd.getText().toString().trim();
			String strResult = CloudAPI.resetPassword(getActivity(), strEmail, strPwd, strValidCode);
			// Checked after the network call returns, so a reply arriving after onStop or after
			// the request was finished posts nothing.
			if(!isRun){
				return ;
			}else if(currHandler != null){
				// A null or empty reply is reported as an unknown error without trying to parse
				// it.
				if(strResult == null||"".equals(strResult)){
					currHandler.sendEmptyMessage(MessageCode.CLOUD_UNKNOW_ERR);
					return;
				}
				try {
					JSONObject jsonObj = new JSONObject(strResult);
					// getString throws JSONException when "errorCode" is missing; the catch below
					// then reports CLOUD_FAILED.
					String returnCode = jsonObj.getString("errorCode");
					// An empty errorCode means the reset succeeded.
					if(returnCode.equals("")){
						currHandler.sendEmptyMessage(MessageCode.CLOUD_SUCCESS);
					}else if(returnCode.contains("009999")){
						Logs.d(TAG, "该api不存在或者未实现");
						currHandler.sendEmptyMessage(MessageCode.CLOUD_SERVICE_NOT_IMPLEMENT);
					}else if(returnCode.contains("000006")){
						//请求参数错误
						Logs.d(TAG, "请求参数错误");
						currHandler.sendEmptyMessage(MessageCode.CLOUD_INVALID_PARAMETER);
					}else if(returnCode.contains("000066")){
						currHandler.sendEmptyMessage(MessageCode.FC_SYSTEM_UPGRADE);
						Logs.i(TAG, "系统升级");
					}else if(returnCode.contains("000099")){
						//系统错误
						Logs.d(TAG, "系统错误");
						currHandler.sendEmptyMessage(MessageCode.CLOUD_SYSTEM_ERROR);
					}else if(returnCode.contains("020010")){
						//用户名不存在
						Logs.d(TAG, "username not exists");
						currHandler.sendEmptyMessage(MessageCode.CLOUD_ACCOUNT_USERNAEM_NOT_EXISTS);
					}else if(returnCode.contains("020060")){
						Logs.d(TAG, "resetpwd code invalid");
						currHandler.sendEmptyMessage(MessageCode.CLOUD_ACCOUNT_USER_RESET_PASSWORD_CODE_INVALID);
					}else if(returnCode.contains("020080")){
						//该帐号 没有被激活
						Logs.d(TAG, "user account has not be activated");
						currHandler.sendEmptyMessage(MessageCode.CLOUD_ACCOUNT_NOT_ACTIVATED);
					}else if(returnCode.contains("020062")){
						//验证码错误次数过多
						Logs.d(TAG, "resetpwd code wrong too many times");
						currHandler.sendEmptyMessage(MessageCode.CLOUD_FC_ACCOUNT_USER_RESET_PASSWORD_CODE_WRONG_TOO_MANY_TIMES);
					}else{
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
	
	/**
	 * Static Handler holding only a weak reference, so queued messages do not keep the fragment
	 * alive; once the fragment is collected, messages are ignored.
	 */
	private ForgetPwd_3Hamdler currHandler = new ForgetPwd_3Hamdler(this);
	private static class ForgetPwd_3Hamdler extends Handler{
		
		 private WeakReference<ForgetPwd_3> weak_forget_pwd3;
		 ForgetPwd_3Hamdler(ForgetPwd_3 forget_pwd3){
			 weak_forget_pwd3 = new WeakReference<ForgetPwd_3>(forget_pwd3) ;
		 }
		 
		 @Override
		public void handleMessage(Message msg) {
			ForgetPwd_3 forget_pwd3 = weak_forget_pwd3.get() ;
			if(forget_pwd3 != null){
				// Every handled case sets isRun to false, clears chgPwdThread so a later tap can
				// retry, and hides the progress dialog before acting.
				switch(msg.what){
				case MessageCode.CLOUD_SUCCESS:
					forget_pwd3.isRun = false;
					forget_pwd3.chgPwdThread = null;
					((ForgetPwdFragmentActivity)forget_pwd3.getActivity()).hideProgress();
					ForgetPwd_4 forgetPwd = new ForgetPwd_4();
					Bundle b = new Bundle();
					// The email is passed under the same key that ForgetPwd_4 reads.
					b.putString("cloudemail", forget_pwd3.strEmail);
					forgetPwd.setArguments(b);
					forget_pwd3.gotoFragment(forget_pwd3.getActivity().getFragmentManager().beginTransaction(), 
							R.id.ll_forgetpwdfragmentactivity, forgetPwd);
					break;
				case MessageCode.CLOUD_FAILED:
				case MessageCode.CLOUD_UNKNOW_ERR:
				case MessageCode.CLOUD_SYSTEM_ERROR:
				case MessageCode.CLOUD_INVALID_PARAMETER:
				case MessageCode.CLOUD_SERVICE_NOT_IMPLEMENT:
					forget_pwd3.isRun = false;
					forget_pwd3.chgPwdThread = null;
					((ForgetPwdFragmentActivity)forget_pwd3.getActivity()).hideProgress();
					// For the generic failures, the warning shown depends on whether the network
					// is currently connected.
					if(CommonUtils.isNetWorkConnect(forget_pwd3.getActivity())){
						Tip.showWarning(forget_pwd3.getActivity(), R.string.forgetpwd_err_chg_pwd_fail);
					}else {
						Tip.showWarning(forget_pwd3.getActivity(), R.string.forgetpwd_network_exception);
					}
					break;
				case MessageCode.CLOUD_ACCOUNT_USERNAEM_NOT_EXISTS:
					forget_pwd3.isRun = false;
					forget_pwd3.chgPwdThread = null;
					((ForgetPwdFragmentActivity)forget_pwd3.getActivity()).hideProgress();
					Tip.showWarning(forget_pwd3.getActivity(), R.string.forgetpwd_account_not_exists);
					break;
				case MessageCode.CLOUD_ACCOUNT_USER_RESET_PASSWORD_CODE_INVALID:
					forget_pwd3.isRun = false;
					forget_pwd3.chgPwdThread = null;
					((ForgetPwdFragmentActivity)forget_pwd3.getActivity()).hideProgress();
					Tip.showWarning(forget_pwd3.getActivity(), R.string.forgetpwd_valid_invalid);
					break;
				case MessageCode.CLOUD_ACCOUNT_NOT_ACTIVATED:
					forget_pwd3.isRun = false;
					forget_pwd3.chgPwdThread = null;
					((ForgetPwdFragmentActivity)forget_pwd3.getActivity()).hideProgress();
					Tip.showWarning(forget_pwd3.getActivity(), R.string.s_account_not_activation);
					break;
				case MessageCode.CLOUD_FC_ACCOUNT_USER_RESET_PASSWORD_CODE_WRONG_TOO_MANY_TIMES:
					forget_pwd3.isRun = false;
					forget_pwd3.chgPwdThread = null;
					((ForgetPwdFragmentActivity)forget_pwd3.getActivity()).hideProgress();
					Tip.show(forget_pwd3.getActivity(), R.string.fs_resetpwd_wrong_many_times);
					break;
				case MessageCode.FC_SYSTEM_UPGRADE:
					forget_pwd3.isRun = false;
					forget_pwd3.chgPwdThread = null;
					((ForgetPwdFragmentActivity)forget_pwd3.getActivity()).hideProgress();
					Tip.show(forget_pwd3.getActivity(), R.string.fs_system_upgrade);
					break;
				}
				// Message codes with no case here only reach the base implementation.
				super.handleMessage(msg);
			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forgetpwd_3, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ForgetPwdFragmentActivity)getActivity()).resetTagFragment(this,2);
		if(getArguments() != null){
			strEmail = getArguments().getString("cloudemail");
			strValidCode = getArguments().getString("auth_code");
		}
		initControl();
	}
	
	private void initControl(){
		getActivity().findViewById(R.id.navigate_left).setOnClickListener(this);
		((TextView)getActivity().findViewById(R.id.navigate_title)).setText(R.string.forgetpwd_forgetpwd3_title);
		
		et_pwd1 = (PasswordStrengthView) getActivity().findViewById(R.id.et_pwd1); 
		// Caps input at 50 characters, the same upper bound the format check in isPwdValidate
		// enforces.
		InputFilter[]   filters= {new InputFilter.LengthFilter(50)};
		et_pwd1.et_pwd.setFilters(filters);
		et_pwd2 = (PasswordInputVisible) getActivity().findViewById(R.id.et_pwd2);
		
		btn_chgpwd = (Button) getActivity().findViewById(R.id.btn_chgpwd);
		btn_chgpwd.setOnClickListener(this);
	}

	@Override
	public void onStop() {
		// Clearing isRun makes a reply that is still in flight be dropped; the thread itself is
		// not interrupted, and clearing chgPwdThread lets a new request start later.
		isRun = false;
		chgPwdThread = null;
		((ForgetPwdFragmentActivity)getActivity()).hideProgress();
		super.onStop();
	}
	/**
	 * Checks run in order, and only the first failing check shows its warning: non-empty, both
	 * fields equal, allowed characters only with a length of 6 to 50, then not made of a single
	 * kind of character.
	 */
	private boolean isPwdValidate(){
		boolean isSucc = false;
		String pwd1 = et_pwd1.et_pwd.getText().toString().trim();
		String pwd2 = et_pwd2.passwordInput.getText().toString().trim();
		//6-50字符 至少包含两种字符，数字、字母、特殊字符，区分大小写
		if (pwd1.equals("")) {
			et_pwd1.requestFocus();
			Tip.showWarning(getActivity(), R.string.forgetpwd_pwd_blank);
		}else if(!pwd1.equals(pwd2)){
			et_pwd1.requestFocus();
			Tip.showWarning(getActivity(), R.string.register_err_pwd_diffrent);
		}else if (!pwd1.matches("[0-9a-zA-Z~!@"+"$" +"#%^*()_+={}:\"|<>"+"?"+"`\\-;'\\,./]{6,50}")){
			et_pwd1.requestFocus();
			Tip.showWarning(getActivity(), getActivity().getResources()
					.getString(R.string.register_cloud_pw_format_error)+"\"");
		}else if((pwd1.matches("(?=[0-9]+$)(?=[^a-zA-Z]+$)(?=[^~!@$#%^*()_+={}:\"|<>?`\\-;'\\\\,./]+$).+"))  
		        ||(pwd1.matches("(?=[^0-9]+$)(?=[a-zA-Z]+$)(?=[^~!@$#%^*()_+={}:\"|<>?`\\-;'\\\\,./]+$).+"))  
		        ||(pwd1.matches("(?=[^0-9]+$)(?=[^a-zA-Z]+$)(?=[~!@$#%^*()_+={}:\"|<>?`\\-;'\\\\,./]+$).+"))  
		                ){
			Tip.showWarning(getActivity(), getActivity().getResources().getString(R.string.s_cloud_pw_strength_weak));
		} else {
			isSucc = true;
		}
		return isSucc;
	}

	@Override
	public void onClick(View v) {
		Tip.toastCancel();
		CommonUtils.dismissKeyboard(getActivity());
		switch(v.getId()){
		case R.id.btn_resend_activate_email:
			// The request runs on its own thread, and this fragment does not observe its result.
			new Thread(new CloudGetActivateCodeRunnable(strEmail, getActivity())).start();//发验证码邮件
			break;
		case R.id.btn_chgpwd:
			if(isPwdValidate()){
				// Validation runs on every tap, but a request starts only when none is pending.
				if(chgPwdThread == null){
					isRun = true;
					((ForgetPwdFragmentActivity)getActivity()).showProgress(R.string.forgetpwd_chg_pwd, false);
					chgPwdThread = new Thread(chgPwdRunnable);
					chgPwdThread.start();
				}
			}
			break;
		case R.id.navigate_left:
			gobackFragment(getActivity().getFragmentManager().beginTransaction(), R.id.ll_forgetpwdfragmentactivity, 
					((ForgetPwdFragmentActivity)getActivity()).getLastFragment(2));
			break;
		}
	}
}
