/*
 * Shows the NVR devices found by a LAN search as a list and starts the LAN add-device screen for
 * the one the user taps. Each row shows a device's name, its UID after a prefix string, and
 * "ip:port". A tap reads the row's position back from the view tag and copies that node into the
 * static searchNode before the activity starts, so the next screen can read the chosen device from
 * there.
 */
package com.zendevo.foscamnvr.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltavia.nvr.sdk.NVR_Node;
import com.zendevo.foscamnvr.model.EAddNVRType;
import com.zendevo.foscamnvr.view.subview.add.ManualDdnsIPActivity;
import com.quatelio.xpyguardian.R;

/**
 * LAN下 搜索设备列表
 * 
 */
public class SearchDevicesAdapter extends BaseAdapter implements
	View.OnClickListener {

    public Context _context;
    public static NVR_Node searchNode = null;
    public NVR_Node[] _searchNodeArray = null;
    /**
     * The row count getCount reports. It is kept apart from the array, so it must not exceed
     * _searchNodeArray.length, or getView indexes past the end.
     */
    public int _searchNum = 0;

    public SearchDevicesAdapter(Context context,
	    NVR_Node[] searchNodeArray, int searchNum) {
	_context = context;
	_searchNodeArray = searchNodeArray;
	_searchNum = searchNum;
    }

    @Override
    public int getCount() {
	return _searchNum;
    }

    @Override
    public Object getItem(int position) {

	// Returns the position itself, not the node; rows read _searchNodeArray directly.
	return position;
    }

    @Override
    public long getItemId(int position) {

	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

	if (convertView == null) {
	    convertView = View.inflate(_context,
		    R.layout.search_devices_adapter, null);
	}

	TextView tv_dev_name = (TextView) convertView
		.findViewById(R.id.tv_dev_name);
	TextView tv_dev_uid = (TextView) convertView
		.findViewById(R.id.tv_dev_uid);
	TextView tv_dev_ip_port = (TextView) convertView
		.findViewById(R.id.tv_dev_ip_port);

	tv_dev_name.setText(_searchNodeArray[position].name);
	tv_dev_uid.setText(_context.getResources().getString(
		R.string.devices_list_uid_prefix)
		+ _searchNodeArray[position].uid);
	tv_dev_ip_port.setText(_searchNodeArray[position].ip + ":"
		+ _searchNodeArray[position].port);

	LinearLayout ll_search_dev = (LinearLayout) convertView
		.findViewById(R.id.ll_search_dev);
	// The position is stored as the tag because one listener serves every row, and onClick parses
	// it back to pick the node.
	ll_search_dev.setTag(position);
	ll_search_dev.setOnClickListener(this);

	return convertView;
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.ll_search_dev:
	    //LAN搜索后 点击设备列表某条后跳转 LAN下设备添加（ManualDdnsIPActivity）
	    Intent iIntent = new Intent(_context, ManualDdnsIPActivity.class);
	    // Starting an activity from a Context that is not an Activity needs
	    // FLAG_ACTIVITY_NEW_TASK, so this lets _context be any Context.
	    iIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    iIntent.putExtra("addNVRType", EAddNVRType.ADD_NVR_LAN);
	    int mPosition = Integer.parseInt(v.getTag().toString());
	    // This is set before startActivity so the node is already stored when the add screen
	    // opens. A later tap overwrites it.
	    searchNode = _searchNodeArray[mPosition];//存储局域网下 搜素设备

	    _context.startActivity(iIntent);
	    break;

	default:
	    break;
	}

    }

}
