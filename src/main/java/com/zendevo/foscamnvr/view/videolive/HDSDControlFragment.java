/*
 * Lets the user pick live-video quality for the current NVR channel with one SeekBar that maps
 * onto resolution, bit rate, frame rate and GOP. On resume it submits a get-stream command. When
 * currHandler later receives MSG_GET_VIDEO_STREAM_SUCC, getHdsdValue turns the channel's stored
 * parameters into a bar position. When the user releases the bar, calcVideoStreamParam turns the
 * position back into parameters, which are sent in a set command. Both mappings split into a 4K
 * branch (sensor type 8 or above) and a non-4K branch, and again on whether
 * Global.cloudPlatformDomainName equals CloudURL.HOST_CN.
 */
package com.zendevo.foscamnvr.view.videolive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.zendevo.foscamnvr.base.BaseFragment;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.fscloud.CloudURL;
import com.zendevo.foscamnvr.model.CGICmdList;
import com.zendevo.foscamnvr.model.EMainSubStream;
import com.zendevo.foscamnvr.model.EMediaType;
import com.zendevo.foscamnvr.model.EOnLine;
import com.zendevo.foscamnvr.model.EResolutionMode;
import com.zendevo.foscamnvr.model.VideoStreamParamModel;
import com.zendevo.foscamnvr.sdk.SendCGICmdThread;
import com.quatelio.xpyguardian.R;

/**
 * Of the listener methods, only onStopTrackingTouch acts, so a stream change is sent once per drag
 * and not on every progress step.
 */
