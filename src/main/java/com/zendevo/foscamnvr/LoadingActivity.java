/*
 * Startup screen that stores the screen size in Global, starts the native NVR library and its P2P
 * proxy, and then hands over to MainActivity. The native steps run in a fixed order: Init, then
 * SetLogLevel (7 when Global.isNeedLog is set, otherwise 0), then StartP2PProxy, then
 * SyncNVRSDKUtil.judgeThreadNull.
 */
package com.zendevo.foscamnvr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.daltavia.nvr.sdk.FosNVRJNI;
import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.AppInfo;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.sdk.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.view.MainActivity;
import com.quatelio.xpyguardian.R;

public class LoadingActivity extends BaseActivity {
	private String TAG = "LoadingActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_activity);
		//获取屏幕分辨率
		int[] screenSize = AppInfo.getScreenSize(this);
		Global.screenWidth = screenSize[0];
		Global.screenHeight = screenSize[1];
		Logs.i(TAG, "FosNVRJNI.Init before");
		FosNVRJNI.Init();
		Logs.i(TAG, "FosNVRJNI.Init after");

		if (Global.isNeedLog) {
			FosNVRJNI.SetLogLevel(7);
		} else {
			FosNVRJNI.SetLogLevel(0);
		}
		Logs.i(TAG, "FosNVRJNI.StartP2PProxy before");
		FosNVRJNI.StartP2PProxy();
		Logs.i(TAG, "FosNVRJNI.StartP2PProxy after");
		//判断线程
		SyncNVRSDKUtil.judgeThreadNull();
		// The Handler is bound to the main thread, so the Runnable runs there one second later;
		// finish() drops this screen so Back from MainActivity does not return to it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent iMainActivity = new Intent(LoadingActivity.this, MainActivity.class);
				startActivity(iMainActivity);
				finish();
			}
		}, 1000);
	}
}
