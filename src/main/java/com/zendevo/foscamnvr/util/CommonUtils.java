/*
 * Gathers static helpers used across the app. They parse a cloud host string into a host and port,
 * switch the cloud server by zone and save it to preferences, and ask ActivityManager whether a
 * service, a task or this process is running or in front. Others read one bit of an int, post a
 * message to Global.currentHandler, hide the soft keyboard and check connectivity. The methods are
 * independent; their shared state is Global's fields, which updateZoneInfo writes and sendMessage
 * reads.
 */
package com.zendevo.foscamnvr.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Key_Value;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.fscloud.CloudURL;
import com.zendevo.foscamnvr.model.EFosCloudZone;

import java.util.ArrayList;
import java.util.List;

public class CommonUtils {
	private static final String	TAG	= "CommonUtils";
	
	public static NotificationManager noti_manager;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that loads this class, and
	 * exceptions thrown while it handles a message are swallowed.
	 */
	private static Handler		currHandler	= new Handler() {
												public void handleMessage(
														Message msg) {
													try {

														super.handleMessage(msg);
													} catch (Exception e) {
													}
												}
											};

	/**
	 * 1、注意：isForSDK用于决定host是否需要加上http://或https://前缀,还是保持原样
	 * 2、输入带端口时按":"拆分出host与端口；不带端口时使用默认推送端口（https或http）
	 * @param hostAndPort 格式  host:port，可带http://或https://前缀
	 * @param isForSDK　true：表示host保持原样，false：添加前缀
	 */
	public static String[] parseHostAndPort( String hostAndPort, boolean isForSDK)
	{
		String hostPort[] = null;
		// Starts true, so a string without a scheme is treated as https.
		boolean isHttps = true;
		boolean empty  = TextUtils.isEmpty( hostAndPort );
		try
		{
			if (!empty)
			{
				
				if( hostAndPort.contains("https://") ){
					hostAndPort = hostAndPort.substring( hostAndPort.indexOf("https://") + 8 );
					isHttps = true;
				}
				
				if( hostAndPort.contains("http://") ){
					hostAndPort = hostAndPort.substring( hostAndPort.indexOf("http://") + 7 );
					isHttps = false;
				}
				
				if (hostAndPort.contains(":")) {
					hostPort = hostAndPort.split(":");
					if (!isForSDK) {
						if (isHttps) {
							hostPort[0] = "https://" + hostPort[0];
						} else {
							hostPort[0] = "http://" + hostPort[0];
						}
					}
				} else {
					// Without a port, the default push port for the detected scheme fills the
					// second slot.
					if (isForSDK) {
						if (isHttps) {
							hostPort = new String[] { hostAndPort,
									"" + CloudURL.DEFAULT_PUSH_PORT_HTTPS };
						} else {
							hostPort = new String[] { hostAndPort,
									"" + CloudURL.DEFAULT_PUSH_PORT_HTTP };
						}
					} else {
						if (isHttps) {
							hostPort = new String[] {
									"https://" + hostAndPort,
									"" + CloudURL.DEFAULT_PUSH_PORT_HTTPS };
						} else {
							hostPort = new String[] { "http://" + hostAndPort,
									"" + CloudURL.DEFAULT_PUSH_PORT_HTTP };
						}
					}
				}
			}

		}
		catch (Exception e) {
			hostPort = null;
			Logs.e( TAG, "methodName:parseHostAndPort\r\n"
					+ e.getMessage());
			e.printStackTrace();
		}
		// Null when the input is empty or parsing threw.
		return hostPort;
	}

