/*
 * Shows the last step of the password reset: a success message built around the reset email. On
 * the return button, it stores that email as the remembered cloud login and opens LoginActivity.
 * The email comes from the "cloudemail" argument that ForgetPwd_3 sets.
 */
package com.zendevo.foscamnvr.view.subview.forgetpwd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zendevo.foscamnvr.base.BaseFragment;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.util.CodeCipher;
import com.zendevo.foscamnvr.util.CommonUtils;
import com.zendevo.foscamnvr.util.SharedPreferenceUtils;
import com.zendevo.foscamnvr.util.StringUtils;
import com.zendevo.foscamnvr.util.SystemUtil;
import com.zendevo.foscamnvr.view.subview.login.LoginActivity;
import com.quatelio.xpyguardian.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ForgetPwd_4 extends BaseFragment implements View.OnClickListener{
	final String TAG = "ForgetPwd4";
	private String strEmail = "";
	private TextView tv_found_succ = null;
	private Button btn_return_login = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forgetpwd_4, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(getArguments()!=null){
			strEmail = getArguments().getString("cloudemail");
		}
		((ForgetPwdFragmentActivity)getActivity()).resetTagFragment(this,3);
		initControl();
	}

	private void initControl(){
		// Hides the back arrow, so this step offers no way back to the reset form.
		getActivity().findViewById(R.id.navigate_left).setVisibility(View.GONE);
		((TextView)getActivity().findViewById(R.id.navigate_title)).setText(R.string.forgetpwd_forgetpwd3_title);
		
		tv_found_succ = (TextView) getActivity().findViewById(R.id.tv_found_succ);
		tv_found_succ.setText(StringUtils.getJointStr(getActivity(), R.string.forgetpwd_account_found_succ_tip1, 
				strEmail, R.string.forgetpwd_account_found_succ_tip2));
		
		btn_return_login = (Button) getActivity().findViewById(R.id.btn_return_login);
		btn_return_login.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Tip.toastCancel();
		CommonUtils.dismissKeyboard(getActivity());
		switch(v.getId()){
		case R.id.btn_return_login:
			// Keys and values are paired by index: the encrypted email as the user name, an empty
			// password, and the remember flag set to true.
			String[] keyArr = new String[]
			{ "cloudusername", "cloudpwd", "cloudremberpwd" };
			Object[] objArr = new Object[]
			{ CodeCipher.encrypt(strEmail), "", true};
			SharedPreferenceUtils.save2preference(getActivity(),keyArr,objArr);
			// The shared Account is set to the email and marked not logged in, then written out
			// before LoginActivity opens with the "is_from_forget_pwd_to_login" extra.
			Account account = Account.getInstance();
			account.setUserId(strEmail);
			account.setUserName(strEmail);
			account.setIsLogin(false);
			account.writeSharePreference(getActivity());
			Map<String,Serializable> extra = new HashMap<String, Serializable>();
			extra.put("is_from_forget_pwd_to_login", true);
			SystemUtil.gotoActivity(getActivity(), LoginActivity.class, true, extra);
			break;
		}
	}


}
