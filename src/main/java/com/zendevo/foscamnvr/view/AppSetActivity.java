/*
 * A settings screen with one wifi-only toggle. The toggle is set from Global.sp_isWifiOnly when
 * the screen is built, and each change is written back to that flag and to the stored preference.
 */
package com.zendevo.foscamnvr.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.userwidget.ToggleButtonView;
import com.quatelio.xpyguardian.R;

public class AppSetActivity extends BaseActivity implements View.OnClickListener,
		ToggleButtonView.OnCheckedChangeListener {

	private ToggleButtonView tb_wifi_connect = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_set_activity);
		initControl();

	}

	private void initControl() {

		findViewById(R.id.navigate_left).setOnClickListener(this);
		((TextView) findViewById(R.id.navigate_title)).setText(R.string.app_settings);

		// 仅wifi联网
		tb_wifi_connect = (ToggleButtonView) this.findViewById(R.id.tb_wifi_connect);
		// The toggle's starting state comes from the in-memory flag, not from the preferences
		// file.
		tb_wifi_connect.setOnCheckedChangeListener(this);

		// WIFI连接状态
		if (Global.sp_isWifiOnly) {
			tb_wifi_connect.setToggleChecked(true);
		} else {
			tb_wifi_connect.setToggleChecked(false);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// NavigationBar Left Button
		case R.id.navigate_left:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(View buttonView, boolean isChecked) {
		
		// Writes the same "wifi_only" key in "zendevo_nvr" and updates Global.sp_isWifiOnly, so the
		// stored value and the in-memory value stay in step.
		SharedPreferences sp = getSharedPreferences("zendevo_nvr", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		switch (buttonView.getId()) {
		case R.id.tb_wifi_connect:
			if (isChecked) {
				editor.putBoolean("wifi_only", true);
				Global.sp_isWifiOnly = true;
			} else {
				editor.putBoolean("wifi_only", false);
				Global.sp_isWifiOnly = false;
			}
			break;
		}
		// commit() writes synchronously on the calling thread. For any other view id nothing was
		// put, so the commit stores no change.
		editor.commit();
	}
}
