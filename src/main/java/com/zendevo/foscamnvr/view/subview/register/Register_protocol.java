/*
 * Shows the service terms page in a WebView. The page is chosen from four URLs by zone (CN or
 * anything else) and by SystemUtil.isLunarSetting(). The back button returns to the fragment the
 * host keeps under index 1.
 */
package com.zendevo.foscamnvr.view.subview.register;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zendevo.foscamnvr.base.BaseFragment;
import com.zendevo.foscamnvr.fscloud.CloudURL;
import com.zendevo.foscamnvr.model.EFosCloudZone;
import com.zendevo.foscamnvr.util.SystemUtil;
import com.quatelio.xpyguardian.R;

/**
 * The zone is passed through the constructor, so the lint check for a non-default fragment
 * constructor is suppressed. The framework re-creates the fragment with the no-argument one.
 */
@SuppressLint("ValidFragment")
public class Register_protocol extends BaseFragment implements View.OnClickListener {

	private WebView wv_protocol = null;

	/**
	 * Defaults to COM, so a fragment created with the no-argument constructor loads the COM pages.
	 */
	private EFosCloudZone _zone = EFosCloudZone.COM;

	public Register_protocol() {
	}

	public Register_protocol(EFosCloudZone aZone) {
		this._zone = aZone;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.register_protocol, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.initControl();
	}

	private void initControl() {
		getActivity().findViewById(R.id.navigate_left).setOnClickListener(this);
		((TextView) getActivity().findViewById(R.id.navigate_title))
				.setText(R.string.register_protocol_title);
		this.wv_protocol = (WebView) getActivity().findViewById(
				R.id.wv_protocol);
		// The choice works as a grid: CN with isLunarSetting true loads CN_CHS, and CN with it
		// false loads CN_ENU. Any other zone takes the COM branch, including a null one from the
		// second constructor, since == does not dereference it.
		if (this._zone == EFosCloudZone.CN) {
			if (SystemUtil.isLunarSetting()) {
				wv_protocol.loadUrl(CloudURL.PROCOTOL_URL_CN_CHS);
			} else {
				wv_protocol.loadUrl(CloudURL.PROCOTOL_URL_CN_ENU);
			}
		} else {
			if (SystemUtil.isLunarSetting()) {
				wv_protocol.loadUrl(CloudURL.PROCOTOL_URL_COM_CHS);
			} else {
				wv_protocol.loadUrl(CloudURL.PROCOTOL_URL_COM_ENU);
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigate_left:
			// Uses the same host index 1 as Register_2 to find the fragment to return to.
			this.gobackFragment(getActivity().getFragmentManager()
					.beginTransaction(), R.id.ll_registerfragmentactivity,
					((RegisterFragmentActivity) getActivity())
							.getLastFragment(1));
			break;
		default:
			break;
		}
	}
}
