/*
 * Logs a user into the cloud account service and hands the result to a Handler. run() holds the
 * class lock while calling CloudAPI.oauthLogin with the stored name, password and zone, then maps
 * the reply's errorCode to a MessageCode. Only success carries data: the whole parsed reply
 * travels as the message object, and every failure is an empty message.
 */
package com.zendevo.foscamnvr.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.fscloud.CloudAPI;
import com.zendevo.foscamnvr.model.EFosCloudZone;

import org.json.JSONObject;

/**
 * 账户登录Runnable
 * 
 * 
 */
public class CloudLoginRunnable implements Runnable {

	/** Log tag */
	private String TAG = "LoginFosCloudRunnable";

	/** 用户名 */
	private String _userName = "";

	/** 密码 */
	private String _pwd = "";

	/** 账户所在区域 */
	private EFosCloudZone _zone = null;

	/** 登陆结果处理 Handler */
	private Handler _handler = null;

	private Context context;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param userName
	 * @param pwd
	 * @param zone
	 * @param handler
	 */
	public CloudLoginRunnable(Context context, String userName, String pwd, EFosCloudZone zone, Handler handler) {
		_userName = userName;
		_pwd = pwd;
		_zone = zone;
		_handler = handler;
		this.context = context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {

		// A class-level lock means logins from any instance run one at a time.
		synchronized (CloudLoginRunnable.class) {
			loginFosCloud();
		}
	}

	/**
	 * 登录FosCloud
	 */
	private void loginFosCloud() {
		// 调用云服务登录
		String strResult = CloudAPI.oauthLogin(context, _userName, _pwd, _zone);

		if (TextUtils.isEmpty(strResult)) {
			// A null or empty reply becomes CLOUD_UNKNOW_ERR. This is distinct from the
			// CLOUD_FAILED used for parse errors and unknown codes.
			sendEmptyMsg(MessageCode.CLOUD_UNKNOW_ERR);
		} else {
			try {
				// 云服务返回的登录信息
				// 示例数据： { "errorCode" : "", "errorMessage" : "", "data" : {
				// "openid" : "<openid>", "access_token" :
				// "<access_token>", "expire_in" : 259200 }
				// }
				JSONObject loginJson = new JSONObject(strResult);
				String returnCode = loginJson.getString("errorCode");
				if (returnCode.equals("")) {
					 android.os.Message msg = new Message();
					 msg.what = MessageCode.CLOUD_SUCCESS;
					 // The receiver gets the JSONObject itself, so it reads openid, access_token
					 // and expire_in from its data block as in the sample above. arg1 is fixed at
					 // 0.
					 msg.obj = loginJson;
					 msg.arg1 = 0;
					 sendMsg(msg);
				} else {
					// Two not-found outcomes stay separate: 030060 gives
					// CLOUD_AUTH_USERNAME_NOT_EXISTS and 020010 gives
					// CLOUD_ACCOUNT_USERNAEM_NOT_EXISTS. Matching is by substring, and the first
					// hit wins.
					if (returnCode.contains("030010")) {
						// cloud.appkey.not_exists appkey不存在
						Logs.d(TAG, "appkey not exists");
						sendEmptyMsg(MessageCode.CLOUD_AUTH_APPKEY_NOT_EXISTS);
					} else if (returnCode.contains("030020")) {
						// cloud.appsecret.not_match_appkey appkey与appsecret不匹配
						Logs.d(TAG, "appsecret not match appkey");
						sendEmptyMsg(MessageCode.CLOUD_AUTH_APPSECRET_NOT_MATCH);
					} else if (returnCode.contains("030060")) {
						// 手机/邮箱账号不存在或者密码错误
						Logs.d(TAG, "username not exists");
						sendEmptyMsg(MessageCode.CLOUD_AUTH_USERNAME_NOT_EXISTS);
					} else if (returnCode.contains("020010")) {
						// username not exists
						Logs.d(TAG, "username not exists");
						sendEmptyMsg(MessageCode.CLOUD_ACCOUNT_USERNAEM_NOT_EXISTS);

					} else if (returnCode.contains("030061")) {
						// password not match
						Logs.d(TAG, "password not match");
						sendEmptyMsg(MessageCode.CLOUD_AUTH_PASSWORD_NOT_MATCH);
					} else if (returnCode.contains("030080")) {
						// user account has not be activated
						Logs.d(TAG, "user account has not be activated");
						sendEmptyMsg(MessageCode.CLOUD_AUTH_USER_ACCOUNT_HAS_NOT_BE_ACTIVATED);
					} else {
						// 其他的错误，弹出登录失败
						Logs.d(TAG, "\u5176\u4ed6\u7684\u4e91\u670d\u52a1\u8fd4\u56de\u7801\uff1a" + returnCode);
						sendEmptyMsg(MessageCode.CLOUD_FAILED);
					}
				}
			} catch (Exception ex) {
				// Every Exception is caught, not only JSONException, so a reply without errorCode
				// also ends as CLOUD_FAILED.
				Logs.e(TAG, ex.getMessage());
				sendEmptyMsg(MessageCode.CLOUD_FAILED);
			}
		}
	}

	/**
	 * 发送空消息
	 * 
	 * @param what
	 */
	private void sendEmptyMsg(int what) {
		if (_handler != null) {
			_handler.sendEmptyMessage(what);
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param msg
	 */
	private void sendMsg(android.os.Message msg) {
		// A null Handler or a null message is dropped without notice.
		if (_handler != null && msg != null) {
			_handler.sendMessage(msg);
		}
	}

}
