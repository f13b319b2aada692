/*
 * Builds the four-per-page live view. Base setup runs after the scroll layout is found and
 * listened to. calcAllScreen then gives a page count, and each page inflates a four-cell layout
 * whose cells fill vsf_play slots i*4 to i*4+3, so a slot index equals its channel index. Slots at
 * or past the channel count are hidden and their presses ignored. A press on a cell selects that
 * channel and calls showRect on it; after a swipe, showRect gets 4 times the chosen page index.
 */
package com.zendevo.foscamnvr.view.videolive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.model.EMediaType;
import com.zendevo.foscamnvr.userwidget.UIScrollLayout;
import com.zendevo.foscamnvr.userwidget.VideoSurfaceRelativeLayout;
import com.quatelio.xpyguardian.R;

public class MultiChannelSurfaceView_4 extends BaseMultiChannelSurfaceView {

	private static String TAG = "BaseMultiChannelSurfaceView_4";

	public MultiChannelSurfaceView_4(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiChannelSurfaceView_4(Context context) {
		super(context);
	}

	@Override
	protected void initControl() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.multi_channel_surface_view_4, this, true);
		ui_scroll_layout = (UIScrollLayout) this
				.findViewById(R.id.ui_scroll_layout_4);
		ui_scroll_layout.setMoveListener(this);

		super.initControl();

		// 四画面的视图
		View mView = null;
		int allScreen = calcAllScreen(Global.currentNVRInfo.mediaType,
				EMediaType.FOUR_CHANNELS.getValue());
		// 声明有几个VideoSurfaceRelativeLayout
		vsf_play = new VideoSurfaceRelativeLayout[allScreen * 4];
		// 首先初始化VideoSurfaceRelativeLayout
		for (int i = 0; i < allScreen * 4; i++) {
			// These placeholders are replaced by the inflated cells below and are never added to
			// the layout themselves.
			vsf_play[i] = new VideoSurfaceRelativeLayout(getContext());
		}
		for (int i = 0; i < allScreen; i++) {
			// 四画面布局的视图
			mView = View.inflate(getContext(),
					R.layout.video_surface_four_1, null);
			// Page 1, for example, supplies slots 4, 5, 6 and 7.
			vsf_play[i * 4] = (VideoSurfaceRelativeLayout) mView
					.findViewById(R.id.vsrl_four_channels_temp_0);
			vsf_play[i * 4 + 1] = (VideoSurfaceRelativeLayout) mView
					.findViewById(R.id.vsrl_four_channels_temp_1);
			vsf_play[i * 4 + 2] = (VideoSurfaceRelativeLayout) mView
					.findViewById(R.id.vsrl_four_channels_temp_2);
			vsf_play[i * 4 + 3] = (VideoSurfaceRelativeLayout) mView
					.findViewById(R.id.vsrl_four_channels_temp_3);
			ui_scroll_layout.addView(mView);
		}
		for (int i = 0; i < allScreen * 4; i++) {
			if (vsf_play[i] != null) {
				// 设置VideoSurfaceRelativeLayout的tag属性
				vsf_play[i].setTag(i);
				vsf_play[i].setRefreshImg(EMediaType.FOUR_CHANNELS.getValue());
				vsf_play[i].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				vsf_play[i].setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							try {
								// Cells past the channel count exist only to fill the last page;
								// returning false skips selection and the gesture detector for
								// them.
								if (Integer.parseInt(v.getTag().toString()) >= Global.currentNVRInfo.mediaType) {
									return false;
								}
								mMyVideoLiveActivity.currChannel = Integer
										.parseInt(v.getTag().toString());
								showRect(mMyVideoLiveActivity.currChannel);
								refreshStatueUI();
								// 控制布局的显示和隐藏
								mMyVideoLiveActivity.controlViewShowHide();
							} catch (Exception e) {
								// A bad tag is logged and dropped, and the event still goes on to
								// the gesture detector.
								e.printStackTrace();
							}
						}
						// 处理手势事件
						gestureDetector.onTouchEvent(event);
						return true;
					}
				});
			}
		}
		if (vsf_play != null
				&& Global.currentNVRInfo.mediaType < allScreen * 4) {
			// With 6 channels and two pages, slots 6 and 7 are hidden here.
			for (int i = Global.currentNVRInfo.mediaType; i < allScreen * 4; i++) {
				if (vsf_play[i] != null) {
					vsf_play[i].setAllViewGONE();
				}
			}
		}

	}

	// 重写滑动监听
	@Override
	public void onMoveLeft() {
		super.onMoveLeft();
		// Passes the first channel of the chosen page: index 2 gives 4 * 2 = channel 8.
		showRect(EMediaType.FOUR_CHANNELS.getValue()
				* mMyVideoLiveActivity.rg_index_control_play.getChoseIndex());
	}

	// 重写滑动监听
	@Override
	public void onMoveRight() {
		super.onMoveRight();
		showRect(EMediaType.FOUR_CHANNELS.getValue()
				* mMyVideoLiveActivity.rg_index_control_play.getChoseIndex());
	}

}
