/*
 * Tests the playback path of MyVideoLiveActivity. openPlayback logs in through the devices list
 * and switches to playback. search steps through ChoseDatePlayBackActivity and
 * CalendarSetActivity, which are built separately, and passes the calendar's result back by hand.
 * The tests then read PlaybackSearchFragment's static fields (the found nodes, the current node
 * and the exact play time) and the frame counts from ShadowBitmapSurfaceView while moving the
 * timeline with synthesized drags. Those static fields, Global.mSearchRecord and the default time
 * zone all outlive a test, so setUp resets them with the app and SimulatedNVR and tearDown
 * restores the zone. Expected results come from filtering nvr.recordings by day overlap and type
 * mask.
 */
package com.zendevo.foscamnvr.view.videolive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltavia.nvr.sdk.SearchNodeResp;
import com.quatelio.xpyguardian.R;
import com.zendevo.foscamnvr.TestSupport;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.SearchRecord;
import com.zendevo.foscamnvr.userwidget.TimeLineView;
import com.zendevo.foscamnvr.userwidget.VideoSurfacePBRelativeLayout;
import com.zendevo.foscamnvr.util.DateAndTimeUtils;
import com.zendevo.foscamnvr.view.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import stubs.display.ShadowBitmapSurfaceView;
import stubs.nvr.SimulatedNVR;
import stubs.nvr.SimulatedNVR.Recording;

