/*
 * Wraps each cloud call, covering account login, registration, password reset, zone lookup, device
 * add/delete/list and firmware checks, in one blocking HTTP exchange that hands back the raw
 * response body as a string. Every method takes the same path: get a secure HttpClient from
 * HttpUtils, let CloudURL build the request (a whole HttpPost, or a URL string wrapped in an
 * HttpGet here), execute it, and decode the body only when the status is 200. The methods share no
 * state besides the log tag, so they can be called in any order. Each returns the body on success,
 * "" when the server replied without a usable 200 body, and null when an exception was thrown.
 */
package com.zendevo.foscamnvr.fscloud;

import android.content.Context;

import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.model.EFosCloudZone;
import com.zendevo.foscamnvr.model.EIPCModelName;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.util.HttpUtils;

import java.io.IOException;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

/**
 * @description 与云相关 API接口类
 **/
public class CloudAPI {
	/**
	 * Tag for the log messages in this class; the one exception is the request line in
	 * getResetpwd_code_valid, which uses the literal "tag".
	 */
	private static final String TAG = "CloudAPI";

	/**
	 * 
	 * @param ctx
	 *            Activity
	 * @param userName
	 *            用户名
	 * @param pwd
	 *            密码
	 * @param zone
	 *            区域ID
	 * @return
	 */
	public static String oauthLogin(Context ctx, String userName, String pwd,
			EFosCloudZone zone) {
		// Starts as "" so a reply that is not 200, has no entity, or yields no bytes comes back as
		// an empty string; only a thrown exception turns the result into null, so callers can tell
		// a server answer from a failed request.
		String strRet = "";

		// Every exception raised inside, whether network, protocol or a runtime error while
		// building the request, is caught below, so this method never throws.
		try {
			Logs.d(TAG, "oauthLogin startTime:"
					+ new Date(System.currentTimeMillis()));
			// A client is fetched on every call and kept in no field, so each request stands
			// alone; if this returned null, the execute call would throw and the method would
			// return null.
			HttpClient client = HttpUtils.getSecureHttpClient(ctx);
			// CloudURL returns a complete HttpPost, so the user name, password and zone are placed
			// into the request there, not here.
			HttpPost post = CloudURL.get_oauth_login(userName, pwd, zone);
			HttpResponse hr = client.execute(post);
			HttpEntity httpEntity = hr.getEntity();
			int httpStateCode = hr.getStatusLine().getStatusCode();
			// The entity is taken before the status check, but its bytes are read only when the
			// status is exactly 200; a 401 or 302 reply, for example, leaves strRet as "".
			if (HttpStatus.SC_OK == httpStateCode && httpEntity != null) {
				// toByteArray reads the whole body into memory; the null check below covers an
				// entity that has no content stream.
				byte[] re = EntityUtils.toByteArray(httpEntity);
				if (re != null) {
					// new String(byte[]) decodes with the platform default charset, not with a
					// charset named in the response headers.
					strRet = new String(re);
					// the login response carries the access token, so only its length is logged
					Logs.i(TAG, "oauthLogin response length = " + strRet.length());
				}
			}
			// Reached only when no exception occurred, so the start and end lines bracket the
			// request time and record the status code even for non-200 replies.
			Logs.d(TAG, "oauthLogin endTime:"
					+ new Date(System.currentTimeMillis()) + "; returnCode:"
					+ httpStateCode);
		} catch (IOException ex) {
			ex.printStackTrace();
			// null, not "", marks failure; IOException covers connection and read errors, and the
			// second catch takes everything else, so both branches end the same way.
			strRet = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			strRet = null;
		}
		return strRet;
	}

