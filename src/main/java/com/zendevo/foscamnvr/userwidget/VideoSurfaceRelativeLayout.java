/*
 * Wraps one video tile: it inflates a layout holding a VideoSurfaceView, a loading/refresh
 * ImageView, a recording marker and four edge views, then looks those children up. Playback calls
 * (init, startDraw, stopDraw, snapshot flag, playing state) are passed straight to the surface
 * view. The ImageView doubles as a spinner: showProgress puts up a loading image picked by channel
 * layout and starts a rotation, and hideProgress stops it. setRefreshImg swaps in a static refresh
 * image instead.
 */
package com.zendevo.foscamnvr.userwidget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendevo.foscamnvr.model.EMediaType;
import com.quatelio.xpyguardian.R;

public class VideoSurfaceRelativeLayout extends RelativeLayout {
	private VideoSurfaceView vsv_video_play = null;
	public ImageView img_loading = null;
	/**
	 * Never kept between spins: hideProgress nulls both this and li, so each showProgress loads
	 * and configures a fresh animation.
	 */
	private Animation mAnim = null;
	private LinearInterpolator li;
	private TextView tv_recording = null;
	private Context context;
	private int channelsNumber;
	public VideoSurfaceRelativeLayout(Context context) {
		super(context);
		initControl(context);
		this.context = context;
	}

