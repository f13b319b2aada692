/*
 * Every public builder follows the same path. It picks a base, server() for zone-less calls or
 * host(zone) for account and device calls, and appends a fixed API path. It then hands alternating
 * names and values to get or post, which encode them. Zone-aware builders also derive the zone
 * field with zoneValue and the mail language with language; both fall back to Global's current
 * settings when the zone is null. Device builders read the credentials from the Account singleton
 * at call time. Global is only read here, never written.
 */
package com.zendevo.foscamnvr.fscloud;

import android.content.Context;

import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.EFosCloudZone;
import com.zendevo.foscamnvr.model.EIPCModelName;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.util.CodeCipher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds the cloud requests that CloudAPI sends.
 * 
 * The server address (scheme, host and port) is the system property "cloud.server", read by each
 * request builder, so a run points the app at its server before the calls; the terms-page URLs take
 * it once, when this class loads. Without it the app talks to localhost. One server holds both zones: HOST_CN and HOST_FOREIGN are the two zones' path
 * prefixes on it, and Global.cloudPlatformDomainName holds the prefix of the current zone. Calls
 * made before a zone is known (zone lookup, country list, firmware checks) go to the server root.
 * 
 * GET builders return the full URL; POST builders return the request with a form body. Every
 * value travels as a URL-encoded UTF-8 parameter, a null value as an empty one.
 */
public class CloudURL {
	/** System property holding the server address, e.g. http://localhost:8080 */
	public static final String SERVER_PROPERTY = "cloud.server";

	/** Server address used when the property is not set */
	public static final String DEFAULT_SERVER = "http://localhost:8080";

	/** CN zone: path prefix on the server */
	public static final String HOST_CN = "/cn";

	/** Every other zone: path prefix on the server */
	public static final String HOST_FOREIGN = "/com";

	/** Ports taken when a push host names none */
	public static final int DEFAULT_PUSH_PORT_HTTP = 80;
	public static final int DEFAULT_PUSH_PORT_HTTPS = 443;

	/** Terms of use pages by zone and language; the server address is read when this class loads. */
	public static final String PROCOTOL_URL_CN_CHS = server() + "/pages/protocol/cn/zh.html";
	public static final String PROCOTOL_URL_CN_ENU = server() + "/pages/protocol/cn/en.html";
	public static final String PROCOTOL_URL_COM_CHS = server() + "/pages/protocol/com/zh.html";
	public static final String PROCOTOL_URL_COM_ENU = server() + "/pages/protocol/com/en.html";

	/** 账户登录 */
	public static HttpPost get_oauth_login(String userName, String pwd, EFosCloudZone zone) {
		// The zone decides both the path prefix and the lang field: CN gives /cn and CHS, and any
		// other zone gives /com and ENU. A null zone takes Global's current prefix and language,
		// and the zone field is sent empty.
		return post(host(zone) + "/api/user/login", "username", userName, "password", pwd,
				"zone", zoneValue(zone), "lang", language(zone));
	}

	/** 查询账户所在区域 (the zone is not known yet) */
	public static String getUserZoneInfo(String userName) {
		// This uses server() rather than host(), so the zone held in Global has no effect on it.
		return get(server() + "/api/user/zone", "username", userName);
	}

	/** NVR固件升级信息; version is "hardware_firmware" */
	public static String getUpgrade(String machineTypeName, String version) {
		// Example: model "N1" and version "1.2_3.4" give server +
		// "/api/firmware/nvr?model=N1&version=1.2_3.4".
		return get(server() + "/api/firmware/nvr", "model", machineTypeName, "version", version);
	}

	/** IPC最新固件; the same arguments always give the same URL */
	public static String get_Firmware_Latest(EIPCModelName machineTypeName, int sysV1, int sysV3,
			int sysV4, int appV1, int appV3, int appV4, int appPatchVersion) {
		// A null model is sent as an empty value. Each int goes as its decimal text, and a
		// negative number keeps its minus sign.
		return get(server() + "/api/firmware/ipc", "model",
				machineTypeName == null ? null : machineTypeName.getValue(), "sysV1", "" + sysV1,
				"sysV3", "" + sysV3, "sysV4", "" + sysV4, "appV1", "" + appV1, "appV3", "" + appV3,
				"appV4", "" + appV4, "appPatch", "" + appPatchVersion);
	}

	/** 激活账户 with the code from the activation mail */
	public static HttpPost get_activationAccount(String userName, String activationCode) {
		// host(null) takes the prefix from Global.cloudPlatformDomainName. Unless that holds
		// exactly the CN prefix, the foreign prefix is used.
		return post(host(null) + "/api/user/activate", "username", userName, "code", activationCode);
	}

	/** 找回密码: the server mails a reset code */
	public static HttpPost get_getAuthCode(String userName) {
		// The lang field comes straight from Global, not from a zone, so it follows whatever
		// language the app last set.
		return post(host(null) + "/api/user/password/code", "username", userName, "lang",
				Global.cloudPlatLanguage);
	}

