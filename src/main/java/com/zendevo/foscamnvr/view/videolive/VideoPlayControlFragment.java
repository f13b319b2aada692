/*
 * Runs the control bar beneath the live NVR video. It wires eight buttons: snapshot, record, talk
 * and cruise taps are handled here, and HD, mirror, PTZ and multi-channel taps go to the host
 * MyVideoLiveActivity. That activity's public fields (current channel, channel count, per-channel
 * status array, login flag) serve as shared state that this class reads and writes. A snapshot
 * flags the visible surface view, and savePicture writes Global.snapBitmap as a JPEG. Recording
 * commands go through SyncNVRSDKUtil, and replies reach currHandler, which alone updates record
 * status and icons.
 */
package com.zendevo.foscamnvr.view.videolive;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendevo.foscamnvr.base.BaseFragment;
import com.zendevo.foscamnvr.common.AppInfo;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.model.EMediaType;
import com.zendevo.foscamnvr.model.EOnLine;
import com.zendevo.foscamnvr.model.ERecordStatue;
import com.zendevo.foscamnvr.sdk.AudioThread;
import com.zendevo.foscamnvr.sdk.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.util.DateAndTimeUtils;
import com.zendevo.foscamnvr.util.FileUtil;
import com.quatelio.xpyguardian.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * Description :视频直播功能操作菜单fragment，
 */
