/*
 * Builds the one-channel live view. It inflates its layout, hooks this view to the scroll layout's
 * move events, runs the base setup, then creates one VideoSurfaceRelativeLayout per channel
 * counted by Global.currentNVRInfo.mediaType and adds each straight to the scroll layout as its
 * own page. A press on a surface makes its index the activity's current channel.
 */
package com.zendevo.foscamnvr.view.videolive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.userwidget.UIScrollLayout;
import com.zendevo.foscamnvr.userwidget.VideoSurfaceRelativeLayout;
import com.quatelio.xpyguardian.R;

public class MultiChannelSurfaceView_1 extends BaseMultiChannelSurfaceView {

    private static String TAG = "BaseMultiChannelSurfaceView_1";

    public MultiChannelSurfaceView_1(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public MultiChannelSurfaceView_1(Context context) {
	super(context);
    }

    @Override
    protected void initControl() {
	LayoutInflater.from(getContext()).inflate(
		R.layout.multi_channel_surface_view_1, this, true);
	ui_scroll_layout = (UIScrollLayout) this
		.findViewById(R.id.ui_scroll_layout_1);
	ui_scroll_layout.setMoveListener(this);

	super.initControl();

	vsf_play = new VideoSurfaceRelativeLayout[Global.currentNVRInfo.mediaType];
	for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
	    if (vsf_play[i] == null) {
		vsf_play[i] = new VideoSurfaceRelativeLayout(getContext());
		// The tag is the channel index; onTouch parses it back into currChannel.
		vsf_play[i].setTag(i);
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
			    refreshStatueUI();
			    // 控制布局的显示和隐藏
			    mMyVideoLiveActivity.controlViewShowHide();
			}
			// 处理手势事件
			gestureDetector.onTouchEvent(event);
			// Returning true consumes the whole gesture, so later MOVE and UP events keep reaching
			// the gesture detector; the view's own click handling never runs, so the empty click
			// listener never fires.
			return true;
		    }
		});
	    }
	    ui_scroll_layout.addView(vsf_play[i]);
	}
    }
}