	/**
	 * 
	 * @param ctx
	 *            Activity
	 * @param userName
	 *            用户名
	 * @return
	 */
	public static String getZoneInfo(Context ctx, String userName) {
		// Same return rule as oauthLogin: the body on 200, "" otherwise, null on an exception.
		String strRet = "";
		try {
			Logs.d(TAG,
					"getZoneInfo startTime:"
							+ new Date(System.currentTimeMillis()));
			HttpClient hc = HttpUtils.getSecureHttpClient(ctx);
			// Here CloudURL only supplies a URL string, so the user name travels in the query of a
			// GET built locally.
			HttpGet get = new HttpGet(CloudURL.getUserZoneInfo(userName));
			HttpResponse hr = hc.execute(get);
			int httpStateCode = hr.getStatusLine().getStatusCode();
			// The status is checked before the entity is fetched, the reverse of the POST methods;
			// the outcome is the same either way.
			if (HttpStatus.SC_OK == httpStateCode) {
				HttpEntity httpEntity = hr.getEntity();
				if (httpEntity != null) {
					byte[] re = EntityUtils.toByteArray(httpEntity);
					if (re != null) {
						strRet = new String(re);
						Logs.i(TAG, "getZoneInfo = " + strRet);
					}
				}
			}
			Logs.d(TAG, "getZoneInfo endTime:"
					+ new Date(System.currentTimeMillis()) + "; returnCode:"
					+ httpStateCode);
		} catch (IOException ex) {
			ex.printStackTrace();
			strRet = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			strRet = null;
		}
		return strRet;
	}

