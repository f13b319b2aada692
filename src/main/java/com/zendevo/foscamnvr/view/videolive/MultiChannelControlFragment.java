/*
 * Shows the one-, four- and nine-screen layout buttons for live video and highlights the one
 * matching the activity's current channel count. All clicks, including close, go to
 * MyVideoLiveActivity, and this fragment only reads from it; showMultiChannel runs on every resume
 * to refresh the highlight.
 */
package com.zendevo.foscamnvr.view.videolive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendevo.foscamnvr.base.BaseFragment;
import com.zendevo.foscamnvr.model.EMediaType;
import com.quatelio.xpyguardian.R;

public class MultiChannelControlFragment extends BaseFragment {

    private final static String TAG = "MultiChannelControlFragment";

    public View vMultiChannelView = null;
    private TextView tv_one_screen = null;
    private TextView tv_four_screen = null;
    private TextView tv_nine_screen = null;
    private MyVideoLiveActivity mMyVideoLiveActivity = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vMultiChannelView = inflater.inflate(R.layout.multi_channel_control_fragment, container, false);
        initControl();
        return vMultiChannelView;
    }

    /**
     * 描述：初始化控件
     */
    private void initControl() {
        // The cast throws ClassCastException if another activity hosts this fragment; the same
        // instance listens to every button, so the activity performs the layout switch.
        mMyVideoLiveActivity = (MyVideoLiveActivity) getActivity();
        vMultiChannelView.findViewById(R.id.iv_screen_control_close).setOnClickListener(
                mMyVideoLiveActivity);
        tv_one_screen = (TextView) vMultiChannelView.findViewById(R.id.tv_one_screen);
        tv_four_screen = (TextView) vMultiChannelView.findViewById(R.id.tv_four_screen);
        tv_nine_screen = (TextView) vMultiChannelView.findViewById(R.id.tv_nine_screen);
        tv_one_screen.setOnClickListener(mMyVideoLiveActivity);
        tv_four_screen.setOnClickListener(mMyVideoLiveActivity);
        tv_nine_screen.setOnClickListener(mMyVideoLiveActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning after the activity changes layout refreshes the
        // icons.
        showMultiChannel();
    }

    /**
     * 描述：显示多通道
     */
    public void showMultiChannel() {
        // Exactly one icon gets its selected drawable and the other two revert to normal. A
        // channelsNum matching none of the three values leaves the icons unchanged, and nothing is
        // touched once the fragment is detached.
        if (mMyVideoLiveActivity.channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
            if (isAdded()) {
                // Each icon is the top compound drawable; the zeros leave left, right and bottom
                // empty.
                tv_one_screen.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.one_screen_seleced, 0, 0);
                tv_four_screen.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.full_screen_nor, 0, 0);
                tv_nine_screen.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.nine_screen_nor, 0, 0);
            }

        } else if (mMyVideoLiveActivity.channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
            if (isAdded()) {
                tv_one_screen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.one_screen_nor,
                        0, 0);
                tv_four_screen.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.full_screen_selected, 0, 0);
                tv_nine_screen.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.nine_screen_nor, 0, 0);
            }

        } else if (mMyVideoLiveActivity.channelsNum == EMediaType.NINE_CHANNELS.getValue()) {
            if (isAdded()) {
                tv_one_screen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.one_screen_nor,
                        0, 0);
                tv_four_screen.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.full_screen_nor, 0, 0);
                tv_nine_screen.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.nine_screen_selected, 0, 0);
            }

        }
    }
}