/**
 * From the live view to the recordings of a day, channel and type, played on the timeline,
 * paused, scrubbed and left for live video again; and the rules the search and playback rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/**
	 * Masks that are ANDed with a recording's type bits. NORMAL and ALARM share bit 8, so a
	 * recording with that bit is found by either search, and ALL covers bits 1, 2, 4 and 8.
	 */
	private static final int ALL = 15;
	private static final int NORMAL = 1 | 2 | 8;
	private static final int ALARM = 4 | 8;

	/**
	 * Captured when the instance is created, before setUp replaces the default, so that tearDown
	 * can restore it.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private SimulatedNVR nvr;
	private ActivityController<MyVideoLiveActivity> live;

	@Before
	public void setUp() throws Exception {
		// A zone where it is now between 10:00 and 11:00, so the playback starts at the same place
		// whatever the hour and no day ends during the test.
		int utcHour = (int) (System.currentTimeMillis() / 3600000L % 24);
		// The offset moves local time to the 10 o'clock hour for any UTC hour. At UTC hour 22 the
		// offset is -12 h, and at UTC hour 3 it is +7 h. SimpleTimeZone built this way has no
		// daylight saving, so the hour cannot shift during the test.
		TimeZone.setDefault(new SimpleTimeZone((10 - utcHour) * 3600000, "Test"));
		TestSupport.resetApp();
		Global.mSearchRecord = new SearchRecord();
		// The play position and the found list are static, so a value left by an earlier test
		// would otherwise be read as this test's result.
		PlaybackSearchFragment.CURRENTPLAYTIME = 0;
		PlaybackSearchFragment.recordArrayList.clear();
		// reset() returns the new instance, and the tests keep it to add recordings and compute
		// expectations.
		nvr = SimulatedNVR.reset();
	}

	@After
	public void tearDown() throws Exception {
		if (live != null) {
			// Leaves playback before the lifecycle steps. Destroy only runs once the playback
			// surface reports it is no longer playing.
			live.get().findViewById(R.id.navigate_left).performClick();
			live.pause().stop();
			TestSupport.waitFor("playback closed", () -> !live.get().vsrl_play_back.vsv_video_play_pb.getPlayingState());
			live.destroy();
		}
		// Restored even when no activity was opened.
		TimeZone.setDefault(zone);
	}

	@Test
	public void yesterdaysRecordingsArePlayedPausedScrubbedAndLeftForLiveVideo() throws Exception {
		MyVideoLiveActivity act = openPlayback();
		Calendar yesterday = day(-1);
		search(R.id.tv_channel_2, R.id.tv_all_record, yesterday);
		VideoSurfacePBRelativeLayout pb = act.vsrl_play_back;
		TimeLineView timeline = (TimeLineView) act.findViewById(R.id.view_timeline);
		// The frame count alone is not enough; the play time must also lie inside the node
		// currently being played.
		TestSupport.waitFor("frames of a recording", () -> frames(pb) > 3 && isPlayedIn(PlaybackSearchFragment.CURRENTPLAYNODE));

		// Channel index 1 is the one tv_channel_2 selects.
		List<Recording> expected = recordings(1, ALL, yesterday);
		assertEquals(View.VISIBLE, timeline.getVisibility());
		assertEquals(expected.size(), PlaybackSearchFragment.recordArrayList.size());
		// The list and the map each hold one entry per recording that overlaps the day.
		assertEquals(expected.size(), PlaybackSearchFragment.RECOED_MAP.size());
		assertEquals(1, PlaybackSearchFragment.CURRENTPLAYNODE.channel);
		// The timeline value is the local second of the day, rounded down to the minute. A play
		// time of 10:23:47 is 37427 s, and 37427 / 60 * 60 gives 37380.
		TestSupport.waitFor("the timeline follows the playback", () -> timeline.getValue() == secondOfDay(PlaybackSearchFragment.PLAYEXACTLYVALUE) / 60 * 60);
		assertTrue(((TextView) act.findViewById(R.id.tv_playback_file)).getText().toString()
				.startsWith(DateAndTimeUtils.getRecodeCurrentDate(yesterday.getTimeInMillis())));

		// A tap on the video shows the button; it pauses (the NVR answers -256) and resumes.
		tapVideo(pb);
		pb.iv_playback_playpause.performClick();
		TestSupport.waitFor("paused", () -> !pb.isPlay);
		int paused = frames(pb);
		long pausedAt = PlaybackSearchFragment.PLAYEXACTLYVALUE;
		Thread.sleep(300);
		// After 300 ms and an idle, a paused player must not have posted any frame.
		ShadowLooper.idleMainLooper();
		assertEquals(paused, frames(pb));
		pb.iv_playback_playpause.performClick();
		TestSupport.waitFor("playing again", () -> pb.isPlay && frames(pb) > paused + 3);
		// Resuming continues from the pause point rather than jumping back.
		assertTrue(PlaybackSearchFragment.PLAYEXACTLYVALUE >= pausedAt);

		// Scrubbing to the IO alarm recording plays from there.
		Recording alarm = recordings(1, 8, yesterday).get(0);
		// Scrubs to the start of the first type-8 recording of channel 1 on that day.
		drag(timeline, secondOfDay(alarm.start));
		TestSupport.waitFor("the alarm recording plays", () -> PlaybackSearchFragment.CURRENTPLAYNODE.tmStart == alarm.start
				&& PlaybackSearchFragment.PLAYEXACTLYVALUE >= alarm.start && PlaybackSearchFragment.PLAYEXACTLYVALUE <= alarm.end);
		assertEquals(secondOfDay(alarm.start) / 60 * 60, timeline.getValue());
		// Let go nearer the next minute than this one: the timeline goes on to it, inside the alarm recording.
		long scrubbed = timeline.getValue();
		// 0.6 minute is 3 dp to the left. Letting go past the half-minute makes the timeline go on
		// to the next whole minute, 60 s more.
		move(timeline, 0.6f);
		assertEquals(scrubbed + 60, timeline.getValue());

		// "Preview" closes the playback and shows live video again.
		act.findViewById(R.id.tv_video_live_preview).performClick();
		TestSupport.waitFor("live video", () -> !pb.vsv_video_play_pb.getPlayingState());
		// Leaving playback clears isPlayBack and swaps the live layout back in for the playback
		// layout.
		assertFalse(act.isPlayBack);
		assertEquals(View.VISIBLE, act.findViewById(R.id.ll_all_play).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.ll_play_back_video).getVisibility());
	}

	@Test
	public void searchKeepsToTheTypeAndDayAndPlaybackStopsAfterTheLastRecording() throws Exception {
		MyVideoLiveActivity act = openPlayback();
		Calendar day = day(-2);
		// The day's local midnight in epoch seconds.
		long midnight = day.getTimeInMillis() / 1000;
		// A motion clip running over midnight into the day, and a short IO alarm clip that ends the day.
		nvr.recordings.add(new Recording(0, midnight - 300, midnight + 120, SimulatedNVR.RECORD_MOTION));
		// 86340 s is 23:59:00, so this clip runs from 23:59:50 to 23:59:53, seven seconds before
		// the day ends.
		Recording last = new Recording(0, midnight + 86340 + 50, midnight + 86340 + 53, SimulatedNVR.RECORD_IO_ALARM);
		nvr.recordings.add(last);

		search(R.id.tv_channel_1, R.id.tv_alert_record, day);
		// The search is complete once the map of found recordings is set.
		TestSupport.waitFor("alarm recordings", () -> PlaybackSearchFragment.RECOED_MAP != null);
		// The expected count comes from the same day and mask filter, applied to the NVR's own
		// list.
		assertTypes(recordings(0, ALARM, day).size(), ALARM, midnight);
		assertEquals(midnight, PlaybackSearchFragment.recordArrayList.get(0).tmStart);

		search(R.id.tv_channel_1, R.id.tv_normal_record, day);
		TestSupport.waitFor("normal recordings", () -> PlaybackSearchFragment.RECOED_MAP != null);
		// The normal search finds its own count of nodes, all within the day.
		assertTypes(recordings(0, NORMAL, day).size(), NORMAL, midnight);

		// Leaving the screen pauses the playback of the manual recording and coming back resumes it;
		// a pause by hand stays.
		VideoSurfacePBRelativeLayout pb = act.vsrl_play_back;
		TimeLineView timeline = (TimeLineView) act.findViewById(R.id.view_timeline);
		Recording manual = recordings(0, SimulatedNVR.RECORD_MANUAL, day).get(0);
		drag(timeline, secondOfDay(manual.start));
		// Playing must be confirmed inside the manual node before the screen is left, or the pause
		// on leaving would prove nothing.
		TestSupport.waitFor("the manual recording plays", () -> pb.isPlay && PlaybackSearchFragment.CURRENTPLAYNODE.tmStart == manual.start
				&& isPlayedIn(PlaybackSearchFragment.CURRENTPLAYNODE));
		live.pause().stop();
		TestSupport.waitFor("paused on leaving", () -> !pb.isPlay);
		live.restart().resume();
		// Frames are counted only after resume, so the wait needs frames posted after coming back.
		int resumed = frames(pb);
		TestSupport.waitFor("resumed on coming back", () -> pb.isPlay && frames(pb) > resumed + 2);
		tapVideo(pb);
		pb.iv_playback_playpause.performClick();
		TestSupport.waitFor("paused by hand", () -> !pb.isPlay);
		live.pause().stop();
		live.restart().resume();
		// The baseline is taken after the return; a manual pause must keep the count unchanged
		// through a leave and return.
		int kept = frames(pb);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertFalse(pb.isPlay);
		assertEquals(kept, frames(pb));
		pb.iv_playback_playpause.performClick();
		TestSupport.waitFor("playing", () -> pb.isPlay && frames(pb) > kept);

		// Playing the last recording of the day runs into the end of all recordings.
		drag(timeline, 86340);
		TestSupport.waitFor("the end of the recordings", () -> PlaybackSearchFragment.CURRENTPLAYNODE.tmStart == last.start
				&& !pb.vsv_video_play_pb.getPlayingState() && PlaybackSearchFragment.PLAYEXACTLYVALUE >= last.end - 1);
		// Touches the stopped surface at x = 0.
		pb.vsv_video_play_pb.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
		// Once playback has ended, a touch no longer shows the play and pause button.
		assertEquals("nothing left to pause", View.GONE, pb.iv_playback_playpause.getVisibility());

		// A day without recordings.
		search(R.id.tv_channel_1, R.id.tv_all_record, day(-10));
		// A search with no result shows this tip and hides the timeline.
		TestSupport.waitFor("no record", () -> "No recordings found.".equals(TestSupport.lastTip()));
		assertEquals(View.GONE, timeline.getVisibility());
	}

	/** From the splash, the saved NVR's row on the Devices tab opens the live view; after login, "playback". */
	private MyVideoLiveActivity openPlayback() throws Exception {
		TestSupport.saveNVR(nvr, "admin", "Admin123");
		MainActivity main = TestSupport.startApp().get();
		ListView list = (ListView) main.findViewById(R.id.lv_devices_list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.ll_main_play).performClick();
		live = Robolectric.buildActivity(MyVideoLiveActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		MyVideoLiveActivity act = live.get();
		// Playback is only opened once the login is done and the NVR's abilities are loaded.
		TestSupport.waitFor("login and abilities", () -> act.isLogined && Global.currentNVRInfo.mNVRAbilityInitModel != null);
		act.findViewById(R.id.tv_video_live_playback).performClick();
		ShadowLooper.idleMainLooper();
		// The click switches the activity to playback.
		assertTrue(act.isPlayBack);
		return act;
	}

	/** "search" → channel, type and day (on the calendar) → "start search" → back on the live view. */
	private void search(int channelRow, int typeRow, Calendar day) throws Exception {
		live.get().findViewById(R.id.btn_playback_search).performClick();
		Intent intent = shadowOf(live.get()).getNextStartedActivity();
		// The live activity is paused and stopped while the search screen is on top, and it is
		// restarted at the end.
		live.pause().stop();
		ActivityController<ChoseDatePlayBackActivity> chose = Robolectric.buildActivity(ChoseDatePlayBackActivity.class, intent).setup();
		ChoseDatePlayBackActivity screen = chose.get();
		screen.findViewById(R.id.rl_chose_channel).performClick();
		// Each choice is made in a popup; the row id names the channel or record type.
		popup().findViewById(channelRow).performClick();
		screen.findViewById(R.id.rl_record_type).performClick();
		popup().findViewById(typeRow).performClick();

		Calendar shown = Calendar.getInstance();
		// The calendar opens on the month of the search record's current start date, which the
		// month count below needs.
		shown.setTimeInMillis(DateAndTimeUtils.getDateTimeMill(Global.mSearchRecord.getStartDateTime()));
		screen.findViewById(R.id.rl_search_date).performClick();
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		CalendarSetActivity calendar = Robolectric.buildActivity(CalendarSetActivity.class, request.intent).setup().get();
		// Month difference, negative when the target is earlier. A January calendar with a target
		// in December of the previous year gives -12 + 11 - 0 = -1, which is one tap on the
		// previous-month button.
		int months = (day.get(Calendar.YEAR) - shown.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - shown.get(Calendar.MONTH);
		// Steps toward zero by sign, so a difference of 0 taps nothing.
		for (int i = 0; i != months; i += Integer.signum(months)) {
			calendar.findViewById(months < 0 ? R.id.btnPreMonth : R.id.btnNextMonth).performClick();
		}
		ShadowLooper.idleMainLooper();
		GridView grid = (GridView) calendar.findViewById(R.id.vp_calendar);
		for (int p = 0; p < grid.getCount(); p++) {
			// Adapter items are compared to the boxed day of the month, and the first cell that
			// matches is clicked.
			if (grid.getAdapter().getItem(p).equals(day.get(Calendar.DAY_OF_MONTH))) {
				grid.performItemClick(grid.getChildAt(p), p, p);
				break;
			}
		}
		// Picking a day finishes the calendar.
		assertTrue(calendar.isFinishing());
		// The activities are built separately, so the calendar's result code and intent are
		// delivered to the search screen by hand.
		shadowOf(screen).receiveResult(request.intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
		assertEquals(DateAndTimeUtils.getRecodeCurrentDate(day.getTimeInMillis()),
				((TextView) screen.findViewById(R.id.tv_search_date)).getText().toString());

		screen.findViewById(R.id.btn_start_search_record).performClick();
		// Starting the search finishes the search screen; it is then destroyed and the live
		// activity brought back.
		assertTrue(screen.isFinishing());
		chose.pause().stop().destroy();
		live.restart().resume();
	}

	/** The found nodes: their number, types in the mask, times clamped to the day. */
	private static void assertTypes(int count, int mask, long midnight) {
		assertEquals(count, PlaybackSearchFragment.recordArrayList.size());
		for (SearchNodeResp n : PlaybackSearchFragment.recordArrayList) {
			assertTrue((n.recordType & mask) != 0);
			// 86399 is the last second of the day, so every node lies within the day's local
			// bounds.
			assertTrue(n.tmStart >= midnight && n.tmEnd <= midnight + 86399);
		}
	}

	/** The NVR's recordings of a channel with a type in the mask that overlap the day. */
	private List<Recording> recordings(int channel, int mask, Calendar day) {
		long start = day.getTimeInMillis() / 1000;
		List<Recording> found = new ArrayList<Recording>();
		for (Recording r : nvr.recordings) {
			// A recording counts when it ends after midnight and starts before the day's last
			// second. The clip from midnight - 300 to midnight + 120 passes both checks.
			if (r.channel == channel && (r.type & mask) != 0 && r.end > start && r.start < start + 86399) {
				found.add(r);
			}
		}
		return found;
	}

	private static boolean isPlayedIn(SearchNodeResp node) {
		long t = PlaybackSearchFragment.PLAYEXACTLYVALUE;
		// Both ends are inclusive, so a play time exactly at tmEnd still counts as inside the
		// node.
		return t >= node.tmStart && t <= node.tmEnd;
	}

	/** Local midnight, days from today. */
	private static Calendar day(int offset) {
		Calendar c = Calendar.getInstance();
		// The date moves first and the time fields are cleared afterwards, which gives local
		// midnight in the test zone.
		c.add(Calendar.DAY_OF_MONTH, offset);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static long secondOfDay(long epochSecond) {
		// Adds the zone offset at that instant in seconds, then takes floorMod, which keeps the
		// result in 0 to 86399 even for a negative sum. At -12 h, 22:30 UTC becomes 10:30 local,
		// which is 37800.
		return Math.floorMod(epochSecond + TimeZone.getDefault().getOffset(epochSecond * 1000) / 1000, 86400L);
	}

	private static int frames(VideoSurfacePBRelativeLayout pb) {
		return ShadowBitmapSurfaceView.framesPosted(pb.vsv_video_play_pb);
	}

	private static void tapVideo(VideoSurfacePBRelativeLayout pb) {
		// The surface is touched only when the button is hidden; either way the button must end up
		// visible.
		if (pb.iv_playback_playpause.getVisibility() != View.VISIBLE) {
			pb.vsv_video_play_pb.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
		}
		assertEquals(View.VISIBLE, pb.iv_playback_playpause.getVisibility());
	}

	/** Drags the timeline to a time of day; leftwards moves it on, 5 dp a minute, and lets go without a fling. */
	private static void drag(TimeLineView timeline, long secondOfDay) {
		// The difference is divided as a long into whole minutes before any conversion to float.
		// From 36000 to 37800 that is 30 minutes, a 150 dp stroke to the left, and a negative
		// difference moves right.
		move(timeline, (secondOfDay - timeline.getValue()) / 60);
	}

	private static void move(TimeLineView timeline, float minutes) {
		// 5 dp per minute, converted to pixels with the display density.
		float x = minutes * 5 * timeline.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
		// The move comes one second after the down and the up another second later, so the stroke
		// is slow and no fling follows.
		timeline.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, -x, 10, 0));
		timeline.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, -x, 10, 0));
	}

	private static MotionEvent touch(int action, float x) {
		long t = SystemClock.uptimeMillis();
		// A touch at height 10 with the given x, stamped at the current uptime.
		return MotionEvent.obtain(t, t, action, x, 10, 0);
	}

	private static View popup() {
		// Returns the content of the most recent popup, which holds the row the caller clicks
		// next.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

}
