/*
 * Shows a pan/tilt pad for the activity's current channel and turns presses into camera commands.
 * The pad is sized in code: a 118 square centred in its parent, 58 by 29 up and down buttons, 29
 * by 58 left and right buttons and a 58 square centre. On press, each button shows its highlighted
 * pad image and, if ptFlag for the channel is non-zero and the channel is online, sends a move or
 * reset command on a new thread; otherwise a tip says why. On release or cancel the plain image
 * returns and the four direction buttons send a stop.
 */
package com.zendevo.foscamnvr.view.videolive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zendevo.foscamnvr.base.BaseFragment;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.model.CGICmdList;
import com.zendevo.foscamnvr.model.EOnLine;
import com.zendevo.foscamnvr.model.EPtzCmd;
import com.zendevo.foscamnvr.sdk.SendCGICmdThread;
import com.zendevo.foscamnvr.util.DisplayUtil;
import com.quatelio.xpyguardian.R;

public class PTZControlFragment extends BaseFragment implements
		View.OnTouchListener {

	/**
	 * The pad container; its background image is swapped to show which direction is pressed.
	 */
	private LinearLayout ll_ptz_control = null;
	private ImageButton imgbtn_ptz_up = null;
	private ImageButton imgbtn_ptz_left = null;
	private ImageButton imgbtn_ptz_right = null;
	private ImageButton imgbtn_ptz_down = null;
	private ImageButton imgbtn_ptz_center = null;

	/**
	 * Host activity; it supplies currChannel and mNVRChannelsStatus, which every press reads.
	 */
	private MyVideoLiveActivity mMyVideoLiveActivity = null;
	private View vPTZControl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The cast ties this fragment to MyVideoLiveActivity; any other host throws
		// ClassCastException here.
		mMyVideoLiveActivity = (MyVideoLiveActivity) getActivity();
		vPTZControl = inflater.inflate(R.layout.ptz_control_fragment,
				container, false);

		// initControl runs after inflation because it looks up its views inside vPTZControl.
		initControl();

		return vPTZControl;

	}

	private void initControl() {
		// The close icon's clicks go to the activity, so the activity must implement
		// View.OnClickListener.
		vPTZControl.findViewById(R.id.iv_ptz_control_close).setOnClickListener(
				((MyVideoLiveActivity) getActivity()));
		ll_ptz_control = (LinearLayout) vPTZControl
				.findViewById(R.id.ll_ptz_control);
		imgbtn_ptz_up = (ImageButton) vPTZControl
				.findViewById(R.id.imgbtn_ptz_up);
		imgbtn_ptz_up.setOnTouchListener(this);
		imgbtn_ptz_left = (ImageButton) vPTZControl
				.findViewById(R.id.imgbtn_ptz_left);
		imgbtn_ptz_left.setOnTouchListener(this);
		imgbtn_ptz_right = (ImageButton) vPTZControl
				.findViewById(R.id.imgbtn_ptz_right);
		imgbtn_ptz_right.setOnTouchListener(this);
		imgbtn_ptz_down = (ImageButton) vPTZControl
				.findViewById(R.id.imgbtn_ptz_down);
		imgbtn_ptz_down.setOnTouchListener(this);
		imgbtn_ptz_center = (ImageButton) vPTZControl
				.findViewById(R.id.imgbtn_ptz_center);
		imgbtn_ptz_center.setOnTouchListener(this);

		// Both values go through DisplayUtil.dip2px. Every button size is a multiple of the 29
		// value: 29 + 58 + 29 = 116, just under the 118 pad.
		int ptz_view_height = DisplayUtil.dip2px(mMyVideoLiveActivity,
				118.0F);
		int ptz_button_width_height = DisplayUtil.dip2px(
				mMyVideoLiveActivity, 29.0F);
		// 动态为ptz_control 设置宽高
		RelativeLayout.LayoutParams lp_ptz_control = new RelativeLayout.LayoutParams(
				ptz_view_height, ptz_view_height);
		// These are RelativeLayout params, so the pad's parent in the layout must be a
		// RelativeLayout; the two rules centre it both ways.
		lp_ptz_control.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp_ptz_control.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		ll_ptz_control.setLayoutParams(lp_ptz_control);
		// 动态为上下按钮设置高度
		LinearLayout.LayoutParams lp_ptz_ver = new LinearLayout.LayoutParams(
				ptz_button_width_height * 2, ptz_button_width_height);
		// One params object is shared by up and down, and another by left and right. Because they
		// are LinearLayout params, the buttons' parent must be a LinearLayout.
		imgbtn_ptz_up.setLayoutParams(lp_ptz_ver);
		imgbtn_ptz_down.setLayoutParams(lp_ptz_ver);
		// 动态为左右按钮设置宽度
		LinearLayout.LayoutParams lp_ptz_hor = new LinearLayout.LayoutParams(
				ptz_button_width_height, ptz_button_width_height * 2);
		imgbtn_ptz_left.setLayoutParams(lp_ptz_hor);
		imgbtn_ptz_right.setLayoutParams(lp_ptz_hor);
		// 动态为中心设置宽高
		LinearLayout.LayoutParams lp_ptz_cen = new LinearLayout.LayoutParams(
				ptz_button_width_height * 2, ptz_button_width_height * 2);
		imgbtn_ptz_center.setLayoutParams(lp_ptz_cen);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only DOWN starts a command; MOVE events change nothing, so the move lasts until UP or
		// CANCEL.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.imgbtn_ptz_up:
				// The background is changed only while the fragment is attached.
				if (isAdded()) {
					ll_ptz_control
							.setBackgroundResource(R.drawable.ptz_control_up);
				}
				// currChannel indexes both ptFlag and mNVRChannelsStatus, so it must be within
				// both arrays.
				if (Global.currentNVRInfo.ptFlag[mMyVideoLiveActivity.currChannel] == 0) {
					// The tip for ptFlag 0 is shown whatever the channel's online state is.
					showTipBottom(R.string.no_support_function);
				} else if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine == EOnLine.ON_LINE
						.getValue()) {
					// Each press starts its own thread running SendCGICmdThread, which keeps the
					// command off the UI thread.
					new Thread(new SendCGICmdThread(CGICmdList.ptzCmdCmd(
							mMyVideoLiveActivity.currChannel,
							EPtzCmd.PTZ_CMD_MOVE_UP.getValue()))).start();
				} else if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine == EOnLine.NO_DEVICE
						.getValue()) {
					showTipBottom(R.string.no_device);
				} else if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine == EOnLine.OFF_LINE
						.getValue()) {
					showTipBottom(R.string.dev_is_offline);
				}

				// A status outside ON_LINE, NO_DEVICE and OFF_LINE leaves only the highlight.
				break;
			case R.id.imgbtn_ptz_left:
				if (isAdded()) {
					ll_ptz_control
							.setBackgroundResource(R.drawable.ptz_control_left);
				}
				if (Global.currentNVRInfo.ptFlag[mMyVideoLiveActivity.currChannel] == 0) {
					showTipBottom(R.string.no_support_function);
				} else if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine == EOnLine.ON_LINE
						.getValue()) {
					new Thread(new SendCGICmdThread(CGICmdList.ptzCmdCmd(
							mMyVideoLiveActivity.currChannel,
							EPtzCmd.PTZ_CMD_MOVE_LEFT.getValue()))).start();
				} else if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine == EOnLine.NO_DEVICE
						.getValue()) {
					showTipBottom(R.string.no_device);
				} else if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine == EOnLine.OFF_LINE
						.getValue()) {
					showTipBottom(R.string.dev_is_offline);
				}

				break;
			// The centre sends a reset instead of a move and gets no stop on release.
			case R.id.imgbtn_ptz_center:
				if (isAdded()) {
					ll_ptz_control
							.setBackgroundResource(R.drawable.ptz_control_center);
				}
				if (Global.currentNVRInfo.ptFlag[mMyVideoLiveActivity.currChannel] == 0) {
					showTipBottom(R.string.no_support_function);
				} else if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine == EOnLine.ON_LINE
						.getValue()) {
					new Thread(new SendCGICmdThread(CGICmdList.ptzCmdCmd(
							mMyVideoLiveActivity.currChannel,
							EPtzCmd.PTZ_CMD_RESET.getValue()))).start();
				} else if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine == EOnLine.NO_DEVICE
						.getValue()) {
					showTipBottom(R.string.no_device);
				} else if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine == EOnLine.OFF_LINE
						.getValue()) {
					showTipBottom(R.string.dev_is_offline);
				}

				break;
			case R.id.imgbtn_ptz_right:
				if (isAdded()) {
					ll_ptz_control
							.setBackgroundResource(R.drawable.ptz_control_right);
				}
				if (Global.currentNVRInfo.ptFlag[mMyVideoLiveActivity.currChannel] == 0) {
					showTipBottom(R.string.no_support_function);
				} else if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine == EOnLine.ON_LINE
						.getValue()) {
					new Thread(new SendCGICmdThread(CGICmdList.ptzCmdCmd(
							mMyVideoLiveActivity.currChannel,
							EPtzCmd.PTZ_CMD_MOVE_RIGHT.getValue()))).start();
				} else if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine == EOnLine.NO_DEVICE
						.getValue()) {
					showTipBottom(R.string.no_device);
				} else if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine == EOnLine.OFF_LINE
						.getValue()) {
					showTipBottom(R.string.dev_is_offline);
				}

				break;
			case R.id.imgbtn_ptz_down:
				if (isAdded()) {
					ll_ptz_control
							.setBackgroundResource(R.drawable.ptz_control_down);
				}
				if (Global.currentNVRInfo.ptFlag[mMyVideoLiveActivity.currChannel] == 0) {
					showTipBottom(R.string.no_support_function);
				} else if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine == EOnLine.ON_LINE
						.getValue()) {
					new Thread(new SendCGICmdThread(CGICmdList.ptzCmdCmd(
							mMyVideoLiveActivity.currChannel,
							EPtzCmd.PTZ_CMD_MOVE_DOWN.getValue()))).start();
				} else if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine == EOnLine.NO_DEVICE
						.getValue()) {
					showTipBottom(R.string.no_device);
				} else if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine == EOnLine.OFF_LINE
						.getValue()) {
					showTipBottom(R.string.dev_is_offline);
				}

				break;
			default:
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL
				|| event.getAction() == MotionEvent.ACTION_UP) {
			// UP and CANCEL are handled alike, so an interrupted gesture still stops the camera.
			switch (v.getId()) {
			case R.id.imgbtn_ptz_up:
			case R.id.imgbtn_ptz_left:
			case R.id.imgbtn_ptz_right:
			case R.id.imgbtn_ptz_down:
				if (isAdded()) {
					ll_ptz_control.setBackgroundResource(R.drawable.ptz_control);
				}
				// A stop is sent only when ptFlag equals 1 and the channel is online; a press on a
				// channel with ptFlag 0 or one that is not online sent no command, so there is
				// nothing to stop.
				if (Global.currentNVRInfo.ptFlag[mMyVideoLiveActivity.currChannel] == 1
						&& mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine == EOnLine.ON_LINE
								.getValue()) {
					new Thread(new SendCGICmdThread(CGICmdList.ptzCmdCmd(
							mMyVideoLiveActivity.currChannel,
							EPtzCmd.PTZ_CMD_RUN_STOP.getValue()))).start();
				}
				break;
			// The centre only restores the plain image; no stop follows its reset.
			case R.id.imgbtn_ptz_center:
				if (isAdded()) {
					ll_ptz_control.setBackgroundResource(R.drawable.ptz_control);
				}
				break;
			default:
				break;
			}
		}
		// Returning false lets the ImageButton's own touch handling run too, which keeps its
		// pressed state and delivers the later UP or CANCEL to this listener.
		return false;
	}

}
