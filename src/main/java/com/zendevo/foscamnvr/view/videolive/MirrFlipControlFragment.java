/*
 * Shows mirror and flip toggles for the current NVR channel and keeps them in step with the
 * device. On resume, if the channel is online, it submits a get-mirror command; currHandler's
 * GET_MIRR_SUCC copies the channel status into isMirr and isFlip and redraws both buttons. A click
 * toggles the matching local flag first, records which one in mode, and submits a set command
 * carrying both flags. SET_MIRR_SUCC then restyles only that button, while SET_MIRR_FAIL flips the
 * same flag back and shows a tip. The handler therefore relies on mode still naming the last
 * toggled control when the result arrives.
 */
package com.zendevo.foscamnvr.view.videolive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendevo.foscamnvr.base.BaseFragment;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.model.CGICmdList;
import com.zendevo.foscamnvr.model.EOnLine;
import com.zendevo.foscamnvr.sdk.SendCGICmdThread;
import com.quatelio.xpyguardian.R;

public class MirrFlipControlFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Result codes consumed by currHandler, one switch branch each.
     */
    public static final int SET_MIRR_SUCC = 1000;
    public static final int SET_MIRR_FAIL = 1001;
    public static final int GET_MIRR_SUCC = 1002;
    public static final int GET_MIRR_FAIL = 1003;
    public static final int NO_SUPPORT_CGI = 1004;
    private View vMirrFlipControl = null;
    private TextView iv_mirr = null;// 镜像
    private TextView iv_flip = null;//反转
    private MyVideoLiveActivity mMyVideoLiveActivity = null;

    /**
     * Local copy of the device state, where 0 is off; clicks change it before the device confirms.
     */
    private int isMirr = 0;//0,1
    private int isFlip = 0;//0,1
    /**
     * Records the control the last click changed, so the handler knows which button to restyle or
     * which flag to roll back.
     */
    private int mode = 0;//0为镜像，1为翻转

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vMirrFlipControl = inflater.inflate(R.layout.mirr_flip_control_fragment, container, false);
        initControl();
        return vMirrFlipControl;
    }

    /**
     * 描述：初始化控件
     */
    private void initControl() {
        mMyVideoLiveActivity = (MyVideoLiveActivity) getActivity();
        // Close goes to the activity's click handler, while the two toggles are handled by this
        // fragment.
        vMirrFlipControl.findViewById(R.id.iv_mirr_flip_control_close).setOnClickListener(
                (MyVideoLiveActivity) getActivity());
        iv_mirr = (TextView) vMirrFlipControl.findViewById(R.id.iv_mirr);
        iv_mirr.setOnClickListener(this);
        iv_flip = (TextView) vMirrFlipControl.findViewById(R.id.iv_flip);
        iv_flip.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only online channels are queried; otherwise the buttons keep their current styling.
        if(mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine == EOnLine.ON_LINE.getValue()) {//在线
            getMirrorFlipConfig();
        }
    }

    /**
     * 描述：获取镜像翻转状态
     */
    public void getMirrorFlipConfig() {
        if (mMyVideoLiveActivity != null && mMyVideoLiveActivity.mNVRChannelsStatus != null) {
            // Nothing is submitted once the fragment is detached.
            if (isAdded()) {
                Global. es.submit(new SendCGICmdThread(CGICmdList.getMirrorConfigCmd(mMyVideoLiveActivity.currChannel)));
            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Mirror checks login first, then no device, then online status; a channel that is
            // neither online nor without a device gets the offline tip.
            case R.id.iv_mirr:// 镜像
                if (!mMyVideoLiveActivity.isLogined) {
                    showTipBottom(R.string.video_live_is_playing);
                    return;
                }
                if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine == EOnLine.NO_DEVICE.getValue()) {//没有设备
                    showTipBottom(R.string.no_device);
                    return;
                }
                if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine == EOnLine.ON_LINE.getValue()) {//在线
                    // Example: isMirr 0 becomes 1 and mode becomes 0, so the command carries (1,
                    // isFlip, 0); if SET_MIRR_FAIL follows, the handler sets isMirr back to 0.
                    if (isMirr == 0) {
                        isMirr = 1;
                    } else {
                        isMirr = 0;
                    }
                    mode = 0;//镜像
                    setMirrFlipConfig(isMirr, isFlip, mode);
                } else {
                    showTipBottom(R.string.dev_is_offline);
                }
                break;
            case R.id.iv_flip:// 翻转
                // Flip checks for no device before login, the reverse of the mirror branch, so the
                // tip shown can differ when both conditions apply.
                if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine == EOnLine.NO_DEVICE.getValue()) {//没有设备
                    showTipBottom(R.string.no_device);
                    return;
                }
                if (!mMyVideoLiveActivity.isLogined) {
                    showTipBottom(R.string.video_live_is_playing);
                    return;
                }
                if (mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isOnLine == EOnLine.ON_LINE.getValue()) {//在线
                    if (isFlip == 0) {
                        isFlip = 1;
                    } else {
                        isFlip = 0;
                    }
                    mode = 1;//翻转
                    // The literal 1 equals the value just stored in mode.
                    setMirrFlipConfig(isMirr, isFlip, 1);
                } else {
                    showTipBottom(R.string.dev_is_offline);
                }
                break;
        }
    }

    /**
     * 描述：设置镜像翻转状态
     */
    private void setMirrFlipConfig(int isMirr, int isFlip, int mode) {
        // Both current flags are sent, not only the changed one, with mode naming the control that
        // changed.
        Global. es.submit(new SendCGICmdThread(CGICmdList.setMirrorConfigCmd(
                mMyVideoLiveActivity.currChannel, isMirr, isFlip, mode)));
    }

    public Handler currHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_MIRR_SUCC:
                    // Only the control named by mode is restyled, from the flag onClick already
                    // toggled: 0 gives the normal drawable with text_main, any other value the
                    // pressed drawable with bg_main. isAdded guards the getActivity() call used
                    // for the colour.
                    if (mode == 0) {//镜像
                        if (isMirr == 0) {
                            if (isAdded()) {
                                iv_mirr.setBackgroundResource(R.drawable.ipc_layer_btn_nor);
                                iv_mirr.setTextColor(getActivity().getResources().getColor(R.color.text_main));
                            }
                        } else {
                            if (isAdded()) {
                                iv_mirr.setBackgroundResource(R.drawable.ipc_layer_btn_press);
                                iv_mirr.setTextColor(getActivity().getResources().getColor(R.color.bg_main));
                            }
                        }
                    }
                    if (mode == 1) {//翻转
                        if (isFlip == 0) {
                            if (isAdded()) {
                                iv_flip.setBackgroundResource(R.drawable.ipc_layer_btn_nor);
                                iv_flip.setTextColor(getActivity().getResources().getColor(R.color.text_main));
                            }
                        } else {
                            if (isAdded()) {
                                iv_flip.setBackgroundResource(R.drawable.ipc_layer_btn_press);
                                iv_flip.setTextColor(getActivity().getResources().getColor(R.color.bg_main));
                            }
                        }
                    }
                    break;
                case SET_MIRR_FAIL:
                    // Undoes the optimistic toggle, with mode 0 reverting isMirr and any other
                    // mode reverting isFlip. onClick never restyled the button, so no redraw is
                    // needed.
                    if (mode == 0) {//镜像
                        if (isMirr == 0) {
                            isMirr = 1;
                        } else {
                            isMirr = 0;
                        }
                    } else {//翻转
                        if (isFlip == 0) {
                            isFlip = 1;
                        } else {
                            isFlip = 0;
                        }
                    }
                    showTipBottom(R.string.set_fail);

                    break;
                case GET_MIRR_SUCC:
                    // 在这里修改页面布局
                    isMirr = mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isMirror;
                    isFlip = mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isFlip;
                    showMirrorFlip(mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isMirror, mMyVideoLiveActivity.mNVRChannelsStatus[mMyVideoLiveActivity.currChannel].isFlip);
                    break;
                case NO_SUPPORT_CGI:
                    showTipBottom(R.string.no_support_function);
                    break;
            }
        }

    };

    /**
     * 描述：显示镜像翻转
     */
    public void showMirrorFlip(int isMirr, int isFlip) {
        // Redraws both buttons together; when detached it does nothing, since getActivity() would
        // then return null.
        if (isAdded()) {
            if (isMirr == 0) {
                {
                    iv_mirr.setBackgroundResource(R.drawable.ipc_layer_btn_nor);
                    iv_mirr.setTextColor(getActivity().getResources().getColor(R.color.text_main));
                }
            } else {
                {
                    iv_mirr.setBackgroundResource(R.drawable.ipc_layer_btn_press);
                    iv_mirr.setTextColor(getActivity().getResources().getColor(R.color.bg_main));
                }
            }
            if (isFlip == 0) {
                {
                    iv_flip.setBackgroundResource(R.drawable.ipc_layer_btn_nor);
                    iv_flip.setTextColor(getActivity().getResources().getColor(R.color.text_main));
                }
            } else {
                {
                    iv_flip.setBackgroundResource(R.drawable.ipc_layer_btn_press);
                    iv_flip.setTextColor(getActivity().getResources().getColor(R.color.bg_main));
                }
            }
        }
    }
}