public class VideoPlayControlFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "VideoPlayControlFragment";
    public View mVideoPlayView;
    public RelativeLayout rl_talk_speak = null;// 对讲
    private AudioThread mAudioThread = null;
    public RelativeLayout rl_snap = null;// 拍照
    private MediaPlayer mediaPlayer = null;
    public RelativeLayout rl_record = null;// 录像
    public RelativeLayout rl_hd = null;// 高清/流畅
    public ImageView iv_hd = null;// 高清/流畅
    public RelativeLayout rl_mirr_flip = null;// 镜像
    public RelativeLayout rl_ptz = null;// 云台控制
    public RelativeLayout rl_cruise = null;// 巡航
    public RelativeLayout rl_multi_channel = null;// 多通道
    /**
     * Set from getActivity() in initControl and cleared in onDestroy; the null checks on it in
     * currHandler, showRecordStatue and setRecodeIsEable are how those paths detect a destroyed
     * fragment.
     */
    private MyVideoLiveActivity mMyVideoLiveActivity = null;

    private ImageView iv_ptz;
    private ImageView iv_record = null;
    private boolean isOpenAudio = false;
    /**
     * Static, so the latest path is shared by every instance; snapBitmap recomputes it before each
     * shot and savePicture appends the file name and extension directly to it.
     */
    public static String snapPath = null;// 拍照路径
    public static String recordPath = null;// 录像路径
    private static final int SNAP_SUCC = 1000;
    private static final int SNAP_FAIL = 1001;
    /**
     * True from a record-start tap until a background task clears it 3000 ms later; while true, a
     * record tap on a recording channel shows a tip instead of stopping.
     */
    private boolean isShortThreeMiniRecord = false;

    /**
     * Optional listener set through setIShowRecordDot; every use is null-checked, so without one
     * only the record icon changes.
     */
    private IShowRecordDot mIShowRecordDot = null;
    /**
     * Timestamp name that only snapBitmap assigns and savePicture reads, so a save depends on a
     * prior snapBitmap call.
     */
    private String fileName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view must be inflated before initControl, which looks every button up inside
        // it.
        mVideoPlayView = inflater.inflate(R.layout.video_play_control_fragment, container, false);
        initControl();
        return mVideoPlayView;
    }

    private void initControl() {
        // The cast fails with ClassCastException unless the hosting activity is a
        // MyVideoLiveActivity, which must also implement View.OnClickListener for the listeners
        // below.
        mMyVideoLiveActivity = (MyVideoLiveActivity) getActivity();
        rl_talk_speak = (RelativeLayout) mVideoPlayView.findViewById(R.id.rl_talk_speak);
        rl_snap = (RelativeLayout) mVideoPlayView.findViewById(R.id.rl_snap);
        rl_record = (RelativeLayout) mVideoPlayView.findViewById(R.id.rl_record);
        iv_record = (ImageView) mVideoPlayView.findViewById(R.id.iv_record);
        rl_hd = (RelativeLayout) mVideoPlayView.findViewById(R.id.rl_hd);
        iv_hd = (ImageView) mVideoPlayView.findViewById(R.id.iv_hd);
        rl_mirr_flip = (RelativeLayout) mVideoPlayView.findViewById(R.id.rl_mirr_flip);
        rl_ptz = (RelativeLayout) mVideoPlayView.findViewById(R.id.rl_ptz);
        iv_ptz = (ImageView) mVideoPlayView.findViewById(R.id.iv_ptz);
        rl_cruise = (RelativeLayout) mVideoPlayView.findViewById(R.id.rl_cruise);
        rl_multi_channel = (RelativeLayout) mVideoPlayView.findViewById(R.id.rl_multi_channel);

        rl_talk_speak.setOnClickListener(this);
        rl_snap.setOnClickListener(this);
        rl_record.setOnClickListener(this);
        // HD, mirror, PTZ and multi-channel clicks go to the activity's onClick, so their
        // behaviour is not in this class; the other four reach this fragment's onClick.
        rl_hd.setOnClickListener(mMyVideoLiveActivity);
        rl_mirr_flip.setOnClickListener(mMyVideoLiveActivity);
        rl_ptz.setOnClickListener(mMyVideoLiveActivity);
        rl_cruise.setOnClickListener(this);
        rl_multi_channel.setOnClickListener(mMyVideoLiveActivity);

        // All eight buttons share one touch listener so the panel can be dragged from any of them.
        rl_talk_speak.setOnTouchListener(mOnTouchListener);
        rl_snap.setOnTouchListener(mOnTouchListener);
        rl_record.setOnTouchListener(mOnTouchListener);
        rl_hd.setOnTouchListener(mOnTouchListener);
        rl_mirr_flip.setOnTouchListener(mOnTouchListener);
        rl_ptz.setOnTouchListener(mOnTouchListener);
        rl_cruise.setOnTouchListener(mOnTouchListener);
        rl_multi_channel.setOnTouchListener(mOnTouchListener);
    }

    @Override
    public void onStart() {
        // Refreshes the record, PTZ and HD icons each time the fragment starts, so they match the
        // activity's current channel and layout.
        super.onStart();
        showRecordStatue();
        setRecodeIsEable();
    }

    /**
     * 设置录像是否可点
     * */
    public void setRecodeIsEable() {
        // Record and HD are disabled whenever several channels share the screen, that is when not
        // in single view and channelsNum differs from ONE_CHANNELS. Example: a four-channel grid
        // with isOneChannel false greys both icons, while single view restores the normal
        // selectors on the next call.
        if ((iv_record != null) && (mMyVideoLiveActivity != null)) {
            if (!mMyVideoLiveActivity.isOneChannel
                    && mMyVideoLiveActivity.channelsNum != EMediaType.ONE_CHANNELS.getValue()) {
                iv_record.setImageResource(R.drawable.ipc_vedio_disabled);
                iv_record.setEnabled(false);
                iv_hd.setImageResource(R.drawable.ipc_hd_disabled);
                iv_hd.setEnabled(false);
            } else {
                iv_record.setImageResource(R.drawable.sel_bg_no_record);
                iv_record.setEnabled(true);
                iv_hd.setImageResource(R.drawable.sel_bg_hd);
                iv_hd.setEnabled(true);
            }
        }
    }

    /**
     * Drags the control panel in landscape only; portrait touches are ignored. It returns false so
     * the touch is not consumed and the same press still reaches the click listener.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((MyVideoLiveActivity) getActivity()).lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
                    ((MyVideoLiveActivity) getActivity()).lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The delta is measured from the last DOWN or MOVE, and lastX/lastY then
                    // advance, so each MOVE applies only its own step. Example: lastX 100, raw X
                    // 130 and panel left 200 give dx 30 and a new left margin of 230.
                    int dx = (int) event.getRawX() - mMyVideoLiveActivity.lastX;
                    int dy = (int) event.getRawY() - mMyVideoLiveActivity.lastY;

                    int left = mMyVideoLiveActivity.fl_video_play_control.getLeft() + dx;
                    int top = mMyVideoLiveActivity.fl_video_play_control.getTop() + dy;
                    // The right margin is the activity's screenHeight minus the new left edge and
                    // the panel width, so it shrinks by exactly as much as the left margin grows.
                    int right = mMyVideoLiveActivity.screenHeight - left - mMyVideoLiveActivity.fl_video_play_control.getWidth();

                    // 设置Layout参数
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mMyVideoLiveActivity.vWidth, mMyVideoLiveActivity.vHeight);
                    lp.leftMargin = left;
                    lp.topMargin = top;
                    lp.rightMargin = right;

                    mMyVideoLiveActivity.fl_video_play_control.setLayoutParams(lp);// 重新设定显示的位置
                    mMyVideoLiveActivity.lastX = (int) event.getRawX();// 记录最后的位置
                    mMyVideoLiveActivity.lastY = (int) event.getRawY();
                    break;
                default:
                    break;
                }
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        // The current channel's online state is read once for every button; currChannel must be a
        // valid index into mNVRChannelsStatus or the array access throws.
        int mOnLine = mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine;
        switch (v.getId()) {
        case R.id.rl_talk_speak:

            if (mOnLine == EOnLine.NO_DEVICE.getValue()) {// 未连接设备
                showTipBottom(R.string.no_device);
                break;
            }
            // Talk never starts anything here: with a device present it only shows a tip, chosen
            // by whether the user is logged in.
            if (mMyVideoLiveActivity.isLogined) {
                showTipBottom(R.string.no_support_speak_talk);
            } else {
                showTipBottom(R.string.video_live_is_playing);
            }

            break;
        case R.id.rl_snap:
            // snapPath is refreshed before the device checks, so it changes even when the tap is
            // then refused.
            snapPath = FileUtil.getSnapPath(Global.currentNVRInfo, mMyVideoLiveActivity.currChannel);
            if (mOnLine == EOnLine.NO_DEVICE.getValue()) {
                showTipBottom(R.string.no_device);// 未连接设备
                break;
            }
            if (mMyVideoLiveActivity.isLogined) {
                if (mOnLine == EOnLine.ON_LINE.getValue()) {
                    snapBitmap();// 拍照
                } else {
                    showTipBottom(R.string.dev_is_offline);
                }
            } else {
                showTipBottom(R.string.video_live_is_playing);
            }

            break;

        case R.id.rl_record:
            if (mOnLine == EOnLine.NO_DEVICE.getValue()) {
                showTipBottom(R.string.no_device);// 未连接设备
                break;
            }
            if (mMyVideoLiveActivity.isLogined) {
                // Storage checks come before the online check, so a missing card or low space is
                // reported even for an offline channel.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    showTipBottom(R.string.live_video_not_find_sdcard);// 找不到SDCard
                    break;
                }
                // A value from AppInfo.getSDSize below 262144000 refuses the recording.
                if (AppInfo.getSDSize() < 262144000L) {
                    showTipBottom(R.string.live_video_not_enough_sdsize);// SD卡容量不足
                    break;
                }
                if (mOnLine == EOnLine.ON_LINE.getValue()) {
                    // Recording is only allowed from a single picture; with more than one channel
                    // on screen and not in single view the tap only shows a tip.
                    if ((mMyVideoLiveActivity.channelsNum > EMediaType.ONE_CHANNELS.getValue())
                            && !mMyVideoLiveActivity.isOneChannel) {// 多于一个通道
                        Tip.showBottom(mMyVideoLiveActivity, R.string.not_adjusts_record, 396);
                        break;
                    }

                    // The tap toggles by the stored status: recording stops, not recording starts,
                    // and any other status value does nothing. The status changes only when the
                    // SDK reply reaches currHandler, so a second tap before that reply still sees
                    // the old status.
                    if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].recordStatue == ERecordStatue.IS_RECORDING.getValue()) {// 正在录像，需要停止录像
                        if (isShortThreeMiniRecord) {
                            showTipBottom(R.string.record_time_limit);// 录像时间必须大于3秒
                        } else {
                            stopRecord(true);// 停止录像
                        }
                    } else if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].recordStatue == ERecordStatue.NO_RECORDING.getValue()) {// 未录像，需要开始录像
                        // The guard is raised before the start command and cleared on the shared
                        // executor Global.es after a 3000 ms sleep. The timer runs from the tap,
                        // not from the start reply, so a stop tap within three seconds of it is
                        // refused.
                        isShortThreeMiniRecord = true;
                        startRecord(true);// 开始录像
                        // 开启线程固定录像时长必须大于3秒
                        Global.es.submit(new Runnable() {
                            @Override
                            public void run() {
                                SystemClock.sleep(3000L);
                                isShortThreeMiniRecord = false;
                            }
                        });
                    }
                } else {
                    showTipBottom(R.string.dev_is_offline);
                }
            } else {
                showTipBottom(R.string.video_live_is_playing);
            }
            break;
        case R.id.rl_cruise:
            // Like talk, cruise only shows a tip: no device, unsupported when logged in, or the
            // playing tip otherwise.
            if (mOnLine == EOnLine.NO_DEVICE.getValue()) {
                showTipBottom(R.string.no_device);// 未连接设备
                break;
            }
            if (mMyVideoLiveActivity.isLogined) {
                showTipBottom(R.string.no_support_add_point);// 不支持
            } else {
                showTipBottom(R.string.video_live_is_playing);
            }
            break;
        default:
            break;
        }
    }


    public void setPtzIsAble(int channel) {
        // ptFlag is indexed by channel; zero shows the disabled PTZ icon and any other value the
        // normal selector. Only the icon changes, and PTZ clicks still go to the activity.
        if (Global.currentNVRInfo != null && iv_ptz != null) {
            if(Global.currentNVRInfo.ptFlag[channel]==0){
                iv_ptz.setImageResource(R.drawable.ipc_ptz_disabled);
            } else {
                iv_ptz.setImageResource(R.drawable.sel_bg_ptz);
            }
        }
    }

    @SuppressWarnings("unused")
    private void openAudio() {
        isOpenAudio = true;
        if (mAudioThread == null) {
            mAudioThread = new AudioThread(Global.currentNVRInfo.nvrSDKHandler, mMyVideoLiveActivity.currChannel, currHandler);
            mAudioThread.isPlayAudio = true;
            mAudioThread.init();
        }
        mAudioThread.start();
    }

    private void closeAudio() {
        isOpenAudio = false;
        if (mAudioThread != null) {
            mAudioThread.isPlayAudio = false;
            mAudioThread.StopRun();
            mAudioThread = null;
        }
    }

    /**
     * 拍照至手机
     * 
     */
    public void snapBitmap() {
        // Only prepares a snapshot: it picks a timestamp file name, makes sure the snapshot folder
        // exists and flags the visible surface view to capture. The file itself is written by
        // savePicture from Global.snapBitmap.
        fileName = DateAndTimeUtils.getCurrDateTime();
        snapPath = FileUtil.getSnapPath(Global.currentNVRInfo, mMyVideoLiveActivity.currChannel);
        File myCapture = new File(snapPath);
        if (!myCapture.exists()) {
            myCapture.mkdirs();
        }
        snapPicture(true);// 设置播放视频拍照标记
        // The shutter sound plays as soon as the flag is set, before any frame has been captured
        // or saved.
        playSoundPool();// 播放快门声音
    }

    /**
     * 保存拍照截图到本地
     * */
    public void savePicture() {
        // Nothing is written and no tip is shown when no frame is stored.
        if (Global.snapBitmap == null) {
            return;
        }
        FileOutputStream fos = null;
        try {
            // 保存图片
            File myCaptureFile = new File(snapPath + fileName + ".jpg");
            // If a file with this name already exists, createNewFile leaves it in place and the
            // stream below overwrites its contents.
            myCaptureFile.createNewFile();
            fos = new FileOutputStream(myCaptureFile);
            // The lock is created on first use, so the compress below is serialised with any other
            // code that synchronises on Global.snapLock.
            if (Global.snapLock == null) {
                Global.snapLock = new Object();
            }
            // Reading the field once into a local means the null check and the compress act on the
            // same object.
            Bitmap bitmap = Global.snapBitmap;
            // compress reports a failed write (a full or read-only storage) by returning false.
            boolean saved = false;
            synchronized (Global.snapLock) {
                if (bitmap != null) {
                    saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
            }
            fos.flush();
            fos.close();
            // Both the global field and the local copy are recycled, and the isRecycled checks
            // stop a second recycle of the same object. Clearing Global.snapBitmap makes a repeat
            // call return at the first check.
            if ((Global.snapBitmap != null) && (!Global.snapBitmap.isRecycled())) {
                Global.snapBitmap.recycle();
                Global.snapBitmap = null;
            }
            if ((bitmap != null) && (!bitmap.isRecycled())) {
                bitmap.recycle();
            }
            // The success tip appears only after the picture is written, flushed and closed. A
            // failed write or an IOException gives the failure tip.
            showTipBottom(saved ? R.string.snap_succ : R.string.snap_fail);
        } catch (IOException e) {
            e.printStackTrace();
            showTipBottom(R.string.snap_fail);
            // The stream is closed here as well when an IOException interrupted the save.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

    }

    /**
     * 播放快门声音
     * */
    private void playSoundPool() {
        // A new MediaPlayer is made for each shot and releases itself when the sound ends; the
        // field holds only the latest one.
        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.takepicture);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
    }


    /**
     * 设置播放视频拍照标记
     * 
     * @param isSnap= true拍照；false不拍照
     */
    private void snapPicture(boolean isSnap) {
        // Chooses the surface view on screen: single view first, then the 1, 4 or 9 channel grid
        // by channelsNum; with any other count no view is flagged. Example: channelsNum 4 with
        // currChannel 2 calls mMultiChannelSurfaceView_4.setSnapPicture(2, true).
        if (mMyVideoLiveActivity.isOneChannel) {// 单画面
            mMyVideoLiveActivity.vsrl_play_one.setSnapPicture(isSnap);
        } else if (mMyVideoLiveActivity.channelsNum == EMediaType.ONE_CHANNELS.getValue()) {// 一个画面
            mMyVideoLiveActivity.mMultiChannelSurfaceView_1.setSnapPicture(mMyVideoLiveActivity.currChannel,
                    isSnap);
        } else if (mMyVideoLiveActivity.channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {// 四个画面
            mMyVideoLiveActivity.mMultiChannelSurfaceView_4.setSnapPicture(mMyVideoLiveActivity.currChannel,
                    isSnap);
        } else if (mMyVideoLiveActivity.channelsNum == EMediaType.NINE_CHANNELS.getValue()) {// 九个画面
            mMyVideoLiveActivity.mMultiChannelSurfaceView_9.setSnapPicture(mMyVideoLiveActivity.currChannel,
                    isSnap);
        }
    }

    /**
     * 通过SDK调用开始录像
     */
    public void startRecord(boolean sendMsg) {
        // The record path is chosen here and kept in the static recordPath. The command carries
        // currHandler, whose MSG_START_RECORD case applies the result; sendMsg is passed through
        // unchanged.
        recordPath = FileUtil.getRecordPath(Global.currentNVRInfo, mMyVideoLiveActivity.currChannel);
        SyncNVRSDKUtil.sendStartRecordCmdMsg(Global.currentNVRInfo, mMyVideoLiveActivity.currChannel, recordPath,
                sendMsg, currHandler);
    }

    /**
     * 通过SDK调用停止录像
     */
    public void stopRecord(boolean sendMsg) {
        // Sends the stop command for the current channel; status and icon change only in
        // currHandler's MSG_STOP_RECORD case.
        SyncNVRSDKUtil.sendStopRecordCmdMsg(Global.currentNVRInfo, mMyVideoLiveActivity.currChannel, sendMsg,
                currHandler);
    }

    /**
     * 显示录象状态/云台控制
     */
    public void showRecordStatue() {
        if ((mMyVideoLiveActivity != null) && (mMyVideoLiveActivity.mNVRChannelsStatus != null)) {
            // The record icon and dot follow the stored status only in single-picture mode; in a
            // grid they are left as they are, and setRecodeIsEable at the end shows the disabled
            // icon instead.
            if (mMyVideoLiveActivity.isOneChannel
                    || mMyVideoLiveActivity.channelsNum == EMediaType.ONE_CHANNELS.getValue()) {// 一个画面显示录像背景
                if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].recordStatue == ERecordStatue.IS_RECORDING.getValue()) {// 已经开始录像
                    // isAdded keeps a detached fragment from setting the icon, while the dot
                    // listener is still told.
                    if (isAdded()) {
                        iv_record.setImageResource(R.drawable.sel_bg_recording);
                    }
                    if (mIShowRecordDot != null) {
                        mIShowRecordDot.showRecordDot(View.VISIBLE);
                    }
                } else if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].recordStatue == ERecordStatue.NO_RECORDING.getValue()) {// 还没开始录像
                    if (isAdded()) {
                        iv_record.setImageResource(R.drawable.sel_bg_no_record);
                    }
                    if (mIShowRecordDot != null) {
                        mIShowRecordDot.showRecordDot(View.INVISIBLE);
                    }
                }
            }

        }
        // The PTZ icon is refreshed even when no status array exists yet.
        if (mMyVideoLiveActivity != null) {
            setPtzIsAble(mMyVideoLiveActivity.currChannel);// 设置是否能进行云台控制
        }
        setRecodeIsEable();
    }

    public void setIShowRecordDot(IShowRecordDot mIShowRecordDot) {
        this.mIShowRecordDot = mIShowRecordDot;
    }

    /**
     * 显示录像下标
     * */
    interface IShowRecordDot {
        /**
         * 显示录像点
         * 
         * @param visibility
         */
        void showRecordDot(int visibility);
    }

    /**
     * 接收message中数据的Handler
     * */
    private Handler currHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after onDestroy has no activity to write to and is dropped.
            if (mMyVideoLiveActivity == null) {
                super.handleMessage(msg);
                return;
            }
            switch (msg.what) {
            case MessageCode.MSG_START_RECORD:// 开始录像
                // An arg1 of 0 means success. The status written belongs to whichever channel is
                // current when the reply is handled.
                if (msg.arg1 == 0) {
                    mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].recordStatue = ERecordStatue.IS_RECORDING.getValue();
                    if (iv_record != null) {
                        iv_record.setImageResource(R.drawable.sel_bg_recording);
                        if (mIShowRecordDot != null) {
                            mIShowRecordDot.showRecordDot(View.VISIBLE);
                        }
                    }
                } else {
                    // A failed start resets the status to not recording, so the next tap tries to
                    // start again.
                    mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].recordStatue = ERecordStatue.NO_RECORDING.getValue();
                    showTipBottom(R.string.start_record_fail);
                }
                break;
            case MessageCode.MSG_STOP_RECORD:// 停止录像
                if (msg.arg1 == 0) {
                    mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].recordStatue = ERecordStatue.NO_RECORDING.getValue();
                    if (iv_record != null) {
                        iv_record.setImageResource(R.drawable.sel_bg_no_record);
                        if (mIShowRecordDot != null) {
                            mIShowRecordDot.showRecordDot(View.INVISIBLE);
                        }
                    }
                } else {
                    // A failed stop leaves the status as recording and the icon unchanged, so the
                    // next tap tries to stop again.
                    showTipBottom(R.string.stop_record_fail);
                }
                break;
            }
            super.handleMessage(msg);
        }
    };
    private Object mObject = new Object();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the activity reference turns off the record handler, showRecordStatue and
        // setRecodeIsEable, which all check it first.
        mMyVideoLiveActivity = null;
    }
}