	/** 根据用户选择的登陆区局信息来更新服务器地址以及相关信息 */
	public static void updateZoneInfo( Context context, EFosCloudZone zone ) {
		// A null zone changes nothing; CN selects HOST_CN with CHS, and every other zone selects
		// HOST_FOREIGN with ENU.
		if (zone != null) {
			SharedPreferences preference = context.getSharedPreferences(
					"zendevo_nvr", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			if (zone == EFosCloudZone.CN) {
				Global.cloudPlatformDomainName = CloudURL.HOST_CN;
				Global.cloudPlatLanguage = "CHS";
			} else {
				Global.cloudPlatformDomainName = CloudURL.HOST_FOREIGN;
				Global.cloudPlatLanguage = "ENU";
			}
			editor.putString(Key_Value.sp_cloudserverurl,
					Global.cloudPlatformDomainName);
			// commit writes synchronously, so the saved URL is stored when this returns.
			editor.commit();
		}
	}
	
	/**
	 * @param context
	 * @param className
	 * @return service是否运行中
	 */
	public static boolean isServiceRunning( Context context, String className ){
		// Matches the full class name exactly; Integer.MAX_VALUE asks for every running service.
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
		List<ActivityManager.RunningServiceInfo> runningServiceInfos = 
				(ArrayList<ActivityManager.RunningServiceInfo>) activityManager.getRunningServices( Integer.MAX_VALUE );
		for( ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfos ){
			if( runningServiceInfo.service.getClassName().equals( className ) ){
				isRunning = true;
				break;
			}
		}
		
		return isRunning;
	}
	
	public static boolean  isAppRunning( Context context ) {
		String name = "com.zendevo.zendevo";
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningServiceInfos = activityManager
				.getRunningTasks(Integer.MAX_VALUE);
		for (ActivityManager.RunningTaskInfo runningServiceInfo : runningServiceInfos) {
			// Counts a task only when both its top and base activities belong to the fixed package
			// name.
			if (runningServiceInfo.topActivity.getPackageName().equals(name)
					&& runningServiceInfo.baseActivity.getPackageName().equals(
							name)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	
	
	public static boolean isFrontground( Context context ){
		boolean isFront = false;
		ActivityManager activityManager =  (ActivityManager)context.getSystemService( Context.ACTIVITY_SERVICE );
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for( ActivityManager.RunningAppProcessInfo appProcess : appProcesses ){
			
			// Only the process named after this app's package is checked, and the loop stops at
			// the first such match. Importance must equal IMPORTANCE_FOREGROUND; any other level
			// counts as background.
			if( appProcess.processName.equals( context.getPackageName() ) ){
				Logs.i(TAG, "此appimportace ="
						+ appProcess.importance
						+ ",context.getClass().getName()="
						+ context.getClass().getName());
				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					Logs.i(TAG, "处于后台" + appProcess.processName);
				} else {
					Logs.i(TAG, "处于前台" + appProcess.processName);
					isFront = true;
				}
				break;
			}
		}
		return isFront;
	}
	
	/**
	 * 取得一个数据某一位的值
	 * @param num		数据源
	 * @param index	取出的位索引
	 * @return			该位上的数据
	 */
	public static int getBData( int num, int index ) {
		// Masks the bit and shifts it down: num 6 (binary 110) gives 1 at index 1 and 0 at index
		// 0. Indexes 0 to 30 give 0 or 1.
		return ((1 << index) & num ) >> index;
	}
	
	/**
	 * 发送handler消息
	 * @param what 消息类型
	 * @param arg1 消息参数
	 * @param obj 消息对象，为null时不设置
	 */
	public static void sendMessage( int what, int arg1, Object obj ){
		// Message.obtain reuses a pooled message, and Global.currentHandler must be set before
		// this is called.
		Message m = Message.obtain();
		m.what = what;
		if( obj != null ){
			m.obj = obj;
		}
		m.arg1 = arg1;
		Global.currentHandler.sendMessage(m);
	}

	
	/**
	 * 关闭软键盘输入法
	 * @param thisActivity
	 */
	public static void dismissKeyboard( Activity thisActivity ){
		// peekDecorView returns null before the window has a decor view, and then there is no
		// window token to hide the keyboard from.
		View view = thisActivity.getWindow().peekDecorView();
		if( view != null ){
			InputMethodManager inputmanger=(InputMethodManager) thisActivity.getSystemService( Context.INPUT_METHOD_SERVICE );
		    inputmanger.hideSoftInputFromWindow( view.getWindowToken(), 0);
		}
	}

	
	/**
	 * 判断网络连接是否可用
	 * @param context
	 * @return 网络是否已连接
	 */
	public static boolean isNetWorkConnect( Context context )
	{
		boolean isConnect = false;
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
			if( manager != null ){
				NetworkInfo info = manager.getActiveNetworkInfo();
				if( info != null ){
					// Both checks must pass; any exception, a missing service or no active network
					// gives false.
					if( info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED ){
						isConnect = true;
					}
				}
			}
		} catch (Exception e) {
		}
		
		return isConnect;
	}
	

}