public class HDSDControlFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Codes read by currHandler: success repositions the bar from the channel's parameters,
     * failure is only logged.
     */
    public static final int MSG_GET_VIDEO_STREAM_FAIL = 101;//获取码流设置失败
    public static final int MSG_GET_VIDEO_STREAM_SUCC = 100;//获取码流设置成功
    private final static String TAG = "HDSDControlFragment";

    public View vHDSDControl = null;
    private SeekBar sb_videostream = null;
    /**
     * Nothing in this class reassigns it, so set commands always carry the main-stream value;
     * calcVideoStreamParam would still write 0 for a value outside 0..3.
     */
    private int streamType = EMainSubStream.MAIN_STREAM.getValue();//主码流，子码流
    /**
     * Filled in place by calcVideoStreamParam just before each set command is built.
     */
    private VideoStreamParamModel mVideoStreamParam = null;

    private MyVideoLiveActivity mMyVideoLiveActivity = null;
    private int seekBarValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vHDSDControl = inflater.inflate(R.layout.hd_sd_control_fragment, container, false);
        initControl();
        return vHDSDControl;
    }

    /**
     * 描述：初始化控件
     */
    private void initControl() {
        // Supplies the channel status array, current channel and channel count that every check
        // here reads; the cast throws ClassCastException if another activity hosts this fragment.
        mMyVideoLiveActivity = (MyVideoLiveActivity) getActivity();
        mVideoStreamParam = new VideoStreamParamModel();
        vHDSDControl.findViewById(R.id.iv_hd_sd_control_close).setOnClickListener(
                (MyVideoLiveActivity) getActivity());
        sb_videostream = (SeekBar) vHDSDControl.findViewById(R.id.sb_videostream);
        sb_videostream.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the device each time the fragment becomes visible, so the bar reflects the
        // camera rather than the last local drag.
        getVideoStream();

    }

    /**
     * 描述：获取视频流参数
     */
    public void getVideoStream() {
        // Nothing is sent when the activity or its status array is null or the channel is not
        // online, and the bar then keeps its previous position.
        if (mMyVideoLiveActivity != null && mMyVideoLiveActivity.mNVRChannelsStatus != null) {
            if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine == EOnLine.ON_LINE.getValue()) {//在线
                Global. es.submit(new SendCGICmdThread(
                                CGICmdList.getVideoStreamParamCmd(
                                        mMyVideoLiveActivity.currChannel,
                                        EMainSubStream.MAIN_STREAM.getValue())));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 描述：根据视频流参数计算SeekBar的值
     */
    private int getHdsdValue(String mResWidth, String mBitRate, String mFrameRate, int mSensorType) {
        // Inverse of calcVideoStreamParam, chosen by width and sensor type. Integer.parseInt
        // throws NumberFormatException on non-numeric text; the only caller passes String.valueOf
        // of ints, which always parse.
        int seekBarValue = 0;
        // For 4K, width 1280 maps bit rate into the middle band and 640 maps it into the low band;
        // any other width maps frame rate, not bit rate, into the top band.
        if (mSensorType >= 8) {//4K
            // Example: a 1280-wide stream on HOST_CN goes through
            // UHD_CN_720P.getCurrHdsdValue(bitRate), which the inline note places in 26..75.
            if (1280 == Integer.parseInt(mResWidth)) {//720p
                if (Global.cloudPlatformDomainName.equals(CloudURL.HOST_CN)) {//国内环境
                    seekBarValue = EResolutionMode.UHD_CN_720P.getCurrHdsdValue(Integer.parseInt(mBitRate));//(26-75)
                } else {
                    seekBarValue = EResolutionMode.UHD_COM_720P.getCurrHdsdValue(Integer.parseInt(mBitRate));//(26-75)
                }
            } else if (640 == Integer.parseInt(mResWidth)) {//360p
                seekBarValue = EResolutionMode.UHD_360P.getCurrHdsdValue(Integer.parseInt(mBitRate));//(0-25)
            } else {//1080p(1920*1080)
                seekBarValue = EResolutionMode.UHD_1080P_FPS.getCurrHdsdValue(Integer.parseInt(mFrameRate));//(76-100)
            }
        } else {
            // Without 4K, only width 1280 uses a 720p curve; every other width is read with the
            // 360p curve.
            if (Global.cloudPlatformDomainName.equals(CloudURL.HOST_CN)) {//国内环境
                if (Integer.parseInt(mResWidth) == 1280) {//720p
                    seekBarValue = EResolutionMode.HD_CN_720P.getCurrHdsdValue(Integer.parseInt(mBitRate));
                } else {//360p
                    seekBarValue = EResolutionMode.HD_CN_360P.getCurrHdsdValue(Integer.parseInt(mBitRate));
                }
            } else {
                if (Integer.parseInt(mResWidth) == 1280) {//720p
                    seekBarValue = EResolutionMode.HD_COM_720P.getCurrHdsdValue(Integer.parseInt(mBitRate));
                } else {//360p
                    seekBarValue = EResolutionMode.HD_COM_360P.getCurrHdsdValue(Integer.parseInt(mBitRate));
                }
            }
        }

        return seekBarValue;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The checks run in order and the first match wins: no device, offline, then a
        // multi-channel layout (more than one channel and not isOneChannel). Each shows a tip and
        // sends nothing.
        if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine == EOnLine.NO_DEVICE.getValue()) {
            showTipBottom(R.string.no_device);
        } else if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine == EOnLine.OFF_LINE.getValue()) {//不在线
            showTipBottom(R.string.dev_is_offline);
        } else if (mMyVideoLiveActivity.channelsNum > EMediaType.ONE_CHANNELS.getValue() && !mMyVideoLiveActivity.isOneChannel) {
            showTipBottom(R.string.not_adjusts_hd_sd);
        } else {
            // 获取当前seekBar的值
            seekBarValue = seekBar.getProgress();
            // Sensor type is looked up per channel in Global.currentNVRInfo. calcVideoStreamParam
            // must run before the command below is built, because that command reads the fields it
            // fills.
            calcVideoStreamParam(seekBarValue, Global.
                    currentNVRInfo.sensorType[mMyVideoLiveActivity.currChannel]);

            Global. es.submit(new SendCGICmdThread(CGICmdList.setVideoStreamParamCmd(
                    mMyVideoLiveActivity.currChannel, streamType, mVideoStreamParam.resWidth,
                    mVideoStreamParam.resHeight, mVideoStreamParam.bitRate,
                    mVideoStreamParam.frameRate, mVideoStreamParam.gop,
                    mVideoStreamParam.isVbr)));
        }
    }

    /**
     * 描述：根据SeekBar的值设置视频流参数
     */
    private void calcVideoStreamParam(int seekBarValue, int sensorType) {
        // Clamps the position so that it always lands in one of the bands below; for example, 120
        // becomes 100 and selects the top band.
        if (seekBarValue > 100) {
            seekBarValue = 100;
        } else if (seekBarValue < 0) {
            seekBarValue = 0;
        }

        if (streamType >= 0 && streamType < 4) {
            mVideoStreamParam.streamType = streamType;
        } else {
            mVideoStreamParam.streamType = 0;
        }

        // The 4K bands are 0..25 for 640x360, 26..75 for 1280x720 and 76..100 for 1920x1080.
        // Example: position 60 on HOST_CN gives 1280x720, with bit rate from UHD_CN_720P and frame
        // rate from UHD_720P_FPS.
        if (sensorType >= 8) {//4K
            if (seekBarValue >= 26 && seekBarValue <= 75) {//使用720p
                mVideoStreamParam.resWidth = 1280;
                mVideoStreamParam.resHeight = 720;
                if (Global.cloudPlatformDomainName.equals(CloudURL.HOST_CN)) {//国内环境
                    mVideoStreamParam.bitRate = EResolutionMode.UHD_CN_720P
                            .getCurrBitRate(seekBarValue);
                    mVideoStreamParam.frameRate = EResolutionMode.UHD_720P_FPS
                            .getCurrFrameRate(seekBarValue);
                } else {
                    mVideoStreamParam.bitRate = EResolutionMode.UHD_COM_720P
                            .getCurrBitRate(seekBarValue);
                    mVideoStreamParam.frameRate = EResolutionMode.UHD_720P_FPS
                            .getCurrFrameRate(seekBarValue);
                }
            } else if (seekBarValue > 75 && seekBarValue <= 100) {//使用1080P
                mVideoStreamParam.resWidth = 1920;
                mVideoStreamParam.resHeight = 1080;
                mVideoStreamParam.bitRate = EResolutionMode.UHD_1080P.getCurrBitRate(seekBarValue);
                mVideoStreamParam.frameRate = EResolutionMode.UHD_1080P_FPS.getCurrFrameRate(seekBarValue);
            } else {//使用360p
                mVideoStreamParam.resWidth = 640;
                mVideoStreamParam.resHeight = 360;
                mVideoStreamParam.bitRate = EResolutionMode.UHD_360P.getCurrBitRate(seekBarValue);
                mVideoStreamParam.frameRate = EResolutionMode.UHD_360P_FPS.getCurrFrameRate(seekBarValue);
            }
            //设置 gop 与 帧率的关系
            if (Global.cloudPlatformDomainName.equals(CloudURL.HOST_CN)) {
                mVideoStreamParam.gop = mVideoStreamParam.frameRate * 2;
            } else {
                mVideoStreamParam.gop = mVideoStreamParam.frameRate * 3;
            }
        } else {
            // Without 4K there are two bands split at 50: 0..49 gives 640x360 and 50..100 gives
            // 1280x720. Each uses its own HOST_CN or other tables and the same 2x or 3x GOP rule.
            if (Global.cloudPlatformDomainName.equals(CloudURL.HOST_CN)) {
                if (seekBarValue >= 50) {
                    mVideoStreamParam.resWidth = 1280;
                    mVideoStreamParam.resHeight = 720;
                    mVideoStreamParam.bitRate = EResolutionMode.HD_CN_720P.getCurrBitRate(seekBarValue);
                    mVideoStreamParam.frameRate = EResolutionMode.HD_CN_720P_FPS
                            .getCurrFrameRate(seekBarValue);
                    //设置 gop 与 帧率的关系
                    mVideoStreamParam.gop = mVideoStreamParam.frameRate * 2;
                } else {
                    mVideoStreamParam.resWidth = 640;
                    mVideoStreamParam.resHeight = 360;
                    mVideoStreamParam.bitRate = EResolutionMode.HD_CN_360P.getCurrBitRate(seekBarValue);
                    mVideoStreamParam.frameRate = EResolutionMode.HD_CN_360P_FPS
                            .getCurrFrameRate(seekBarValue);
                    //设置 gop 与 帧率的关系
                    mVideoStreamParam.gop = mVideoStreamParam.frameRate * 2;
                }
            } else {
                if (seekBarValue >= 50) {
                    mVideoStreamParam.resWidth = 1280;
                    mVideoStreamParam.resHeight = 720;
                    mVideoStreamParam.bitRate = EResolutionMode.HD_COM_720P.getCurrBitRate(seekBarValue);
                    mVideoStreamParam.frameRate = EResolutionMode.HD_COM_720P_FPS
                            .getCurrFrameRate(seekBarValue);
                    //设置 gop 与 帧率的关系
                    mVideoStreamParam.gop = mVideoStreamParam.frameRate * 3;
                } else {
                    mVideoStreamParam.resWidth = 640;
                    mVideoStreamParam.resHeight = 360;
                    mVideoStreamParam.bitRate = EResolutionMode.HD_COM_360P.getCurrBitRate(seekBarValue);
                    mVideoStreamParam.frameRate = EResolutionMode.HD_COM_360P_FPS
                            .getCurrFrameRate(seekBarValue);
                    //设置 gop 与 帧率的关系
                    mVideoStreamParam.gop = mVideoStreamParam.frameRate * 3;
                }
            }

        }
    }

    /**
     * setProgress triggers onProgressChanged but not onStopTrackingTouch, so loading the bar from
     * the device never sends a set command back.
     */
    public Handler currHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_VIDEO_STREAM_SUCC:
                    // After this assignment the field and the channel status refer to the same
                    // object, so later drags write straight into the status model.
                    mVideoStreamParam = mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].mVideoStreamParam;
                    int mProgress = getHdsdValue(String.valueOf(mVideoStreamParam.resWidth),
                            String.valueOf(mVideoStreamParam.bitRate),
                            String.valueOf(mVideoStreamParam.frameRate),
                            Global.currentNVRInfo.sensorType[
                                    mMyVideoLiveActivity.currChannel]);
                    sb_videostream.setProgress(mProgress);
                    break;
                // Failure leaves the bar where it was; as the last case it needs no break.
                case MSG_GET_VIDEO_STREAM_FAIL:
                    Logs.i(TAG, "get video starem fail");
            }
        }

    };
}
