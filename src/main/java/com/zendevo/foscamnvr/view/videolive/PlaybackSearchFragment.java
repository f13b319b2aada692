/*
 * Searches an NVR for recordings in a chosen time window, draws them on a day timeline and opens
 * playback at the point the user picks. The search button opens a date chooser; when the fragment
 * resumes with a pending search, searchRecordFile starts the native search and shows a spinner.
 * When currHandler receives MSG_PLAYBACK_SEARCH_END_INFO, it pages the nodes into recordArrayList,
 * sorts and indexes them through analyseRecodeList, and plays the current timeline position.
 * Timeline scrub callbacks and updateTimeLine share the isScrubb flag and the static play-time
 * fields, so live progress never moves the timeline while the user is dragging it.
 */
package com.zendevo.foscamnvr.view.videolive;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltavia.nvr.sdk.FosNVRJNI;
import com.daltavia.nvr.sdk.SearchNodeResp;
import com.zendevo.foscamnvr.base.BaseFragment;
import com.zendevo.foscamnvr.common.Constant;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.userwidget.TimeLineView;
import com.zendevo.foscamnvr.util.DateAndTimeUtils;
import com.zendevo.foscamnvr.util.NVRMath;
import com.quatelio.xpyguardian.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlaybackSearchFragment extends BaseFragment implements
		View.OnClickListener, TimeLineView.ScruListener {

	private static final String TAG = "PlaybackSearchFragment";
	public View vPlaybackSearch = null;
	private Button btn_playback_search = null;
	private TextView tv_playback_file = null;
	/* true isScrubbing; */
	private boolean isScrubb;
	/**
	 * Stops onScrubbingSide from replaying the day edge on every callback; onScrubbingMove clears
	 * it again.
	 */
	private boolean isSidePlayed = false; // 是否已经执行过移动到边上的播放。
	/**
	 * Play position of the opened recording; -1 marks that the user has scrubbed, and
	 * updateTimeLine skips progress updates until playRecode sets a real value.
	 */
	public static long CURRENTPLAYTIME;
	/**
	 * Static result list shared with the playback code through getNextNode; analyseRecodeList
	 * sorts it in place by start time, and playRecode relies on that order.
	 */
	public static ArrayList<SearchNodeResp> recordArrayList = new ArrayList<SearchNodeResp>();
	/**
	 * Accepted nodes keyed by the formatted start time; nodes whose key collides are overwritten
	 * by later ones, and null means there is no usable search result.
	 */
	public static HashMap<String, SearchNodeResp> RECOED_MAP;
	private static HashMap<String, SearchNodeResp> ALARM_RECOED_MAP;
	private MyVideoLiveActivity mBaseVideoLiveActivity;
	public static SearchNodeResp CURRENTPLAYNODE = null;
	/**
	 * Last progress second reported through updateTimeLine; onResume prefers it over
	 * CURRENTPLAYTIME when restoring the label and timeline position.
	 */
	public static long PLAYEXACTLYVALUE = 0;
	private ImageView loading_down;
	private View ly_loading_down;
	private TimeLineView timeline;
	public SearchNodeResp playNode;
	/**
	 * Search window bounds in seconds, kept so analyseRecodeList can clamp nodes that cross the
	 * window.
	 */
	private long allEndTime;
	private long allStartTime;
	/**
	 * Page size for GetSearchNodes; a page shorter than this ends the paging loop.
	 */
	private static final int SEARCH_RECORD_SIZE = 500;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		vPlaybackSearch = inflater.inflate(R.layout.playback_search_fragment,
				container, false);
		initControl();
		return vPlaybackSearch;
	}

	private void initControl() {
		// Keeps the display awake while this fragment's activity hosts playback.
		getActivity().getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The cast assumes the fragment only ever lives inside MyVideoLiveActivity.
		mBaseVideoLiveActivity = (MyVideoLiveActivity) getActivity();
		btn_playback_search = (Button) vPlaybackSearch
				.findViewById(R.id.btn_playback_search);
		btn_playback_search.setOnClickListener(this);
		tv_playback_file = (TextView) vPlaybackSearch
				.findViewById(R.id.tv_playback_file);
		tv_playback_file.setText("");
		timeline = (TimeLineView) vPlaybackSearch
				.findViewById(R.id.view_timeline);
		timeline.setListener(this);
		loading_down = (ImageView) vPlaybackSearch
				.findViewById(R.id.loading_down);
		ly_loading_down = vPlaybackSearch.findViewById(R.id.ly_loading_down);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_playback_search:
			// 打开时间段选择段。
			mBaseVideoLiveActivity.isPlayBack = true;
			Intent iIntent = new Intent(mBaseVideoLiveActivity,
					ChoseDatePlayBackActivity.class);
			mBaseVideoLiveActivity.startActivity(iIntent);
			break;
		}
	}

	/**
	 * 将开始时间和结束时间发送给NVR, 并空记录时间条和录像记录
	 */
	private void searchRecordFile(String startDateTime, String endDateTime) {
		Logs.i(TAG, "searchRecordFile startDateTime==" + startDateTime
				+ ",endDateTime==" + endDateTime);
		// Drops the previous index first, so onResume and playRecode cannot use stale nodes while
		// the new search runs.
		RECOED_MAP = null;
		if (timeline!=null) {
			timeline.setVisibility(View.GONE);
		}
		tv_playback_file.setText("");
		loadingStart();
		if (mBaseVideoLiveActivity != null
				&& mBaseVideoLiveActivity.vsrl_play_back != null) {
			mBaseVideoLiveActivity.vsrl_play_back.hideProgress();
			// Closes any open playback before the new search, so an old stream does not keep
			// playing over the new result.
			mBaseVideoLiveActivity.vsrl_play_back.closePlayBack();
			mBaseVideoLiveActivity.vsrl_play_back.setPlayPauseINVISIBLE();
		}
		// Millisecond timestamps are divided by 1000 because the native search takes seconds.
		allStartTime = DateAndTimeUtils.getDateTimeMill(startDateTime) / 1000;
		allEndTime = DateAndTimeUtils.getDateTimeMill(endDateTime) / 1000;

		int re = FosNVRJNI.SearchRecordFile(
				Global.currentNVRInfo.nvrSDKHandler, allStartTime,
				allEndTime, NVRMath
						.powerMethod(Global.mSearchRecord.search_record_channel),
				Global.mSearchRecord.recordType);
		Logs.i(TAG, " FosNVRJNI.SearchRecordFile==return==" + re);
		// A nonzero return means the search did not start; the spinner stops and playback is
		// marked finished, because no end message will fill the list.
		if (re != 0) {
			loadingStop();
			showTipBottom(R.string.search_record_fail);
			if (mBaseVideoLiveActivity != null
					&& mBaseVideoLiveActivity.vsrl_play_back != null) {
				mBaseVideoLiveActivity.vsrl_play_back.hideProgress();
				mBaseVideoLiveActivity.vsrl_play_back.setIsAllRecodePlayFinish(true);

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A positive value means playback already ran in this session, so the existing index is
		// redrawn instead of searching again.
		if (PLAYEXACTLYVALUE> 0 || CURRENTPLAYTIME> 0) {
			if (timeline != null) {
				if (RECOED_MAP != null) {
					loadingStop();
					if (ChoseDatePlayBackActivity.isClickSearch) {
						timeline.setVisibility(View.VISIBLE);
						timeline.setCloudVideoMap(RECOED_MAP,
								ALARM_RECOED_MAP);
						long playTime = PLAYEXACTLYVALUE;
						// PLAYEXACTLYVALUE wins whenever it is positive; CURRENTPLAYTIME is only
						// used when no progress has been reported yet.
						if (CURRENTPLAYTIME> 0) {
							if (PLAYEXACTLYVALUE> 0) {
								playTime = PLAYEXACTLYVALUE;
							} else {
								playTime = CURRENTPLAYTIME;
							}
						}
						String time = DateAndTimeUtils.stringForTime(playTime);
						if (!TextUtils.isEmpty(time)) {
							timeline.updatePosition((int) DateAndTimeUtils
									.timeToSecond(time));
							if (Global.mSearchRecord.search_record_date != null
									&& !TextUtils
											.isEmpty(Global.mSearchRecord.search_record_date)) {
								tv_playback_file
										.setText(Global.mSearchRecord.search_record_date
												+ "  " + time + ":00");
							} else {
								tv_playback_file.setText("");
							}
						}
						// Resets the flag in case the fragment was left in the middle of a drag.
						isScrubb = false;
					}
				}
			}
		} else {
			mBaseVideoLiveActivity.vsrl_play_back.hideProgress();
			if (!TextUtils.isEmpty(Global.mSearchRecord.search_record_date)&&Global.mSearchRecord.isSearch) {
				// Empties the shared list first, because the end-message handler appends to it
				// rather than replacing it.
				if (recordArrayList != null) {
					recordArrayList.clear();
				}
				searchRecordFile(Global.mSearchRecord.getStartDateTime(),
						Global.mSearchRecord.getEndDateTime());
			} else {
				mBaseVideoLiveActivity.vsrl_play_back.setIsAllRecodePlayFinish(true);
			}
		}
	}

	/**
	 * 通过List,返回录像文件的时间段
	 */
	private HashMap<String, SearchNodeResp> analyseRecodeList(
			List<SearchNodeResp> recode_list) {
		// Sorting by start time gives playRecode the order it needs to treat the first and last
		// elements as the earliest and latest recordings.
		Collections.sort(recode_list, new Comparator<SearchNodeResp>() {

			@Override
			public int compare(SearchNodeResp arg0, SearchNodeResp arg1) {

				return arg0.tmStart - arg1.tmStart;
			}
		});
		RECOED_MAP = null;
		RECOED_MAP = new HashMap<String, SearchNodeResp>();
		ALARM_RECOED_MAP = null;
		ALARM_RECOED_MAP = new HashMap<String, SearchNodeResp>();
		for (SearchNodeResp recode : recode_list) {
			// Clamps each node to the search window, e.g. a node starting 300 s before
			// allStartTime is drawn and played from allStartTime.
			if (recode.tmEnd > allEndTime) {
				recode.tmEnd = (int) allEndTime;
			}
			if (recode.tmStart < allStartTime) {
				recode.tmStart = (int) allStartTime;
			}
			String key = DateAndTimeUtils.stringForTime(recode.tmStart);
			// Nodes whose start time formats to an empty string get no key and are left out of
			// both maps.
			if (!TextUtils.isEmpty(key)) {
				// Alarm recordings go into both maps, so the timeline can mark them while they
				// still take part in normal lookups.
				if (recode.recordType == Constant.ALARM_RECODE_ONE
						|| recode.recordType == Constant.ALARM_RECODE_TWO) {
					ALARM_RECOED_MAP.put(key, recode);
				}
				RECOED_MAP.put(key, recode);
			}
		}
		return RECOED_MAP;
	}

	@Override
	public void onScrubbingStart() {
		isScrubb = true;
		// -1 stops updateTimeLine from moving the timeline during the drag.
		CURRENTPLAYTIME = -1;
	}

	@Override
	public void onScrubbingMove(long time) {
		isScrubb = true;
		isSidePlayed = false;
		playNode = null;
		CURRENTPLAYTIME = -1;
		// Clearing both times keeps onResume from restoring an old position after the user has
		// moved the timeline.
		PLAYEXACTLYVALUE = -1;
		if (timeline != null) {
			timeline.setIsDrawInvisible(false);
		}
		tv_playback_file.setText(Global.mSearchRecord.search_record_date + "  "
				+ DateAndTimeUtils.secForTime(time) + ":00");
	}

	@Override
	public void onScrubbingEnd(long time) {
		isScrubb = false;
		// Always true here, so every drag release plays the released position.
		if (isScrubb == false) {

			playRecode(time);
		}
	}

	@Override
	public void onScrubbingSide(long time) {
		isScrubb = false;
		if (isScrubb == false && isSidePlayed == false) {
			// 86400 is the end of a day in seconds; a timeline pinned at either edge plays 10
			// seconds inside it, e.g. 86390 at the right edge.
			if (timeline.getValue() == 86400) {
				playRecode(86400 - 10);
				isSidePlayed = true;
			} else if (timeline.getValue() == 0) {
				playRecode(10);
				isSidePlayed = true;
			}
			if (timeline != null) {
				timeline.setIsDrawInvisible(false);
			}
			return;
		}
	}

	/** 播放录像 */
	private void playRecode(long currentime) {
		// Converts the timeline's seconds-of-day offset into the play time that openPlayBack
		// takes; a node match below replaces it with the node's start.
		CURRENTPLAYTIME = DateAndTimeUtils.dateToSecond(DateAndTimeUtils
				.secForTime(currentime));// 当前播放的时间

		// 如果离线视频正在播放的话。
		if (Global.mSearchRecord.isPlayBackOffLine) {
			// While offline playback runs, the position is not changed and only a tip is shown.
			Tip.showBottom(mBaseVideoLiveActivity,
					R.string.video_live_is_playing, 396);
		} else {
			boolean hasTime = false;
			if (RECOED_MAP != null && recordArrayList != null) {

				String getKey = DateAndTimeUtils.secForTime(currentime); // 当scrub到对应的时间后，拿到时间，
				// An exact key hit means the position falls on the start of a recording.
				if (RECOED_MAP.containsKey(getKey)) {
					hasTime = true;
					playNode = RECOED_MAP.get(getKey);
					isSearchAvoidEnd(); // 搜索后全部播放，搜索的最末尾哪段录像不播放；
					CURRENTPLAYTIME = playNode.tmStart;
				} else {
					Iterator<Map.Entry<String, SearchNodeResp>> iterator = RECOED_MAP
							.entrySet().iterator();
					// Without an exact hit, a recording covers the position when its start and
					// end, mapped to seconds of the day, enclose it; e.g. 1800 to 5400 contains
					// 3600.
					while (iterator.hasNext()) {

						Map.Entry<String, SearchNodeResp> entry = iterator.next();
						String startTime = entry.getKey();
						if (currentime >= DateAndTimeUtils.timeToSecond(startTime)
								&& currentime <= DateAndTimeUtils
										.timeToSecond(DateAndTimeUtils.stringForTime(entry.getValue().tmEnd))) {
							hasTime = true;
							playNode = entry.getValue();
							isSearchAvoidEnd();
							break;
						}

					}

				}
				// With no covering recording, falls back on the sorted list: a position past the
				// last start plays the last recording, one before the first start plays the first,
				// and otherwise the first recording starting after the position is played.
				if (recordArrayList.size() > 0 && hasTime == false) {

					if (recordArrayList.get(recordArrayList.size() - 1).tmStart < CURRENTPLAYTIME) {
						if (recordArrayList.size() > 0) {
							playNode = recordArrayList.get(recordArrayList.size() - 1);
						}
						isSearchAvoidEnd();
						CURRENTPLAYTIME = playNode.tmStart;
					} else if (recordArrayList.get(0).tmStart <= CURRENTPLAYTIME) {
						for (int i = 0; i < recordArrayList.size(); i++) {
							long nearbytime = DateAndTimeUtils
									.timeToSecond(DateAndTimeUtils
											.stringForTime(recordArrayList.get(i).tmStart));
							if (nearbytime > currentime) {
								playNode = recordArrayList.get(i);
								CURRENTPLAYTIME = playNode.tmStart;
								break;
							}
						}
					} else {
						playNode = recordArrayList.get(0);
						CURRENTPLAYTIME = playNode.tmStart;
					}

				}
			}

			// No node was found, so the timeline and the player are left unchanged.
			if (playNode == null) {
				return;
			}
			// During a drag, playRecode only chooses a node; the seek happens on release.
			if (isScrubb == false) { // 如果没有拖动，则播放录像。
				timeline.updatePosition((int) DateAndTimeUtils
						.timeToSecond(DateAndTimeUtils
								.stringForTime(CURRENTPLAYTIME)));
				tv_playback_file.setText(Global.mSearchRecord.search_record_date
						+ "  "
						+ DateAndTimeUtils.stringForTime(CURRENTPLAYTIME)
						+ ":00");
				// Published so other playback code can read the node that is now playing.
				CURRENTPLAYNODE = playNode;

				if (mBaseVideoLiveActivity != null
						&& mBaseVideoLiveActivity.vsrl_play_back != null) {

					mBaseVideoLiveActivity.vsrl_play_back
							.setPlayPauseINVISIBLE();
					// Closes the current stream before opening the new one at CURRENTPLAYTIME.
					mBaseVideoLiveActivity.vsrl_play_back
							.closePlayBack();

					mBaseVideoLiveActivity.vsrl_play_back
							.openPlayBack(CURRENTPLAYTIME);

				}
			}
		}

	}

	/**
	 * Runs when the native search reports it has finished; results are pulled in pages of 500
	 * indices, e.g. 0–499 and then 500–999, for at most 10 pages, which fits the 5000-slot array.
	 */
	@SuppressLint("HandlerLeak")
	public Handler currHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageCode.MSG_PLAYBACK_SEARCH_END_INFO:
				int startIndex = 0;
				int endIndex = SEARCH_RECORD_SIZE -1;
				SearchNodeResp[] searchNodeArray = new SearchNodeResp[5000];
				for (int i = 0; i < 10; i++) {
					int re = FosNVRJNI.GetSearchNodes(
							Global.currentNVRInfo.nvrSDKHandler,
							searchNodeArray, 5000, startIndex, endIndex);
					Logs.i(TAG, "FosNVRJNI.GetSearchNodes nvrSDKHandler=="
							+ Global.currentNVRInfo.nvrSDKHandler + ",result=="
							+ re);
					startIndex += SEARCH_RECORD_SIZE;
					endIndex += SEARCH_RECORD_SIZE;

					// A node is kept only if it is present, not already marked used, has a
					// positive length and a status other than 1.
					for (int j = 0; j < re; j++) {
						if (searchNodeArray[j] != null
								&& searchNodeArray[j].indexNO != -1
								&& searchNodeArray[j].tmEnd > searchNodeArray[j].tmStart
								&& searchNodeArray[j].status != 1) {
							recordArrayList.add(searchNodeArray[j]);
							Logs.i(TAG, "record startTime=="
									+ searchNodeArray[j].tmStart
									+ ";record endTime=="
									+ searchNodeArray[j].tmEnd + ";arraySize=="
									+ SEARCH_RECORD_SIZE);
							Logs.i(TAG, "searchNodeArray channel=="
									+ searchNodeArray[j].channel + " tmStart=="
									+ searchNodeArray[j].tmStart + " tmEnd=="
									+ searchNodeArray[j].tmEnd);
						}
						if (searchNodeArray[j] != null) {
							// Marks each returned slot as used, so a slot that the next page does
							// not overwrite is not added twice.
							searchNodeArray[j].indexNO = -1;
						}

					}

					if (re < SEARCH_RECORD_SIZE) {
						break;
					}
				}
				loadingStop();
				// An empty result hides the timeline and marks playback finished, so the player
				// does not wait for a stream.
				if (recordArrayList.size() == 0) {
					RECOED_MAP = null;

					showTipBottom(R.string.no_record);
					timeline.setVisibility(View.GONE);
					mBaseVideoLiveActivity.vsrl_play_back.hideProgress();
					mBaseVideoLiveActivity.vsrl_play_back.setIsAllRecodePlayFinish(true);

				} else {
					timeline.setVisibility(View.VISIBLE);
					Calendar calendar = Calendar.getInstance();
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					int min = calendar.get(Calendar.MINUTE);
					// Starts the timeline at the current wall-clock time of day, e.g. 14:30 gives
					// 14*3600 + 30*60 = 52200 seconds.
					timeline.initViewParam(hour * 3600 + min * 60);

					HashMap<String, SearchNodeResp> map = analyseRecodeList(recordArrayList);

					if (map != null) {
						timeline.setCloudVideoMap(map, ALARM_RECOED_MAP);
						isScrubb = false;
						mBaseVideoLiveActivity.vsrl_play_back.showProgress();
						// Plays the recording at the initial position; isScrubb was cleared just
						// above so playRecode opens playback.
						playRecode(timeline.getValue());

					}
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 通过真实时间更新时间条
	 */
	public void updateTimeLine(long position, final boolean isMustRefreash,
			TextView tv_left, TextView tv_right, final long second) {
		// Progress is ignored during a drag or after one, until playRecode or getNextNode sets a
		// real play time.
		if (isScrubb == false && CURRENTPLAYTIME != -1) {
			PLAYEXACTLYVALUE = second;
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Redraws only when the formatted second string ends in "00" or a refresh
						// is forced, which limits label and timeline updates.
						if (DateAndTimeUtils.stringForTimeSecond(second)
								.endsWith("00") || isMustRefreash) {
							tv_playback_file.setText(Global.mSearchRecord.search_record_date
									+ "  "
									+ DateAndTimeUtils.stringForTime(second)
									+ ":00");
							timeline.setIsDrawInvisible(false);
							int result = (int) DateAndTimeUtils
									.timeToSecond(DateAndTimeUtils
											.stringForTime(second));
							timeline.updatePosition(result);
						}

					}

				});

			}

		}

	}

	/**
	 * Finds the given node by matching start and end times and returns the one after it, also
	 * making it the current node and play time; returns null for the last node or a node not in
	 * the list.
	 */
	public SearchNodeResp getNextNode(SearchNodeResp node) {

		SearchNodeResp nextNode = null;
		if (recordArrayList != null) {
			int playIndex = 0;
			for (int i = 0; i < recordArrayList.size(); i++) {
				if (recordArrayList.get(i).tmStart == node.tmStart
						&& recordArrayList.get(i).tmEnd == node.tmEnd) {
					playIndex = i + 1;
					break;
				}
			}
			if (playIndex > 0 && playIndex < recordArrayList.size()) {
				nextNode = recordArrayList.get(playIndex);
				CURRENTPLAYNODE = nextNode;
				CURRENTPLAYTIME = CURRENTPLAYNODE.tmStart;
			}
			return nextNode;
		}

		return nextNode;
	}

	/**
	 * 搜索后全部播放，搜索的最末尾哪段录像不播放；
	 */
	private void isSearchAvoidEnd() {
		if (Global.mSearchRecord.isSearch == true) {
			Global.mSearchRecord.isSearch = false;
			long lastime = recordArrayList.get(recordArrayList.size() - 1).tmEnd;
			if (Math.abs((playNode.tmEnd - lastime)) < 130) {
				if (recordArrayList.size() > 1) {
					playNode = recordArrayList.get(recordArrayList.size() - 2);
				} else if (recordArrayList.size() > 0) {
					playNode = recordArrayList.get(0);
				}
				CURRENTPLAYTIME = playNode.tmStart;
			}

		}
	}

	/**
	 * Converts the timeline position into the same time form as CURRENTPLAYTIME; returns 0 when
	 * there is no timeline.
	 */
	public long getTimelineValue() {
		if (timeline != null) {
			return DateAndTimeUtils.dateToSecond(DateAndTimeUtils
					.secForTime(timeline.getValue()));
		} else {
			return 0;
		}
	}

	private void loadingStart() {
		if (ly_loading_down != null) {
			// The visibility check makes repeated calls harmless and avoids restarting the
			// rotation.
			if (ly_loading_down.getVisibility() == View.GONE
					&& getActivity() != null) {
				ly_loading_down.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(getActivity(),
						R.anim.rotate_progressdialog);
				LinearInterpolator li = new LinearInterpolator();
				anim.setInterpolator(li);
				loading_down.startAnimation(anim);
			}
		}

	}

	private void loadingStop() {
		// Hides the spinner and stops its animation only while it is visible, so extra calls do
		// nothing.
		if (ly_loading_down != null
				&& ly_loading_down.getVisibility() == View.VISIBLE) {
			ly_loading_down.setVisibility(View.GONE);
			loading_down.clearAnimation();
		}

	}

}
