/*
 * Hosts a paged grid of live NVR channel tiles and the switch to a single enlarged channel. Swipes
 * and taps are turned into stream requests sent through SyncNVRSDKUtil, and the results come back
 * to currHandler. Shared state lives in the hosting MyVideoLiveActivity (currChannel, channelsNum,
 * isOneChannel, isLogined, mNVRChannelsStatus) and in Global.currentNVRInfo, whose mediaType
 * bounds every channel index. Nothing in this class assigns vsf_play or ui_scroll_layout, so both
 * must be set before any paging, drawing or handler callback runs.
 */
package com.zendevo.foscamnvr.view.videolive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.model.CGICmdList;
import com.zendevo.foscamnvr.model.EMainSubStream;
import com.zendevo.foscamnvr.model.EMediaType;
import com.zendevo.foscamnvr.model.EOnLine;
import com.zendevo.foscamnvr.model.ERecordStatue;
import com.zendevo.foscamnvr.sdk.SendCGICmdThread;
import com.zendevo.foscamnvr.sdk.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.userwidget.UIScrollLayout;
import com.zendevo.foscamnvr.userwidget.VideoSurfaceRelativeLayout;
import com.zendevo.foscamnvr.util.DisplayUtil;
import com.quatelio.xpyguardian.R;

/**
 * Serves as its own gesture and double-tap listener and as the scroll layout's move listener, so
 * page changes and double taps reach the stream logic here.
 */
