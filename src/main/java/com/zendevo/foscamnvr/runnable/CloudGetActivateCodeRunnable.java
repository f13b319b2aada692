/*
 * Requests an activation code for a cloud account and shows the outcome through Tip. run() calls
 * CloudAPI.getAuthCode, turns the reply's errorCode into a MessageCode and posts it to a private
 * ActivateCodeHandler. handleMessage then picks a string resource for each code.
 */
package com.zendevo.foscamnvr.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.fscloud.CloudAPI;
import com.quatelio.xpyguardian.R;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过云服务获取激活码的线程
 * 
 * 
 */
public class CloudGetActivateCodeRunnable implements Runnable {

	final String TAG = "GetActivateCodeRunnable";

	private ActivateCodeHandler currHandler;

	private boolean isRun = true;

	Context context;
	String user_name;

	/**
	 * @param user_name 登录云的账号（邮箱/手机号）
	 * @param context
	 */
	public CloudGetActivateCodeRunnable(String user_name, Context context) {
		this.user_name = user_name;
		this.context = context;
		// The no-argument Handler constructor binds to the Looper of the calling thread. The
		// constructor must therefore run on a thread that has a Looper, and handleMessage later
		// runs on that same thread.
		currHandler = new ActivateCodeHandler(context);

	}

	/**
	 * The Context is held through a WeakReference so a queued message does not keep it alive. Once
	 * it is collected, get() returns null and that null is what reaches Tip.
	 */
	private static class ActivateCodeHandler extends Handler {
		private WeakReference<Context> weak_content;

		ActivateCodeHandler(Context context) {
			weak_content = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			Context m_context = weak_content.get();
			switch (msg.what) {
			case MessageCode.CLOUD_SUCCESS:
				// "Wait for email validation."
				Tip.showWarning(m_context, R.string.forgetpwd_request_valid_succ);
				break;

			// CLOUD_UNKNOW_ERR falls through with four other codes into one branch. An empty
			// reply, an unparsable reply, an unknown code and several server errors therefore all
			// show the same request-failed warning.
			case MessageCode.CLOUD_UNKNOW_ERR:
				// "Get activation code failed."
			case MessageCode.CLOUD_FAILED:
			case MessageCode.CLOUD_INVALID_PARAMETER:
			case MessageCode.CLOUD_SYSTEM_ERROR:
			case MessageCode.CLOUD_SERVICE_NOT_IMPLEMENT: {

				Tip.showWarning(m_context, R.string.forgetpwd_request_valid_err);

				break;
			}
			case MessageCode.CLOUD_ACCOUNT_USERNAEM_NOT_EXISTS:
				Tip.showWarning(m_context, R.string.forgetpwd_account_not_exists);
				break;
			case MessageCode.CLOUD_ACCOUNT_NOT_ACTIVATED:
				Tip.showWarning(m_context, R.string.s_account_not_activation);
				break;
			// 系统正在升级中...
			case MessageCode.FC_SYSTEM_UPGRADE: {
				Tip.show(m_context, R.string.fs_system_upgrade);
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void run() {
		// The request is sent before isRun and the Handler are checked, so it goes out even when
		// no result will be posted.
		String strResult = CloudAPI.getAuthCode(context, user_name);

		if (isRun && currHandler != null) {
			// 返回数据内容有空
			if (strResult == null || "".equals(strResult)) {
				currHandler.sendEmptyMessage(MessageCode.CLOUD_UNKNOW_ERR);
			} else {

				/*
				 * { "errorCode" : "", "errorMessage" : "", "data" : { } }
				 */
				try {
					// A reply that is not JSON, or that lacks errorCode, throws here and becomes
					// CLOUD_FAILED. A null or empty reply was already reported above as
					// CLOUD_UNKNOW_ERR.
					JSONObject json = new JSONObject(strResult);
					String returnCode = json.getString("errorCode");

					if (returnCode.equals("")) {
						currHandler.sendEmptyMessage(MessageCode.CLOUD_SUCCESS);

					} else {
						// Codes match by substring and the first hit wins. For example, "020080"
						// posts CLOUD_ACCOUNT_NOT_ACTIVATED, and any unlisted code posts
						// CLOUD_UNKNOW_ERR.
						if (returnCode.contains("009999")) {
							Logs.d(TAG, "\u8be5api\u4e0d\u5b58\u5728\u6216\u8005\u672a\u5b9e\u73b0");
							currHandler.sendEmptyMessage(MessageCode.CLOUD_SERVICE_NOT_IMPLEMENT);
						} else if (returnCode.contains("000006")) {
							// 请求参数错误
							Logs.d(TAG, "\u8bf7\u6c42\u53c2\u6570\u9519\u8bef");
							currHandler.sendEmptyMessage(MessageCode.CLOUD_INVALID_PARAMETER);
						} else if (returnCode.contains("000066")) {
							currHandler.sendEmptyMessage(MessageCode.FC_SYSTEM_UPGRADE);
						} else if (returnCode.contains("000099")) {
							Logs.d(TAG, "\u7cfb\u7edf\u9519\u8bef");
							currHandler.sendEmptyMessage(MessageCode.CLOUD_SYSTEM_ERROR);
						} else if (returnCode.contains("020010")) {
							Logs.d(TAG, "username not exists");
							currHandler.sendEmptyMessage(MessageCode.CLOUD_ACCOUNT_USERNAEM_NOT_EXISTS);

						} else if (returnCode.contains("020080")) {// 未激活
							Logs.d(TAG, "username not exists");
							currHandler.sendEmptyMessage(MessageCode.CLOUD_ACCOUNT_NOT_ACTIVATED);
						} else {
							Logs.d(TAG, "other returnCode = " + returnCode);
							currHandler.sendEmptyMessage(MessageCode.CLOUD_UNKNOW_ERR);
						}
					}

				} catch (JSONException e) {
					Logs.e(TAG, e.getMessage());
					currHandler.sendEmptyMessage(MessageCode.CLOUD_FAILED);
				}
			}

		}

	}

}
