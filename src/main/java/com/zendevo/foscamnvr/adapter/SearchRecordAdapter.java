/*
 * Lists the recordings held in PlaybackSearchFragment.recordArrayList, showing each one's start
 * time and its length as hh:mm:ss, and tracks which one the user has selected. A tap is refused
 * with a tip while playback is offline. Otherwise it removes the highlight from the previously
 * selected row, highlights the new one (rows are found by their position tag inside the fragment's
 * view), and stores that recording's start and end in mStartTime/mEndTime. mPosition outlives row
 * recycling, so getView repaints the highlight on whichever view is bound to it.
 */
package com.zendevo.foscamnvr.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.util.DateAndTimeUtils;
import com.zendevo.foscamnvr.view.videolive.MyVideoLiveActivity;
import com.zendevo.foscamnvr.view.videolive.PlaybackSearchFragment;
import com.quatelio.xpyguardian.R;

/**
 * 搜索条件下录像的list
 * 
 * 
 */
public class SearchRecordAdapter extends BaseAdapter implements View.OnClickListener {

    public MyVideoLiveActivity mMyVideoLiveActivity = null;
    public PlaybackSearchFragment mPlaybackSearchFragment = null;
    /**
     * -1 means no recording is selected yet, so onClick has no old highlight to clear.
     */
    public int mPosition = -1;
    // 选择录像的 开始时间 和 结束时间
    public int mStartTime = 0;
    public int mEndTime = 0;
    private static final String TAG = "SearchRecordAdapter";

    public SearchRecordAdapter(MyVideoLiveActivity mMyVideoLiveActivity,
	    PlaybackSearchFragment mPlaybackSearchFragment) {
	this.mMyVideoLiveActivity = mMyVideoLiveActivity;
	this.mPlaybackSearchFragment = mPlaybackSearchFragment;
    }

    @Override
    public int getCount() {
	// The count is read from the shared static list on every call, so it follows whatever that
	// list holds at that moment.
	return PlaybackSearchFragment.recordArrayList.size();
    }

    @Override
    public Object getItem(int position) {
	return position;
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

	if (convertView == null) {
	    convertView = View.inflate(mMyVideoLiveActivity,
		    R.layout.search_record_adapter, null);
	}

	// Any exception while binding a row is printed and the view is still returned, possibly
	// showing stale text.
	try {

	    TextView tv_start_end_time = (TextView) convertView
		    .findViewById(R.id.tv_start_end_time);
	    TextView tv_record_length = (TextView) convertView
		    .findViewById(R.id.tv_record_length);
	    RelativeLayout rl_record_list = (RelativeLayout) convertView
		    .findViewById(R.id.rl_record_list);

	    tv_start_end_time
		    .setText(DateAndTimeUtils
			    .getDateTime(PlaybackSearchFragment.recordArrayList
				    .get(position).tmStart));

	    // 间隔时间
	    int interval_time = PlaybackSearchFragment.recordArrayList
		    .get(position).tmEnd
		    - PlaybackSearchFragment.recordArrayList.get(position).tmStart;

	    // The length is tmEnd minus tmStart, and secondFormate treats it as seconds: start 100,
	    // end 3825 gives 3725, shown as "01:02:05".
	    tv_record_length.setText(secondFormate(interval_time));
	    // The position tag lets onClick find the index and lets findViewWithTag locate this row
	    // later.
	    rl_record_list.setTag(position);
	    rl_record_list.setOnClickListener(this);

	    if (rl_record_list != null) {
		// Both branches set the colour, because a recycled convertView may still carry another
		// row's highlight.
		if (mPosition == position) {
		    rl_record_list
			    .setBackgroundResource(R.color.chose_record_background);
		} else {
		    rl_record_list.setBackgroundResource(R.color.white);
		}
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	}

	return convertView;
    }

    @Override
    public void onClick(View v) {

	switch (v.getId()) {

	case R.id.rl_record_list:
	    // Offline playback blocks selection, so mPosition and the stored times stay unchanged.
	    if (Global.mSearchRecord.isPlayBackOffLine) {
		Tip.showBottom(mMyVideoLiveActivity,
			R.string.playback_offline_tip, 396);
	    } else {
		if (mPosition != -1) {
		    // 之前被选中的处理(恢复被选中之前的颜色)
		    RelativeLayout temp_rl_record_list = (RelativeLayout) mPlaybackSearchFragment.vPlaybackSearch
			    .findViewWithTag(mPosition);
		    // The previously selected row may be scrolled off-screen and have no view, so null is
		    // skipped.
		    if (temp_rl_record_list != null) {
			temp_rl_record_list
				.setBackgroundResource(R.color.white);
		    }
		}

		// 赋值
		mPosition = Integer.parseInt(v.getTag().toString());
		// 改变被选中录像按钮颜色
		RelativeLayout temp_rl_record_list = (RelativeLayout) mPlaybackSearchFragment.vPlaybackSearch
			.findViewWithTag(mPosition);

		if (temp_rl_record_list != null) {
		    temp_rl_record_list
			    .setBackgroundResource(R.color.chose_record_background);
		}

		// These stored times are the bounds of the selected recording.
		mStartTime = PlaybackSearchFragment.recordArrayList
			.get(mPosition).tmStart;
		mEndTime = PlaybackSearchFragment.recordArrayList
			.get(mPosition).tmEnd;
	    }
	    break;

	default:
	    break;
	}
    }

    /**
     * Hours are not wrapped at 24: 90061 seconds gives "25:01:01".
     */
    private String secondFormate(int second) {
	// 获取小时
	String mHour = addZero(second / 3600);
	// 获取分钟
	String mMinute = addZero((second % 3600) / 60);
	// 获取秒
	String mSecond = addZero((second % 3600) % 60);

	return mHour + ":" + mMinute + ":" + mSecond;
    }

    private String addZero(int num) {

	// Only single-digit values get a leading zero; an hour count of 100 or more keeps all its
	// digits.
	return String.valueOf(num).length() == 1 ? "0" + num : String
		.valueOf(num);
    }

}