	/** 验证重置密码的验证码 */
	public static String get_is_resetpwd_code_valid(String code, String userName) {
		// This is a GET, so the username and the code travel in the query string rather than in a
		// body.
		return get(host(null) + "/api/user/password/code/verify", "username", userName, "code", code);
	}

	/** 重置密码 */
	public static HttpPost get_resetPassword(String userName, String newPwd, String authCode) {
		return post(host(null) + "/api/user/password/reset", "username", userName, "password",
				newPwd, "code", authCode);
	}

	/** 注册账户; the three extra values are passed on as they come */
	public static HttpPost get_registerAccount(Context context, String userName, String pwd,
			String extra1, String extra2, String extra3, EFosCloudZone zone) {
		// A null among the extras is sent as an empty form value, not left out.
		return post(host(zone) + "/api/user/register", "username", userName, "password", pwd,
				"zone", zoneValue(zone), "lang", language(zone), "extra1", extra1, "extra2", extra2,
				"extra3", extra3);
	}

	/** 重发激活邮件; zone may be null (then the current zone) */
	public static HttpPost resend_activation_email(String userName, EFosCloudZone zone) {
		return post(host(zone) + "/api/user/activation/resend", "username", userName, "zone",
				zoneValue(zone), "lang", language(zone));
	}

	/** 注册用的国家列表 */
	public static String get_regist_country() {
		// There are no parameters, so the URL is the path alone with no '?'.
		return get(server() + "/api/country/list");
	}

	/** 添加设备 to the signed-in account; the device password goes ciphered */
	public static HttpPost get_addDev2(NVRInfo nvr) {
		Account account = Account.getInstance();
		// Only the password goes through CodeCipher.encrypt before form encoding. Port, conType
		// and mediaType are sent as decimal text, and every other field as its getter returns it.
		return post(host(null) + "/api/device/add", "openId", account.getOpenID(), "accessToken",
				account.getAccessToken(), "mac", nvr.getMac(), "uid", nvr.getUid(), "ddns",
				nvr.getDdns(), "ip", nvr.getIp(), "port", "" + nvr.getPort(), "devName",
				nvr.getDevName(), "conType", "" + nvr.getConType(), "productType",
				nvr.getProductType(), "mediaType", "" + nvr.getMediaType(), "user", nvr.getUser(),
				"password", CodeCipher.encrypt(nvr.getPwd()));
	}

	/** 删除设备 of the signed-in account */
	public static HttpPost get_delDev(String ipcID) {
		Account account = Account.getInstance();
		return post(host(null) + "/api/device/delete", "openId", account.getOpenID(),
				"accessToken", account.getAccessToken(), "id", ipcID);
	}

	/** 设备列表 of the signed-in account */
	public static String get_getDevlist() {
		Account account = Account.getInstance();
		// The credentials are read from Account on every call, so each request carries whatever
		// Account holds at the moment it is built.
		return get(host(null) + "/api/device/list", "openId", account.getOpenID(), "accessToken",
				account.getAccessToken());
	}

	/** The server address without a trailing slash */
	private static String server() {
		String server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
		return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
	}

	/** The zone's address on the server; with no zone the current one (Global), else the foreign one */
	private static String host(EFosCloudZone zone) {
		// Zone CN gives "/cn". A null zone gives "/cn" only when Global holds exactly HOST_CN.
		// Every other case, including any other zone, gives "/com".
		if (zone == EFosCloudZone.CN
				|| (zone == null && HOST_CN.equals(Global.cloudPlatformDomainName))) {
			return server() + HOST_CN;
		}
		return server() + HOST_FOREIGN;
	}

	private static String zoneValue(EFosCloudZone zone) {
		return zone == null ? null : zone.getValue();
	}

	/** Mail language: the zone's one ("CHS" for CN, as CommonUtils.updateZoneInfo sets), else the current one */
	private static String language(EFosCloudZone zone) {
		if (zone == null) {
			return Global.cloudPlatLanguage;
		}
		return zone == EFosCloudZone.CN ? "CHS" : "ENU";
	}

	/** url?name=value&... from name, value pairs */
	private static String get(String url, String... nameValues) {
		StringBuilder sb = new StringBuilder(url);
		// Names and values must alternate; an odd count throws ArrayIndexOutOfBoundsException at
		// the last name. Example: get(u, "username", "a b") gives u + "?username=a+b", because
		// URLEncoder turns a space into a plus.
		for (int i = 0; i < nameValues.length; i += 2) {
			sb.append(i == 0 ? '?' : '&').append(nameValues[i]).append('=')
					.append(encode(nameValues[i + 1]));
		}
		return sb.toString();
	}

	/** A POST to url whose form body holds the name, value pairs */
	private static HttpPost post(String url, String... nameValues) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (int i = 0; i < nameValues.length; i += 2) {
			// A null value becomes an empty one, the same rule encode applies to GET parameters.
			pairs.add(new BasicNameValuePair(nameValues[i],
					nameValues[i + 1] == null ? "" : nameValues[i + 1]));
		}
		HttpPost post = new HttpPost(url);
		try {
			// Java guarantees UTF-8 support, so the checked exception is wrapped in an unchecked
			// one instead of being declared by every builder.
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return post;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
