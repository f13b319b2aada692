/*
 * Runs the cloud account sign-in screen. It validates the email and password fields, then starts a
 * background runnable that reports back to LoginHandler on the UI thread. If a zone for the user
 * is already known, CloudLoginRunnable starts at once. Otherwise CloudZoneInfoRunnable asks for
 * the zone first, and cloudSucc stores it and starts the login. A successful login copies the
 * returned tokens into Account, saves them and opens MainActivity. Every failure path clears
 * Account, nulls loginThread and hides the progress indicator. The typed email, and the password
 * when remember is checked, are saved on login and on stop, and restored into the fields.
 */
package com.zendevo.foscamnvr.view.subview.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;

import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.AppInfo;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.fscloud.CloudURL;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.EFosCloudZone;
import com.zendevo.foscamnvr.runnable.CloudLoginRunnable;
import com.zendevo.foscamnvr.runnable.CloudZoneInfoRunnable;
import com.zendevo.foscamnvr.sdk.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.userwidget.EmailInput;
import com.zendevo.foscamnvr.userwidget.LoginPassWordInput;
import com.zendevo.foscamnvr.userwidget.TipDialog;
import com.zendevo.foscamnvr.util.CodeCipher;
import com.zendevo.foscamnvr.util.CommonUtils;
import com.zendevo.foscamnvr.util.SharedPreferenceUtils;
import com.zendevo.foscamnvr.view.MainActivity;
import com.zendevo.foscamnvr.view.subview.forgetpwd.ForgetPwdFragmentActivity;
import com.zendevo.foscamnvr.view.subview.register.RegisterFragmentActivity;
import com.zendevo.foscamnvr.view.subview.register.Register_1;
import com.quatelio.xpyguardian.R;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    
    private EmailInput ei_username = null;
    private LoginPassWordInput pi_pwd = null;
    private CheckedTextView chk_rember = null;
    private Button btn_login = null;
    private Button btn_register = null;
    private Button btn_forget = null;
    /**
     * userId and pwd hold the trimmed values captured when a login starts. cloudSucc and
     * loginSuccessToDo use these copies, so editing the fields after pressing login does not
     * change the request in flight.
     */
    private String userId = "";
    private String pwd = "";

    /**
     * Serves as a busy flag: loginCloudPlant starts a new request only while this is null, and
     * every completion, failure, stop or back press sets it back to null. Nulling the field does
     * not interrupt the thread itself.
     */
    private Thread loginThread = null;

    /**
     * Created in initControl and handed to both runnables, which post their results to it.
     */
    private LoginHandler currHandler = null;
    /**
     * Created lazily in showExitDialog and set back to null whenever either dialog button
     * dismisses it.
     */
    private TipDialog exitDialog = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initControl looks up views by id.
        setContentView(R.layout.login_activity);
        initControl();
        saveVersion();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 云端通信成功返回成功处理
     * @param msg
     */
    private void cloudSucc(Message msg) {
        // arg1 tells which request produced the CLOUD_SUCCESS message: 0 for the sign-in itself,
        // ZONE_INFO for the zone lookup that runs when no zone was known.
        switch (msg.arg1) {
            case 0: // 登录请求
                Account.getInstance().setUserName(userId);
                this.loginSuccessToDo(msg.obj);
                break;
                
            case CloudZoneInfoRunnable.ZONE_INFO: // 区域信息请求
                try {
                    // Only exists=true with status 1 leads on to a login. For example, exists=true
                    // with status=0 posts CLOUD_ACCOUNT_NOT_ACTIVATED, and exists=false posts
                    // CLOUD_ACCOUNT_USERNAEM_NOT_EXISTS. Both go back through currHandler, so they
                    // get the same handling as errors from a direct login.
                    JSONObject data = ((JSONObject) msg.obj).getJSONObject("data");
                    boolean exists = data.getBoolean("exists");
                    if (exists) {
                        int status = data.getInt("status");
                        if (status == 1) {//生效
                            String zone = data.getString("zone");
                            EFosCloudZone cloudZone = EFosCloudZone.getZoneOf(zone);
                            Account.getInstance().setZone(cloudZone);
                            // Records the account locally together with the zone value just
                            // received.
                            DBHelper.getInstance(LoginActivity.this)
                            				.insertCloudAccount(userId, pwd, cloudZone.getValue()); 
                            CommonUtils.updateZoneInfo(this, cloudZone); 
                            // From here loginThread marks a login in progress. The user id comes
                            // from Account, which loginCloudPlant set to the same trimmed value.
                            loginThread = new Thread(new CloudLoginRunnable(this, 
                                    Account.getInstance().getUserId(), pwd, cloudZone, currHandler));
                            loginThread.start();
                        } else {
                            currHandler.sendEmptyMessage(MessageCode.CLOUD_ACCOUNT_NOT_ACTIVATED);
                        }
                    } else {//不存在此用户
                        currHandler.sendEmptyMessage(MessageCode.CLOUD_ACCOUNT_USERNAEM_NOT_EXISTS);
                    }
                } catch (JSONException e) {
                    
                }
                break;
        }
    }
    
    /**
     * 登陆成功后数据保存并且跳转至主界面
     * @param msg
     */
    private void loginSuccessToDo(Object msg) {
        // Each field is optional: a missing or null key keeps its default, an empty string for
        // openId and the tokens, and -1 for expiresIn. A response with no data object throws
        // JSONException and takes the failure branch below.
        try {
            JSONObject json = (JSONObject) msg;
            JSONObject data = json.getJSONObject("data");
            String openId = "";
            if(!data.isNull("openId")) {
                openId = data.getString("openId");
            }
            String accessToken = "";
            if(!data.isNull("accessToken")) {
                accessToken = data.getString("accessToken");
            }
            String refreshToken = "";
            if(!data.isNull("refreshToken")) {
                refreshToken = data.getString("refreshToken");
            }
            int tokenExpires = -1;
            if(!data.isNull("expiresIn")) {
                tokenExpires = data.getInt("expiresIn");
            }
            // 登录成功
            Account account = Account.getInstance();
            account.setUserId(userId);
            account.setOpenID(openId);
            account.setAccessToken(accessToken);
            account.setRefreshToken(refreshToken);
            account.setTokenExpires(tokenExpires);
            account.setIsLogin(true);
            // The session is written to preferences before MainActivity is launched.
            account.writeSharePreference(this);
        } catch (JSONException e) {
            // Mirrors the handler's error cases: clear the account state, reset the busy flag,
            // hide progress, show the generic failure tip, and stay on this screen.
            Account.getInstance().cleanAccountInfo(this);
            loginThread = null;
            hideProgress();
            Tip.show(this, R.string.s_login_fail);
            return;
        }
       
        goToMain();
    }
    
    private void goToMain() {
        loginThread = null;
        hideProgress();
        // 跳定到主界面
        Intent iMainActivity = new Intent();
        // Finishing this activity right after starting MainActivity takes the login screen off the
        // back stack.
        iMainActivity.setClass(this, MainActivity.class);
        startActivity(iMainActivity);
        LoginActivity.this.finish();
    }
    
    @Override
    public void hideProgress() {
        // Because this override also clears loginThread, every path that hides the indicator,
        // including a failed validation, allows a new login attempt.
        loginThread = null;
        super.hideProgress();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Account account = Account.getInstance();
        // Account is reloaded from preferences each time the screen comes to the front.
        account.readSharePreference(this);

        chk_rember.setText(getResources().getText(R.string.login_remberpwd));
        Intent intent = this.getIntent();
        if (intent != null) {
            // onCreate already filled the fields once. onResume refills them from the stored
            // values only when one of these two extras is true.
            boolean is_from_forget_pwd_to_login = intent.getBooleanExtra("is_from_forget_pwd_to_login", false);
            boolean is_from_register_to_login = intent.getBooleanExtra("is_from_register_to_login", false);
            if (is_from_forget_pwd_to_login || is_from_register_to_login) {//从忘记密码或注册跳转至登录页面，设置用户名和密码
                initControlValue();
            }
        }
    }

    private void initControl() {
        ei_username = (EmailInput) findViewById(R.id.ei_username);
        pi_pwd = (LoginPassWordInput) findViewById(R.id.pi_pwd);
        chk_rember = (CheckedTextView) findViewById(R.id.chk_rember);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_register = (Button) findViewById(R.id.btn_register);
        btn_forget = (Button) findViewById(R.id.btn_forget);

        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        btn_forget.setOnClickListener(this);
        chk_rember.setOnClickListener(this);
        // Built after the views are bound and before any click can start a login. A Handler made
        // with no arguments binds to the current thread's looper, here the UI thread.
        currHandler = new LoginHandler(this);

        // The host is chosen by the locale's country code, not its language. Only "CN" selects
        // HOST_CN; every other value, including an empty country, selects HOST_FOREIGN.
        // Global.cloudPlatformDomainName is shared state read elsewhere.
        String language = (this.getResources().getConfiguration()).locale
                .getCountry();
        if (language.equals("CN")) {
            Global.cloudPlatformDomainName = CloudURL.HOST_CN;
        } else {
            Global.cloudPlatformDomainName = CloudURL.HOST_FOREIGN;
        }

        initControlValue();
    }
    
    /**
     *  获得记录的用户名密码并设置
     */
    private void initControlValue()
    {
    	// Stored values go through CodeCipher.decrypt. The password field is filled only when the
    	// remember flag is true; otherwise the field and the check box are cleared, so an earlier
    	// password is not shown.
    	String remUserIDDecrypt = CodeCipher.decrypt(SharedPreferenceUtils.getString(this, "cloudusername", "")); // 用户ID
        ei_username.emailInput.setText(remUserIDDecrypt);
        boolean isRemberAccount = SharedPreferenceUtils.getBoolean(this, "cloudremberpwd", false);// 是否保存密码
        if (isRemberAccount) {
        	String remPasswordDecrypt = CodeCipher.decrypt(SharedPreferenceUtils.getString(this, "cloudpwd", "")); // 密码
            pi_pwd.passwordInput .setText(remPasswordDecrypt);
            chk_rember.setChecked(true);
        } else {
            pi_pwd.passwordInput.setText("");
            chk_rember.setChecked(false);
        }
    }
    
    private void saveVersion() {
        // Uses the same "zendevo_nvr" file as saveLoginPwd. commit writes synchronously on the
        // calling UI thread.
        SharedPreferences preference = getSharedPreferences("zendevo_nvr", MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt("lastversion", AppInfo.getVersionCode(this));
        editor.commit();
    }
    
    private void loginCloudPlant() {
    	// isEmailValidate runs first and short-circuits, so an invalid email skips the password
    	// check. Each check hides the progress shown by onClick and shows its own tip when it
    	// fails.
    	if (isEmailValidate() && isPwdValidate()) {
             if (loginThread == null) {
    			showProgress(R.string.fs_logining, false);
    			// The fields are saved before the request, so remembered values are written even
    			// if the login later fails.
    			saveLoginPwd();

    			userId = ei_username.emailInput.getText().toString().trim();
    			pwd = pi_pwd.passwordInput.getText().toString().trim();
                Account.getInstance().setUserId(userId);
                // Account's zone is read right after selectAccountTable runs for this user. A
                // non-null zone means a direct login; null means the zone is fetched first.
                DBHelper.getInstance(LoginActivity.this).selectAccountTable(userId);
    			EFosCloudZone zone = Account.getInstance().getZone();
                                     if (null != zone) {
    			    CommonUtils.updateZoneInfo(this.getApplicationContext(), zone);
    				loginThread = new Thread(new CloudLoginRunnable(this, userId, pwd, zone, currHandler));
    				loginThread.start();
    			} else {
    				// The zone lookup posts to currHandler, and cloudSucc starts the login with
    				// the zone it returns.
    				new Thread(new CloudZoneInfoRunnable(this, userId, currHandler)).start();
    			}
    		}
    	}
    }
    
    @Override
    public void onClick(View v) {
        // Cancels any pending toast on every click so tips do not pile up.
        Tip.toastCancel();
        switch (v.getId()) {
            case R.id.chk_rember:
                // CheckedTextView does not toggle itself on click, so the state is flipped here.
                // saveLoginPwd reads it later.
                chk_rember.setChecked(!chk_rember.isChecked());
                break;

            case R.id.btn_login:
                // Progress appears before validation. A failed check removes it through
                // hideProgress, and otherwise loginCloudPlant shows its own logging-in text.
                showProgress(R.string.is_logining, false);
                loginCloudPlant();
                break;

            case R.id.btn_register: {
            	// Both values are reset on every press, so a new registration does not inherit
            	// what an earlier one left behind.
            	Register_1.register_area = null;
                SharedPreferenceUtils.save2preference(this, new String[]{"register_btn_text_zone"}, new Object[]{""});
                Intent iRegister = new Intent();
                iRegister.setClass(this, RegisterFragmentActivity.class);
                startActivity(iRegister);
                break;
            }

            case R.id.btn_forget: {
                // is_from_register is stored as false before the forget-password screen opens,
                // replacing any true value left in preferences.
                SharedPreferenceUtils.save2preference(this, new String[]{"is_from_register"}, new Object[]{false});
                Intent iForget = new Intent();
                iForget.setClass(this, ForgetPwdFragmentActivity.class);
                startActivity(iForget);
                break;
            }

            default:
                break;
        }
    }
    
    /**
     * 验证邮箱是否合法
     * @return
     */
    
    private boolean isEmailValidate() {
    	// Empty and malformed input both refocus the email field and hide progress. Only a
    	// non-empty value that matches the pattern returns true. Trimming means surrounding spaces
    	// are accepted.
    	boolean isSucc = false;
    	String strEmail = ei_username.emailInput.getText().toString().trim();
        if (strEmail.equals("")) {
            ei_username.emailInput.requestFocus();
            hideProgress();
            Tip.show(this, R.string.login_email_is_null);
        } else if (!strEmail.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
        	hideProgress();
        	ei_username.emailInput.requestFocus();
        	Tip.show(this, R.string.s_email_format_err);
        } else {
        	isSucc = true;
        }
    	return isSucc;
    }
    
    /**
     * 验证密码是否合法
     * @return
     */
    private boolean isPwdValidate() {
    	boolean isSucc = false;
    	// This local pwd shadows the field, which keeps the value from the last login attempt.
    	// Only emptiness after trimming is checked.
    	String pwd = pi_pwd.passwordInput.getText().toString().trim();
        if (pwd.equals("")) {
            pi_pwd.passwordInput.requestFocus();
            hideProgress();
            Tip.show(this, R.string.login_input_pwd);
        } else {
        	isSucc = true;
        }
    	return isSucc;
    }

    @Override
    protected void onStop() {
        // Leaving the screen clears the busy flag and the progress indicator, and saves the fields
        // so typed values are kept.
        loginThread = null;
        this.hideProgress();
        saveLoginPwd();
        super.onStop();
    }

    /**
     * 记录输入邮箱和密码
     */
    private void saveLoginPwd() {
        SharedPreferences sp = getSharedPreferences("zendevo_nvr", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The email is always stored. The password is stored only when remember is checked;
        // otherwise it is overwritten with "" and the flag set to false, and initControlValue
        // reads that flag to decide whether to fill the password.
        String remUserNameEncrypt = CodeCipher.encrypt(ei_username.emailInput.getText().toString().trim());
        editor.putString("cloudusername", remUserNameEncrypt);
        if (chk_rember.isChecked()) {
            String remPasswordEncrypt = CodeCipher.encrypt(pi_pwd.passwordInput.getText().toString().trim());
            editor.putString("cloudpwd", remPasswordEncrypt);
            editor.putBoolean("cloudremberpwd", true);
        } else {
            editor.putString("cloudpwd", "");
            editor.putBoolean("cloudremberpwd", false);
        }
        editor.commit();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed: it clears the busy state and asks whether to exit. Returning true
        // skips the default finish.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {//按下返回键，提示是否退出程序
        	loginThread = null;
            hideProgress();
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     *  显示是否退出程序提示框
     */
    private void showExitDialog() {
        if (null == exitDialog) {
            exitDialog = new TipDialog(this, R.string.exit_tip, true, true);
        }
        // The listeners are attached again on every show, including when the dialog object is
        // reused.
        exitDialog.setOkBtnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Walking from the end lets each remove(i) leave the entries still to be visited
                // in place. Every tracked activity is finished.
                for (int i = Global.mActivityTask.size() - 1; i >= 0; i--) {
                    Activity mActivity = Global.mActivityTask.remove(i);
                    mActivity.finish();
                }
                // The NVR SDK de-init message is sent before the looper quit request, in that
                // order.
                SyncNVRSDKUtil.sendNVRDeInitMsg();
                SyncNVRSDKUtil.quitLooperSafely();
                if (null != exitDialog) {
                    exitDialog.dismiss();
                }
                exitDialog = null;
            }
        });
        exitDialog.setCancelBtnClick(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (null != exitDialog) {
                    exitDialog.dismiss();
                }
                exitDialog = null;
            }
        });
        exitDialog.show();
    }

    /**
     * A static nested class holding only a weak reference, so queued messages do not keep the
     * activity alive. If it has been collected, messages are ignored.
     */
    private static class LoginHandler extends Handler {

        private WeakReference<LoginActivity> weak_login_activity = null;

        LoginHandler(LoginActivity login_activity) {
            weak_login_activity = new WeakReference<LoginActivity>(login_activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginActivity login_activity = weak_login_activity.get();
            if (null != login_activity) {
                // Every code other than success ends the same way: clear Account, reset
                // loginThread, hide progress, show a tip. Only the tip changes: wrong user or
                // password, account not activated, system upgrade, or generic failure. The default
                // branch sends unknown codes to generic failure.
                switch (msg.what) {
                    case MessageCode.CLOUD_SUCCESS: // 请求成功
                        login_activity.cloudSucc(msg);
                        break;
                    case MessageCode.CLOUD_ACCOUNT_USERNAEM_NOT_EXISTS:
                    case MessageCode.CLOUD_AUTH_USERNAME_NOT_EXISTS:
                    case MessageCode.CLOUD_AUTH_PASSWORD_NOT_MATCH:
                        Account.getInstance().cleanAccountInfo(login_activity);
                        login_activity.loginThread = null;
                        login_activity.hideProgress();
                        Tip.show(login_activity, R.string.foscloud_err_userorpwd);
                        break;

                    case MessageCode.CLOUD_ACCOUNT_NOT_ACTIVATED:
                    case MessageCode.CLOUD_AUTH_USER_ACCOUNT_HAS_NOT_BE_ACTIVATED:
                    	Account.getInstance().cleanAccountInfo(login_activity);
                    	login_activity.loginThread = null;
                    	login_activity.hideProgress();
                        Tip.show(login_activity, R.string.s_account_not_activation);
                        break;

                    case MessageCode.CLOUD_UNKNOW_ERR:
                    case MessageCode.CLOUD_FAILED:
                    case MessageCode.CLOUD_INVALID_PARAMETER:
                    case MessageCode.CLOUD_SYSTEM_ERROR:
                    case MessageCode.CLOUD_SERVICE_NOT_IMPLEMENT:
                    default:
                    	Account.getInstance().cleanAccountInfo(login_activity);
                    	login_activity.loginThread = null;
                    	login_activity.hideProgress();
                        Tip.show(login_activity, R.string.s_login_fail);
                        break;

                    case MessageCode.CLOUD_AUTH_APPKEY_NOT_EXISTS:
                    case MessageCode.CLOUD_AUTH_APPSECRET_NOT_MATCH:
                    	Account.getInstance().cleanAccountInfo(login_activity);
                    	login_activity.loginThread = null;
                    	login_activity.hideProgress();
                    	Tip.show(login_activity, R.string.s_login_fail);
                    	break;
                    	
                    case MessageCode.FC_SYSTEM_UPGRADE: // 系统升级
                    	Account.getInstance().cleanAccountInfo(login_activity);
                    	login_activity.loginThread = null;
                    	login_activity.hideProgress();
                        Tip.show(login_activity, R.string.fs_system_upgrade);
                        break;
                }
            }
        }
    }
    
}
