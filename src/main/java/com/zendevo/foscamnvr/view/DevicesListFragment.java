/*
 * Shows the device list on the host MainActivity and reacts to cloud request results through a
 * Handler. A footer on the list opens the add-device popup. onResume finds the list in the
 * activity's view tree, reuses one adapter across resumes and adds the footer only once. The
 * handler hides the progress indicator and warns on load failures. On authentication errors it
 * also clears the stored account, opens the login screen and finishes the host activity.
 */
package com.zendevo.foscamnvr.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zendevo.foscamnvr.adapter.DevicesListAdapter;
import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.base.BaseFragment;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.view.subview.login.LoginActivity;
import com.quatelio.xpyguardian.R;

import java.lang.ref.WeakReference;

public class DevicesListFragment extends BaseFragment implements View.OnClickListener {

	private ListView lv_devices_list;
	private DevicesListAdapter mDevicesAdapter = null;
	private RelativeLayout rl_main_add_big = null;
	/**
	 * Created with the fragment and holding it only weakly, so messages that arrive after the
	 * fragment is collected are dropped.
	 */
	private DeviceListHandler currHandler = new DeviceListHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.devices_list_fragment, container, false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();

		lv_devices_list = (ListView) getActivity().findViewById(R.id.lv_devices_list);
		// The adapter is built once with the host activity and its ll_main view, then reused on
		// later resumes.
		if (mDevicesAdapter == null) {
			mDevicesAdapter = new DevicesListAdapter((MainActivity) getActivity(),
					getActivity().findViewById(R.id.ll_main));
		}
		// The footer count check keeps repeat resumes from stacking footers. The footer is added
		// before setAdapter, as older ListView versions require.
		if (lv_devices_list.getFooterViewsCount() == 0) {
			View footView = View.inflate(getActivity(), R.layout.add_new_device_foot, null);
			lv_devices_list.addFooterView(footView);
			rl_main_add_big = (RelativeLayout) footView.findViewById(R.id.rl_main_add_big);
			rl_main_add_big.setOnClickListener(this);
		}
		lv_devices_list.setAdapter(mDevicesAdapter);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.rl_main_add_big:
			((MainActivity) getActivity()).showPopupWindowBig();
			break;

		}
	}

	@SuppressLint("HandlerLeak")
	class DeviceListHandler extends Handler {
		private WeakReference<DevicesListFragment> weak_devicelist_fragment;

		DeviceListHandler(DevicesListFragment devicelist_fragment) {
			weak_devicelist_fragment = new WeakReference<DevicesListFragment>(devicelist_fragment);
		}

		@Override
		public void handleMessage(Message msg) {

			final DevicesListFragment devicelist_fragment = weak_devicelist_fragment.get();
			if (devicelist_fragment == null) {
				return;
			}

			super.handleMessage(msg);
			// Message codes not listed below are ignored.
			switch (msg.what) {

			/**
			 * 加载数据失败 作用：关闭菊花，提示用户数据加载失败。
			 * */
			case MessageCode.CLOUD_UNKNOW_ERR:
			case MessageCode.CLOUD_FAILED:
			case MessageCode.CLOUD_INVALID_PARAMETER:
			case MessageCode.CLOUD_SYSTEM_ERROR:
			case MessageCode.CLOUD_SERVICE_NOT_IMPLEMENT:
			case MessageCode.FC_SYSTEM_UPGRADE:
				((BaseActivity) devicelist_fragment.getActivity()).hideProgress();
				Tip.showWarning(devicelist_fragment.getActivity(), R.string.s_loadding_err);
				break;
			/**
			 * 加载数据成功 作用：关闭菊花
			 * */
			case MessageCode.CLOUD_QUERYDEVICE_SUCCESS:
				((BaseActivity) devicelist_fragment.getActivity()).hideProgress();
				break;
			/**
			 * 登录失效 作用：提示用户重新登录，清除账号信息并返回登录界面。
			 * */
			case MessageCode.CLOUD_ACCOUNT_USERID_NOT_EXISTS:
			case MessageCode.CLOUD_AUTH_APPKEY_NOT_EXISTS:
			case MessageCode.CLOUD_AUTH_APPSECRET_NOT_MATCH:
			case MessageCode.CLOUD_AUTH_OPENID_NOT_EXISTS:
			case MessageCode.CLOUD_AUTH_OPENID_NOT_MATCH:
			case MessageCode.CLOUD_AUTH_ACCESSTOKEN_NOT_MATCH:
			case MessageCode.CLOUD_AUTH_ACCESSTOKEN_EXPIRED:
				((BaseActivity) devicelist_fragment.getActivity()).hideProgress();
				Tip.showWarning(devicelist_fragment.getActivity(), R.string.s_login_expired);
				// The account is cleared before the login screen starts. The host activity is then
				// finished so that Back does not return to the device list.
				Account.getInstance().cleanAccountInfo(devicelist_fragment.getActivity());
				devicelist_fragment.startActivity(
						new Intent().setClass(devicelist_fragment.getActivity(), LoginActivity.class));
				devicelist_fragment.getActivity().finish();
				break;

			}
		}

	}
}
