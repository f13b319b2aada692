/*
 * Builds the nine-per-page live view in the same way as the four-per-page one: pages come from
 * calcAllScreen with nine cells each, and cell k of page i lands in vsf_play slot i*9+k. Only
 * slots below the channel count get a tag, a refresh image and touch handling; the rest are
 * hidden. Unlike the four-per-page view, this class does not override the swipe callbacks.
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

public class MultiChannelSurfaceView_9 extends BaseMultiChannelSurfaceView {

	private static String TAG = "BaseMultiChannelSurfaceView_9";
	// 九画面的视图
	private View mView = null;

	public MultiChannelSurfaceView_9(Context context) {
		super(context);
	}

	public MultiChannelSurfaceView_9(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initControl() {

		LayoutInflater.from(getContext()).inflate(
				R.layout.multi_channel_surface_view_9, this, true);
		ui_scroll_layout = (UIScrollLayout) this
				.findViewById(R.id.ui_scroll_layout_9);
		ui_scroll_layout.setMoveListener(this);

		super.initControl();

		int allScreen = calcAllScreen(Global.currentNVRInfo.mediaType,
				EMediaType.NINE_CHANNELS.getValue());
		// 声明有几个VideoSurfaceRelativeLayout
		vsf_play = new VideoSurfaceRelativeLayout[allScreen * 9];
		// 首先初始化九画面的VideoSurfaceRelativeLayout
		for (int i = 0; i < allScreen * 9; i++) {
			// Placeholders, replaced by the cells found in each inflated page.
			vsf_play[i] = new VideoSurfaceRelativeLayout(getContext());
		}
		for (int i = 0; i < allScreen; i++) {
			mView = View.inflate(getContext(), R.layout.video_surface_nine,
					null);
			// The page is added before its cells are looked up; the lookups below only read from
			// it.
			ui_scroll_layout.addView(mView);
			if (mView != null) {
				// Page 0 fills slots 0 to 8, and page 1 fills slots 9 to 17.
				vsf_play[i * 9] = (VideoSurfaceRelativeLayout) mView
						.findViewById(R.id.vsf_play_nine_channels_0);
				vsf_play[i * 9 + 1] = (VideoSurfaceRelativeLayout) mView
						.findViewById(R.id.vsf_play_nine_channels_1);
				vsf_play[i * 9 + 2] = (VideoSurfaceRelativeLayout) mView
						.findViewById(R.id.vsf_play_nine_channels_2);
				vsf_play[i * 9 + 3] = (VideoSurfaceRelativeLayout) mView
						.findViewById(R.id.vsf_play_nine_channels_3);
				vsf_play[i * 9 + 4] = (VideoSurfaceRelativeLayout) mView
						.findViewById(R.id.vsf_play_nine_channels_4);
				vsf_play[i * 9 + 5] = (VideoSurfaceRelativeLayout) mView
						.findViewById(R.id.vsf_play_nine_channels_5);
				vsf_play[i * 9 + 6] = (VideoSurfaceRelativeLayout) mView
						.findViewById(R.id.vsf_play_nine_channels_6);
				vsf_play[i * 9 + 7] = (VideoSurfaceRelativeLayout) mView
						.findViewById(R.id.vsf_play_nine_channels_7);
				vsf_play[i * 9 + 8] = (VideoSurfaceRelativeLayout) mView
						.findViewById(R.id.vsf_play_nine_channels_8);
			}
		}
		// Bounded by the channel count, so filler cells get no tag or listener, and onTouch needs
		// no range check.
		for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
			if (vsf_play[i] != null) {
				// 设置VideoSurfaceRelativeLayout的tag属性
				vsf_play[i].setTag(i);
				vsf_play[i].setRefreshImg(EMediaType.NINE_CHANNELS.getValue());
				vsf_play[i].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				vsf_play[i].setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							mMyVideoLiveActivity.currChannel = Integer
									.parseInt(v.getTag().toString());
							// showRect runs before the status refresh and the show/hide toggle, as
							// in the four-per-page view.
							showRect(mMyVideoLiveActivity.currChannel);
							refreshStatueUI();
							// 控制布局的显示和隐藏
							mMyVideoLiveActivity.controlViewShowHide();
						}
						// 处理手势事件
						gestureDetector.onTouchEvent(event);
						return true;
					}
				});
			}
		}
		if (vsf_play != null
				&& Global.currentNVRInfo.mediaType < allScreen * 9) {
			for (int i = Global.currentNVRInfo.mediaType; i < allScreen * 9; i++) {
				// With 12 channels and two pages, slots 12 to 17 are hidden here.
				vsf_play[i].setAllViewGONE();
			}
		}
	}

}
