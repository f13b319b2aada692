/*
 * Runs the live-preview and recorded-playback screen for the NVR in Global.currentNVRInfo.
 * onResume starts a GetNVREventThread that delivers SDK events to currHandler and mNVREventMsg,
 * then either logs in or reopens the video that was showing. A successful login sends one
 * device-info command and one IPC-list command per channel, and the replies come back through
 * onNVRCGIInfo. Once every channel has answered, the first screen of video opens in the 1-, 4- or
 * 9-view layout chosen by channelsNum. The preview and playback tabs swap what ll_all_play and
 * ll_play_back_video hold, and which control fragment fills fl_video_play_control.
 * mNVRChannelsStatus and the flags isLogined, isPlayBack, isOneChannel, isRun and isPlayStatue are
 * shared by the UI callbacks, the lifecycle methods and the event handlers, so they must stay
 * consistent with each other.
 */
package com.zendevo.foscamnvr.view.videolive;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daltavia.nvr.sdk.FosEvet_Data;
import com.daltavia.nvr.sdk.FosNVRJNI;
import com.daltavia.nvr.sdk.SearchNodeResp;
import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.model.CGICmdList;
import com.zendevo.foscamnvr.model.DevInfoModel;
import com.zendevo.foscamnvr.model.EIPCModelName;
import com.zendevo.foscamnvr.model.ELogType;
import com.zendevo.foscamnvr.model.ELoginStatue;
import com.zendevo.foscamnvr.model.EMainSubStream;
import com.zendevo.foscamnvr.model.EMediaType;
import com.zendevo.foscamnvr.model.ENVRProductType;
import com.zendevo.foscamnvr.model.EOnLine;
import com.zendevo.foscamnvr.model.EPlayBackState;
import com.zendevo.foscamnvr.model.ERecordStatue;
import com.zendevo.foscamnvr.model.EUpgradeStatue;
import com.zendevo.foscamnvr.model.IPCListModel;
import com.zendevo.foscamnvr.model.InitInfoModel;
import com.zendevo.foscamnvr.model.MirrorConfigModel;
import com.zendevo.foscamnvr.model.NVRChannelsStatus;
import com.zendevo.foscamnvr.model.UpgradeLink;
import com.zendevo.foscamnvr.model.VideoStreamParamModel;
import com.zendevo.foscamnvr.runnable.GetIPCFirmwareUpdateRunnable;
import com.zendevo.foscamnvr.runnable.GetUpgradeFirmwareRunnable;
import com.zendevo.foscamnvr.sdk.GetNVREventThread;
import com.zendevo.foscamnvr.sdk.NVREventMsg;
import com.zendevo.foscamnvr.sdk.NVREventMsgHandler;
import com.zendevo.foscamnvr.sdk.SendCGICmdThread;
import com.zendevo.foscamnvr.sdk.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.userwidget.IndexControlRadioGroup;
import com.zendevo.foscamnvr.userwidget.PassWordInput;
import com.zendevo.foscamnvr.userwidget.TimeLineView;
import com.zendevo.foscamnvr.userwidget.VideoSurfacePBRelativeLayout;
import com.zendevo.foscamnvr.userwidget.VideoSurfaceRelativeLayout;
import com.zendevo.foscamnvr.util.CalcTraffic;
import com.zendevo.foscamnvr.util.CodeCipher;
import com.zendevo.foscamnvr.util.DisplayUtil;
import com.zendevo.foscamnvr.util.FileUtil;
import com.zendevo.foscamnvr.util.NVRMath;
import com.zendevo.foscamnvr.util.ParseNVRReturn;
import com.zendevo.foscamnvr.util.SharedPreferenceUtils;
import com.zendevo.foscamnvr.util.SystemUtil;
import com.zendevo.foscamnvr.view.subview.set.MyNVRSetActivity;
import com.quatelio.xpyguardian.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * Implements the playback view's callbacks (play, pause, state, position, end of recording) and
 * the gesture listeners itself, so vsrl_play_back and the single-channel gesture detector report
 * straight back into this activity's fields.
 */
