/*
 * Hosts the two-tab main screen: a devices list and a local tab, both fragments placed in one
 * container, added on first use and then switched with hide/show so each keeps its state. _index
 * remembers the chosen tab so onResume can restore its highlight, and onResume also reloads the
 * saved NVR records from the database into a global list. The title-bar add button opens a small
 * drop-down menu, and a public method can show a full-screen variant; an entry in either menu
 * starts the LAN search, QR scan or manual address screen, tagged with the matching add type. The
 * back key closes the full-screen menu or asks before exiting the whole app.
 */
package com.zendevo.foscamnvr.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.AppInfo;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.model.EAddNVRType;
import com.zendevo.foscamnvr.sdk.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.userwidget.TipDialog;
import com.zendevo.foscamnvr.util.Utils;
import com.zendevo.foscamnvr.view.subview.add.ManualDdnsIPActivity;
import com.zendevo.foscamnvr.view.subview.add.SearchDevicesActivity;
import com.quatelio.xpyguardian.R;
import com.zxing.activity.CaptureActivity;

/**
 * 主界面
 * 
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "MainActivity";
	/** 添加设备菜单 */
	private PopupWindow addCameraWindow = null;
	/** 导航右侧按钮 */
	private RelativeLayout navigate_right = null;
	/** 添加摄像机的 ViewHolder */
	private ViewHolderMenuAddNVR menu_add_nvr = null;
	/** 主界面-》设备 */
	private LinearLayout ll_main_devices = null;
	/** 主界面-》设备文字 */
	private TextView tv_main_devices = null;
	/** 主界面-》本地 */
	private LinearLayout ll_main_local = null;
	/** 主界面-》本地文字 */
	private TextView tv_main_local = null;
	/** 主界面-》内容 */
	private FrameLayout fl_main_contain = null;
	
	/** 主界面-》设备列表 */
	private DevicesListFragment mDevListFrag = null;
	/** 主界面-》本地列表 */
	private LocalFragment mLocalListFrag = null;
	/** 主界面变量 **/
	private int _index = 0;

	/** 大添加菜单 */
	public PopupWindow addCameraWindowBig = null;
	/** 是否显示大添加菜单 */
	private boolean isShowPopupWindowBig = false;
	/**
	 * Holds the views of the full-screen menu; showPopupWindowBig fills it again from each newly
	 * inflated layout.
	 */
	public ViewHolderMenuAddNVRBig menu_add_nvr_big = null;
	/** Big 添加摄像机的 ViewHolder */
	class ViewHolderMenuAddNVRBig {
		/** 整体区域 */
		public LinearLayout ll_add_menu_big;
		/** 手动添加 */
		public LinearLayout ll_manual_add_big;
		/** 扫描二维码 */
		public LinearLayout ll_scan_qr_big;
		/** 搜索局域网 */
		public LinearLayout ll_search_land_big;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initControl();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the tab highlight each time the screen returns; the visible fragment is not
		// switched here, because the FragmentManager keeps whichever one was last shown.
		selectItem(_index);
		// Reloads all rows of tab_nvrinfo into Global.mNVRInfoList on every resume, so the global
		// list matches the table at each return.
		getDBVNRInfo();
	}
	
	/**
	 * 控件初始化
	 */
	private void initControl() {
		// 屏幕宽高
		int[] screenSize = AppInfo.getScreenSize(this);
		// Index 0 of the returned array is stored as the width and index 1 as the height.
		Global.screenWidth = screenSize[0];
		Global.screenHeight = screenSize[1];
		// 隐藏返回键
		findViewById(R.id.navigate_left).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.imgv_navigate_right))
				.setImageResource(R.drawable.sel_bg_add_btn);
		navigate_right = (RelativeLayout) findViewById(R.id.navigate_right);
		navigate_right.setVisibility(View.VISIBLE);
		// The add button goes to onClick, which opens the drop-down menu.
		navigate_right.setOnClickListener(this);
		((TextView) findViewById(R.id.navigate_title))
				.setText(R.string.devices_list_devices);

		// 设置菜单项
		// 主界面-》设备
		ll_main_devices = (LinearLayout) findViewById(R.id.ll_main_devices);
		ll_main_local = (LinearLayout) findViewById(R.id.ll_main_local);
		// 主界面-》设备 文字
		tv_main_devices = (TextView) findViewById(R.id.tv_main_devices);
		tv_main_local = (TextView) findViewById(R.id.tv_main_local);
		// 主界面-》设备列表框
		fl_main_contain = (FrameLayout) findViewById(R.id.fl_main_contain);

		ll_main_devices.setOnClickListener(this);
		ll_main_local.setOnClickListener(this);
		// 列表显示
		ShowDevicesList();
	}

	/**
	 * 添加摄像机菜单
	 */
	private void showPopupWindow() {
		LayoutInflater mLayoutInflater = null;
		if (null == mLayoutInflater) {
			mLayoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		// A new menu view is inflated on every call, and the holder's three entries are bound to
		// it below so their taps reach onClick.
		View addView = mLayoutInflater.inflate(
				R.layout.menu_add_camera, null, true);
		// The popup is created once, at 150 by 135 dp converted to pixels for the screen density;
		// later calls reuse it.
		if (addCameraWindow == null) {
			int popWidth = Utils.dip2px(this, 150);
			int popHeight = Utils.dip2px(this, 135);
			addCameraWindow = new PopupWindow(addView, popWidth, popHeight,
					true);
		}
		addCameraWindow.setAnimationStyle(R.style.AnimFade);
		addCameraWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.sub_menubg));
		addCameraWindow.setOutsideTouchable(true);
		// Anchored below the title-bar add button.
		addCameraWindow.showAsDropDown(navigate_right);
		if (menu_add_nvr == null) {
			menu_add_nvr = new ViewHolderMenuAddNVR();
		}
		menu_add_nvr.ll_manual_add = (LinearLayout) addView
				.findViewById(R.id.ll_manual_add);
		menu_add_nvr.ll_scan_qr = (LinearLayout) addView
				.findViewById(R.id.ll_scan_qr);
		menu_add_nvr.ll_search_land = (LinearLayout) addView
				.findViewById(R.id.ll_search_land);
		menu_add_nvr.ll_manual_add.setOnClickListener(this);
		menu_add_nvr.ll_scan_qr.setOnClickListener(this);
		menu_add_nvr.ll_search_land.setOnClickListener(this);
	}

	/** 隐藏弹出框 **/
	private void hidePopupWindow() {
		if (addCameraWindow != null)
			addCameraWindow.dismiss();
	}

	/** 点击事件 **/
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_main_devices: // 主界面-》摄像机列表
			// The highlight, the remembered index and the visible fragment are updated together;
			// _index lets onResume restore the highlight later.
			selectItem(0);
			_index = 0;
			// 列表显示
			ShowDevicesList();
			break;
		case R.id.ll_main_local: // 主界面-》本地
			selectItem(1);
			_index = 1;
			// 列表显示
			ShowLocal();
			break;

		// Small-menu and full-screen entries are handled the same way; both menus are closed
		// because either may be the open one, and each hide method skips a menu that was never
		// created.
		case R.id.ll_search_land: // 搜索局域网
		case R.id.ll_search_land_big:

			hidePopupWindow();
			hidePopupWindowBig();
			Intent sIntent = new Intent(this, SearchDevicesActivity.class);
			// The add type travels as an Intent extra under the key addNVRType, so the target
			// screen knows which path started it.
			sIntent.putExtra("addNVRType", EAddNVRType.ADD_NVR_LAN);
			startActivity(sIntent);
			break;
		case R.id.ll_scan_qr: // 扫描二维码
		case R.id.ll_scan_qr_big:
			hidePopupWindow();
			hidePopupWindowBig();
			Intent qIntent = new Intent(this, CaptureActivity.class);
			qIntent.putExtra("addNVRType", EAddNVRType.ADD_NVR_SCAN_QR);
			startActivity(qIntent);
			break;
		case R.id.ll_manual_add: // 手动添加
		case R.id.ll_manual_add_big:
			hidePopupWindow();
			hidePopupWindowBig();
			Intent mIntent = new Intent(this, ManualDdnsIPActivity.class);
			mIntent.putExtra("addNVRType", EAddNVRType.ADD_NVR_MANUAL);
			startActivity(mIntent);
			break;
		// A tap on the full-screen menu's outer area closes it without opening anything.
		case R.id.ll_add_menu_big:
			hidePopupWindowBig();
			break;
		case R.id.navigate_right: // 添加菜单
			showPopupWindow();
			break;
		default:
			break;
		}
	}



	/** 设置选择的项 */
	private void selectItem(int indexItem) {
		// Only 0 and 1 are handled; any other index, or a call before the tab views have been
		// found, changes nothing.
		if ((indexItem == 0) && (ll_main_devices != null)
				&& (ll_main_local != null)) {
			ll_main_devices.setBackgroundColor(getResources().getColor(
					R.color.bg_main));
			tv_main_devices.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.btn_tab_devices_selected, 0, 0);
			tv_main_devices.setTextColor(getResources().getColor(
					R.color.text_white));
			
			ll_main_local.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			tv_main_local.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.btn_tab_local_nor, 0, 0);
			tv_main_local.setTextColor(getResources().getColor(
					R.color.text_assist_press));
			
			((TextView) findViewById(R.id.navigate_title))
					.setText(R.string.devices_list_devices);
			// The add button is visible only on the devices tab and hidden on the local tab.
			navigate_right.setVisibility(View.VISIBLE);
		} else if ((indexItem == 1) && (ll_main_devices != null)
				&& (ll_main_local != null)) {
			ll_main_devices.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			tv_main_devices.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.btn_tab_devices_nor, 0, 0);
			tv_main_devices.setTextColor(getResources().getColor(
					R.color.text_assist_press));
			
			ll_main_local.setBackgroundColor(getResources().getColor(
					R.color.bg_main));
			tv_main_local.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.btn_tab_local_selected, 0, 0);
			tv_main_local.setTextColor(getResources().getColor(
					R.color.text_white));
			
			((TextView) findViewById(R.id.navigate_title))
					.setText(R.string.devices_list_local);
			navigate_right.setVisibility(View.GONE);
		}
	}

	/**
	 * 设备列表
	 */
	private void ShowDevicesList() {
		// Adds the devices fragment on first use and otherwise only changes visibility, so its
		// view and state survive tab switches.
		FragmentTransaction fragTran = getFragmentManager().beginTransaction();
		if (mDevListFrag == null) {
			// 设备列表页面
			mDevListFrag = new DevicesListFragment();
			fragTran.add(R.id.fl_main_contain, mDevListFrag);
		}
		if (mLocalListFrag != null)
		{
			fragTran.hide(mLocalListFrag);
		}
		fragTran.show(mDevListFrag);

		fragTran.commit();
	}
	
	/**
	 * 本地
	 */
	private void ShowLocal() {
		FragmentTransaction fragTran = getFragmentManager().beginTransaction();
		if (mLocalListFrag == null) {
			// 本地页面
			mLocalListFrag = new LocalFragment();
			fragTran.add(R.id.fl_main_contain, mLocalListFrag);
		}
		// mDevListFrag is already set at this point, because initControl shows the devices tab
		// during onCreate.
		fragTran.hide(mDevListFrag);

		fragTran.show(mLocalListFrag);

		fragTran.commit();
	}
	
	private void getDBVNRInfo() {
		Global.mNVRInfoList = DBHelper.getInstance(this).seletTable(
				"tab_nvrinfo", null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class ViewHolderMenuAddNVR {
		/** 手动添加 */
		public LinearLayout ll_manual_add;
		/** 扫描二维码 */
		public LinearLayout ll_scan_qr;
		/** 搜索局域网 */
		public LinearLayout ll_search_land;
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
	}

	/**
	 * The flag is set before the menu is shown; onKeyDown reads it to decide whether back closes
	 * this menu or asks to exit.
	 */
	public void showPopupWindowBig() {
		isShowPopupWindowBig = true;
		LayoutInflater mLayoutInflater = null;
		if (null == mLayoutInflater) {
			mLayoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		View addView = mLayoutInflater.inflate(
				R.layout.menu_add_camera_big, null, true);
		if (addCameraWindowBig == null) {
			// Created once at full-screen size and reused later; each call still inflates a new
			// layout and binds the holder to it.
			addCameraWindowBig = new PopupWindow(addView,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
					true);
		}
		addCameraWindowBig.setAnimationStyle(R.style.AnimFade);
		addCameraWindowBig.setOutsideTouchable(true);
		// With focus turned off, the back key still reaches onKeyDown instead of going to the
		// popup.
		addCameraWindowBig.setFocusable(false);
		// Centered over the root ll_main layout.
		addCameraWindowBig.showAtLocation((LinearLayout)findViewById(R.id.ll_main), Gravity.CENTER, 0,
				0);
		if (menu_add_nvr_big == null) {
			menu_add_nvr_big = new ViewHolderMenuAddNVRBig();
		}
		menu_add_nvr_big.ll_add_menu_big = (LinearLayout) addView
				.findViewById(R.id.ll_add_menu_big);
		menu_add_nvr_big.ll_manual_add_big = (LinearLayout) addView
				.findViewById(R.id.ll_manual_add_big);
		menu_add_nvr_big.ll_scan_qr_big = (LinearLayout) addView
				.findViewById(R.id.ll_scan_qr_big);
		menu_add_nvr_big.ll_search_land_big = (LinearLayout) addView
				.findViewById(R.id.ll_search_land_big);
		
		menu_add_nvr_big.ll_manual_add_big.setOnClickListener(this);
		menu_add_nvr_big.ll_scan_qr_big.setOnClickListener(this);
		menu_add_nvr_big.ll_search_land_big.setOnClickListener(this);
		menu_add_nvr_big.ll_add_menu_big.setOnClickListener(this);
	}
	
	public void hidePopupWindowBig() {
		if (addCameraWindowBig != null) {
			addCameraWindowBig.dismiss();
			// The flag is cleared only when the window exists.
			isShowPopupWindowBig = false;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the full-screen menu if it is open; otherwise it shows the exit confirmation
		// and returns true so the activity is not finished by default.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 拦截返回键事件
			// 全屏界面
			if (isShowPopupWindowBig) {
				hidePopupWindowBig();
				return false;
			} else {
				showExitDialog();
				return true;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		
	}
	private TipDialog exitDialog = null;
	private void showExitDialog()  {
		// Built on first use, with listeners set again on every call; both buttons dismiss it and
		// null the field, so the next back press creates a new dialog.
		if(exitDialog==null){
			exitDialog = new TipDialog(MainActivity.this,R.string.exit_tip,true,true);
		}
		exitDialog.setOkBtnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes every tracked activity from last to first, removing each one before
				// finishing it; walking backward keeps the remaining indices valid while the list
				// shrinks.
				for (int i = Global.mActivityTask.size() - 1; i >= 0; i--) {
					Activity mActivity = Global.mActivityTask.remove(i);

					mActivity.finish();
				}

				// 退出客户端时，执行反初始化
				SyncNVRSDKUtil.sendNVRDeInitMsg();

				// 安全退出消息队列
				SyncNVRSDKUtil.quitLooperSafely();
				// The native de-init message is sent before the looper is told to quit, and the
				// dialog is closed last.
				if(exitDialog!=null){
					exitDialog.dismiss();
				}
				exitDialog = null;
			}
		});
		exitDialog.setCancelBtnClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(exitDialog!=null){
					exitDialog.dismiss();
				}
				exitDialog = null;
			}
		});
		exitDialog.show();
	}



}
