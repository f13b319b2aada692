/*
 * Wraps a playback video surface, a rotating loading image and a play/pause button into one layout
 * that drives playback of recorded video. User actions and end-of-record events send open, pause,
 * resume or close requests through SyncNVRSDKUtil and pass along currHandler, whose switch handles
 * the matching result codes. On each result it updates playStatue, reports it to
 * OnPlayBackStateChange, starts or stops drawing on the surface and shows or hides the loading
 * image. Frame callbacks from the surface become progress callbacks, a request for the next
 * record, or the end of all playback. Several steps read and write shared static state in Global
 * and PlaybackSearchFragment.
 */
package com.zendevo.foscamnvr.userwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltavia.nvr.sdk.FrameData;
import com.daltavia.nvr.sdk.SearchNodeResp;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.model.EPlayBackState;
import com.zendevo.foscamnvr.sdk.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.view.videolive.PlaybackSearchFragment;
import com.quatelio.xpyguardian.R;

	/**
	 * 
	 * @Dsc 封装的播放视频的布局
	 *
	 */
	public class VideoSurfacePBRelativeLayout extends RelativeLayout implements
			 View.OnTouchListener,OnFrameDataChangeListener{
		
		private static final String TAG = "VideoSurfacePBRelativeLayout";

		/**
		 * Milliseconds the play/pause button stays up after a tap shows it; animShowPlayPause
		 * schedules mHideRunnable with this delay.
		 */
		private static final int CONTROL_SHOW_TIME = 5000; // 控制台显示时间

		public VideoSurfaceViewPB vsv_video_play_pb = null;
		public ImageView img_loading_pb = null;

		private Animation mAnim = null;


		 
		// 播放状态
		private int playStatue =EPlayBackState.NO_START_PLAY.getValue();
		private OnClickPauseListener mOnClickPauseListener = null;
		private OnClickPlayListener mOnClickPlayListener = null;
		/**
		 * The listeners are optional where null-checked, but onFrameDataChange calls
		 * mOnPositionChange and the record-over listener directly, so those two must be set before
		 * frames arrive.
		 */
		private OnPlayBackStateChange mOnPlayBackStateChange = null;

		private OnPlayerPositionChange mOnPositionChange = null;
		/**
		 * Chooses what a button click does: true sends a pause request, false a resume request. It
		 * only changes in the handler once a result arrives, not on the click itself.
		 */
		public boolean isPlay = true;

		//显示该区域是否播放结束
		private boolean isAllRecodePlayFinish = false;

		public ImageView iv_playback_playpause;
		/**
		 * Runs only mHideRunnable; removing its callbacks before posting again keeps at most one
		 * pending hide.
		 */
		private Handler mHideHandler = new Handler();
		
		
		/**
		 * Results of playback requests and drawing events arrive here on the main thread, so all
		 * view updates below happen on the UI thread.
		 */
		@SuppressLint("HandlerLeak")
		private Handler currHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The first decoded image is on screen, so the spinner started by open or seek is
				// removed here and the offline flag is reset for the next open.
				case MessageCode.PLAY_BACK_DRAW_FIRST_BITMAP_SUCC: // 回看已开始出图
					playStatue = EPlayBackState.IS_PLAYING.getValue();
					if (mOnPlayBackStateChange != null) {
						mOnPlayBackStateChange.onPlayBackStateChange(playStatue);
					}
					hideProgress();
					Global.mSearchRecord.isPlayBackOffLine = false;
					break;

				case MessageCode.MSG_OPEN_PLAYBACK: { // 打开回看结果
					isAllRecodePlayFinish = false;
					showProgress();
					// Open counts as success only when arg1 is 0; the seek, resume and pause
					// results below test -256 instead.
					int openRe = msg.arg1;
					if (openRe == 0) {
						// Start time and channel come from the message's bundle under the keys
						// "intervalTime" and "channel"; the spinner stays visible until the
						// first-image message hides it.
						init(Global.currentNVRInfo.nvrSDKHandler, msg.getData().getLong("intervalTime"),
								msg.getData().getInt("channel"), 0);
						Logs.i(TAG, "startDraw PlayBack channel=="
								+ msg.getData().getInt("channel"));
						startDraw();
						playStatue = EPlayBackState.START_PLAY_SUCC.getValue();
						if (mOnPlayBackStateChange != null) {
							mOnPlayBackStateChange.onPlayBackStateChange(playStatue);
						}
						if (mOnClickPlayListener != null) {
							mOnClickPlayListener.onClickPlayListener();
						}
						isPlay = true;
						isAllRecodePlayFinish =false;
						// The button is hidden and reset to the play icon so the next tap on the
						// surface shows it in the playing state.
						iv_playback_playpause.setVisibility(View.GONE);
						iv_playback_playpause.setImageResource(R.drawable.playback_play);
					} else {
						playStatue = EPlayBackState.START_PLAY_FAIL.getValue();
						if (mOnPlayBackStateChange != null) {
							mOnPlayBackStateChange.onPlayBackStateChange(playStatue);
						}
						openPlaybackFail();
					}
				}
					break;
				
				case MessageCode.MSG_SEEK_PLAYBACK: { // 打开回看结果
					isAllRecodePlayFinish = false;
					showProgress();
					int openRe = msg.arg1;
					// Same flow as open, with -256 as the success code.
					if (openRe == -256) {
						init(Global.currentNVRInfo.nvrSDKHandler, msg.getData().getLong("intervalTime"),
								msg.getData().getInt("channel"), 0);
						Logs.i(TAG, "startDraw PlayBack channel=="
								+ msg.getData().getInt("channel"));
						startDraw();
						playStatue = EPlayBackState.START_PLAY_SUCC.getValue();
						if (mOnPlayBackStateChange != null) {
							mOnPlayBackStateChange.onPlayBackStateChange(playStatue);
						}
						if (mOnClickPlayListener != null) {
							mOnClickPlayListener.onClickPlayListener();
						}
						isPlay = true;
						isAllRecodePlayFinish =false;
						iv_playback_playpause.setVisibility(View.GONE);
						iv_playback_playpause.setImageResource(R.drawable.playback_play);
					} else {
						playStatue = EPlayBackState.START_PLAY_FAIL.getValue();
						if (mOnPlayBackStateChange != null) {
							mOnPlayBackStateChange.onPlayBackStateChange(playStatue);
						}
						openPlaybackFail();
					}
				}
					break;
				case MessageCode.MSG_RESUME_PLAYBACK: { // 恢复回看结果
					isAllRecodePlayFinish =false;
					int resumeRe = msg.arg1;
					Logs.i(TAG, "startDraw PlayBack channel=="
							+ Global.mSearchRecord.search_record_channel);
					// Start time rule: it begins as PLAYEXACTLYVALUE; when CURRENTPLAYTIME is
					// above 0 it stays PLAYEXACTLYVALUE if that is positive, otherwise it becomes
					// CURRENTPLAYTIME. Example: CURRENTPLAYTIME 1000 and PLAYEXACTLYVALUE 0 give
					// 1000.
					if (resumeRe == -256) {
						//重新设置布局并且播放
						long playTime = PlaybackSearchFragment.PLAYEXACTLYVALUE;
						if (PlaybackSearchFragment.CURRENTPLAYTIME > 0) { //不为0
							if (PlaybackSearchFragment.PLAYEXACTLYVALUE > 0) {
								playTime = PlaybackSearchFragment.PLAYEXACTLYVALUE;
							} else {
								playTime = PlaybackSearchFragment.CURRENTPLAYTIME;
							}
						}
						init(Global.currentNVRInfo.nvrSDKHandler, playTime,
								Global.mSearchRecord.search_record_channel, -1);
						startDraw();
						playStatue = EPlayBackState.RESUME_PLAY_SUCC.getValue();
						if (mOnPlayBackStateChange != null) {
							mOnPlayBackStateChange.onPlayBackStateChange(playStatue);
						}
						isPlay = true;
						if (iv_playback_playpause != null) {
							iv_playback_playpause
									.setImageResource(R.drawable.playback_play);
						}
					} else {
						playStatue = EPlayBackState.RESUME_PLAY_FAIL.getValue();
						if (mOnPlayBackStateChange != null) {
							mOnPlayBackStateChange.onPlayBackStateChange(playStatue);
						}
					}
					break;
				}
				
				case MessageCode.MSG_PAUSE_PLAYBACK: { // 暂停回看结果
					int pauseRe = msg.arg1;
					// Drawing stops in pause mode whether or not the pause succeeded; only the
					// reported state, isPlay and the button icon depend on the result.
					if (pauseRe == -256) {
						playStatue = EPlayBackState.PAUSE_PLAY_SUCC.getValue();
						if (mOnPlayBackStateChange != null) {
							mOnPlayBackStateChange.onPlayBackStateChange(playStatue);
						}
						isPlay = false;
						if (iv_playback_playpause != null) {
							iv_playback_playpause
									.setImageResource(R.drawable.playback_pause);
						}
					} else {
						playStatue = EPlayBackState.PAUSE_PLAY_FAIL.getValue();
						if (mOnPlayBackStateChange != null) {
							mOnPlayBackStateChange.onPlayBackStateChange(playStatue);
						}
					}
					stopDraw(true);
				}
					break;
				case MessageCode.MSG_CLOSE_PLAYBACK: { // 关闭回看结果
					int closeRe = msg.arg1;
					if (closeRe == 0) {
						playStatue = EPlayBackState.CLOSE_PLAY_SUCC.getValue();
						if (mOnPlayBackStateChange != null) {
							mOnPlayBackStateChange.onPlayBackStateChange(playStatue);
						}
					} else {
						playStatue = EPlayBackState.CLOSE_PLAY_FAIL.getValue();
						if (mOnPlayBackStateChange != null) {
							mOnPlayBackStateChange.onPlayBackStateChange(playStatue);
						}
					}
					// Drawing stops whatever the close result was.
					stopDraw(false);
				}
					break;
				
				case MessageCode.MSG_IS_PLAYBACK_OFFLINE: // 回看离线
					// Sends a close request, marks everything finished so surface taps no longer
					// show the button, and stops drawing before telling the user.
					closePlayBack();
					isPlay = true;
					isAllRecodePlayFinish =true;
					iv_playback_playpause.setVisibility(View.GONE);
					iv_playback_playpause.setImageResource(R.drawable.playback_play);
					stopDraw(false);
					Tip.show(context, R.string.playback_offline_tip);
					break;

				default:
					break;
				}
			}
		};

		public void animHidePlayPause(final View v) {
			// The view is set INVISIBLE rather than GONE, which onTouch treats as hidden and
			// answers by showing it again.
			AlphaAnimation animation = new AlphaAnimation(1f, 0f);
			animation.setDuration(500);
			v.setAnimation(animation);
			v.setVisibility(View.INVISIBLE);
			
		}

		public void animShowPlayPause(final View v) {
			// The button is shown only while the loading image is not visible, so it can't appear
			// over the spinner.
			if(img_loading_pb!= null && img_loading_pb.getVisibility()!=View.VISIBLE){
				AlphaAnimation animation = new AlphaAnimation(0f, 1f);
				animation.setDuration(500);
				v.setAnimation(animation);
				v.setVisibility(View.VISIBLE);
				// Removing the earlier callback first stops an older pending hide from cutting
				// this showing short.
				mHideHandler.removeCallbacks(mHideRunnable);
				mHideHandler.postDelayed(mHideRunnable, CONTROL_SHOW_TIME);
			}
		}
		
		/**
		 * While true, onTouch ignores taps on the surface and the button stays hidden.
		 */
		public void setIsAllRecodePlayFinish(boolean isAllRecodePlayFinish){
			this.isAllRecodePlayFinish = isAllRecodePlayFinish ;
		}
		
		public Runnable mHideRunnable = new Runnable() {
			public void run() {
				animHidePlayPause(iv_playback_playpause);
			}
		};

		private Context context;

		/**
		 * initControl gets the context as a parameter because the field is assigned only after it
		 * returns.
		 */
		public VideoSurfacePBRelativeLayout(Context context) {
			super(context);
			initControl(context);
			this.context = context;
		}
		
		public VideoSurfacePBRelativeLayout(Context context,
				AttributeSet attrs) {
			super(context, attrs);
			initControl(context);
			this.context = context;
		}
		
		public VideoSurfacePBRelativeLayout(Context context,
				AttributeSet attrs,int defStyle) {
			super(context, attrs,defStyle);
			initControl(context);
			this.context = context;
		}

		private void initControl(Context context) {
			
			// 1 生成此布局文件 
			LayoutInflater.from(context).inflate(
					R.layout.video_surface_fraglayout_pb, this, true);
			
			// 2控件赋值
			vsv_video_play_pb = (VideoSurfaceViewPB) findViewById(R.id.vsv_video_play_pb);
			img_loading_pb = (ImageView) findViewById(R.id.img_loading_pb);
			// Both overlays start GONE; showProgress only starts the spinner when it finds it
			// GONE.
			img_loading_pb.setVisibility(View.GONE);

			iv_playback_playpause = (ImageView) findViewById(R.id.iv_playback_playpause);
			iv_playback_playpause.setVisibility(View.GONE);

			iv_playback_playpause.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The first branch pauses; the second resumes and hides the button at once,
					// since a resumed video needs no overlay.
					if (isPlay) {
						pausePlayBack();
						if(mOnClickPauseListener != null){
							mOnClickPauseListener.onClickPauseListener();
						}
					} else {
						resumePlayBack();
						setPlayPauseINVISIBLE();
						if(mOnClickPlayListener != null){
							mOnClickPlayListener.onClickPlayListener();
						}
					}
				}
			});

			vsv_video_play_pb.setOnTouchListener(this);
			vsv_video_play_pb.setOnFrameDataChangeListener(this);
			
			
		}

		/**
		 * 点击回看暂停时监听事件
		 */
		public interface OnClickPauseListener {
			void onClickPauseListener();
		}

		public void setOnClickPauseListener(OnClickPauseListener mOnClickPauseListener){
			
			this.mOnClickPauseListener =mOnClickPauseListener;
		}
		
		
		/**
		 * 点击回看播放时监听事件
		 */
		public interface OnClickPlayListener {
			void onClickPlayListener();
		}
		
		public void setOnClickPlayListener(OnClickPlayListener mOnClickPlayListener){
			this.mOnClickPlayListener =mOnClickPlayListener;
		}

		/**
		 * 回看播放时播放状态改变
		 */
		public interface OnPlayBackStateChange {
			void onPlayBackStateChange(int whichStatue);
		}

		public void setOnPlayBackStateChange(
				OnPlayBackStateChange mOnPlayBackStateChange) {
			this.mOnPlayBackStateChange = mOnPlayBackStateChange;
		}
		

		public void setOnPlayerPositionChange(OnPlayerPositionChange mOnPositionChange) {
			this.mOnPositionChange = mOnPositionChange;
		}

		public interface OnPlayerResetTime {

		}

		/**
		 *  回看播放时播放位置变化
		 *
		 */
		public interface OnPlayerPositionChange {
			/**
			 * 播放进度改变
			 * 
			 * @param percentProgress 播放进度
			 * @param mustRefreash    是否要刷新布局
			 * @param tvPercentDrag   拖拽进度TextView
			 * @param tvStartTime     播放的起始时间
			 * @param currentSecond   当前的时间
			 */
			void onPositionChange(long percentProgress, boolean mustRefreash,
					TextView tvPercentDrag, TextView tvStartTime,long currentSecond);

		}

		/**
		 * Binds the surface to the device handle, start time and channel and gives it currHandler
		 * for its drawing messages; timeSpanSecond is not passed on.
		 */
		public void init(int nvrSDKHandler, long playTime, int nvrChannel,
				long timeSpanSecond) {
			if (vsv_video_play_pb != null) {
				vsv_video_play_pb.init(nvrSDKHandler, playTime, nvrChannel,
						currHandler);
			}
		}

		public void startDraw() {
			// The spinner is shown before drawing starts and is removed by the first-image
			// message.
			showProgress();
			if (vsv_video_play_pb != null) {
				vsv_video_play_pb.startDraw();
			}
		}

		public void stopDraw(boolean isPause) {
			if (vsv_video_play_pb != null) {
				vsv_video_play_pb.stopDraw(isPause);
			}
		}

		/**
		 * Cancels any pending auto-hide and hides the button so neither competes with the spinner.
		 */
		public void showProgress() {
			if(mHideHandler !=null){
				mHideHandler.removeCallbacks(mHideRunnable);
			}
			setPlayPauseINVISIBLE();
			// The visibility check makes repeated calls harmless: a spinner already running is not
			// restarted.
			if (img_loading_pb != null && img_loading_pb.getVisibility()==View.GONE) {
				img_loading_pb.setVisibility(View.VISIBLE);
				img_loading_pb.setImageResource(R.drawable.loading_one_loading);
				// The animation and interpolator are built lazily and reused until hideProgress
				// clears them.
				if (mAnim == null) {
					mAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_loading_progress);
				}
				if (li == null) {
					li = new LinearInterpolator();
				}
				mAnim.setInterpolator(li);
				img_loading_pb.startAnimation(mAnim);
			}
		}

		private LinearInterpolator li;
		public void hideProgress() {
			setPlayPauseINVISIBLE();
			if (img_loading_pb != null && img_loading_pb.getVisibility()==View.VISIBLE) {
				img_loading_pb.setVisibility(View.GONE);
				img_loading_pb.clearAnimation();
				// Dropping both objects forces the next showProgress to load a fresh animation.
				mAnim =null;
				li = null;
			}
		}

		public void setPlayPauseINVISIBLE() {
			if (iv_playback_playpause != null) {
				iv_playback_playpause.setVisibility(View.GONE);
			}
		}

		/**
		 * Last whole second seen from a frame; 0 means no frame yet, which makes the first
		 * progress report 0.
		 */
		private long currentSecond=0;
		private boolean mustRefreash =false;
		/**
		 * 视频数据变更监听事件
		 */
		@Override
		public void onFrameDataChange(FrameData videoData) {
			// Frame time is in milliseconds and only whole-second changes are processed; frames at
			// 1250000 and 1250999 ms both give second 1250 and yield one callback.
			final long second =videoData.time/1000;
			
			//秒数变化时才处理
			if(currentSecond != second){
				
				SearchNodeResp node = PlaybackSearchFragment.CURRENTPLAYNODE;
				if(node!= null){
					
					// Progress and span are measured from CURRENTPLAYTIME. Example:
					// CURRENTPLAYTIME 1000, node.tmEnd 1600, second 1250 gives progress 250 of
					// 600, so position 250 is reported.
					final long progressSeekbar = second- PlaybackSearchFragment.CURRENTPLAYTIME;
					final long allSeekbar =node.tmEnd-PlaybackSearchFragment.CURRENTPLAYTIME;
					
					if(progressSeekbar <= allSeekbar){ //若在该节点，则给予进度改变的回调
					//第一次回调时进度从0开始
						mOnPositionChange.onPositionChange(currentSecond==0 ? 0:progressSeekbar,
								mustRefreash, null, null, second);
						// Cleared after each report so only the first report after a record switch
						// asks for a refresh.
						mustRefreash = false;
					}else{//到了该段的末尾，执行下段的播放任务
						// With the numbers above, second 1601 gives 601 > 600, so the next record
						// is requested and the next report carries mustRefreash true.
						mOnPalyerCurrentRecodeOver.onPlayNextRecode(node);
						mustRefreash = true;
					}
					
					//列表中所有录像放完才结束视频
	                if (PlaybackSearchFragment.recordArrayList != null && second > PlaybackSearchFragment.recordArrayList.get(PlaybackSearchFragment.recordArrayList.size() - 1).tmEnd) {
	                    // Runs on each new second past the last listed record's tmEnd, each time
	                    // sending a close request.
	                    recodePlayAllFinish();
	                }
				}
				
				// Updated even when no node is set, so the same second is never handled twice.
				currentSecond = second;
			}
		}

		@Override
		public void onFrameDataFinish() {
			// The surface reports that its frames have run out; playback is closed the same way as
			// when the list ends.
			recodePlayAllFinish(); //视频播放完了
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Only a press on the video surface toggles the button, and only when no spinner is
			// showing and playback has not finished.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (v.getId() == R.id.vsv_video_play_pb) {
					if (img_loading_pb.getVisibility() == View.GONE
							||img_loading_pb.getVisibility()==View.INVISIBLE ) {
						if (!isAllRecodePlayFinish) {
							if (iv_playback_playpause.getVisibility() == View.VISIBLE) {
								animHidePlayPause(iv_playback_playpause);
							} else {
								animShowPlayPause(iv_playback_playpause);
							}
						}
					}

				}
			}
			// Returning false leaves the event unconsumed, so the surface still receives its
			// normal touch handling.
			return false;
		}
		
		 
		/**
		 * 回看开启失败
		 */
		public void openPlaybackFail(){
			// No error message is shown when the playback is flagged offline or no search record
			// exists; the state reset below still runs.
			if (Global.mSearchRecord != null
					&& !Global.mSearchRecord.isPlayBackOffLine) {
				Tip.show(context, R.string.open_play_back_fail);
			}
			hideProgress();
			isPlay = true;
			// Marking playback finished keeps surface taps from showing the button after a failed
			// open.
			isAllRecodePlayFinish = true;
			iv_playback_playpause.setVisibility(View.GONE);
			iv_playback_playpause .setImageResource(R.drawable.playback_play);
		}
		
		public void recodePlayAllFinish(){
			// Sends a close request, then resets the controls to the stopped state: play icon,
			// hidden button, taps ignored.
			closePlayBack();
			isPlay = true;
			isAllRecodePlayFinish = true;
			if(iv_playback_playpause !=null){
				iv_playback_playpause.setVisibility(View.GONE);
				iv_playback_playpause.setImageResource(R.drawable.playback_play );
			}
			 
			
		}
		
		private OnPlayerCurrentRecodeOver mOnPalyerCurrentRecodeOver =null;
		/**
		 * The listener is called when a frame passes the end of the current record and is given
		 * that record.
		 */
		public void setOnPlayCurrentRecodeOver(OnPlayerCurrentRecodeOver mOnPalyerCurrentRecodeOver){
			this.mOnPalyerCurrentRecodeOver = mOnPalyerCurrentRecodeOver;
		}
		
		/**
		 * 
	 	* 当前play结束之后， 播放下一条
	 	*
		 */
		public interface OnPlayerCurrentRecodeOver{ 
		 
			/**
			 * 播放下一条
			 */
		    void onPlayNextRecode(SearchNodeResp currentRecord); 
		 
		}
		
		/**
		 * Nothing is sent when there is no current search record; the result comes back as
		 * MSG_OPEN_PLAYBACK.
		 */
		public void openPlayBack(long intervalTime){
			if(Global.mSearchRecord!= null){
				SyncNVRSDKUtil.sendOpenPlayBackMsg(Global.currentNVRInfo,
						Global.mSearchRecord.search_record_channel, intervalTime,
						currHandler);
			}
		}
		
		public void closePlayBack(){
			// Results come back as MSG_CLOSE_PLAYBACK, which stops drawing.
			SyncNVRSDKUtil.sendClosePlaybackMsg(Global.currentNVRInfo,currHandler);
		}
		
		public void resumePlayBack(){
			// Success code -256 in the handler restarts drawing from the time chosen in the resume
			// case.
			SyncNVRSDKUtil.sendResumePlayBackMsg(Global.currentNVRInfo, currHandler);
		}
		
		public void pausePlayBack(){
			SyncNVRSDKUtil.sendPausePlayBackMsg(Global.currentNVRInfo, currHandler);
		}
		
		
		/**
		 * 将视频界面置于其他界面的上面
		 */
		public void setZOrderOnTop(){
			// Media-overlay ordering puts the video surface above other surface views in the
			// window while keeping it below the window's normal views.
			if(vsv_video_play_pb != null){
				vsv_video_play_pb.setZOrderMediaOverlay(true);
			}
			
		}


	}