public class MyVideoLiveActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, 
		VideoSurfacePBRelativeLayout.OnClickPlayListener,VideoSurfacePBRelativeLayout.OnClickPauseListener, 
		VideoSurfacePBRelativeLayout.OnPlayBackStateChange,GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, 
		VideoSurfacePBRelativeLayout.OnPlayerPositionChange,VideoSurfacePBRelativeLayout.OnPlayerResetTime,
		VideoSurfacePBRelativeLayout.OnPlayerCurrentRecodeOver{
	private TextView navigate_title = null;
	/**
	 * Counts presses on the title bar; it is reset to 0 each time it reaches 10, so every tenth
	 * press advances the log level by one step.
	 */
	private int clickCount = 0;
	private static final String TAG = "MyVideoLiveActivity";
	public FrameLayout fl_video_play_control = null;
	/**
	 * Holds the control-panel fragments; each one is created on first use, and the holder is set
	 * to null in onDestroy.
	 */
	public ViewHolderFragments mControlFragments = null;

	private TextView tv_video_live_preview = null;
	private TextView tv_video_live_playback = null;
	private TextView tv_one_screen = null;
	private TextView tv_four_screen = null;
	private TextView tv_nine_screen = null;

	/**
	 * Only one of these three layouts is attached to ll_all_play at a time; which one is chosen by
	 * channelsNum.
	 */
	public MultiChannelSurfaceView_1 mMultiChannelSurfaceView_1 = null;
	public MultiChannelSurfaceView_4 mMultiChannelSurfaceView_4 = null;
	public MultiChannelSurfaceView_9 mMultiChannelSurfaceView_9 = null;
	public LinearLayout ll_all_play = null;
	public RelativeLayout ll_play_back_video = null;

	/**
	 * The absolute seek time worked out in onStopTrackingTouch from the seek bar's percentage.
	 */
	private long mSeekStartTime;
	public VideoSurfacePBRelativeLayout vsrl_play_back = null;
	/**
	 * Mirrors the last EPlayBackState value reported through onPlayBackStateChange; the lifecycle
	 * and tab code read it to tell whether playback is running or paused.
	 */
	private int isPlayStatue = EPlayBackState.NO_START_PLAY.getValue();

	/**
	 * The current layout size, compared against the EMediaType ONE, FOUR and NINE values; it
	 * starts at 1, and any other value falls back to the one-view handling.
	 */
	public int channelsNum = 1;
	/**
	 * Channel index into mNVRChannelsStatus and into the per-channel arrays of
	 * Global.currentNVRInfo; choosing a new layout resets it to 0.
	 */
	public int currChannel = 0;
	private String recordPath;

	public VideoSurfaceRelativeLayout vsrl_play_one = null;
	private FrameLayout ic_navigation_bar = null;
	private LinearLayout ll_video_live_preview_playback = null;
	public int screenWidth = 0;
	public int screenHeight = 0;
	public IndexControlRadioGroup rg_index_control_play = null;
	public boolean isLogined = false;// 是否登录成功
	/**
	 * One entry per channel up to Global.MAX_CHANNELS, indexed by the channel number carried in
	 * each NVR reply.
	 */
	public NVRChannelsStatus[] mNVRChannelsStatus = null;
	private GetNVREventThread getEventThread = null;
	/**
	 * When true, the next IPC-list reply reopens its channel through reOpenVideo, which clears the
	 * flag again.
	 */
	public boolean isReOpenVideo = false;
	public boolean isOneChannel = false;// 是否单通道播放
	public boolean isPlayBack = false;// 是否是回放，否则是预览
	public boolean isManualPause = false;// 是否是人为暂停回放
	public int lastX = 0;
	public int lastY = 0;
	/**
	 * Set to false only when the user leaves through the back key or the left navigation button.
	 * onStop logs out only in that case, onDestroy logs out only in the other case, and the value
	 * is saved so that a recreated activity keeps it.
	 */
	public boolean isRun = true;// 是否保持后台运行
	private CalcTraffic mCalc = null;
	private ImageView img_reddot = null;
	private EIPCModelName mEIPCModelName=null;
	private String minAppVersion=null;
	private String minSysVersion=null;

	private static final String KEY_IS_RUN = "key_is_run";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restores isRun from the saved bundle so that a recreated activity does not lose the
		// user's choice to leave.
		if(savedInstanceState!=null){
			isRun=savedInstanceState.getBoolean(KEY_IS_RUN);
			Logs.i(TAG, "onCreate isRun=="+isRun);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_video_live_activity);
		// initControl must run after setContentView because every view it looks up comes from that
		// layout.
		initControl();
	}
	
	/**
	 * 初始化控件
	 */
	private void initControl() {
		findViewById(R.id.navigate_left).setOnClickListener(this);
		findViewById(R.id.navigate_right).setVisibility(View.VISIBLE);
		findViewById(R.id.navigate_right).setOnClickListener(this);
		navigate_title = (TextView) findViewById(R.id.navigate_title);
		navigate_title.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 连续点击标题10次，循环切换日志级别
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Only ACTION_DOWN is counted, so each press counts once no matter how many
					// move events follow it.
					clickCount++;
					if (clickCount == 10) {
						clickCount = 0;
						SharedPreferences sp = getSharedPreferences("zendevo_nvr",
								Context.MODE_PRIVATE);
						// The stored level defaults to LOG_NO and cycles LOG_NO, then LOG_COMMON,
						// then LOG_COMMON_VIDEO, then back to LOG_NO; each step updates the
						// preference, Global.isNeedLog and the SDK log level together.
						int logType = sp.getInt("is_need_log",
								ELogType.LOG_NO.getValue());
						if (logType == ELogType.LOG_NO.getValue()) {
							SharedPreferenceUtils.putInt(MyVideoLiveActivity.this,
									"is_need_log",
									ELogType.LOG_COMMON.getValue());
							Global.isNeedLog = true;
							FosNVRJNI.SetLogLevel(7);
							Global.isVideoSurfaceViewLog = false;
							Tip.showBottom(MyVideoLiveActivity.this,
									R.string.open_common_log, 396);
							// The traffic calculator is started only if it is not already running;
							// onResume starts it too when logging is on, and onStop and the LOG_NO
							// step stop it and drop the reference.
							if (mCalc == null) {
								mCalc = new CalcTraffic(MyVideoLiveActivity.this, currHandler);
								mCalc.calc();
							}
						} else if (logType == ELogType.LOG_COMMON.getValue()) {
							SharedPreferenceUtils.putInt(MyVideoLiveActivity.this,
									"is_need_log",
									ELogType.LOG_COMMON_VIDEO.getValue());
							Global.isNeedLog = true;
							FosNVRJNI.SetLogLevel(7);
							Global.isVideoSurfaceViewLog = true;
							Tip.showBottom(MyVideoLiveActivity.this,
									R.string.open_common_video_log, 396);
						} else if (logType == ELogType.LOG_COMMON_VIDEO.getValue()) {
							SharedPreferenceUtils.putInt(MyVideoLiveActivity.this,
									"is_need_log", ELogType.LOG_NO.getValue());
							Global.isNeedLog = false;
							FosNVRJNI.SetLogLevel(0);
							Global.isVideoSurfaceViewLog = false;
							Tip.showBottom(MyVideoLiveActivity.this,
									R.string.close_log, 396);
							if (mCalc != null) {
								mCalc.stopCalc();
								mCalc = null;
							}
						}
					}
				}
				// Returning false leaves the event unconsumed, so the title's normal touch
				// handling still runs.
				return false;
			}		
		});
		ic_navigation_bar = (FrameLayout) findViewById(R.id.ic_navigation_bar);
		ll_video_live_preview_playback = (LinearLayout) findViewById(R.id.ll_video_live_preview_playback);
		((ImageView) findViewById(R.id.imgv_navigate_right)).setImageResource(R.drawable.sel_bg_navigate_nvr_set);
		ll_all_play = (LinearLayout) this.findViewById(R.id.ll_all_play);
		ll_play_back_video = (RelativeLayout) this.findViewById(R.id.ll_play_back_video);
		// Every channel starts out marked as online and not recording until its IPC-list reply
		// overwrites the entry in getIPCListResult.
		mNVRChannelsStatus=new NVRChannelsStatus[Global.MAX_CHANNELS];
		for(int i=0;i<Global.MAX_CHANNELS;i++){
			mNVRChannelsStatus[i]=new NVRChannelsStatus();
			mNVRChannelsStatus[i].isOnLine=EOnLine.ON_LINE.getValue();//在线
			mNVRChannelsStatus[i].recordStatue=ERecordStatue.NO_RECORDING.getValue();//没录像
		}
		fl_video_play_control = (FrameLayout) this.findViewById(R.id.fl_video_play_control);
		// The control bar's size is set before configurationChanged runs, because the portrait
		// branch of that method depends on vWidth and vHeight being already set.
		setVideoPlayControl();
		tv_video_live_preview = (TextView) this.findViewById(R.id.tv_video_live_preview);
		tv_video_live_playback = (TextView) this.findViewById(R.id.tv_video_live_playback);
		tv_video_live_preview.setOnClickListener(this);
		tv_video_live_playback.setOnClickListener(this);
		//以下右边5个控制功能key控制布局
		mControlFragments=new ViewHolderFragments();
		// The holder was created on the line above, so this branch always runs and the main
		// control fragment is always shown at start.
		if (mControlFragments.mVideo_play_control == null) {
			mControlFragments.mVideo_play_control = new VideoPlayControlFragment();
			// Record-state changes in the control fragment are routed to showVideoRecordDot, which
			// updates the dot on the channel's view.
			mControlFragments.mVideo_play_control.setIShowRecordDot(new VideoPlayControlFragment.IShowRecordDot() {
				@Override
				public void showRecordDot(int visibility) {
					showVideoRecordDot(visibility);
				}
			});
			showFragment(R.id.fl_video_play_control, mControlFragments.mVideo_play_control, true);
		}
		// In landscape this listener lets the user drag the control bar; in portrait it does
		// nothing.
		fl_video_play_control.setOnTouchListener(mOnTouchListener);
		// Applies the current orientation's layout. vsrl_play_back is still null at this point,
		// which the null checks inside allow, and isPlayStatue is still NO_START_PLAY, so the
		// play/pause branch is skipped.
		this.configurationChanged();
		isLogined=false;
		// The one-view layout is attached first and its first slot shows a progress indicator
		// until login finishes and the video opens.
		mMultiChannelSurfaceView_1 = new MultiChannelSurfaceView_1(this);
		ll_all_play.addView(mMultiChannelSurfaceView_1);
		if(mMultiChannelSurfaceView_1.vsf_play[0]!=null){
			mMultiChannelSurfaceView_1.vsf_play[0].showProgress(EMediaType.ONE_CHANNELS.getValue());
		}
		mMultiChannelSurfaceView_4 = new MultiChannelSurfaceView_4(this);
		mMultiChannelSurfaceView_9 = new MultiChannelSurfaceView_9(this);
		rg_index_control_play = (IndexControlRadioGroup) this.findViewById(R.id.rg_index_control_play);
		vsrl_play_one = new VideoSurfaceRelativeLayout(this);
		// The playback view comes from the layout rather than being built in code; this activity
		// registers itself for the view's callbacks so that isManualPause, isPlayStatue and the
		// timeline stay in step.
		vsrl_play_back = (VideoSurfacePBRelativeLayout) this.findViewById(R.id.vsrl_play_back);
		vsrl_play_back.setOnClickPlayListener(this);
		vsrl_play_back.setOnClickPauseListener(this);
		vsrl_play_back.setOnPlayBackStateChange(this);
		vsrl_play_back.setOnPlayerPositionChange(this);
		vsrl_play_back.setOnPlayCurrentRecodeOver(this);
		isPlayBack = false;
	}
	
	/**
	 * 获取升级信息
	 */
	private void getIPCUpgrade(){
		// Works out the IPC model name from the NVR product type and fills Global.mUpgradeChannel
		// with the index of every channel, up to mediaType, whose model name matches it. It then
		// submits an upgrade check to Global.es using the minimum app and system versions, and the
		// result comes back to currHandler as an UPGRADE_FIRMWARE_* message.
		mEIPCModelName=SystemUtil.getIPCModelName(ENVRProductType.getENVRProductType( Global.currentNVRInfo.productType));
		if(Global.mUpgradeChannel==null){
			Global.mUpgradeChannel=new ArrayList<Integer>();
		}
		Global.mUpgradeChannel.clear();
		if(Global.mUpgradeChannel.size()==0){
			for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
				if(Global.currentNVRInfo.modelName[i]!=null&&Global.currentNVRInfo.modelName[i].equals(mEIPCModelName.getValue())){
					Global.mUpgradeChannel.add(i);
				}
			}
		}
		minAppVersion=SystemUtil.getIPCMinVersion(Global.currentNVRInfo.appver);
		minSysVersion=SystemUtil.getIPCMinVersion(Global.currentNVRInfo.sysver);
		Global.es.submit(new GetIPCFirmwareUpdateRunnable(this, mEIPCModelName,minSysVersion, minAppVersion, currHandler));
	}
	
	/**
	 * 单击单通道道播放画面
	 */
	private GestureDetector gestureDetector=null;
	/**
	 * Installs a gesture detector on the single-channel view; the touch listener always returns
	 * true, so the detector sees whole press sequences and can recognise a double tap.
	 */
	public void oneChannelOnClick(){
		gestureDetector = new GestureDetector(vsrl_play_one.getContext(),this);
		gestureDetector.setOnDoubleTapListener(this);
		vsrl_play_one.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches every click. The control-panel buttons only open their fragment once
		// isLogined is true; otherwise they show a tip.
		switch (v.getId()) {
		case R.id.iv_cruise_control_close:
		case R.id.iv_hd_sd_control_close:
		case R.id.iv_mirr_flip_control_close:
		case R.id.iv_screen_control_close:
		case R.id.iv_ptz_control_close:
			// The close button of each sub-panel returns fl_video_play_control to the main control
			// fragment.
			showFragment(R.id.fl_video_play_control, mControlFragments.mVideo_play_control, true);
			break;
		case R.id.tv_one_screen:
			// Choosing the layout that is already showing is ignored. initScreen runs first
			// because the three layout buttons live inside the multi-channel fragment's view.
			if (channelsNum != EMediaType.ONE_CHANNELS.getValue()) {
				initScreen();
				choseOneScreen();
			}
			break;
		case R.id.tv_four_screen:
			if (channelsNum != EMediaType.FOUR_CHANNELS.getValue()) {
				initScreen();
				choseFourScreen();
			}
			break;
		case R.id.tv_nine_screen:
			if (channelsNum != EMediaType.NINE_CHANNELS.getValue()) {
				initScreen();
				choseNineScreen();
			}
			break;
		case R.id.tv_video_live_preview:
			// Tab switches lock on the activity so that two switches cannot interleave their
			// changes to the play flags.
			synchronized (this) {
				chosePreviewUI();
			}
			break;
		case R.id.tv_video_live_playback:
			synchronized (this) {
				chosePlaybackUI();
			}
			break;
		case R.id.navigate_left:
			// Clearing isRun before finish tells onStop to stop recordings, close playback and log
			// out.
			isRun = false;
			finish();
			break;
		case R.id.navigate_right:
			Intent mIntent = new Intent(this, MyNVRSetActivity.class);
			startActivity(mIntent);
			break;
		case R.id.rl_hd:
			if (isLogined) {
				if (mControlFragments.mHDSDFragment == null) {
					mControlFragments.mHDSDFragment = new HDSDControlFragment();
				}
				// Switching between HD and SD is offered only in the one-view layout or in
				// single-channel mode; with several channels on screen it shows a tip instead.
				if (channelsNum > EMediaType.ONE_CHANNELS.getValue()&&!isOneChannel) {
					Tip.showBottom(this, R.string.not_adjusts_hd_sd, 396);
				} else {
					showFragment(R.id.fl_video_play_control, mControlFragments.mHDSDFragment, true);
				}
			} else
				Tip.showBottom(this, R.string.video_live_is_playing, 396);
			break;
		case R.id.rl_mirr_flip:
			if (isLogined) {
				if (mControlFragments.mMirrFlipFragment == null) {
					mControlFragments.mMirrFlipFragment = new MirrFlipControlFragment();
				}
				showFragment(R.id.fl_video_play_control, mControlFragments.mMirrFlipFragment, true);
			} else
				Tip.showBottom(this, R.string.video_live_is_playing, 396);
			break;
		case R.id.rl_ptz:
			if (isLogined) {
				// ptFlag is indexed by currChannel, and 0 means the channel has no PTZ, so the PTZ
				// panel is refused; the flags are filled by onNVRInitInfoCompatible.
				if (Global.currentNVRInfo.ptFlag[currChannel] == 0) {
					Tip.showBottom(this, R.string.no_support_function, 396);
				} else {
					if (mControlFragments.mPTZFragment == null) {
						mControlFragments.mPTZFragment = new PTZControlFragment();
					}
					showFragment(R.id.fl_video_play_control, mControlFragments.mPTZFragment, true);
				}
			} else
				Tip.showBottom(this, R.string.video_live_is_playing, 396);
			break;
		case R.id.rl_cruise:
			if (isLogined) {
				if (mControlFragments.mCruiseFragment == null) {
					mControlFragments.mCruiseFragment = new CruiseControlFragment();
				}
				showFragment(R.id.fl_video_play_control, mControlFragments.mCruiseFragment, true);
			} else
				Tip.showBottom(this, R.string.video_live_is_playing, 396);
			break;
		case R.id.rl_multi_channel:
			if (isLogined) {
				if (mControlFragments.mMultiChannelFragment == null) {
					mControlFragments.mMultiChannelFragment = new MultiChannelControlFragment();
				}
				showFragment(R.id.fl_video_play_control, mControlFragments.mMultiChannelFragment, true);
			} else
				Tip.showBottom(this, R.string.video_live_is_playing, 396);
			break;
		default:
			break;
		}
}
	/**
	 * 选择1,4,9画面后初始化设置
	 */
	private void initScreen() {
		// Needs mMultiChannelFragment and its inflated view; it is only reached from the layout
		// buttons, which are inside that fragment.
		tv_one_screen = (TextView) mControlFragments.mMultiChannelFragment.vMultiChannelView.findViewById(R.id.tv_one_screen);
		tv_four_screen = (TextView) mControlFragments.mMultiChannelFragment.vMultiChannelView.findViewById(R.id.tv_four_screen);
		tv_nine_screen = (TextView) mControlFragments.mMultiChannelFragment.vMultiChannelView.findViewById(R.id.tv_nine_screen);
	}
	
	/**
	 * 显示fragment
	 * 
	 * @param containerViewId
	 *          布局容器ID
	 * @param mfragment
	 *          需要显示的fragment对象
	 * @param isShow
	 *          是否当前显示
	 */
	public void showFragment(int containerViewId, Fragment mfragment, boolean isShow) {
		// Replaces whatever is in the container with the given fragment, then shows or hides it. A
		// null fragment does nothing, and an exception thrown by the transaction is only printed,
		// so the container keeps its old fragment.
		try {
			if (mfragment != null) {
				FragmentTransaction fragTran = getFragmentManager()
						.beginTransaction();
				fragTran.replace(containerViewId, mfragment);
				if (isShow) {
					fragTran.show(mfragment);
				} else {
					fragTran.hide(mfragment);
				}
				fragTran.commit();
			}
		} catch (Exception e) {	
			e.printStackTrace();
		}
	}
	
	/**
	 * The same replace-and-show as showFragment, but animated: isLeft slides the new fragment in
	 * from the right, otherwise from the left.
	 */
	public void showFragmentAni(int containerViewId, Fragment mfragment, boolean isLeft) {
		try {
			if (mfragment != null) {
				FragmentTransaction fragTran = getFragmentManager()
						.beginTransaction();
				if (isLeft) {
					fragTran.setCustomAnimations(R.anim.in_from_right_obj, R.anim.out_to_left_obj);
				} else {
					fragTran.setCustomAnimations(R.anim.in_from_left_obj, R.anim.out_to_right_obj);
				}
				fragTran.replace(containerViewId, mfragment);
				fragTran.show(mfragment);
				fragTran.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 监听屏幕旋转
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The layout is reapplied first; in landscape the control bar is then faded in, and it
		// fades out again after 5 s unless it is touched.
		this.configurationChanged();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			animShow(fl_video_play_control);
		}
		super.onConfigurationChanged(newConfig);
	}
	
	@SuppressWarnings("deprecation")
	private void configurationChanged() {
		// In landscape the window goes fullscreen, the navigation bar is hidden, and both video
		// areas fill the parent.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			ic_navigation_bar.setVisibility(View.GONE);
			ll_video_live_preview_playback.setVisibility(View.VISIBLE);
			// The play/pause button appears only once playback has left the NO_START_PLAY state.
			if(isPlayStatue != EPlayBackState.NO_START_PLAY.getValue()){
				vsrl_play_back.iv_playback_playpause.setVisibility(View.VISIBLE);
				vsrl_play_back.animShowPlayPause(vsrl_play_back.iv_playback_playpause);
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			ll_all_play.setLayoutParams(lp);
			ll_play_back_video.setLayoutParams(lp);
			if(vsrl_play_back!=null && vsrl_play_back.vsv_video_play_pb!=null){
				if(isPlayBack){
					// Asks the playback view to refresh its position four times, at 128, 256, 512
					// and 1024 ms, so the refresh lands after the new layout has settled, however
					// long that takes.
					updateSize(128,true);
					updateSize(256,true);
					updateSize(512,true);
					updateSize(1024,true);
				}
			}
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
			// Portrait clears the fullscreen flags and resets the drag origin used by
			// mOnTouchListener, then restores the 16:9 video size and the bottom control bar.
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			lastX = 0;
			lastY = 0;
			ic_navigation_bar.setVisibility(View.VISIBLE);
			ll_video_live_preview_playback.setVisibility(View.VISIBLE);
			setPortraitVideoPlaySize();
			setVideoPlayControl();
			// In playback mode the search fragment replaces the control bar and sits 24 dp below
			// the playback view.
			if(isPlayBack){
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				lp.topMargin =  DisplayUtil.dip2px(MyVideoLiveActivity.this, 24);
				lp.addRule(RelativeLayout.BELOW, R.id.ll_play_back_video);
				fl_video_play_control.setLayoutParams(lp);
				showFragment(R.id.fl_video_play_control, mControlFragments.mPlaybackSearchFragment, true);
			}
			// In portrait, controlViewShowHide always makes the control bar visible and cancels
			// any pending auto-hide.
			controlViewShowHide();
			if(vsrl_play_back!=null && vsrl_play_back.vsv_video_play_pb !=null){
				// In portrait the playback view is refreshed only while it is not playing.
				if(!vsrl_play_back.isPlay && isPlayBack){
					updateSize(128,false);
					updateSize(256,false);
					updateSize(512,false);
					updateSize(1024,false);
				}
			}
		}
	}
	
	/**
	 * time is the delay in milliseconds; the refresh itself is posted to the UI thread because it
	 * changes views.
	 */
	private void updateSize(int time ,final boolean isfullScreen){
		// Each call schedules a single task on its own Timer, which the task cancels so the Timer's
		// thread ends.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				MyVideoLiveActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						vsrl_play_back.vsv_video_play_pb.refreshPosition(isfullScreen);
					}
				});
				// The Timer is cancelled right after the UI work is posted, so its thread ends
				// after the single run.
				timer.cancel();
			}
		};
		timer.schedule(task, time);
	}
	
	/**
	 * 控制栏
	 */
	private void setVideoPlayControl() {
		// The bar is as wide as the screen and as tall as a dimension resource, pinned to the
		// bottom; vWidth and vHeight are kept because the landscape drag listener rebuilds the
		// layout params from them.
		screenWidth = DisplayUtil.getScreenWidth(this);
		screenHeight = DisplayUtil.getScreenHeight(this);
		vWidth= screenWidth;
		vHeight=   (int) getResources().getDimension(R.dimen.video_live_play_control_height);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(vWidth, vHeight);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		fl_video_play_control.setLayoutParams(lp);
	}
	
	/**
	 * 设置竖直屏的视频显示大小
	 */
	private void setPortraitVideoPlaySize() {
		// The height keeps each tile at 16:9 and adds the dividers between tiles. For a 1080 px
		// width and a 4 px divider: one view gives 1080*9/16 = 607; four views give
		// (1076/2*9/16)*2+4 = 609; nine views give (1072/3*9/16)*3+8 = 611.
		int playWidth = DisplayUtil.getScreenWidth(this);
		int playHeight = 0;
		if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
			playHeight = (int) (playWidth * 9f / 16f);
		} else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
			int lineWidth = getResources().getDimensionPixelSize(R.dimen.septal_line_big);
			playHeight = (int) (((playWidth - lineWidth) / 2f * 9f / 16f) * 2 + lineWidth);
		} else if (channelsNum == EMediaType.NINE_CHANNELS.getValue()) {
			int lineWidth = getResources().getDimensionPixelSize(R.dimen.septal_line_big);
			playHeight = (int) (((playWidth - lineWidth * 2) / 3f * 9f / 16f) * 3 + 2 * lineWidth);
		} else {
			playHeight = (int) (playWidth * 9f / 16f);
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(playWidth,
				playHeight);
		lp.topMargin = (int) getResources().getDimension(R.dimen.video_live_chose_interval_play);
		lp.addRule(RelativeLayout.BELOW, R.id.ll_video_live_preview_playback);
		ll_all_play.setLayoutParams(lp);
		ll_play_back_video.setLayoutParams(lp);
	}
	
	/**
	 * 选择一画面预览
	 */
	private void choseOneScreen() {
		// closeAllVideo runs before channelsNum changes because it picks the layout to close from
		// channelsNum; changing the value first would close the wrong layout.
		isOneChannel = false;
		closeAllVideo();
		channelsNum = EMediaType.ONE_CHANNELS.getValue();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setPortraitVideoPlaySize();
		}
		ll_all_play.removeAllViews();
		ll_all_play.addView(mMultiChannelSurfaceView_1);
		rg_index_control_play.showAmount(EMediaType.ONE_CHANNELS.getValue(), Global.currentNVRInfo.mediaType);
		rg_index_control_play.choseIndex(0);
		mMultiChannelSurfaceView_1.scrollToScreen(0);
		currChannel = 0;
		tv_one_screen.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.one_screen_seleced, 0, 0);
		tv_four_screen.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.full_screen_nor, 0, 0);
		tv_nine_screen.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.nine_screen_nor, 0, 0);
		// The one-view layout opens only channel 0, and both the page indicator and currChannel
		// are reset to it.
		mMultiChannelSurfaceView_1.openMultiVideo(0, 0);// 从0通道到0通道
		if(mControlFragments!=null&&mControlFragments.mVideo_play_control!=null)
		mControlFragments.mVideo_play_control.setRecodeIsEable();
	}
	
	/**
	 * 选择四画面预览
	 */
	private void choseFourScreen() {
		isOneChannel = false;
		closeAllVideo();
		channelsNum = EMediaType.FOUR_CHANNELS.getValue();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setPortraitVideoPlaySize();
		}
		ll_all_play.removeAllViews();
		ll_all_play.addView(mMultiChannelSurfaceView_4);
		rg_index_control_play.showAmount(EMediaType.FOUR_CHANNELS.getValue(), 
				Global.currentNVRInfo.mediaType);
		rg_index_control_play.choseIndex(0);
		mMultiChannelSurfaceView_4.scrollToScreen(0);
		currChannel = 0;
		tv_one_screen.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.one_screen_nor, 0, 0);
		tv_four_screen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.full_screen_selected, 0, 0);
		tv_nine_screen.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.nine_screen_nor, 0, 0);
		// The four-view layout always opens channels 0 to 3, whatever the NVR's channel count.
		mMultiChannelSurfaceView_4.openMultiVideo(0, 3);
		if(mControlFragments!=null&&mControlFragments.mVideo_play_control!=null)
		mControlFragments.mVideo_play_control.setRecodeIsEable();
	}
	
	/**
	 * 选择九画面预览
	 */
	private void choseNineScreen() {
		isOneChannel = false;
		closeAllVideo();
		channelsNum = EMediaType.NINE_CHANNELS.getValue();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setPortraitVideoPlaySize();
		}
		ll_all_play.removeAllViews();
		ll_all_play.addView(mMultiChannelSurfaceView_9);
		rg_index_control_play.showAmount(EMediaType.NINE_CHANNELS.getValue(), 
				Global.currentNVRInfo.mediaType);
		rg_index_control_play.choseIndex(0);
		mMultiChannelSurfaceView_9.scrollToScreen(0);
		currChannel = 0;
		tv_one_screen.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.one_screen_nor, 0, 0);
		tv_four_screen.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.full_screen_nor, 0, 0);
		tv_nine_screen.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.nine_screen_selected, 0, 0);
		// The nine-view layout opens up to min(mediaType, 9) channels: mediaType 4 opens 0 to 3,
		// and mediaType 16 opens 0 to 8.
		if (Global.currentNVRInfo.mediaType < EMediaType.NINE_CHANNELS
				.getValue()) {// 如果通道数小于9
			mMultiChannelSurfaceView_9.openMultiVideo(0,
					Global.currentNVRInfo.mediaType - 1);
		} else if (Global.currentNVRInfo.mediaType >= EMediaType.NINE_CHANNELS
				.getValue()) {

			mMultiChannelSurfaceView_9.openMultiVideo(0,
					EMediaType.NINE_CHANNELS.getValue() - 1);
		}
		if(mControlFragments!=null&&mControlFragments.mVideo_play_control!=null)
		mControlFragments.mVideo_play_control.setRecodeIsEable();
	}
	
	/**
	 * 切换为预览显示状态
	 */
	private void chosePreviewUI() {
		// Does nothing unless the user is logged in and currently in playback mode.
		if (!isLogined){
			Tip.showBottom(this, R.string.is_logining, 396);
			return;
		}
		else if (isPlayBack) {
			tv_video_live_preview.setBackgroundResource(R.drawable.video_tabmenu_left_selected);
			tv_video_live_preview.setTextColor(getResources().getColor(R.color.text_white));
			tv_video_live_playback.setBackgroundResource(R.drawable.video_tabmenu_right_nor);
			tv_video_live_playback.setTextColor(getResources().getColor(R.color.bg_main));
			if(mControlFragments.mVideo_play_control==null){
				mControlFragments.mVideo_play_control=new VideoPlayControlFragment();
			}
			// The preview control bar is 132 dp high and pinned to the bottom, replacing the
			// search fragment that playback placed below the video.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,DisplayUtil.dip2px(this, 132));
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			fl_video_play_control.setLayoutParams(lp);
			showFragment(R.id.fl_video_play_control, mControlFragments.mVideo_play_control, true);
			ll_all_play.setVisibility(View.VISIBLE);
			// In single-channel mode the layout resumes its current channel; otherwise the layout
			// is detached if it has a parent and re-added, then scrolled to the page the indicator
			// shows.
			if (isOneChannel) {
				if (channelsNum == EMediaType.ONE_CHANNELS
						.getValue()) {
					mMultiChannelSurfaceView_1.setCurrChannelPlay();
				} else if (channelsNum == EMediaType.FOUR_CHANNELS
						.getValue()) {
					mMultiChannelSurfaceView_4.setCurrChannelPlay();
				} else if (channelsNum == EMediaType.NINE_CHANNELS
						.getValue()) {
					mMultiChannelSurfaceView_9.setCurrChannelPlay();
				}
			} else {
				if (channelsNum == EMediaType.ONE_CHANNELS
						.getValue()) {
					if (mMultiChannelSurfaceView_1.getParent() != null) {
						ll_all_play.removeView(mMultiChannelSurfaceView_1);
					}
					ll_all_play.addView(mMultiChannelSurfaceView_1);
					mMultiChannelSurfaceView_1.setVisibility(View.VISIBLE);
					mMultiChannelSurfaceView_1.scrollToScreen(rg_index_control_play.getChoseIndex());
				} else if (channelsNum == EMediaType.FOUR_CHANNELS
						.getValue()) {
					if (mMultiChannelSurfaceView_4.getParent() != null) {
						ll_all_play.removeView(mMultiChannelSurfaceView_4);
					}
					ll_all_play.addView(mMultiChannelSurfaceView_4);
					mMultiChannelSurfaceView_4.setVisibility(View.VISIBLE);
					mMultiChannelSurfaceView_4.scrollToScreen(rg_index_control_play.getChoseIndex());
				} else if (channelsNum == EMediaType.NINE_CHANNELS
						.getValue()) {
					if (mMultiChannelSurfaceView_9.getParent() != null) {
						ll_all_play.removeView(mMultiChannelSurfaceView_9);
					}
					ll_all_play.addView(mMultiChannelSurfaceView_9);
					mMultiChannelSurfaceView_9.setVisibility(View.VISIBLE);
					mMultiChannelSurfaceView_9.scrollToScreen(rg_index_control_play.getChoseIndex());
				}
			}
			rg_index_control_play.setVisibility(View.VISIBLE);
			ll_play_back_video.setVisibility(View.GONE);
			ll_play_back_video.removeAllViews();
			// Playback is closed only if it is playing, started, resumed or manually paused.
			// openFormerVideo then reopens the preview, and isPlayBack is cleared last.
			if (isPlayBack) {
				if(isManualPause || isPlayStatue == EPlayBackState.IS_PLAYING.getValue()
					|| isPlayStatue == EPlayBackState.RESUME_PLAY_SUCC.getValue()
					|| isPlayStatue == EPlayBackState.START_PLAY_SUCC.getValue()){
					vsrl_play_back.closePlayBack();
				}
				openFormerVideo();
				isPlayBack = false;
			}
		}
	}

	/**
	 * 切换为回放显示状态
	 */
	private void chosePlaybackUI() {
		// The search flag is cleared even when the switch is refused below.
		Global.mSearchRecord.isSearch = false;
		if (!isLogined){
			Tip.showBottom(this, R.string.is_logining, 396);
			return;
		}
		// Playback needs the ability data that onNVRAbilityInit stores; until it arrives the
		// switch is refused with a tip.
		if(Global.currentNVRInfo.mNVRAbilityInitModel == null){
			Tip.showBottom(this, R.string.no_support_speak_talk, 396);
			return;
		}
		// The switch runs only once per entry into playback, so repeated taps on the tab do
		// nothing.
		if (!isPlayBack) {

			isPlayBack = true;
			tv_video_live_preview.setBackgroundResource(R.drawable.video_tabmenu_left_nor);
			tv_video_live_preview.setTextColor(getResources().getColor(R.color.bg_main));
			tv_video_live_playback.setBackgroundResource(R.drawable.video_tabmenu_right_selected);
			tv_video_live_playback.setTextColor(getResources().getColor(R.color.text_white));
			if (mControlFragments.mPlaybackSearchFragment == null) {
				mControlFragments.mPlaybackSearchFragment = new PlaybackSearchFragment();
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.topMargin = DisplayUtil.dip2px(this, 24);
			lp.addRule(RelativeLayout.BELOW, R.id.ll_play_back_video);
			fl_video_play_control.setLayoutParams(lp);
			showFragment(R.id.fl_video_play_control, mControlFragments.mPlaybackSearchFragment, true);
			ll_all_play.setVisibility(View.GONE);
			ll_all_play.removeAllViews();
			rg_index_control_play.setVisibility(View.GONE);
			ll_play_back_video.setVisibility(View.VISIBLE);
			ll_play_back_video.removeAllViews();
			ll_play_back_video.addView(vsrl_play_back);
			vsrl_play_back.setVisibility(View.VISIBLE);
			// Every preview stream and recording is stopped before playback takes over.
			closeAllVideo();// 关闭所有手机预览画面
			// If an earlier search left a date and recordings, playback restarts where it was. In
			// all other cases the user has to search first.
			if (isPlayBack 
					&& Global.mSearchRecord!=null
						&&Global.mSearchRecord.search_record_date != null 
						&& PlaybackSearchFragment.RECOED_MAP != null
						&& PlaybackSearchFragment.RECOED_MAP.size() > 0) {
				vsrl_play_back.hideProgress();
				vsrl_play_back.showProgress();
				// Starts from PLAYEXACTLYVALUE, but uses CURRENTPLAYTIME when that is positive and
				// PLAYEXACTLYVALUE is not; for example CURRENTPLAYTIME 5000 with PLAYEXACTLYVALUE
				// 0 opens at 5000.
				long playTime = PlaybackSearchFragment.PLAYEXACTLYVALUE;
				if(PlaybackSearchFragment.CURRENTPLAYTIME > 0){
					if(PlaybackSearchFragment.PLAYEXACTLYVALUE > 0){
						playTime = PlaybackSearchFragment.PLAYEXACTLYVALUE;
					}else{
						playTime = PlaybackSearchFragment.CURRENTPLAYTIME;
					}
				}
				vsrl_play_back.openPlayBack(playTime);
				// A manual pause from before is dropped because playback restarts; the play icon
				// is reset and hidden.
				if (isManualPause) {
					isManualPause = false;
					if(vsrl_play_back.iv_playback_playpause != null){
						vsrl_play_back.iv_playback_playpause.setImageResource(R.drawable.playback_play);
						vsrl_play_back.iv_playback_playpause.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	@Override
	public void onPositionChange(final long second,final boolean isSetText,
			final TextView tv_left,final TextView tv_right,final long position){
		// Forwards the playback position to the search fragment's timeline; that fragment exists
		// once playback mode has been entered.
		mControlFragments.mPlaybackSearchFragment.updateTimeLine(second, isSetText, tv_left, tv_right,position);
	}
	
	@Override
	public void onPlayNextRecode(SearchNodeResp currentNode) {
		// When one recording ends, the search fragment chooses the next node to play.
		mControlFragments.mPlaybackSearchFragment.getNextNode(currentNode);
	}

	/**
	 * 处理登录结果，登录成功后获取设备信息和各通道IPC列表
	 * @param _result
	 */
	private void loginReturn(final int _result) {
		// 0 means success. Every other code only shows a tip, except -4 and -7, which also log out
		// and open the credential popup.
		if (_result == 0) {
			Logs.i("MyVideoLiveActivity", "login succ");
			isLogined = true;
			// The IPC list replies of this login are counted afresh.
			getStateCount = 0;
			// Waits 1 s off the UI thread, then queues one device-info command and one IPC-list
			// command per channel on Global.es; their replies arrive through onNVRCGIInfo.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					SystemClock.sleep(1000);
					Global.es.submit(new SendCGICmdThread(CGICmdList.getDevInfoCmd()));
					for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
						Global.es.submit(new SendCGICmdThread(CGICmdList.getIPCListCmd(i)));
					}
					
				}
			}).start();
		} else if (_result == -5) {
			Tip.showBottom(this, R.string.access_deny, 396);
		} else if (_result == -2) {
			Tip.showBottom(this, R.string.exceed_max_user, 396);
		} else if (_result == -4 || _result == -7) {
			Tip.showBottom(this, R.string.user_pwd_is_error, 396);
			SyncNVRSDKUtil.sendLoggoutMsg(Global.currentNVRInfo);
			userPwdError();
		} else if (_result == -6 || _result == -1 || _result == -3) {
			Tip.showBottom(this, R.string.login_fail, 396);
		} else
			Tip.showBottom(this, R.string.login_fail, 396);
	}

	/**
	 * 开始当前通道录像
	 */
	public void startRecord(boolean sendMsg) {
		// The record path is built per device and channel, and the SDK result is reported to
		// currHandler.
		recordPath = FileUtil.getRecordPath(Global.currentNVRInfo,currChannel);
		SyncNVRSDKUtil.sendStartRecordCmdMsg(Global.currentNVRInfo,currChannel, recordPath,sendMsg,currHandler);
	}

	/**
	 * 获取NVR设置中IPC列表，记录每个通道的在线状态和版本
	 * 所有通道状态都获取到后开启首屏视频
	 */
	private boolean hasRunOpen=false;
	/**
	 * Every CGI reply reaches every parser, so each one filters on its own command name in the
	 * text. Here a disabled channel is marked NO_DEVICE, an enabled one takes the reported status,
	 * and the app and system versions are stored per channel.
	 */
	private void getIPCListResult(String  mQCMsgData) {
		if(mQCMsgData != null && mQCMsgData.contains("getIPCList")){
			IPCListModel mIPCListModel = ParseNVRReturn.cgiIPCList(mQCMsgData);
			if (mIPCListModel != null) {
				if (mIPCListModel.isEnable == 0) {
					mNVRChannelsStatus[mIPCListModel.chnnl].isOnLine = EOnLine.NO_DEVICE.getValue();
				} else {
					mNVRChannelsStatus[mIPCListModel.chnnl].isOnLine = mIPCListModel.status;
				}
				Global.currentNVRInfo.appver[mIPCListModel.chnnl]=mIPCListModel.appver;
				Global.currentNVRInfo.sysver[mIPCListModel.chnnl]=mIPCListModel.sysver;
				// hasGetIPCState is evaluated first, so every reply is counted. The first screen
				// opens once, on the reply that brings the count to mediaType; for 4 channels that
				// is the fourth reply.
				if (hasGetIPCState() && !hasRunOpen) {
					hasRunOpen=true;
					openFirstScreenVideo();
				}
				// A pending reopen also sets hasRunOpen, so a later full count does not open the
				// first screen a second time.
				if (isReOpenVideo) {
					hasRunOpen=true;
					reOpenVideo(mIPCListModel.chnnl);
				}
			}
		}
	}
	
	/**
	 * The result "0" reports success, "-1" reports that the command is unsupported, and anything
	 * else, including a missing result, reports failure; each goes to the mirror fragment's
	 * handler only if that handler exists.
	 */
	private void setMirrorConfigResult(String mQCMsgData) {
			if(mQCMsgData != null && mQCMsgData.contains("setMirrorConfig")){
				String re = ParseNVRReturn.getResult(mQCMsgData);
				if (re != null && re.equals("0")) {// 翻转成功
					if(mControlFragments.mMirrFlipFragment!=null&&mControlFragments.mMirrFlipFragment.currHandler!=null)
					mControlFragments.mMirrFlipFragment.currHandler.sendEmptyMessage(MirrFlipControlFragment.SET_MIRR_SUCC);//把翻转结果传递到翻转界面显示
				}else if(re != null && re.equals("-1")){
					if(mControlFragments.mMirrFlipFragment!=null&&mControlFragments.mMirrFlipFragment.currHandler!=null)
						mControlFragments.mMirrFlipFragment.currHandler.sendEmptyMessage(MirrFlipControlFragment.NO_SUPPORT_CGI);
				}
				else {
					if(mControlFragments.mMirrFlipFragment!=null&&mControlFragments.mMirrFlipFragment.currHandler!=null)
					mControlFragments.mMirrFlipFragment.currHandler.sendEmptyMessage(MirrFlipControlFragment.SET_MIRR_FAIL);
				}
			}
	}
	
	/**
	 * On "0" the mirror and flip values are stored under the channel named in the reply before the
	 * fragment is told; any other result sends the failure message.
	 */
	private void getMirrorConfigResult(String mQCMsgData) {
		if (mQCMsgData != null && mQCMsgData.contains("getMirrorConfig")) {
			String str = ParseNVRReturn.getResult( mQCMsgData);
			if (str != null && str.equals("0")) {
				MirrorConfigModel mMirrorConfigModel = ParseNVRReturn.CGIGetMirrorConfig(mQCMsgData);
				if (mMirrorConfigModel!=null) {
					mNVRChannelsStatus[mMirrorConfigModel.chnnl].isMirror = mMirrorConfigModel.isMirror;// 1：开启镜像；0：不开启镜像；
					mNVRChannelsStatus[mMirrorConfigModel.chnnl].isFlip = mMirrorConfigModel.isFlipped;// 1：开启翻转；0：不开启翻转
					mControlFragments.mMirrFlipFragment.currHandler.sendEmptyMessage(MirrFlipControlFragment.GET_MIRR_SUCC);
				}
			} else {
				mControlFragments.mMirrFlipFragment.currHandler.sendEmptyMessage(MirrFlipControlFragment.GET_MIRR_FAIL);
			}
		}
	}
	
	/**
	 * Stream parameters are stored under currChannel, not under a channel read from the reply, so
	 * they belong to whichever channel was current when the reply arrived.
	 */
	private void getVideoStreamParamResult(String mQCMsgData) {
		if (mQCMsgData != null && mQCMsgData.contains("getVideoStreamParam")) {
			String str = ParseNVRReturn.getResult( mQCMsgData);
			if (str !=null && str.equals("0")) {
				VideoStreamParamModel mVideoStreamParamModel = ParseNVRReturn.CGIGetVideoStreamParam(mQCMsgData);
				if (mVideoStreamParamModel!=null) {
					mNVRChannelsStatus[currChannel].mVideoStreamParam = mVideoStreamParamModel;
					mControlFragments.mHDSDFragment.currHandler.sendEmptyMessage(HDSDControlFragment.MSG_GET_VIDEO_STREAM_SUCC);
				}
			} else {
				mControlFragments.mHDSDFragment.currHandler.sendEmptyMessage(HDSDControlFragment.MSG_GET_VIDEO_STREAM_FAIL);
			}
		}
	}
	
	/**
	 * The device name is written to the database and the title only when it differs from the
	 * stored one.
	 */
	private void getDevInfo(String  mQCMsgData) {
		if (mQCMsgData != null && mQCMsgData.contains("getDevInfo")) {
			Logs.i(TAG, "EventID.NVR_CGI_INFO:getDevInfo");
			DevInfoModel devInfo = ParseNVRReturn.cgiDevInfo(mQCMsgData);
			if( devInfo != null){
				Logs.i(TAG, "get dev info succ");
				if (devInfo.devName != null && !devInfo.devName.equals(Global.currentNVRInfo.devName)) {
					Global.currentNVRInfo.devName = devInfo.devName;
					DBHelper db = DBHelper.getInstance(this);
					db.updateDevName(devInfo.devName, Global.currentNVRInfo);
					if (Global.currentNVRInfo.devName != null) {
						navigate_title.setText(Global.currentNVRInfo.devName);
					}
				}
				Global.currentNVRInfo.firmwareVersion= devInfo.firmwareVersion;
				Global.currentNVRInfo.hardwareVersion= devInfo.hardwareVersion;
				// The version string is hardware and firmware joined by an underscore, for example
				// "1.0" and "2.3" give "1.0_2.3"; it is what the upgrade check is given.
				String currVersion=Global.currentNVRInfo.hardwareVersion+"_"+Global.currentNVRInfo.firmwareVersion;
				if(isSupportNVRUpgrade()){
					Global.es.submit(new GetUpgradeFirmwareRunnable(this, Global.currentNVRInfo.productType, currVersion, currHandler));
				}
			}
		}
	}

	/**
	 * One hard-coded product type always supports upgrades. Any other type needs the ability
	 * model, and NVRMath.getNumberIndex(res1, 0) must return 1. A res1 that cannot be parsed is
	 * caught and leaves the result true.
	 */
	private boolean isSupportNVRUpgrade() {
		boolean isSupportNVRUpgrade = true;
		if(Global.currentNVRInfo.productType.equals("FN3108XE")) return isSupportNVRUpgrade;
		if(Global.currentNVRInfo.mNVRAbilityInitModel==null)return false;
		try {
			int res1Value = Integer.parseInt(Global.currentNVRInfo.mNVRAbilityInitModel.res1);
			int isSupport = NVRMath.getNumberIndex(res1Value, 0);
			if(isSupport != 1){
				isSupportNVRUpgrade = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSupportNVRUpgrade;
	}
	
	/**
	 * 重新开启指定通道视频，开启前需要判断该通道是否在线
	 * @param tempCurrChannel
	 */
	private void reOpenVideo(int tempCurrChannel) {
		// The flag is cleared first so that later IPC-list replies do not reopen again, and
		// nothing opens while isRun is false.
		isReOpenVideo = false;
		if (isRun) {
			if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
				// An offline channel shows the refresh image and an offline tip, an online channel
				// reopens just that channel, and any other state, such as NO_DEVICE, shows the
				// refresh image and a no-device tip. The same three cases repeat for each layout.
				if (mNVRChannelsStatus[tempCurrChannel].isOnLine == EOnLine.OFF_LINE.getValue()) {
					mMultiChannelSurfaceView_1.vsf_play[tempCurrChannel].setRefreshImg(EMediaType.ONE_CHANNELS.getValue());
					Tip.showBottom(this, R.string.dev_is_offline, 396);
				} else if (mNVRChannelsStatus[tempCurrChannel].isOnLine == EOnLine.ON_LINE.getValue()) {
					mMultiChannelSurfaceView_1.openMultiVideo(tempCurrChannel, tempCurrChannel);
				} else {
					mMultiChannelSurfaceView_1.vsf_play[tempCurrChannel].setRefreshImg(EMediaType.ONE_CHANNELS.getValue());
					Tip.showBottom(this, R.string.no_device, 396);
				}
			} else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
				if (mNVRChannelsStatus[tempCurrChannel].isOnLine == EOnLine.OFF_LINE.getValue()) {
					mMultiChannelSurfaceView_4.vsf_play[tempCurrChannel].setRefreshImg(EMediaType.FOUR_CHANNELS.getValue());
					Tip.showBottom(this, R.string.dev_is_offline, 396);
				} else if (mNVRChannelsStatus[tempCurrChannel].isOnLine == EOnLine.ON_LINE.getValue()) {
					mMultiChannelSurfaceView_4.openMultiVideo(tempCurrChannel, tempCurrChannel);
				} else {
					mMultiChannelSurfaceView_4.vsf_play[tempCurrChannel].setRefreshImg(EMediaType.FOUR_CHANNELS.getValue());
					Tip.showBottom(this, R.string.no_device, 396);
				}
			} else if (channelsNum == EMediaType.NINE_CHANNELS.getValue()) {
				if (mNVRChannelsStatus[tempCurrChannel].isOnLine == EOnLine.OFF_LINE.getValue()) {
					mMultiChannelSurfaceView_9.vsf_play[tempCurrChannel].setRefreshImg(EMediaType.NINE_CHANNELS.getValue());
					Tip.showBottom(this, R.string.dev_is_offline, 396);
				} else if (mNVRChannelsStatus[tempCurrChannel].isOnLine == EOnLine.ON_LINE.getValue()) {
					mMultiChannelSurfaceView_9.openMultiVideo(tempCurrChannel, tempCurrChannel);
				} else {
					mMultiChannelSurfaceView_9.vsf_play[tempCurrChannel].setRefreshImg(EMediaType.NINE_CHANNELS.getValue());
					Tip.showBottom(this, R.string.no_device, 396);
				}

			}
		}
	}

	/**
	 * 按当前画面数开启首屏视频
	 */
	private void openFirstScreenVideo() {
		// Opens the first page of the current layout: one view opens currChannel, four views open
		// 0 to 3, and nine views open up to min(mediaType, 9) channels.
		if (isRun) {
			if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
				mMultiChannelSurfaceView_1.openMultiVideo(currChannel,currChannel);
			} else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
				mMultiChannelSurfaceView_4.openMultiVideo (0,3);
			} else if (channelsNum == EMediaType.NINE_CHANNELS.getValue()) {
				if (Global.currentNVRInfo.mediaType < EMediaType.NINE_CHANNELS.getValue()){
					mMultiChannelSurfaceView_9.openMultiVideo( 0,Global.currentNVRInfo.mediaType - 1);
				} else if (Global.currentNVRInfo.mediaType >= EMediaType.NINE_CHANNELS.getValue()) {
					mMultiChannelSurfaceView_9.openMultiVideo(0,EMediaType.NINE_CHANNELS.getValue() - 1);
				}
			}
		}
	}

	/**
	 * Each call counts one reply and returns true only when the count equals mediaType exactly, so
	 * replies beyond that do not trigger again. loginReturn resets the count on each successful
	 * login.
	 */
	private boolean hasGetIPCState() {
		getStateCount++;
		if (getStateCount == Global.currentNVRInfo.mediaType){
			return true;
		}else
			return false;
	}
	/**
	 * Counts the IPC-list replies received since the last successful login.
	 */
	private int getStateCount = 0;// 用于存储获取IPC在线状态次数
	/**
	 * 停止所有通道录像并关闭所有预览视频
	 */
	private void closeAllVideo() {
		// For each layout that exists, every channel has its recording stopped if it is recording,
		// is marked not recording, and has its dot hidden. After the first loop nothing is still
		// recording, so the later loops only hide dots.
		if (mMultiChannelSurfaceView_1 != null) {
			for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
				if (mNVRChannelsStatus[i].recordStatue == ERecordStatue.IS_RECORDING.getValue()) {
					SyncNVRSDKUtil.sendStopRecordCmdMsg(Global.currentNVRInfo,i, false,null);
				}
				mNVRChannelsStatus[i].recordStatue = ERecordStatue.NO_RECORDING.getValue();
				if (mMultiChannelSurfaceView_1 != null)
					mMultiChannelSurfaceView_1.setRecordDotVisibility(i, View.INVISIBLE);
			}
		}
		if (mMultiChannelSurfaceView_4 != null) {
			for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
				if (mNVRChannelsStatus[i].recordStatue == ERecordStatue.IS_RECORDING.getValue()) {
					SyncNVRSDKUtil.sendStopRecordCmdMsg(Global.currentNVRInfo,i, false,null);
				}
				mNVRChannelsStatus[i].recordStatue = ERecordStatue.NO_RECORDING.getValue();
				if (mMultiChannelSurfaceView_4 != null)
					mMultiChannelSurfaceView_4.setRecordDotVisibility(i, View.INVISIBLE);
			}
		}
		if (mMultiChannelSurfaceView_9 != null) {
			for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
				if (mNVRChannelsStatus[i].recordStatue == ERecordStatue.IS_RECORDING.getValue()) {
					SyncNVRSDKUtil.sendStopRecordCmdMsg(Global.currentNVRInfo,i, false,null);
				}
				if (mMultiChannelSurfaceView_9 != null)
					mMultiChannelSurfaceView_9.setRecordDotVisibility(i, View.INVISIBLE);
				mNVRChannelsStatus[i].recordStatue = ERecordStatue.NO_RECORDING.getValue();
			}
		}
		// Only the active layout has its streams closed, across channels 0 to mediaType-1.
		if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
			if (mMultiChannelSurfaceView_1 != null) {
				mMultiChannelSurfaceView_1
						.closeMultiVideo(0, Global.currentNVRInfo.mediaType - 1);
			}
		} else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
			if (mMultiChannelSurfaceView_4 != null) {
				mMultiChannelSurfaceView_4
						.closeMultiVideo(0, Global.currentNVRInfo.mediaType - 1);
			}
		} else if (channelsNum == EMediaType.NINE_CHANNELS.getValue()) {
			if (mMultiChannelSurfaceView_9 != null) {
				mMultiChannelSurfaceView_9
						.closeMultiVideo(0, Global.currentNVRInfo.mediaType - 1);
			}
		} else {
			if (mMultiChannelSurfaceView_1 != null) {
				mMultiChannelSurfaceView_1.closeMultiVideo(0,
						Global.currentNVRInfo.mediaType - 1);
			}
		}
		// In single-channel mode the full-screen view stops drawing and its channel's stream is
		// closed as well.
		if (vsrl_play_one != null && isOneChannel) {
			vsrl_play_one.stopDraw();
			SyncNVRSDKUtil.sendCloseVideoMsg(currChannel,
					currChannel, Global.currentNVRInfo, null);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen undoes an earlier back press, so onStop will no longer log out.
		isRun = true;
		Logs.i(TAG, "onResume isRun=="+isRun);
		if (Global.isNeedLog) {
			if (mCalc == null) {
				mCalc = new CalcTraffic(this, currHandler);
				mCalc.calc();
			}
		}
		if(Global.currentNVRInfo!=null&&Global.currentNVRInfo.productType != null){
			navigate_title.setText(Global.currentNVRInfo.devName);
		}
		try {
			// The event thread starts before the login request so that the login reply has a
			// receiver.
			getEventNVR();
			// The shared login state decides isLogined: no login, logging in and failed all count
			// as not logged in.
			if (Global.currentNVRInfo.loginStatue == ELoginStatue.NO_LOGIN.getValue()//未登录
					||Global.currentNVRInfo.loginStatue == ELoginStatue.IS_LOGING.getValue()//在登录中
					||Global.currentNVRInfo.loginStatue == ELoginStatue.LOGIN_FAIL.getValue()) {
				isLogined = false;
			}else if(Global.currentNVRInfo.loginStatue == ELoginStatue.LOGIN_SUCC.getValue()) {
				isLogined = true;
			}
			if (isLogined) {
				if (isPlayBack) {
					// Playback resumes only if onStop paused it, it was not paused by hand, the
					// connection is not in its offline state, no search is running, and there are
					// recordings.
					if(!Global.mSearchRecord.isPlayBackOffLine && !Global.mSearchRecord.isSearch
							&& PlaybackSearchFragment.RECOED_MAP != null
							&& PlaybackSearchFragment.RECOED_MAP.size() > 0
							&&
							isPlayStatue == EPlayBackState.PAUSE_PLAY_SUCC.getValue()
								&&!isManualPause)
					vsrl_play_back.resumePlayBack();
				} else
					openFormerVideo();// 退出app切换过来时，需要重新打开原来的视频画面
			}else{
				// When not logged in, the page indicator falls back to one view and a new login
				// starts.
				if (rg_index_control_play != null) {
					rg_index_control_play.showAmount(EMediaType.ONE_CHANNELS.getValue(),Global.currentNVRInfo.mediaType);
				}
				loginNVR();// 设备未登录，这里进行重连
			}
			// Cleared so that the next full count of IPC-list replies opens the first screen
			// again.
			hasRunOpen=false;
			// The red dot shows while either the NVR or the IPC upgrade state is IS_UPGRADE.
			if(Global.currentNVRInfo.mEIPCUpgradeStatue==EUpgradeStatue.IS_UPGRADE||
				Global.currentNVRInfo.mENVRUpgradeStatue==EUpgradeStatue.IS_UPGRADE){
				findViewById(R.id.img_reddot).setVisibility(View.VISIBLE);
			}
			else{
				findViewById(R.id.img_reddot).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logs.i(TAG, "Exception:"+e.getMessage());
		}
	}
	
	/**
	 * 登录NVR
	 */
	public void loginNVR(){
		// The login result arrives at currHandler as MessageCode.NVR_LOGIN and is handled by
		// loginReturn.
		SyncNVRSDKUtil.sendLoginMsg(Global.currentNVRInfo,currHandler);
	}

	/**
	 * The thread is built once per start; onStop stops it and drops the reference because a
	 * finished Java Thread cannot be started again.
	 */
	public void getEventNVR() {
		if(getEventThread == null){
			getEventThread = new GetNVREventThread(Global.currentNVRInfo.nvrSDKHandler,currHandler);
		}
		if(!getEventThread.isAlive()){
			getEventThread.start();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Video is always closed when the screen loses focus, and the session is logged out if it
		// never reached LOGIN_SUCC.
		closeAllVideo();
		if(Global.currentNVRInfo.loginStatue == ELoginStatue.IS_LOGING.getValue() 
				|| Global.currentNVRInfo.loginStatue == ELoginStatue.LOGIN_FAIL.getValue()
				|| Global.currentNVRInfo.loginStatue == ELoginStatue.NO_LOGIN.getValue()) {
			SyncNVRSDKUtil.sendLoggoutMsg(Global.currentNVRInfo);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Stops event delivery, and pauses running playback so that onResume can resume it from
		// PAUSE_PLAY_SUCC.
		Global.mSearchRecord.isSearch = false;
		if(getEventThread != null){
			getEventThread.StopGetEvent();
			getEventThread = null;
		}
		if(isPlayBack && (isPlayStatue == EPlayBackState.IS_PLAYING.getValue()
					|| isPlayStatue == EPlayBackState.RESUME_PLAY_SUCC.getValue()
					|| isPlayStatue == EPlayBackState.START_PLAY_SUCC.getValue())){
			vsrl_play_back.pausePlayBack();
		}
		Logs.i(TAG, "onStop isRun=="+isRun);
		// Only after the user has chosen to leave are recordings stopped, playback closed and the
		// session logged out.
		if(!isRun){
			for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
				if (mMultiChannelSurfaceView_1 != null
						&& mNVRChannelsStatus[i].recordStatue == ERecordStatue.IS_RECORDING.getValue()) {
					SyncNVRSDKUtil.sendStopRecordCmdMsg(Global.currentNVRInfo,i, false,  null);
				}
			}
			if(isPlayBack && vsrl_play_back !=null){
				vsrl_play_back.closePlayBack();
			}
			Logs.i(TAG, "onStop sendLoggoutMsg");
			SyncNVRSDKUtil.sendLoggoutMsg(Global.currentNVRInfo);
		}
		if(mCalc != null){
			mCalc.stopCalc();
			mCalc = null;
		}
	}
	@Override
	public void onBackPressed() {
		isRun = false;
		Logs.i(TAG, "onBackPressed isRun=="+isRun);
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If isRun is still true here, onStop skipped the cleanup, so recordings are stopped,
		// playback is closed and the session is logged out now.
		if(Global.mSearchRecord != null){
			Global.mSearchRecord.clearData();
		}
		Logs.i(TAG, "onDestroy isRun=="+isRun);
		if (isRun) {
			for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
				if (mMultiChannelSurfaceView_1 != null
						&& mNVRChannelsStatus[i].recordStatue == ERecordStatue.IS_RECORDING.getValue()) {
					SyncNVRSDKUtil.sendStopRecordCmdMsg(Global.currentNVRInfo,i, false,null);
				}
			}
			if(isPlayBack && vsrl_play_back !=null){
				vsrl_play_back.closePlayBack();
				isPlayBack = false;
			}
			SyncNVRSDKUtil.sendLoggoutMsg(Global.currentNVRInfo);
		}
		// Pending handler messages are dropped so that nothing runs against this activity after it
		// is destroyed.
		mControlFragments=null;
		if(currHandler!=null){
			currHandler.removeCallbacksAndMessages(null);
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logs.i(TAG, "onSaveInstanceState isRun=="+isRun);
		// Saves isRun so that onCreate can restore it if the activity is recreated.
		outState.putBoolean(KEY_IS_RUN, isRun);
	}
	
	private void openFormerVideo() {
		// Single-channel mode reopens currChannel on the main stream and restarts drawing in the
		// full-screen view.
		if (isOneChannel) {
			SyncNVRSDKUtil.sendOpenVideoMsg(currChannel, currChannel,
					EMainSubStream.MAIN_STREAM.getValue(),
					Global.currentNVRInfo, null);
			vsrl_play_one.init(Global.currentNVRInfo.nvrSDKHandler,currChannel,EMediaType.ONE_CHANNELS.getValue(),currHandler);
			Logs.i(TAG, "startDraw only one channel " + currChannel);
			vsrl_play_one.startDraw();
		} else {
			if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
				if (mMultiChannelSurfaceView_1 != null) {
					// screenOfChannels turns the chosen page index and the layout size into a
					// from/to channel pair that openMultiVideo opens.
					int[] fromTo = mMultiChannelSurfaceView_1.screenOfChannels(rg_index_control_play.getChoseIndex(),channelsNum);
					mMultiChannelSurfaceView_1.openMultiVideo(fromTo[0],
							fromTo[1]);
				}
			} else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
				if (mMultiChannelSurfaceView_4 != null) {
					int[] fromTo = mMultiChannelSurfaceView_4.screenOfChannels(rg_index_control_play.getChoseIndex(),channelsNum);
					mMultiChannelSurfaceView_4.openMultiVideo(fromTo[0],fromTo[1]);
				}
			} else if (channelsNum == EMediaType.NINE_CHANNELS.getValue()) {
				if (mMultiChannelSurfaceView_9 != null) {
					int[] fromTo = mMultiChannelSurfaceView_9.screenOfChannels(rg_index_control_play.getChoseIndex(),channelsNum);
					mMultiChannelSurfaceView_9.openMultiVideo(fromTo[0],fromTo[1]);
				}
			}
		}
		if(mControlFragments!=null&&mControlFragments.mVideo_play_control!=null)
		mControlFragments.mVideo_play_control.setRecodeIsEable();
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Both checks show the same tip whenever playback is not playing, started or resumed; a
		// seek happens only while playback is running.
		int progress = seekBar.getProgress();
		if(Global.mSearchRecord.search_record_date == null 
				&& isPlayStatue != EPlayBackState.IS_PLAYING.getValue()
				&& isPlayStatue != EPlayBackState.RESUME_PLAY_SUCC.getValue()
				&& isPlayStatue != EPlayBackState.START_PLAY_SUCC.getValue()){
			Tip.show(this, R.string.select_record);
		}else if(isPlayStatue != EPlayBackState.IS_PLAYING.getValue()
				&& isPlayStatue != EPlayBackState.RESUME_PLAY_SUCC.getValue()
				&& isPlayStatue != EPlayBackState.START_PLAY_SUCC.getValue()){
			Tip.show(this, R.string.select_record);
		}else{
			int mStartTime = (int) PlaybackSearchFragment.CURRENTPLAYTIME;
			int mEndTime = PlaybackSearchFragment.CURRENTPLAYNODE.tmEnd;
			if(mStartTime > 0){
				// The percentage maps into the current node's span: start 1000, end 2000 and
				// progress 25 give 1000*25/100+1000 = 1250, with 250 passed as the timeline
				// offset. The arithmetic is in int.
				mSeekStartTime = (mEndTime - mStartTime) * progress / 100 + mStartTime;
				mControlFragments.mPlaybackSearchFragment.updateTimeLine((mEndTime - mStartTime) * progress / 100,
									true, null, null,mSeekStartTime);
			}
		}
	}
	
	@Override
	public void onClickPlayListener() {//点击播放按钮
		// Playing clears the manual-pause flag, and pausing sets it; chosePreviewUI,
		// chosePlaybackUI and onResume read it.
		isManualPause = false;
	}
	@Override
	public void onClickPauseListener() {
		isManualPause = true;
	}
	@Override
	public void onPlayBackStateChange(int statue) {
		// Stores the state the playback view reports, which every check of isPlayStatue reads.
		isPlayStatue = statue;
	}
		
	/**
	 * vWidth and vHeight are the control bar's size set by setVideoPlayControl; the drag listener
	 * rebuilds its layout params from them.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public int vWidth = 0;
	public int vHeight = 0;

	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 横屏时可拖动控制栏
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// DOWN records the raw touch point. Each MOVE shifts the bar by the distance moved
				// and stores the new point as the next origin; for example left 100 and dx 30 give
				// left 130, and with screenHeight 1920 and width 600 the right margin is 1190.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					int left = v.getLeft() + dx;
					int top = v.getTop() + dy;
					int right = screenHeight - left - v.getWidth();
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(vWidth, vHeight);
					lp.leftMargin = left;
					lp.topMargin = top;
					lp.rightMargin = right;
					v.setLayoutParams(lp);
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				}
			}
			return false;
		}
	};
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// 双击时关闭当前播放的视频，开启原来画面数量中的视频更新界面
		isOneChannel = false;
		// Leaves single-channel mode: drawing stops, the dot is hidden, any recording on
		// currChannel is stopped, and its stream is closed. The multi-view layout is then
		// re-attached at its current page and reopened.
		vsrl_play_one.stopDraw();
		vsrl_play_one.setRecordDotVisibility(View.INVISIBLE);
		if (mNVRChannelsStatus[currChannel].recordStatue == ERecordStatue.IS_RECORDING.getValue()) {
			SyncNVRSDKUtil.sendStopRecordCmdMsg(	Global.currentNVRInfo,
					currChannel, false, null);
		}
		mNVRChannelsStatus[currChannel].recordStatue = ERecordStatue.NO_RECORDING.getValue();// 关闭视频时录像设置为没有录像
		SyncNVRSDKUtil.sendCloseVideoMsg(currChannel, currChannel,
				Global.currentNVRInfo, null);
		ll_all_play.removeAllViews();
		if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
			ll_all_play.addView(mMultiChannelSurfaceView_1);
			mMultiChannelSurfaceView_1.scrollToScreen(rg_index_control_play.getChoseIndex());
		} else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
			ll_all_play.addView(mMultiChannelSurfaceView_4);
			mMultiChannelSurfaceView_4.scrollToScreen(rg_index_control_play.getChoseIndex());
		} else if (channelsNum == EMediaType.NINE_CHANNELS.getValue()) {
			ll_all_play.addView(mMultiChannelSurfaceView_9);
			mMultiChannelSurfaceView_9.scrollToScreen(rg_index_control_play.getChoseIndex());
		}
		openFormerVideo();// 开启原来指定数量的视频
		return false;
	}
	
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Every press on the single-channel view toggles the control bar in landscape, or forces
		// it visible in portrait.
		if(e.getAction() == MotionEvent.ACTION_DOWN)
		controlViewShowHide();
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
	/**
	 * 横屏时控制栏延时自动隐藏
	 */
	private Handler mHideHandler = new Handler();
	 /**
	  * Posted by animShow with a 5 s delay, so the landscape control bar fades out unless it is
	  * shown again first.
	  */
	 private Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			animHide(fl_video_play_control);
		}
	};
	/**
	 * Fades out over 500 ms; the view is set to GONE at once, and the animation plays on it as it
	 * goes.
	 */
	private void animHide(View v) {
        final AlphaAnimation animation = new AlphaAnimation(1.0f, 0f);
        animation.setDuration(500);
        v.setAnimation(animation);
        v.setVisibility(View.GONE);
    }
	/**
	 * Fades in over 500 ms and restarts the 5 s hide timer, so each show extends how long the bar
	 * stays up.
	 */
	private void animShow(View v) {
		if(v != null){
	        final AlphaAnimation animation = new AlphaAnimation(0.0f, 1f);
	        animation.setDuration(500);
	        v.setAnimation(animation);
	        v.setVisibility(View.VISIBLE); 
	        mHideHandler.removeCallbacks(mHideRunnable);
			mHideHandler.postDelayed(mHideRunnable, 5*1000);
		}
    }
	
	/**
	 * In landscape it toggles the bar; in portrait it cancels the pending hide and keeps the bar
	 * visible.
	 */
	public void controlViewShowHide(){
		if(fl_video_play_control != null){
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if(fl_video_play_control.getVisibility()!= View.VISIBLE){
					animShow(fl_video_play_control);
				}else{
					animHide(fl_video_play_control);
				}
			}else{
				mHideHandler.removeCallbacks(mHideRunnable);
				fl_video_play_control.removeCallbacks(mHideRunnable);
				fl_video_play_control.setVisibility(View.VISIBLE);
			}
		}
	}


	private View username_pwd = null;
	private PopupWindow pwEdit = null;
	
	/**
	 * Opens a centred popup for entering new credentials after a login rejected them. The popup is
	 * built only while pwEdit is null, and both buttons reset pwEdit so the next error builds a
	 * new one.
	 */
	private void userPwdError() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		username_pwd = inflater.inflate(R.layout.username_pwd, null, true);
		// OK reads the form its own listener was set on; a later call inflates a new one.
		final View form = username_pwd;
		// The popup is 300 dp wide in pixels; a density of 2 gives 600 px.
		final float density = getResources().getDisplayMetrics().density;
		int width = (int) (300f * density);
		if (pwEdit == null) {
			pwEdit = new PopupWindow(username_pwd, width, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
		}
		pwEdit.setAnimationStyle(R.style.AnimFade);
		pwEdit.showAtLocation(username_pwd, Gravity.CENTER, 0, 0);
		username_pwd.findViewById(R.id.tv_username_ok).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try{
							String _ipcuser = ((EditText) form.findViewById(R.id.et_username_user)).getText().toString();
							String _pwd = ((PassWordInput) form.findViewById(R.id.et_username_pwd)).passwordInput.getText().toString();
							DBHelper db = DBHelper.getInstance(MyVideoLiveActivity.this);
							// The name, password and MAC are stored through CodeCipher.encrypt,
							// and the row is matched by the encrypted MAC. The in-memory device
							// info is updated next so that the new login uses the new values.
							db.execSQL("update tab_nvrinfo set user='" + CodeCipher.encrypt(_ipcuser)
									+ "',pwd='"+ CodeCipher.encrypt(_pwd)
											+ "' where mac='"+ CodeCipher.encrypt(Global.currentNVRInfo.mac)+ "'");
							Global.currentNVRInfo.user = _ipcuser;
							Global.currentNVRInfo.pwd = _pwd;
							if (pwEdit != null) {
								pwEdit.dismiss();
							}
							pwEdit = null;
							loginNVR();// 重新登录
						} catch (Exception e) {
							// Any failure while saving is only printed; the popup then stays open
							// and no login is attempted.
							e.printStackTrace();
						}
					}
				});
		username_pwd.findViewById(R.id.tv_username_cancel).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (pwEdit != null) {
							pwEdit.dismiss();
						}
						pwEdit = null;
					}
				});
	}
	
	/**
	 * In multi-view mode the dot for currChannel is updated in all three layouts, so whichever
	 * layout is attached shows the right state.
	 */
	private void showVideoRecordDot(int visibility) {
		if (isOneChannel) {// 单画面时设置单画面的录像标识
			vsrl_play_one.setRecordDotVisibility(visibility);
		} else {
			if (mMultiChannelSurfaceView_1 != null) {
				mMultiChannelSurfaceView_1.setRecordDotVisibility(currChannel,visibility);
			}
			if (mMultiChannelSurfaceView_4 != null) {
				mMultiChannelSurfaceView_4.setRecordDotVisibility(currChannel,visibility);
			}
			if (mMultiChannelSurfaceView_9 != null) {
				mMultiChannelSurfaceView_9.setRecordDotVisibility(currChannel,visibility);
			}
		}
	}
	
	
	/**
	 * Each field stays null until onClick or chosePlaybackUI first needs that panel; callers check
	 * for null before using the optional ones.
	 */
	public class ViewHolderFragments{
		public VideoPlayControlFragment mVideo_play_control;
		public HDSDControlFragment mHDSDFragment = null;
		public MirrFlipControlFragment mMirrFlipFragment = null;
		public PTZControlFragment mPTZFragment = null;
		public CruiseControlFragment mCruiseFragment = null;
		public MultiChannelControlFragment mMultiChannelFragment = null;
		public PlaybackSearchFragment mPlaybackSearchFragment = null;
	}

	/**
	 * What value of msg.what makes the handler open the first screen of video.
	 */
	public static final int OPEN_FIRST_SCREEN_VIDEO = 1000;//开启首屏视频
	/**
	 * Holds the activity through a WeakReference, so a queued message does not keep a destroyed
	 * activity in memory; messages that arrive after it is collected are ignored.
	 */
	static class MyVideoHandler extends NVREventMsgHandler{
		private WeakReference<MyVideoLiveActivity> weak_my_video_activity = null;
		public MyVideoHandler(NVREventMsg mNVREventMsg,MyVideoLiveActivity weak_my_video_activity) {
			super(mNVREventMsg);
			this.weak_my_video_activity = new WeakReference<MyVideoLiveActivity>(weak_my_video_activity);
		}
		@Override
		public void handleMessage(Message msg) {
			final MyVideoLiveActivity my_video_activity = weak_my_video_activity.get();
			if(my_video_activity !=null){
				switch (msg.what) {
				case OPEN_FIRST_SCREEN_VIDEO:
					my_video_activity.openFirstScreenVideo();
					break;
				case MessageCode.NVR_LOGIN://获取NVR登录信息
					// The login flags are reset before loginReturn, so any result other than 0
					// leaves isLogined false and allows the first screen to open again later.
					my_video_activity.isLogined=false;
					my_video_activity.hasRunOpen=false;
					my_video_activity.loginReturn(msg.arg1);
					break;
				case MessageCode.MSG_SEEK_PLAYBACK:
					// Any arg1 other than -256 shows the drag-failed tip.
					if(msg.arg1 != -256){
						Tip.showBottom(my_video_activity,R.string.drag_fail, 396);
					}
					break;
				case MessageCode.GET_UPGRADE_FIRMWARE_SUCC://获取NVR升级信息成功
					my_video_activity.findViewById(R.id.img_reddot).setVisibility(View.VISIBLE);
					Global.currentNVRInfo.mENVRUpgradeStatue=EUpgradeStatue.IS_UPGRADE;
					// The download URI and version come from the message's data bundle and are
					// stored in the shared firmware model.
					Global.currentNVRInfo.mNVRFirmwareModel.downloadUri=msg.getData().getString("downloadUri");
					Global.currentNVRInfo.mNVRFirmwareModel.version=msg.getData().getString("version");
					Logs.i(TAG, "downloadUri=="+Global.currentNVRInfo.mNVRFirmwareModel.downloadUri+","
							+ "version=="+Global.currentNVRInfo.mNVRFirmwareModel.version);
					break;
				case MessageCode.GET_UPGRADE_FIRMWARE_FAIL:
					Global.currentNVRInfo.mENVRUpgradeStatue=EUpgradeStatue.NO_UPGRADE;
					break;
				case MessageCode.GET_IPC_UPGRADE_FIRMWARE_FAIL:
					Global.currentNVRInfo.mEIPCUpgradeStatue=EUpgradeStatue.NO_UPGRADE;
					break;
				case MessageCode.UPGRADE_FIRMWARE_ANCIENT://获取升级接口
					// msg.obj carries the link array. The first parsed link is cloned into
					// Global.ulink, or shared as it is if cloning throws
					// CloneNotSupportedException.
					JSONArray urlJsonDataArr=(JSONArray) msg.obj;
					UpgradeLink[] ulinkArr=SystemUtil.analyseUpgradeLink(my_video_activity,urlJsonDataArr);
					if(ulinkArr != null){
						try {
							my_video_activity.findViewById(R.id.img_reddot).setVisibility(View.VISIBLE);
							Global.currentNVRInfo.mEIPCUpgradeStatue=EUpgradeStatue.IS_UPGRADE;
							Global.ulink=ulinkArr[0].clone();
						} 
						catch (CloneNotSupportedException e) {
							Global.ulink=ulinkArr[0];
							e.printStackTrace();
						}
					}
					break;
				case MessageCode.UPGRADE_FIRMWARE_LATEST:
					Global.currentNVRInfo.mEIPCUpgradeStatue=EUpgradeStatue.NO_UPGRADE;
					break;
				case MessageCode.MSG_GET_SNAP_PICTURE:
					if(my_video_activity.mControlFragments != null && my_video_activity.mControlFragments.mVideo_play_control != null){
						my_video_activity.mControlFragments.mVideo_play_control.savePicture();
					}		
					break;
				default:
					break;
				}
				// After its own cases, every message is also passed to the base
				// NVREventMsgHandler.
				super.handleMessage(msg);
			}
		}
	}
	/**
	 * SDK event callbacks, given to MyVideoHandler when currHandler is built. The event thread
	 * feeds them, and they parse each payload as a string.
	 */
	private NVREventMsg mNVREventMsg = new NVREventMsg() {
		@Override
		public void onNVRLoginInfo(FosEvet_Data data) {
			if(data != null && data.data != null){
				String reslut = ParseNVRReturn.loginInfo(new String(data.data));
				if(reslut != null){
					// A result that cannot be parsed stays 1, so it is treated as a failed login.
					int _result = 1;
					try {
						_result = Integer.parseInt(reslut);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					if(_result == 0){
						// 回放断线重连成功后重新打开回放
						if (Global.mSearchRecord.isPlayBackOffLine && isPlayBack 
								&& vsrl_play_back !=null
								&& PlaybackSearchFragment.RECOED_MAP !=null 
								&& Global.mSearchRecord != null
								&& Global.mSearchRecord.search_record_date != null
								&& Global.mSearchRecord.search_record_channel >= 0) {
							// After a successful reconnect, a playback that onNVRNetReconnectCtrl
							// marked offline is closed and reopened at the timeline's current date
							// value.
							vsrl_play_back.showProgress();
							vsrl_play_back.closePlayBack();
							vsrl_play_back.openPlayBack(TimeLineView.getDateValue());
						}
					}
				}
			}
		}

		@Override
		public void onNVRAbilityInit(FosEvet_Data data) {
			if(data != null && data.data != null){
				String mQCMsgData = new String(data.data);
				if(mQCMsgData != null ){
					try {
						// A parse failure is caught and only printed, so Global.currentNVRInfo
						// keeps its earlier ability model.
						Global.currentNVRInfo.mNVRAbilityInitModel=ParseNVRReturn.NVRAbilityInitResult(mQCMsgData);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onNVRCGIInfo(FosEvet_Data data) {
			if (data != null && data.data != null) {
				String mQCMsgData = new String(data.data);
				if (mQCMsgData != null) {
					// Each parser checks for its own command name, so the reply is handled by
					// whichever parser it matches, in this order.
					getIPCListResult(mQCMsgData);
					setMirrorConfigResult(mQCMsgData);
					getMirrorConfigResult(mQCMsgData);
					getVideoStreamParamResult(mQCMsgData);
					getDevInfo(mQCMsgData);
				}
			}
		}

		@Override
		public void onNVRInitInfoCompatible(FosEvet_Data data) {
			// Copies the sensor type, PTZ flag and model name for each channel up to mediaType;
			// the PTZ flags gate the PTZ panel in onClick.
			InitInfoModel mInitInfo = ParseNVRReturn.initInfo(new String(data.data));
			if (mInitInfo != null) {
				Logs.i(TAG, "get dev init info succ");
				for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
					Global.currentNVRInfo.sensorType[i] = mInitInfo.sensorType[i];
					Global.currentNVRInfo.ptFlag[i] = mInitInfo.ptFlag[i];
					Global.currentNVRInfo.modelName[i] = mInitInfo.modelName[i];
				}
			}
		}

		@Override
		public void onNVRPlaybackSearchEndInfo(FosEvet_Data data) {
			// Tells the search fragment that the search has ended; that fragment exists once
			// playback mode has been entered.
			mControlFragments.mPlaybackSearchFragment.currHandler.sendEmptyMessage(MessageCode.MSG_PLAYBACK_SEARCH_END_INFO);
		}

		@Override
		public void onNVRNetStopPlayback(FosEvet_Data data) {
		}

		@Override
		public void onNVRNetReconnectCtrl(FosEvet_Data data) {
			//重连
			if (data != null && data.data != null) {
				 // A dropped connection during playback that has recordings marks the search as
				 // offline and shows progress; onNVRLoginInfo reopens the playback once login
				 // succeeds.
				 if(isPlayBack && vsrl_play_back !=null 
				 		&& PlaybackSearchFragment.RECOED_MAP !=null
				 			&& PlaybackSearchFragment.RECOED_MAP.size() > 0
				 				&& Global.mSearchRecord != null
				 					&& Global.mSearchRecord.search_record_date != null){
					 Global.mSearchRecord.isPlayBackOffLine = true;
					 vsrl_play_back.showProgress();
				 }
			}
		}

		@Override
		public void onNVRFosRecordErrorResolutionChange(FosEvet_Data data) {
			if (data != null && data.data != null) {
				// The recording on currChannel is stopped and then started again at a new path,
				// with sendMsg false.
				SyncNVRSDKUtil.sendStopRecordCmdMsg(Global.currentNVRInfo,
						currChannel, false, currHandler);
				startRecord(false);
			}
		}
	};
	/**
	 * Built in the field initializer with this activity. It is passed to the event thread, the SDK
	 * helper calls and the runnables, so every result is handled on this handler's thread.
	 */
	public MyVideoHandler currHandler = new MyVideoHandler(mNVREventMsg,this);
}