public class BaseMultiChannelSurfaceView extends FrameLayout implements
		UIScrollLayout.MoveListener, GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {
	private static final String TAG="BaseMultiChannelSurfaceView";
	/**
	 * Cast from the view's Context in initControl, so inflating this view under any other Context
	 * throws ClassCastException.
	 */
	protected MyVideoLiveActivity mMyVideoLiveActivity = null;
	protected UIScrollLayout ui_scroll_layout = null;
	protected GestureDetector gestureDetector = null;
	/**
	 * Indexed by absolute channel number from 0 to mediaType-1, not by position on the page, so
	 * its length must cover mediaType.
	 */
	public VideoSurfaceRelativeLayout[] vsf_play = null;
	public BaseMultiChannelSurfaceView(Context context) {
		super(context);
		initControl();
	}

	public BaseMultiChannelSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControl();
	}

	/**
	 * Both constructors call this, and it registers this as the double-tap listener too, so
	 * onDoubleTap is delivered.
	 */
	protected void initControl() {
		mMyVideoLiveActivity = (MyVideoLiveActivity) getContext();
		gestureDetector = new GestureDetector(getContext(), this);
		gestureDetector.setOnDoubleTapListener(this);
	
	}
	
	/***
	 * 根据设备信道和每页显示的信道数量，计算总页数
	 * @param playCount
	 * @param channelsNum
	 * @return
	 */
	protected int calcAllScreen(int playCount, int channelsNum) {
		//当设备数除以一页显示数能够整除时
		if (((playCount % channelsNum) == 0)) {
			// Exact fit: 8 channels at 4 per page gives 2 pages. A channelsNum of zero throws
			// ArithmeticException on the modulo above.
			return playCount / channelsNum;
		} else {
			// Ceiling division: 10 channels at 4 per page gives 10/4=2, plus 1, so 3 pages, the
			// last holding channels 8 and 9.
			return (playCount / channelsNum) + 1;
		}
	}

	/***
	 * 选中viewpager切换时候用为边框显示做准备
	 * 
	 * @param index
	 */
	protected void showRect(int index) {
		// Clears every border first so only one tile is highlighted, then lights the index only if
		// it is below mediaType and its tile exists.
		noShowAllRect();
			if (index < Global.currentNVRInfo.mediaType
					&& vsf_play[index] != null)
				vsf_play[index].setRectVisiable(true);
		// PTZ enabling is updated even when the index was out of range and no border was shown.
		if (mMyVideoLiveActivity.mControlFragments != null
				&& mMyVideoLiveActivity.mControlFragments.mVideo_play_control != null)
			mMyVideoLiveActivity.mControlFragments.mVideo_play_control
					.setPtzIsAble(index);

	}

	/***
	 * 取消所以边框显示
	 */
	protected void noShowAllRect() {
		// Null tiles are skipped, so a partly filled array is tolerated here.
		for (int i = 0; i < vsf_play.length; i++) {
			if (vsf_play[i] != null)
				vsf_play[i].setRectVisiable(false);
		}
	}

	/***
	 * 放大显示当前通道的播放
	 */
	protected void  setCurrChannelPlay() {
		// Landscape gives the single view the whole parent. Portrait uses screen width with a 16:9
		// height, e.g. 1080 wide gives 1080*9/16 = 607.5, truncated to 607.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			mMyVideoLiveActivity.ll_all_play.setLayoutParams(lp);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			int scWidth = DisplayUtil
					.getScreenWidth(mMyVideoLiveActivity);
			int scHeight = (int) (scWidth * 9f / 16f);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					scWidth, scHeight);
			lp.addRule(RelativeLayout.BELOW, R.id.ll_video_live_preview_playback);
			lp.topMargin = mMyVideoLiveActivity.getResources().getDimensionPixelSize(R.dimen.video_live_chose_interval_play);
			mMyVideoLiveActivity.ll_all_play.setLayoutParams(lp);
		}

		// Every channel's grid stream is stopped and closed before the container is swapped to the
		// single view, so no grid tile keeps drawing.
		closeMultiVideo(0, Global.currentNVRInfo.mediaType - 1);
		mMyVideoLiveActivity.ll_all_play.removeAllViews();
		mMyVideoLiveActivity.ll_all_play
				.addView(mMyVideoLiveActivity.vsrl_play_one);
		mMyVideoLiveActivity.oneChannelOnClick();
		// Must be true before MSG_OPEN_VIDEO_SUCC arrives, since currHandler uses it to choose
		// vsrl_play_one over the grid tile.
		mMyVideoLiveActivity.isOneChannel = true;
		mMyVideoLiveActivity.vsrl_play_one.showProgress(EMediaType.ONE_CHANNELS
				.getValue());
		// Only an online channel gets the stop-record command with currHandler. Any other status,
		// NO_DEVICE included, shows the offline tip.
		if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine == EOnLine.ON_LINE
				.getValue()) {
			SyncNVRSDKUtil.sendStopRecordCmdMsg(Global.currentNVRInfo,
					mMyVideoLiveActivity.currChannel, true, currHandler);
		} else {
			Tip.show(mMyVideoLiveActivity, R.string.dev_is_offline);
		}

		if (mMyVideoLiveActivity.mControlFragments != null
				&& mMyVideoLiveActivity.mControlFragments.mVideo_play_control != null)
			mMyVideoLiveActivity.mControlFragments.mVideo_play_control
					.setPtzIsAble(mMyVideoLiveActivity.currChannel);

		// Every status except NO_DEVICE, offline included, sends a main-stream open request for
		// currChannel.
		if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine == EOnLine.NO_DEVICE
				.getValue()) {
			Tip.showBottom(mMyVideoLiveActivity, R.string.no_device,
					396);
		} else {
			SyncNVRSDKUtil.sendOpenVideoMsg(mMyVideoLiveActivity.currChannel,
					mMyVideoLiveActivity.currChannel,
					EMainSubStream.MAIN_STREAM.getValue(),
					Global.currentNVRInfo, currHandler);
		}

	}

	/***
	 * 打开音视频
	 * 
	 * @param fromChannels
	 * @param toChannels
	 */
	public void openMultiVideo(int fromChannels, int toChannels) {
		// Computed once per call, so every channel in the range opens with the same stream type.
		isMainStream = isMainORSubStream();
		Logs.i(TAG, "OpenMultiVideo(" + fromChannels
				+ "," + toChannels + ")");
		// First pass only sets tile UI: offline or no-device tiles get the refresh image with
		// tap-to-retry, online tiles get a spinner, and null statuses are left alone.
		for (int i = fromChannels; i <= toChannels; i++) {
			if (mMyVideoLiveActivity!=null&&mMyVideoLiveActivity.mNVRChannelsStatus[i] != null
					&& (mMyVideoLiveActivity.mNVRChannelsStatus[i].isOnLine == EOnLine.OFF_LINE
							.getValue() || mMyVideoLiveActivity.mNVRChannelsStatus[i].isOnLine == EOnLine.NO_DEVICE
							.getValue())) {
				Logs.i(TAG, "vsf_play==channels==" + i
						+ "===isoffLine");
				vsf_play[i].setRefreshImg(mMyVideoLiveActivity.channelsNum);
				setImgOnClick(i);
			} else if (mMyVideoLiveActivity.mNVRChannelsStatus[i] != null
					&& mMyVideoLiveActivity.mNVRChannelsStatus[i].isOnLine == EOnLine.ON_LINE
							.getValue()) {
				Logs.i(TAG, "vsf_play==channels==" + i
						+ "===isonLine");
				vsf_play[i].showProgress(mMyVideoLiveActivity.channelsNum);
			}
		}

        // Second pass sends the open requests for online channels only. Each result returns to
        // currHandler with the channel in arg1.
        for (int i = fromChannels; i <= toChannels; i++) {

            if (mMyVideoLiveActivity.mNVRChannelsStatus[i] != null
                    && mMyVideoLiveActivity.mNVRChannelsStatus[i].isOnLine == EOnLine.ON_LINE
                    .getValue()) {
                SyncNVRSDKUtil.sendOpenVideoMsg(i, i, isMainStream,
                        Global.currentNVRInfo, currHandler);
            }
        }


	}

	
	
	/***
	 *关闭音视频
	 * 
	 * @param fromChannels
	 * @param toChannels
	 */
	public void closeMultiVideo(int fromChannels, int toChannels) {
		// The range is inclusive at both ends. Tiles stop drawing first, then a single close
		// message covers the whole range.
		for (int i = fromChannels; i <= toChannels; i++) {
			Logs.i(TAG, "stopDraw channels " + i);
			vsf_play[i].stopDraw();	
		}
		SyncNVRSDKUtil.sendCloseVideoMsg(fromChannels, toChannels,
				Global.currentNVRInfo,currHandler);
	}

	private int isMainStream;

	
	/**
	 * Sub stream only when the grid shows several channels and the single view is not active.
	 * Otherwise, and when there is no activity, main stream.
	 */
	private  int  isMainORSubStream(){
		
		if (mMyVideoLiveActivity != null) {
			if (mMyVideoLiveActivity.channelsNum != EMediaType.ONE_CHANNELS
					.getValue() && !mMyVideoLiveActivity.isOneChannel) {
				Logs.i(TAG, "isSubStream");
				return EMainSubStream.SUB_STREAM.getValue();
			} else {
				Logs.i(TAG, "isMainStream");
				return EMainSubStream.MAIN_STREAM.getValue();
			}
		}
		return EMainSubStream.MAIN_STREAM.getValue();
		
	}

	

	/**
	 * setImgOnClick:点击图片重新登录或重新请求通道视频. <br/>
	 * 
	 */
	private void setImgOnClick(int index) {
		// The tag carries the channel index so the shared listener reads it back from the clicked
		// view.
		vsf_play[index].img_loading.setTag(index);
		vsf_play[index].img_loading.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click re-logs in when not logged in. Otherwise it shows the spinner and
				// submits an IPC list CGI command for that channel on the shared executor.
				mMyVideoLiveActivity.isReOpenVideo = true;
				if(!mMyVideoLiveActivity.isLogined){
				   mMyVideoLiveActivity.loginNVR();
				}else{
					int tmpcurrChannel = Integer.parseInt(v.getTag().toString());
					vsf_play[tmpcurrChannel].showProgress(mMyVideoLiveActivity.channelsNum);
					Global.es.submit(new SendCGICmdThread(CGICmdList.getIPCListCmd(tmpcurrChannel)));
				}
			
			}
		});
	}

	/**
	 * 计算屏幕页码所对应的通道号;
	 * 
	 * @param chIndex
	 * @param channelsNum
	 * @return
	 */
	public int[] screenOfChannels(int chIndex, int channelsNum) {
		int[] fromTo = new int[2];
		// Page 2 at 4 per page gives from 8 and tempTo 8+3 = 11. With mediaType 10 the end is
		// clamped to 9.
		fromTo[0] = chIndex * channelsNum;
		int tempTo = chIndex * channelsNum + (channelsNum - 1);
		if (tempTo > Global.currentNVRInfo.mediaType - 1) {
			fromTo[1] = Global.currentNVRInfo.mediaType - 1;
		} else {
			fromTo[1] = tempTo;
		}
		Logs.i(TAG, "screenOfChannels:==from=" + fromTo[0]
				+ "=to==" + fromTo[1]);
		return fromTo;

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onMoveLeft() {
		// Syncs the page indicator to the scroll layout's current screen, then derives that page's
		// channel range and makes its first channel current.
		mMyVideoLiveActivity.rg_index_control_play.choseIndex(ui_scroll_layout.mCurScreen);
		int[] fromToChannels = screenOfChannels(mMyVideoLiveActivity.rg_index_control_play.getChoseIndex(),
				mMyVideoLiveActivity.channelsNum);
		mMyVideoLiveActivity.currChannel = fromToChannels[0];
		if (mMyVideoLiveActivity.isLogined) {
			// All recordings and streams are stopped before the new range opens, so tiles from the
			// previous page stop drawing. Control fragments are refreshed last.
			stopPreChannel();
			openMultiVideo(fromToChannels[0], fromToChannels[1]);
			refreshStatueUI();
		} else {
			// When not logged in, no request is sent and only the first tile of the page shows a
			// spinner.
			vsf_play[mMyVideoLiveActivity.currChannel]
					.showProgress(mMyVideoLiveActivity.channelsNum);
		}
		if (mMyVideoLiveActivity.mControlFragments != null
				&& mMyVideoLiveActivity.mControlFragments.mVideo_play_control != null)
			mMyVideoLiveActivity.mControlFragments.mVideo_play_control
					.setPtzIsAble(mMyVideoLiveActivity.currChannel);

	}

	@Override
	public void onMoveRight() {

		// Same sequence as onMoveLeft, since the range comes from the scroll layout's current
		// screen rather than the direction.
		mMyVideoLiveActivity.rg_index_control_play.choseIndex(ui_scroll_layout.mCurScreen);
		int[] fromToChannels = screenOfChannels(mMyVideoLiveActivity.rg_index_control_play.getChoseIndex(),
				mMyVideoLiveActivity.channelsNum);
		mMyVideoLiveActivity.currChannel = fromToChannels[0];
		if (mMyVideoLiveActivity.isLogined) {
			stopPreChannel();
			openMultiVideo(fromToChannels[0], fromToChannels[1]);
			refreshStatueUI();
		} else {
			vsf_play[mMyVideoLiveActivity.currChannel]
					.showProgress(mMyVideoLiveActivity.channelsNum);
		}

		if (mMyVideoLiveActivity.mControlFragments != null
				&& mMyVideoLiveActivity.mControlFragments.mVideo_play_control != null)
			mMyVideoLiveActivity.mControlFragments.mVideo_play_control
					.setPtzIsAble(mMyVideoLiveActivity.currChannel);

	}

	/**
	 * Closes recordings and streams on all mediaType channels, not just the previous page.
	 */
	private void stopPreChannel() {
		closeAllRecord();
		closeMultiVideo(0, Global.currentNVRInfo.mediaType - 1);

	}

	private void closeAllRecord() {
		// Recording channels get a stop command with no handler, so no reply is expected, and
		// their dot is hidden. Every channel is then marked NO_RECORDING, even ones that were not
		// recording.
		for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {

			if (mMyVideoLiveActivity.mNVRChannelsStatus[i].recordStatue == ERecordStatue.IS_RECORDING
					.getValue()) {
				SyncNVRSDKUtil.sendStopRecordCmdMsg(Global.currentNVRInfo, i,
						false, null);
				vsf_play[i].setRecordDotVisibility(View.INVISIBLE);
			}
			mMyVideoLiveActivity.mNVRChannelsStatus[i].recordStatue = ERecordStatue.NO_RECORDING
					.getValue();

		}
		if (mMyVideoLiveActivity.mControlFragments != null
				&& mMyVideoLiveActivity.mControlFragments.mVideo_play_control != null)
			mMyVideoLiveActivity.mControlFragments.mVideo_play_control
					.showRecordStatue();
	}

	/**
	 * The mirror/flip and HD/SD queries run only while their fragments are added, since they are
	 * re-fetched for the new current channel.
	 */
	protected void refreshStatueUI() {
		if (mMyVideoLiveActivity.mControlFragments != null
				&& mMyVideoLiveActivity.mControlFragments.mVideo_play_control != null)
			mMyVideoLiveActivity.mControlFragments.mVideo_play_control
					.showRecordStatue();
		if (mMyVideoLiveActivity.mControlFragments != null &&
				mMyVideoLiveActivity.mControlFragments.mMirrFlipFragment!= null
				&&mMyVideoLiveActivity.mControlFragments.mMirrFlipFragment.isAdded()
				)
			mMyVideoLiveActivity.mControlFragments.mMirrFlipFragment
					.getMirrorFlipConfig();
		if (mMyVideoLiveActivity.mControlFragments!= null &&
				mMyVideoLiveActivity.mControlFragments.mHDSDFragment!= null
				&&mMyVideoLiveActivity.mControlFragments.mHDSDFragment.isAdded())
			mMyVideoLiveActivity.mControlFragments.mHDSDFragment.getVideoStream();
	}

	public void scrollToScreen(int screenNum) {
		// In grid mode this highlights the first tile of the selected page, e.g. 4 per page at
		// index 2 gives tile 8. In single mode only PTZ is updated for that same product.
		if (mMyVideoLiveActivity.channelsNum != EMediaType.ONE_CHANNELS
				.getValue())
			showRect(mMyVideoLiveActivity.channelsNum
					* mMyVideoLiveActivity.rg_index_control_play.getChoseIndex());
		else {
			if (mMyVideoLiveActivity.mControlFragments != null
					&& mMyVideoLiveActivity.mControlFragments.mVideo_play_control != null)
				mMyVideoLiveActivity.mControlFragments.mVideo_play_control
						.setPtzIsAble(mMyVideoLiveActivity.channelsNum
								* mMyVideoLiveActivity.rg_index_control_play
										.getChoseIndex());
		}
		// Scrolling happens after the highlight, so the border is already set when the move
		// listener fires.
		ui_scroll_layout.setScrollToScreen(screenNum);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Ignored in single-channel mode. Otherwise recordings stop before the current channel is
		// enlarged, and false is always returned.
		if (mMyVideoLiveActivity.channelsNum != EMediaType.ONE_CHANNELS
				.getValue()) {
			closeAllRecord();
			setCurrChannelPlay();
			if(mMyVideoLiveActivity!=null&&mMyVideoLiveActivity.mControlFragments != null
					&& mMyVideoLiveActivity.mControlFragments.mVideo_play_control != null)
				mMyVideoLiveActivity.mControlFragments.mVideo_play_control.setRecodeIsEable();

		}
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@SuppressLint("HandlerLeak")
	public Handler currHandler = new Handler() {
		@Override  
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Ignored once the activity's isRun is false. The single view re-inits for currChannel
			// and ignores arg1, while the grid uses arg1 as the channel.
			case MessageCode.MSG_OPEN_VIDEO_SUCC: // 打开视频成功
				if (mMyVideoLiveActivity.isRun) {
					if (mMyVideoLiveActivity.isOneChannel) {
						Logs.i(TAG, "OpenVideo channels " + mMyVideoLiveActivity.currChannel + " succ===");
						mMyVideoLiveActivity.vsrl_play_one.init(Global.currentNVRInfo.nvrSDKHandler,
								mMyVideoLiveActivity.currChannel,EMediaType.ONE_CHANNELS.getValue(), currHandler);
						Logs.i(TAG, "startDraw channels " + mMyVideoLiveActivity.currChannel);
						mMyVideoLiveActivity.vsrl_play_one.startDraw();
					} else {
						int succChannel = msg.arg1;
						Logs.i(TAG, "OpenVideo channels " + succChannel + " succ===");
						vsf_play[succChannel].init(Global.currentNVRInfo.nvrSDKHandler,
								succChannel, mMyVideoLiveActivity.channelsNum, currHandler);
						Logs.i(TAG, "startDraw channels " + succChannel);
						vsf_play[succChannel].startDraw();
					}
				}				
				break;
			// A failed grid channel swaps its spinner for the refresh image and re-arms
			// tap-to-retry.
			case MessageCode.MSG_OPEN_VIDEO_FAIL: // 打开视频失败
				if (mMyVideoLiveActivity.isRun) {
					if (mMyVideoLiveActivity.isOneChannel) {
						mMyVideoLiveActivity.vsrl_play_one.hideProgress();
						Logs.i(TAG, "OpenVideo channels " + mMyVideoLiveActivity.currChannel + " fail===");
					} else {				
						int failChannel = msg.arg1;
						vsf_play[failChannel].hideProgress();
						vsf_play[failChannel]
								.setRefreshImg(mMyVideoLiveActivity.channelsNum);
						setImgOnClick(failChannel);
						Logs.i(TAG, "OpenVideo channels " + failChannel + " fail===");
					}
				}
				break;
			case MessageCode.NVR_LOGIN: // 登录失败，转发给activity
				// A new Message is built because the incoming one belongs to the looper during
				// dispatch, and sending it again would throw.
				Message tmpMsg = new Message();
				tmpMsg.what = MessageCode.NVR_LOGIN;
				tmpMsg.arg1 = msg.arg1;
				if(mMyVideoLiveActivity!=null&&mMyVideoLiveActivity.currHandler!=null){
					mMyVideoLiveActivity.currHandler.sendMessage(tmpMsg);
				}else{
					Logs.e(TAG, "login can not send msg,beause mHandler is null");
				}

				break;

			// Forwarded to the activity's handler as an empty message, without arg1.
			case MessageCode.MSG_GET_SNAP_PICTURE: // 停止绘制
				if(mMyVideoLiveActivity!=null){
				
					mMyVideoLiveActivity.currHandler.sendEmptyMessage(MessageCode.MSG_GET_SNAP_PICTURE);
				}
				break;
			
			// The spinner stays until the first frame is drawn, not just until the open succeeds.
			case MessageCode.DRAW_FIRST_BITMAP_SUCC:
				
				if(mMyVideoLiveActivity.isOneChannel){
					mMyVideoLiveActivity.vsrl_play_one.hideProgress();
					
					}else{
						
						vsf_play[msg.arg1].hideProgress();
					}
				
				break;
			}
		}

	};

	@Override
	public void setVisibility(int visibility) {
		// Visibility is mirrored onto the scroll layout, which must already be set or this throws.
		super.setVisibility(visibility);
		ui_scroll_layout.setVisibility(visibility);
	}

	/***
	 * 设置当前drawView是否需要快照
	 * @param currChannel
	 * @param needSnap
	 */
	public void setSnapPicture(int currChannel, boolean needSnap) {
		// The index must lie within vsf_play. Only a null tile is skipped.
		if(vsf_play[currChannel]!=null){
			
			vsf_play[currChannel].setSnapPicture(needSnap);
		}
		
	}
	
	/***
	 * 设置画面上的录像状态显示
	 * @param currChannel
	 * @param visibility
	 */
	public void setRecordDotVisibility(int currChannel ,int visibility) {
		// Same contract as setSnapPicture: a null tile is skipped, but an out-of-range channel
		// throws.
		if(vsf_play[currChannel]!=null){
			vsf_play[currChannel].setRecordDotVisibility(visibility);
		}
		
	}
	

}
