package com.zendevo.foscamnvr.common;

/**
 * Keys of the cloud-account settings in the preference file "zendevo_nvr".
 */
public class Key_Value {
	// String
	public static final String sp_openId = "openId";
	// String
	public static final String sp_accessToken = "accessToken";
	// String
	public static final String sp_refreshToken = "refreshToken";
	// int, -1 when unknown
	public static final String sp_tokenExpires = "tokenExpires";
	// boolean
	public static final String sp_isLogin = "isLogin";
	// String: the cloud server chosen by zone (Global.cloudPlatformDomainName)
	public static final String sp_cloudserverurl = "cloudserverurl";
}
