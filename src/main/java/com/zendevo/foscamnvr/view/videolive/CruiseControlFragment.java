/*
 * Fragment that inflates the cruise-control layout and sends clicks on its close icon to the host
 * activity.
 */
package com.zendevo.foscamnvr.view.videolive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendevo.foscamnvr.base.BaseFragment;
import com.quatelio.xpyguardian.R;

public class CruiseControlFragment extends BaseFragment {
	private View vCruiseControl = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		vCruiseControl = inflater.inflate(R.layout.cruise_control_fragment,container, false);
		initControl();
		return vCruiseControl;
	}
	
	private void initControl() {
		// The cast requires the fragment to be hosted by MyVideoLiveActivity; any other host
		// throws ClassCastException here.
		vCruiseControl.findViewById(R.id.iv_cruise_control_close).setOnClickListener((MyVideoLiveActivity)getActivity());
	}
}
