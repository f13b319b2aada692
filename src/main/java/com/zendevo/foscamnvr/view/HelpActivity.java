/*
 * Shows a help web page in a ProgressWebView. The Spanish page is picked when the default locale
 * language is Spanish, the English page otherwise, and the choice and page load are redone on
 * every onResume. The right navigation button counts rapid consecutive clicks.
 */
package com.zendevo.foscamnvr.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.userwidget.ProgressWebView;
import com.zendevo.foscamnvr.util.SystemUtil;
import com.quatelio.xpyguardian.R;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These are static, so the click counter and timestamps are shared by all instances of this
	 * screen and survive its recreation.
	 */
	private static int count = 0;
	private static long lastTime = 0;
	private static long currTime = 0;
	private ProgressWebView webView = null;
	private String esUrl = "https://vendor.example/help/android/spanish.html";
	private String enUrl = "https://vendor.example/help/android/english.html";
	private String currUrl = enUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);

	}

	@Override
	protected void onResume() {

		super.onResume();
		
		if(SystemUtil.isSpanishSetting()){
			currUrl = esUrl;
		}else{
			currUrl = enUrl;
		}
		initControl();
	}

	/*** 初始化控件 **/
	private void initControl() {
		findViewById(R.id.navigate_left).setOnClickListener(this);
		((TextView) findViewById(R.id.navigate_title)).setText(R.string.local_help);
		findViewById(R.id.navigate_right).setOnClickListener(this);
		
		webView = (ProgressWebView)this.findViewById(R.id.help_web_view);
		if(webView != null ){
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(currUrl);
		}
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.navigate_left:
			this.finish();
			break;
		case R.id.navigate_right:

			// 统计1秒内的连续点击次数
			if (currTime == lastTime) {
				currTime = System.currentTimeMillis();
			} else {
				lastTime = currTime;
				currTime = System.currentTimeMillis();
				if (currTime < lastTime + 1000L) {
					count++;
				} else {
					count = 0;
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
}
