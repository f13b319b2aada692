/*
 * Lists the devices held in the shared Global.mNVRInfoList, one row per entry, and opens live
 * video for a tapped row. getView reuses or inflates the row layout, and viewItem fills in the
 * name, the channel count (taken from mediaType) and the uid. viewItem also stores the device's
 * mac as a tag on the name view. onClick reads that tag back and finds the matching entry in the
 * same list. It then makes that entry Global.currentNVRInfo, clears the playback search state and
 * starts MyVideoLiveActivity. When the Wi-Fi-only setting is on and no Wi-Fi connection is active,
 * a tip is shown and nothing opens.
 */
package com.zendevo.foscamnvr.adapter;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.view.MainActivity;
import com.zendevo.foscamnvr.view.videolive.ChoseDatePlayBackActivity;
import com.zendevo.foscamnvr.view.videolive.MyVideoLiveActivity;
import com.zendevo.foscamnvr.view.videolive.PlaybackSearchFragment;
import com.quatelio.xpyguardian.R;

public class DevicesListAdapter extends BaseAdapter implements View.OnClickListener{
	
	private static final String TAG= "DevicesListAdapter";
	
	private MainActivity mMainActivity;

	// 子View父容器View
	private View _v;

	public DevicesListAdapter(MainActivity mMainActivity, View v) {
		this.mMainActivity = mMainActivity;
		this._v = v;
	}

	/**
	 * Reads the shared list on every call, so rows follow the list's current size; viewItem still
	 * checks the bounds in case the list shrank before the row is bound.
	 */
	public int getCount() {
		return Global.mNVRInfoList.size();
	}

	/**
	 * Returns the position itself, not the NVRInfo; callers must index Global.mNVRInfoList
	 * themselves.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// 加载组件
		if (convertView == null) {
			
			convertView = View.inflate(mMainActivity,
					R.layout.devices_list_adapter, null);
		}
		// 写数据
		viewItem(convertView, position);
		return convertView;
	}

	private void viewItem(View convertView, int position) {
		TextView tv_main_dev_name = (TextView) convertView
				.findViewById(R.id.tv_main_dev_name);
		TextView tv_main_dev_chanels = (TextView) convertView
				.findViewById(R.id.tv_main_dev_chanels);
		TextView tv_main_dev_uid = (TextView) convertView
				.findViewById(R.id.tv_main_dev_uid);

		
		// When the position is past the list end, a recycled row keeps its previous texts and mac
		// tag.
		if (Global.mNVRInfoList != null && Global.mNVRInfoList.size() > position) {
			tv_main_dev_name.setText(Global.mNVRInfoList.get(position).devName);
			
			tv_main_dev_chanels.setText(mMainActivity.getResources().getString(R.string.devices_list_channels_prefix)
					+ String.valueOf(Global.mNVRInfoList.get(position).mediaType));
			
			tv_main_dev_uid.setText(mMainActivity.getResources().getString(R.string.devices_list_uid_prefix)
					+ Global.mNVRInfoList.get(position).uid);
			
			tv_main_dev_name.setTag(Global.mNVRInfoList.get(position).mac);
		}

		LinearLayout ll_main_play = (LinearLayout) convertView
				.findViewById(R.id.ll_main_play);
		// Every row's play area shares this adapter as its listener, so onClick tells rows apart
		// only by the mac tag, not by position.
		ll_main_play.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_main_play:
			 /*如果设置了仅WiFi开关*/
			if (Global.sp_isWifiOnly) {
				
				ConnectivityManager connectMgr = (ConnectivityManager)mMainActivity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);  
				NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
		        /*没有连接WiFi*/
				if (mNetworkInfo == null || !(mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI&&mNetworkInfo.isConnected())){
					Tip.show(mMainActivity, mMainActivity.getResources().getString(R.string.s_open_wifi));
					break;
				}
			}
			
			
			
			// v is ll_main_play, so this lookup only works while tv_main_dev_name lies inside
			// ll_main_play in the row layout.
			// The tag is null for a device without a mac.
			String macTag = (String) v.findViewById(R.id.tv_main_dev_name).getTag();
			
			// A row whose mac is empty or matches no entry opens nothing, not the device chosen
			// before.
			NVRInfo tappedNVRInfo = null;
			for (NVRInfo tempNVRInfo : Global.mNVRInfoList) {
				if (macTag != null && !macTag.equals("")  && tempNVRInfo != null && tempNVRInfo.mac != null && macTag.equals(tempNVRInfo.mac)) {
					tappedNVRInfo = tempNVRInfo;
					break;
				}
			}
			Logs.i(TAG, "click the specified nvr tappedNVRInfo=="+tappedNVRInfo);
			
			if (tappedNVRInfo != null) {
				// The playback node, record map, search date, search flag and exact value are
				// cleared, so nothing from the previously selected device carries into the new
				// session.
				Global.currentNVRInfo = tappedNVRInfo;
				PlaybackSearchFragment.CURRENTPLAYNODE = null;
				PlaybackSearchFragment.RECOED_MAP = null;
				Global.mSearchRecord.search_record_date=null;
				ChoseDatePlayBackActivity.isClickSearch = false;
				PlaybackSearchFragment.PLAYEXACTLYVALUE  = 0;
				Intent vIntent = new Intent(mMainActivity,MyVideoLiveActivity.class);
				vIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mMainActivity.startActivity(vIntent);
				
			}else{
				Tip.show(mMainActivity, R.string.manual_ddns_ip_get_nvr_dev_fail);
			}

			break;

		default:
			break;
		}

	}

}
