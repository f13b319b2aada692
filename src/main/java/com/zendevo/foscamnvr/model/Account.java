/*
 * Holds the logged-in cloud account as one shared instance for the whole process, and saves part
 * of it to the private SharedPreferences file "zendevo_nvr" and restores it from there. Login code
 * fills the fields through the setters and then calls writeSharePreference. At start-up
 * readSharePreference reloads the saved fields, but only when the stored login flag is true, and
 * then passes the user id to DBHelper. cleanAccountInfo resets the fields and writes that empty
 * state back, so the next read finds the flag false and restores nothing. Zone, URLs, tags, sign,
 * expire and subsign live in memory only.
 */
package com.zendevo.foscamnvr.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendevo.foscamnvr.common.Key_Value;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.util.CodeCipher;

/**
 * 保存用户登录信息
 *
 */
public class Account
{
    /**
     *  用户账号
     */
    private String _userName = "";
    /**
     *  id
     */
    private String _userId = "";
    /**
     *  区域
     */
    private EFosCloudZone _zone = null;
    /**
     *  用户标签
     */
    private String _userTag = "";
    /**
     *  openid
     */
    private String _openid = "";
    /**
     *  accessToken
     */
    private String _accessToken = "";
    /**
     *  refreshToken
     */
    private String _refreshToken = "";
    /**
     *  过期时间
     */
    private int _tokenExpires = 0;
    /**
     *  是否登录
     */
    private boolean _isLogin = false;
    /**
     *  url
     */
    private String _url = "";
    /**
     *  SendMsgURL
     */
    private String _sendMsgUrl = "";
    /**
     *  StoreURL
     */
    private String _storeUrl = "";
    /**
     *  StoreTag
     */
    private String _storeTag = "";

    private String _sign = "";

    private String _expire = "";

    private String _subsign = "";

    /**
     * Private, so the only instance is the one held by AccountInstance.
     */
    private Account()
    {
    	
    }
    
    /**
     * Holder class: the JVM runs its initialiser once, the first time getInstance reads INSTANCE,
     * so every caller gets the same Account.
     */
    private static class AccountInstance
    {
    	private static final Account INSTANCE = new Account();
    }
    
    public static Account getInstance()
    {
        return AccountInstance.INSTANCE;
    }
    
    public void cleanAccountInfo(Context context)
    {
        _userId = "";
        _userName = "";
        _openid = "";
        _accessToken = "";
        _refreshToken = "";
        // -1 is also the default that readSharePreference uses when no expiry is stored, so a
        // cleared account and a missing value look the same.
        _tokenExpires = -1;
        _isLogin = false;
        _sendMsgUrl = "";
        _storeTag = "";
        _storeUrl = "";
        _url = "";
        _userTag = "";
        _zone = null;
    	// Writing right after the reset stores a false login flag, which stops readSharePreference
    	// from restoring the old values next time.
    	writeSharePreference(context);
    }
    
    /**
     * Returns the result of commit, which writes synchronously and reports false when the write
     * fails. It locks on the singleton, so it cannot interleave with readSharePreference.
     */
    public boolean writeSharePreference(Context context)
	{
		synchronized (this)
		{
			// The file name "zendevo_nvr" must match the one readSharePreference opens.
			SharedPreferences sp = context.getSharedPreferences("zendevo_nvr",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Only the user name and id go through CodeCipher.encrypt. readSharePreference
			// decrypts exactly these two keys, so any key encrypted here needs the matching
			// decrypt there.
			editor.putString("username", CodeCipher.encrypt(_userName));
			editor.putString("userid", CodeCipher.encrypt(_userId));
			editor.putString(Key_Value.sp_openId, _openid);
			editor.putString(Key_Value.sp_accessToken, _accessToken);
			editor.putString(Key_Value.sp_refreshToken, _refreshToken);
			editor.putInt(Key_Value.sp_tokenExpires, _tokenExpires);
			editor.putBoolean(Key_Value.sp_isLogin, _isLogin);
			return editor.commit();
		}
	}
	
	public void readSharePreference(Context context)
	{
		synchronized(this)
		{
			// Must open the same file name that writeSharePreference writes.
			SharedPreferences sp = context.getSharedPreferences("zendevo_nvr",Context.MODE_PRIVATE);
			_isLogin = sp.getBoolean(Key_Value.sp_isLogin, false);
			// When the flag is false, every other field keeps its current in-memory value.
			if(_isLogin)
			{
				_userId = CodeCipher.decrypt(sp.getString("userid", ""));
				_userName = CodeCipher.decrypt(sp.getString("username", ""));
				_openid = sp.getString(Key_Value.sp_openId, "");
				_accessToken = sp.getString(Key_Value.sp_accessToken, "");
				_refreshToken = sp.getString(Key_Value.sp_refreshToken, "");
				_tokenExpires = sp.getInt(Key_Value.sp_tokenExpires, -1);
                // Runs after _userId is restored, so DBHelper receives the stored id and not the
                // previous one.
                DBHelper.getInstance(context).selectAccountTable(_userId);
			}
		}
	}
    
    public void setUserId(String userId)
    {
        _userId = userId;
    }
    
    public void setUserName(String userName)
    {
        _userName = userName;
    }
    public void setZone(EFosCloudZone zone)
    {
        _zone = zone;
    }
    public void setUserTag(String userTag)
    {
        _userTag = userTag;
    }
    
    public void setOpenID(String openId)
    {
        _openid = openId;
    }
    
    public void setAccessToken(String accessToken)
    {
        _accessToken = accessToken;
    }
    
    public void setRefreshToken(String refreshToken)
    {
        _refreshToken = refreshToken;
    }
    
    public void setTokenExpires(int tokenExpires)
    {
        _tokenExpires = tokenExpires;
    }
    
    public void setIsLogin(boolean isLogin)
    {
        _isLogin = isLogin;
    }

    public void setUrl(String url)
    {
        _url = url;
    }

    public void setSendMsgUrl(String sendMsgUrl)
    {
        _sendMsgUrl = sendMsgUrl;
    }
    
    public void setStoreUrl(String storeUrl)
    {
        _storeUrl = storeUrl;
    }

    public void setStoreTag(String storeTag)
    {
        _storeTag = storeTag;
    }

    public String getUserId() 
    {
        return _userId;
    }
    
    public String getUserName()
    {
        return _userName;
    }
    public EFosCloudZone getZone()
    {
        return _zone;
    }
    public String getUserTag()
    {
        return _userTag;
    }
    
    public String getOpenID()
    {
        return _openid;
    }
    
    public String getAccessToken()
    {
        return _accessToken;
    }
    
    public String getRefreshToken()
    {
        return _refreshToken;
    }
    
    public int getTokenExpires()
    {
        return _tokenExpires;
    }
    
    public boolean getIsLogin()
    {
        return _isLogin;
    }

    public String getUrl()
    {
        return _url;
    }

    public String getSendMsgUrl()
    {
        return _sendMsgUrl;
    }
    
    public String getStoreUrl() 
    {
        return _storeUrl;
    }

    public String getStoreTag() 
    {
        return _storeTag;
    }

    public String getSign() {
        return _sign;
    }

    public void setSign(String sign) {
        _sign = sign;
    }

    public String getExpire() {
        return _expire;
    }

    public void setExpire(String expire) {
        _expire = expire;
    }

    public String getSubsign() {
        return _subsign;
    }

    public void setSubsign(String subsign) {
        _subsign = subsign;
    }
}