	public VideoSurfaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControl(context);
		this.context = context;

	}

	public VideoSurfaceRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initControl(context);
		this.context = context;
	}

	/**
	 * 布局装载时的处理
	 * 
	 * @param context
	 */
	private void initControl(Context context) {
		// Attaches the inflated children to this layout; it must run before the findViewById
		// calls, which return null for any id the layout lacks.
		LayoutInflater.from(context).inflate(R.layout.video_surface_fraglayout,
				this, true);
		vsv_video_play = (VideoSurfaceView) findViewById(R.id.vsv_video_play);
		img_loading = (ImageView) findViewById(R.id.img_loading);
		tv_recording = (TextView) findViewById(R.id.tv_recording);
	}

	/**
	 * 播放的时候使用
	 * 
	 * @param nvrSDKHandler
	 * @param channel
	 * @param channelsNumber
	 * @param currHandler
	 */
	public void init(int nvrSDKHandler, int channel, int channelsNumber,
			Handler currHandler) {
		if (vsv_video_play != null) {
			// Hands the device handle, channel and UI handler to the surface view, which needs the
			// handler before its first frame is drawn.
			vsv_video_play.init(nvrSDKHandler, channel, currHandler);
		}
		this.channelsNumber = channelsNumber;
	}

	public void startDraw() {
		if (vsv_video_play != null) {
			vsv_video_play.startDraw();
		}
	}

	public void stopDraw() {
		if (vsv_video_play != null) {
			vsv_video_play.stopDraw();
		}
	}

	public void setRectVisiable(boolean showRect) {
		if (showRect) {
			// Shows or hides the four edge views together. INVISIBLE keeps their layout space, so
			// hiding the frame does not shift the video.
			findViewById(R.id.ve_left).setVisibility(View.VISIBLE);
			findViewById(R.id.ve_right).setVisibility(View.VISIBLE);
			findViewById(R.id.ve_top).setVisibility(View.VISIBLE);
			findViewById(R.id.ve_bottom).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ve_left).setVisibility(View.INVISIBLE);
			findViewById(R.id.ve_right).setVisibility(View.INVISIBLE);
			findViewById(R.id.ve_top).setVisibility(View.INVISIBLE);
			findViewById(R.id.ve_bottom).setVisibility(View.INVISIBLE);
		}
	}

	public void setRefreshImg(int channelsNumber) {
		this.channelsNumber = channelsNumber;
		// Stops any spinner and hides the view first, then shows it again with a static refresh
		// image.
		hideProgress();
		img_loading.clearAnimation();
		img_loading.setVisibility(View.VISIBLE);
		// The image is chosen by matching the layout against the one-, four- and nine-channel
		// values; any other value keeps whatever image is already set, now visible.
		if (channelsNumber == EMediaType.ONE_CHANNELS.getValue()) {
			// The image change is posted to the ImageView's queue and runs later on the UI thread,
			// after this method returns.
			img_loading.post(new Runnable() {
				@Override
				public void run() {
					img_loading
							.setImageResource(R.drawable.refresh_one_channels);
				}
			});
		} else if (channelsNumber == EMediaType.FOUR_CHANNELS.getValue()) {
			img_loading.post(new Runnable() {
				@Override
				public void run() {
					img_loading
							.setImageResource(R.drawable.refresh_four_channels);
				}
			});
		} else if (channelsNumber == EMediaType.NINE_CHANNELS.getValue()) {
			img_loading.post(new Runnable() {
				@Override
				public void run() {
					img_loading
							.setImageResource(R.drawable.refresh_nine_channels);
				}
			});
		}
	}

	public void setLoadingImg(int channelsNumber) {
		this.channelsNumber = channelsNumber;
		// hideProgress also clears any running rotation and drops mAnim, so showProgress must
		// start the animation again after this call.
		hideProgress();
		img_loading.setVisibility(View.VISIBLE);
		if (channelsNumber == EMediaType.ONE_CHANNELS.getValue()) {
			img_loading.post(new Runnable() {
				@Override
				public void run() {
					img_loading.setImageResource(R.drawable.loading_one_loading);
				}
			});
		} else if (channelsNumber == EMediaType.FOUR_CHANNELS.getValue()) {
			img_loading.post(new Runnable() {
				@Override
				public void run() {

					img_loading
							.setImageResource(R.drawable.loading_four_channels);
				}
			});
		} else if (channelsNumber == EMediaType.NINE_CHANNELS.getValue()) {
			img_loading.post(new Runnable() {
				@Override
				public void run() {
					img_loading
							.setImageResource(R.drawable.loading_nine_channels);
				}
			});
		}
	}

	public void showProgress(int channelsNumber) {
		this.channelsNumber = channelsNumber;
		// Sets the loading image first; that call passes through hideProgress, so mAnim is always
		// null at the check below.
		setLoadingImg(channelsNumber);
		if (null == mAnim) {
			mAnim = AnimationUtils.loadAnimation(context,
					R.anim.rotate_loading_progress);
		}
		if (null == li) {
			li = new LinearInterpolator();
		}
		// A linear interpolator gives the rotation a constant speed with no easing at the ends of
		// each turn.
		mAnim.setInterpolator(li);
		if (img_loading != null) {
			img_loading.setVisibility(View.VISIBLE);
			img_loading.startAnimation(mAnim);
		}
	}

	public void hideProgress() {
		if (img_loading != null) {
			// Both GONE and clearAnimation are needed: a hidden view can still have an animation
			// attached that would resume when it is shown again.
			img_loading.setVisibility(View.GONE);
			img_loading.clearAnimation();
			mAnim = null;
			li = null;
		}
	}

	public void setSnapPicture(boolean needSnap) {
		// Only sets a flag; the draw thread takes the snapshot on its next drawn frame and clears
		// the flag.
		vsv_video_play.isNeedSnap = needSnap;
	}

	/**
	 * 设置是否显示录像标记
	 * 
	 * @param visibility
	 */
	public void setRecordDotVisibility(int visibility) {
		tv_recording.setVisibility(visibility);
	}

	/**
	 * 断开连接或者连接状态切换后所有的View都不显示
	 */
	public void setAllViewGONE() {
		// Only the overlays are hidden; the video surface and its draw thread are left as they
		// are.
		img_loading.setVisibility(View.GONE);
		tv_recording.setVisibility(View.GONE);
	}

	/**
	 * 判断当前是否在播放视频数据
	 * 
	 * @return
	 */
	public boolean getPlayingState() {
		return vsv_video_play.getPlayingState();
	}

	public VideoSurfaceView getVideoSurfaceView() {

		return vsv_video_play;

	}

}