	/**
	 * 
	 * @param ctx
	 *            Activity
	 * @param machineTypeName
	 *            机型名称
	 * @param version
	 *            版本号
	 * @return
	 */
	public static String getUpgradeFirmware(Context ctx,
			String machineTypeName, String version) {
		String strRet = "";
		try {
			Logs.d(TAG,
					"getUpgradeFirmware startTime:"
							+ new Date(System.currentTimeMillis()));
			HttpClient hc = HttpUtils.getSecureHttpClient(ctx);
			// Model name and version go into the URL unchanged; whatever the server answers for
			// them is returned as is, without parsing.
			HttpGet get = new HttpGet(CloudURL.getUpgrade(machineTypeName,
					version));
			HttpResponse hr = hc.execute(get);
			int httpStateCode = hr.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == httpStateCode) {
				HttpEntity httpEntity = hr.getEntity();
				if (httpEntity != null) {
					byte[] re = EntityUtils.toByteArray(httpEntity);
					if (re != null) {
						strRet = new String(re);
						Logs.i(TAG, "getUpgradeFirmware = " + strRet);
					}
				}
			}
			Logs.d(TAG, "getUpgradeFirmware endTime:"
					+ new Date(System.currentTimeMillis()) + "; returnCode:"
					+ httpStateCode);
		} catch (IOException ex) {
			ex.printStackTrace();
			strRet = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			strRet = null;
		}
		return strRet;
	}

	/**
	 * 
	 * @param userName
	 *            用户名
	 * @return
	 */
	public static String getAuthCode(Context ctx, String userName) {
		String strRet = "";
		try {
			Logs.d(TAG,
					"getAuthCode startTime:"
							+ new Date(System.currentTimeMillis()));
			HttpClient client = HttpUtils.getSecureHttpClient(ctx);
			// Only the user name goes into the POST; the body returned is the server reply, not a
			// code made on the device.
			HttpPost post = CloudURL.get_getAuthCode(userName);
			HttpResponse hr = client.execute(post);
			HttpEntity httpEntity = hr.getEntity();
			int httpStateCode = hr.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == httpStateCode && httpEntity != null) {
				byte[] re = EntityUtils.toByteArray(httpEntity);
				if (re != null) {
					strRet = new String(re);
					Logs.i(TAG, "getAuthCode = " + strRet);
				}
			}
			Logs.d(TAG, "getAuthCode endTime:"
					+ new Date(System.currentTimeMillis()) + "; returnCode:"
					+ httpStateCode);
		} catch (IOException ex) {
			ex.printStackTrace();
			strRet = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			strRet = null;
		}
		return strRet;
	}

	/**
	 * 
	 * @param ctx
	 *            Activity
	 * @param code
	 *            验证码
	 * @param userName
	 *            用户名
	 * @return
	 */
	public static String getResetpwd_code_valid(Context ctx, String code,
			String userName) {
		String strRet = "";
		try {
			Logs.d(TAG, "getResetpwd_code_valid startTime:"
					+ new Date(System.currentTimeMillis()));
			HttpClient hc = HttpUtils.getSecureHttpClient(ctx);
			// CloudURL puts both the code and the user name into the URL; the caller learns
			// whether the code is valid only by reading the returned body.
			HttpGet get = new HttpGet(CloudURL.get_is_resetpwd_code_valid(code,
					userName));
			// the URL carries the reset code, so it is not logged
			Logs.i("tag", "APIURL.get_is_resetpwd_code_valid() requested");
			HttpResponse hr = hc.execute(get);
			int httpStateCode = hr.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == httpStateCode) {
				HttpEntity httpEntity = hr.getEntity();
				if (httpEntity != null) {
					byte[] re = EntityUtils.toByteArray(httpEntity);
					if (re != null) {
						strRet = new String(re);
						Logs.i(TAG, "getResetpwd_code_valid = " + strRet);
					}
				}
			}
			Logs.d(TAG, "getResetpwd_code_valid endTime:"
					+ new Date(System.currentTimeMillis()) + "; returnCode:"
					+ httpStateCode);
		} catch (IOException ex) {
			ex.printStackTrace();
			strRet = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			strRet = null;
		}
		return strRet;
	}

	/**
	 * @param userName
	 *            用户名
	 * @param activationCode
	 *            邮件中出现的验证码
	 * @return
	 */
	public static String activationAccount(Context ctx, String userName,
			String activationCode) {
		// Follows the same body, "" or null rule as the other methods.
		String strRet = "";
		try {
			Logs.d(TAG, "activationAccount startTime:"
					+ new Date(System.currentTimeMillis()));
			HttpClient client = HttpUtils.getSecureHttpClient(ctx);
			// The user name and the code from the email are both handed to CloudURL, which builds
			// the full POST.
			HttpPost post = CloudURL.get_activationAccount(userName,
					activationCode);
			HttpResponse hr = client.execute(post);
			HttpEntity httpEntity = hr.getEntity();
			int httpStateCode = hr.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == httpStateCode && httpEntity != null) {
				byte[] re = EntityUtils.toByteArray(httpEntity);
				if (re != null) {
					strRet = new String(re);
					Logs.i(TAG, "activationAccount = " + strRet);
				}
			}
			Logs.d(TAG, "activationAccount endTime:"
					+ new Date(System.currentTimeMillis()) + "; returnCode:"
					+ httpStateCode);
		} catch (IOException ex) {
			ex.printStackTrace();
			strRet = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			strRet = null;
		}
		return strRet;
	}

	/**
	 * @param userName
	 *            用户名
	 * @param newPwd
	 *            新密码
	 * @param authCode
	 *            验证码
	 * @return
	 */
	public static String resetPassword(Context ctx, String userName,
			String newPwd, String authCode) {
		String strRet = "";
		try {
			Logs.d(TAG, "resetPassword startTime:"
					+ new Date(System.currentTimeMillis()));
			HttpClient client = HttpUtils.getSecureHttpClient(ctx);
			// The new password and the auth code are passed together; the 200 body is returned
			// without parsing, so success or rejection must be read from it by the caller.
			HttpPost post = CloudURL
					.get_resetPassword(userName, newPwd, authCode);
			HttpResponse hr = client.execute(post);
			HttpEntity httpEntity = hr.getEntity();
			int httpStateCode = hr.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == httpStateCode && httpEntity != null) {
				byte[] re = EntityUtils.toByteArray(httpEntity);
				if (re != null) {
					strRet = new String(re);
					Logs.i(TAG, "resetPassword = " + strRet);
				}
			}
			Logs.d(TAG, "resetPassword endTime:"
					+ new Date(System.currentTimeMillis()) + "; returnCode:"
					+ httpStateCode);
		} catch (IOException ex) {
			ex.printStackTrace();
			strRet = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			strRet = null;
		}
		return strRet;
	}

	/**
	 * 
	 * @param userName
	 *            用户名
	 * @param pwd
	 *            密码
	 * @param zone
	 *            区域ID
	 * @return
	 */
	public static String registerAccount(Context ctx, String userName,
			String pwd, EFosCloudZone zone) {
		String strRet = "";
		try {
			Logs.d(TAG,
					"registerAccount startTime:"
							+ new Date(System.currentTimeMillis()));
			HttpClient client = HttpUtils.getSecureHttpClient(ctx);
			// The three empty strings fill the extra text parameters of
			// CloudURL.get_registerAccount, which here, unlike the other request builders, also
			// takes the Context.
			HttpPost post = CloudURL.get_registerAccount(ctx, userName, pwd,
					"", "", "", zone);
			HttpResponse hr = client.execute(post);
			HttpEntity httpEntity = hr.getEntity();
			int httpStateCode = hr.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == httpStateCode && httpEntity != null) {
				byte[] re = EntityUtils.toByteArray(httpEntity);
				if (re != null) {
					strRet = new String(re);
					Logs.i(TAG, "registerAccount = " + strRet);
				}
			}
			Logs.d(TAG, "registerAccount endTime:"
					+ new Date(System.currentTimeMillis()) + "; returnCode:"
					+ httpStateCode);
		} catch (IOException ex) {
			ex.printStackTrace();
			strRet = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			strRet = null;
		}
		return strRet;
	}

	/**
	 * @param userName
	 *            用户名
	 * @param zone
	 *            区域ID
	 * @return
	 */
	public static String resendActivationEmail(Context ctx, String userName,
			EFosCloudZone zone) {
		String strRet = "";
		try {
			Logs.d(TAG,
					"resend_activation_email startTime:"
							+ new Date(System.currentTimeMillis()));
			HttpClient client = HttpUtils.getSecureHttpClient(ctx);
			// The zone is passed through with the user name, as in registerAccount.
			HttpPost post = CloudURL.resend_activation_email(userName, zone);
			HttpResponse hr = client.execute(post);
			HttpEntity httpEntity = hr.getEntity();
			int httpStateCode = hr.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == httpStateCode && httpEntity != null) {
				byte[] re = EntityUtils.toByteArray(httpEntity);
				if (re != null) {
					strRet = new String(re);
					Logs.i(TAG, "resend_activation_email = " + strRet);
				}
			}
			Logs.d(TAG, "resend_activation_email endTime:"
					+ new Date(System.currentTimeMillis()) + "; returnCode:"
					+ httpStateCode);
		} catch (IOException ex) {
			ex.printStackTrace();
			strRet = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			strRet = null;
		}
		return strRet;
	}

	/**
	 * 查询注册用的国家列表
	 * 
	 * @param ctx
	 *            Activity
	 * @return
	 */
	public static String queryRegistCountry(Context ctx) {
		// Unlike the other methods, this one writes no start, end or body logs; its return rule is
		// otherwise the same.
		String strRet = "";
		try {
			HttpClient hc = HttpUtils.getSecureHttpClient(ctx);
			HttpGet get = new HttpGet(CloudURL.get_regist_country());
			HttpResponse hr = hc.execute(get);
			// The status code is read inline because it is not logged here.
			if (HttpStatus.SC_OK == hr.getStatusLine().getStatusCode()) {
				HttpEntity httpEntity = hr.getEntity();
				if (httpEntity != null) {
					byte[] re = EntityUtils.toByteArray(httpEntity);
					if (re != null) {
						strRet = new String(re);
					}
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			strRet = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			strRet = null;
		}
		return strRet;
	}

	/**
	 * 设备添加
	 * 
	 * @param ctx
	 *            Activity
	 * @param nvr
	 *            设备数据对象
	 * @return
	 */
	public static String addDev2(Context ctx, NVRInfo nvr) {
		String strRet = "";
		try {
			Logs.d(TAG,
					"addDev2 startTime:"
							+ new Date(System.currentTimeMillis()));
			HttpClient client = HttpUtils.getSecureHttpClient(ctx);
			// CloudURL turns the NVRInfo object into the POST; this method reads no field of nvr
			// itself.
			HttpPost post = CloudURL.get_addDev2(nvr);
			HttpResponse hr = client.execute(post);
			HttpEntity httpEntity = hr.getEntity();
			int httpStateCode = hr.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == httpStateCode && httpEntity != null) {
				byte[] re = EntityUtils.toByteArray(httpEntity);
				if (re != null) {
					strRet = new String(re);
					Logs.i(TAG, "addDev2 = " + strRet);
				}
			}
			Logs.d(TAG, "addDev2 endTime:"
					+ new Date(System.currentTimeMillis()) + "; returnCode:"
					+ httpStateCode);
		} catch (IOException ex) {
			ex.printStackTrace();
			strRet = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			strRet = null;
		}
		return strRet;
	}

	/**
	 * 设备删除
	 * 
	 * @param ctx
	 *            Activity
	 * @param ipcID
	 *            设备ID
	 * @return
	 */
	public static String delDev(Context ctx, String ipcID) {
		String strRet = "";
		try {
			Logs.d(TAG,
					"delDev startTime:"
							+ new Date(System.currentTimeMillis()));
			HttpClient client = HttpUtils.getSecureHttpClient(ctx);
			// Only here is the client checked for null; if it is null no request is sent, the
			// method returns "" rather than null, and no end line or status is logged.
			if (client != null) {
				HttpPost post = CloudURL.get_delDev(ipcID);
				HttpResponse hr = client.execute(post);
				HttpEntity httpEntity = hr.getEntity();
				int httpStateCode = hr.getStatusLine().getStatusCode();
				if (HttpStatus.SC_OK == httpStateCode && httpEntity != null) {
					byte[] re = EntityUtils.toByteArray(httpEntity);
					if (re != null) {
						strRet = new String(re);
						Logs.i(TAG, "delDev = " + strRet);
					}
				}
				Logs.d(TAG, "delDev endTime:"
						+ new Date(System.currentTimeMillis()) + "; returnCode:"
						+ httpStateCode);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			strRet = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			strRet = null;
		}
		return strRet;
	}

	/**
	 * 获取设备列表
	 * 
	 * @param ctx
	 *            Activity
	 * @return
	 */
	public static String getDevlist(Context ctx) {
		// The log lines for this method use the label getDev2, so that is the name to search for
		// in logs.
		String strRet = "";
		try {
			Logs.d(TAG,
					"getDev2 startTime:"
							+ new Date(System.currentTimeMillis()));
			HttpClient hc = HttpUtils.getSecureHttpClient(ctx);
			// The request takes no parameters here; what the list contains is decided by CloudURL
			// and the server.
			HttpGet get = new HttpGet(CloudURL.get_getDevlist());
			HttpResponse hr = hc.execute(get);
			int httpStateCode = hr.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == httpStateCode) {
				HttpEntity httpEntity = hr.getEntity();
				if (httpEntity != null) {
					byte[] re = EntityUtils.toByteArray(httpEntity);
					if (re != null) {
						strRet = new String(re);
						Logs.i(TAG, "getDev2 = " + strRet);
					}
				}
			}
			Logs.d(TAG, "getDev2 endTime:"
					+ new Date(System.currentTimeMillis()) + "; returnCode:"
					+ httpStateCode);
		} catch (IOException ex) {
			ex.printStackTrace();
			strRet = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			strRet = null;
		}
		return strRet;
	}

	/**
	 * 检查机器软硬件是否到最新版本
	 * 
	 * @param ctx
	 *            Activity
	 * @param machineTypeName
	 *            机型
	 * @param sysV1
	 *            系统版本号
	 * @param sysV3
	 *            系统版本号
	 * @param sysV4
	 *            系统版本号
	 * @param appV1
	 *            应用版本号
	 * @param appV3
	 *            应用版本号
	 * @param appV4
	 *            应用版本号
	 * @param appPatchVersion
	 *            应用补丁版本号
	 * @return
	 */
	public static String getLatestFirmWare(Context ctx,
			EIPCModelName machineTypeName, int sysV1, int sysV3, int sysV4,
			int appV1, int appV3, int appV4, int appPatchVersion) {
		// The model and the seven version numbers are all passed to CloudURL, which encodes them
		// into the query.
		String strRet = "";
		try {
			Logs.d(TAG,
					"getLatestFirmWare startTime:"
							+ new Date(System.currentTimeMillis()));
			HttpClient hc = HttpUtils.getSecureHttpClient(ctx);
			HttpGet get = new HttpGet(CloudURL.get_Firmware_Latest(
					machineTypeName, sysV1, sysV3, sysV4, appV1, appV3, appV4,
					appPatchVersion));
			// The URL is built a second time with the same arguments only for this log line; the
			// request sent is the one built just above.
			Logs.i(TAG,
					"getLatestFirmWare url  = "
							+ CloudURL.get_Firmware_Latest(machineTypeName,
									sysV1, sysV3, sysV4, appV1, appV3, appV4,
									appPatchVersion));
			HttpResponse hr = hc.execute(get);
			int httpStateCode = hr.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == httpStateCode) {
				HttpEntity httpEntity = hr.getEntity();
				if (httpEntity != null) {
					byte[] re = EntityUtils.toByteArray(httpEntity);
					if (re != null) {
						strRet = new String(re);
						// The whole reply is logged without a label, unlike the other methods,
						// which prefix their name.
						Logs.i(TAG, strRet);
					}
				}
			}
			Logs.d(TAG, "getLatestFirmWare endTime:"
					+ new Date(System.currentTimeMillis()) + "; returnCode:"
					+ httpStateCode);
		} catch (IOException ex) {
			ex.printStackTrace();
			strRet = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			strRet = null;
		}
		return strRet;
	}

}
