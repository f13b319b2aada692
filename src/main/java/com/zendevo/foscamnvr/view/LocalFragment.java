/*
 * Shows the local tab: rows that open the photo album, app settings and help screens, a logout
 * button that asks for confirmation first, and the app version text. Views are looked up through
 * the host activity once it exists. The version text also works as a hidden switch: every tenth
 * touch moves a stored log mode one step forward and pushes it into global flags and the native
 * SDK log level.
 */
package com.zendevo.foscamnvr.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltavia.nvr.sdk.FosNVRJNI;
import com.zendevo.foscamnvr.base.BaseFragment;
import com.zendevo.foscamnvr.common.AppInfo;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.ELogType;
import com.zendevo.foscamnvr.userwidget.TipDialog;
import com.zendevo.foscamnvr.util.SharedPreferenceUtils;
import com.zendevo.foscamnvr.util.SystemUtil;
import com.zendevo.foscamnvr.view.subview.login.LoginActivity;
import com.zendevo.foscamnvr.view.subview.photo.PhotoActivity;
import com.quatelio.xpyguardian.R;

public class LocalFragment extends BaseFragment implements View.OnClickListener {
	private TextView version_text = null;
	/**
	 * Counts ACTION_DOWN touches on the version text; it goes back to 0 only when it reaches 10,
	 * so the taps need not be close together in time.
	 */
	private int clickCount = 0;

	/** 注销提示框 **/
	private TipDialog mLogoutDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.local_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners are attached here rather than in onCreateView because initControl finds views
		// through getActivity(), and the activity holds the inflated fragment layout only once it
		// has been created.
		initControl();
	}

	@Override
	public void onStart() {
		super.onStart();
		TextView textView = (TextView) getActivity().findViewById(
				R.id.version_text);

		// Guards getString, which needs the fragment to be attached to its activity.
		if (isAdded()) {
			textView.setText(new StringBuilder(
					getString(R.string.local_version)).append(
					AppInfo.getVersionName(getActivity())).toString());
		}
	}

	private void initControl() {
		getActivity().findViewById(R.id.recordsLayout)
				.setOnClickListener(this);
		getActivity().findViewById(R.id.appSettingLayout)
				.setOnClickListener(this);
		getActivity().findViewById(R.id.helpLayout).setOnClickListener(this);
		getActivity().findViewById(R.id.logoutButton).setOnClickListener(this);

		version_text = (TextView) getActivity().findViewById(
				R.id.version_text);
		// 连续点击版本号 10 次，依次切换日志级别
		version_text.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clickCount++;
					// On the tenth press the counter resets and the mode moves LOG_NO to
					// LOG_COMMON to LOG_COMMON_VIDEO and back to LOG_NO; a stored value that
					// matches none of these leaves everything unchanged.
					if (clickCount == 10) {
						clickCount = 0;
						SharedPreferences sp = getActivity()
								.getSharedPreferences("zendevo_nvr", Context.MODE_PRIVATE);
						// A missing key reads as LOG_NO, so the first switch turns common logging
						// on.
						int logType = sp
								.getInt("is_need_log",
										ELogType.LOG_NO.getValue());
						if (logType == ELogType.LOG_NO.getValue()) {
							SharedPreferenceUtils.putInt(getActivity(),
									"is_need_log",
									ELogType.LOG_COMMON.getValue());

							// Both logging-on modes set the same native level; they differ only in
							// the surface-view log flag.
							Global.isNeedLog = true;
							FosNVRJNI.SetLogLevel(7);
							Global.isVideoSurfaceViewLog = false;
							showTipBottom(R.string.open_common_log);
						} else if (logType == ELogType.LOG_COMMON.getValue()) {
							SharedPreferenceUtils.putInt(getActivity(),
									"is_need_log",
									ELogType.LOG_COMMON_VIDEO.getValue());

							Global.isNeedLog = true;
							FosNVRJNI.SetLogLevel(7);
							Global.isVideoSurfaceViewLog = true;
							showTipBottom(R.string.open_common_video_log);
						} else if (logType == ELogType.LOG_COMMON_VIDEO
								.getValue()) {
							SharedPreferenceUtils.putInt(getActivity(),
									"is_need_log",
									ELogType.LOG_NO.getValue());

							Global.isNeedLog = false;
							FosNVRJNI.SetLogLevel(0);
							Global.isVideoSurfaceViewLog = false;
							showTipBottom(R.string.close_log);
						}
					}
				}
				// Returning false leaves the touch unconsumed, so the view's normal touch handling
				// still runs.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// app设置
		case R.id.appSettingLayout:
			Intent mIntent = new Intent(getActivity(), AppSetActivity.class);
			startActivity(mIntent);
			break;
		case R.id.recordsLayout:
			// 打开相册
			SystemUtil.gotoActivity(getActivity(), PhotoActivity.class, false);
			break;
		case R.id.helpLayout:
			// 帮助
			Intent hIntent = new Intent(getActivity(), HelpActivity.class);
			startActivity(hIntent);
			break;
		case R.id.logoutButton: // 注销
			showLogoutDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 注销
	 */
	private void loginOut() {
		// 清除用户信息
		Account.getInstance().cleanAccountInfo(getActivity());
		// 注销登录
		Intent iLoginActivity = new Intent(getActivity(), LoginActivity.class);
		// The login screen is started first, then the host activity is finished so the tab screen
		// is not left running behind it.
		startActivity(iLoginActivity);
		// 关闭当前Activity
		getActivity().finish();
	}

	/** 显示注销提示框 **/
	private void showLogoutDialog() {
		// The dialog is built on first use, and its listeners are set again on every call; both
		// buttons dismiss it and null the field, so the next logout request creates a new dialog.
		if (mLogoutDialog == null) {
			mLogoutDialog = new TipDialog(getActivity(),
					R.string.cloud_logout_tip, true, true);
		}
		mLogoutDialog.setOkBtnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginOut();
				if (mLogoutDialog != null) {
					mLogoutDialog.dismiss();
				}
				mLogoutDialog = null;
			}
		});
		mLogoutDialog.setCancelBtnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLogoutDialog != null) {
					mLogoutDialog.dismiss();
				}
				mLogoutDialog = null;
			}
		});

		mLogoutDialog.show();
	}
}
