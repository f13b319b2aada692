/*
 * Drives the live-video screen in Robolectric the way a user reaches it. A saved NVR account is
 * stored, the main activity is started, row 0 of the devices list is clicked, and the intent that
 * click starts is used to build and set up MyVideoLiveActivity. A LiveScreen instance owns that
 * activity's controller, and closing it runs the pause, stop and destroy steps. The waits poll the
 * frame counters of ShadowBitmapSurfaceView and the stream map of SimulatedNVR through
 * TestSupport.waitFor. Gestures are MotionEvents sent straight to views, and the main looper is
 * then idled so that posted work runs before the caller checks anything.
 */
package com.zendevo.foscamnvr.view.videolive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.quatelio.xpyguardian.R;
import com.zendevo.foscamnvr.TestSupport;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.view.MainActivity;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.display.ShadowBitmapSurfaceView;
import stubs.nvr.SimulatedNVR;

/** The live screen as the user reaches it from a row of the Devices list, and the gestures the tests make on it. */
final class LiveScreen implements AutoCloseable {

	/**
	 * Kept so that tests can drive further lifecycle steps on the same activity, such as
	 * configuration changes or pause and restart.
	 */
	final ActivityController<MyVideoLiveActivity> controller;
	final MyVideoLiveActivity activity;

	private LiveScreen(ActivityController<MyVideoLiveActivity> controller) {
		this.controller = controller;
		this.activity = controller.get();
	}

	/** Saves the stand-in NVR with the given account in tab_nvrinfo, as adding it does, and starts the app on the Devices list. */
	static MainActivity startApp(String user, String pwd) {
		// The account has to be saved before the app starts, so that the devices list has a row at
		// position 0 for tapRow.
		TestSupport.saveNVR(SimulatedNVR.get(), user, pwd);
		return TestSupport.startApp().get();
	}

	/** Taps the play area of the NVR's row; the screen it starts, or null. */
	static Intent tapRow(MainActivity main) {
		ListView list = main.findViewById(R.id.lv_devices_list);
		// Asks the adapter for row 0 instead of reading the list's laid-out children, so the click
		// does not depend on layout. Only the first row is ever tapped.
		list.getAdapter().getView(0, null, list).findViewById(R.id.ll_main_play).performClick();
		ShadowLooper.idleMainLooper();
		// Robolectric removes the intent from its queue as it returns it, and returns null when
		// the click started nothing. The wifi-only test relies on that null.
		return shadowOf(main).getNextStartedActivity();
	}

	/** The app started, the row tapped, the live screen shown. */
	static LiveScreen open(String user, String pwd) {
		return open(startApp(user, pwd));
	}

	static LiveScreen open(MainActivity main) {
		Intent intent = tapRow(main);
		assertNotNull("the row opens the live screen", intent);
		assertEquals(MyVideoLiveActivity.class.getName(), intent.getComponent().getClassName());
		// setup() runs the create-to-resume steps with the intent the row built, so the activity
		// sees exactly what the row put in it.
		LiveScreen screen = new LiveScreen(Robolectric.buildActivity(MyVideoLiveActivity.class, intent).setup());
		// Lets work that was posted during resume run before the caller looks at the screen.
		ShadowLooper.idleMainLooper();
		return screen;
	}

	/** Opens as the NVR's administrator and waits until the first channel is drawn. */
	static LiveScreen openPlaying() throws Exception {
		LiveScreen screen = open("admin", "Admin123");
		// Two new frames on the first tile of the one-channel grid show that the login succeeded
		// and the stream was decoded and drawn.
		screen.waitForFrames(screen.activity.mMultiChannelSurfaceView_1.vsf_play[0], 2);
		return screen;
	}

	/** Leaves the screen the way the system does; the activity closes its streams and stops its threads. */
	@Override
	public void close() {
		// The order is the one the system uses when a user leaves an activity.
		controller.pause().stop().destroy();
	}

	void tap(int id) {
		// Clears any toast left from an earlier step before the click.
		Tip.toastCancel();
		View v = activity.findViewById(id);
		assertNotNull(v);
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	static SurfaceView surface(View tile) {
		return tile.findViewById(R.id.vsv_video_play);
	}

	/** Waits for n more frames drawn on the tile's surface. */
	void waitForFrames(View tile, int n) throws Exception {
		final SurfaceView s = surface(tile);
		// The target is an absolute count, the current count plus n. Frames drawn before this call
		// therefore never count: with 7 already posted and n = 2, the wait ends at 9.
		final int target = ShadowBitmapSurfaceView.framesPosted(s) + n;
		TestSupport.waitFor(n + " frames on tile " + tile.getTag(), () -> ShadowBitmapSurfaceView.framesPosted(s) >= target);
	}

	/** Waits until exactly these channels are open on the NVR, each with its stream type. */
	static void waitForStreams(final Map<Integer, Integer> expected) throws Exception {
		// Map equality means every expected channel must be open with its stream type and no other
		// channel may be open. An empty map waits until no stream is open at all.
		TestSupport.waitFor("streams " + expected, () -> SimulatedNVR.get().liveStreams().equals(expected));
	}

	void waitForTip(final int stringId) throws Exception {
		// Resolves the text once and compares it with the last tip that TestSupport saw on each
		// poll.
		final String text = activity.getString(stringId);
		TestSupport.waitFor("tip " + text, () -> text.equals(TestSupport.lastTip()));
	}

	static void touch(View v, int action) {
		touch(v, action, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same, and the meta state is 0.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		// Idling runs whatever the view posted in response before the caller checks.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * A tap near the tile's corner (its middle holds the refresh image), and the time after it that
	 * makes the next tap a tap of its own.
	 */
	static void tapTile(View v) {
		// Touches 10 px inside the right and bottom edges.
		touch(v, MotionEvent.ACTION_DOWN, v.getWidth() - 10, v.getHeight() - 10);
		touch(v, MotionEvent.ACTION_UP, v.getWidth() - 10, v.getHeight() - 10);
		// Moves the looper clock past the double-tap timeout. With the usual 300 ms timeout that
		// is 400 ms, so the pending single-tap confirmation fires and the next tap is not paired
		// with this one.
		ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);
	}

	static void doubleTap(View v) {
		float x = v.getWidth() / 2f;
		float y = v.getHeight() / 2f;
		// The four events are stamped ahead of the current clock instead of waiting in real time.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
		// The second tap goes down 100 ms after the first lifts, which is inside the double-tap
		// timeout, so the pair is read as a double tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t + 130, t + 130, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t + 130, t + 160, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** A quick finger stroke from right to left across the pager: the next page. */
	static void swipeLeft(View pager) {
		int w = pager.getWidth();
		float y = pager.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Starts 5 px inside the right edge at mid height.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 5, y, 0));
		for (int i = 1; i <= 4; i++) {
			// Four moves, each a fifth of the width further left and 10 ms apart. With w = 1000
			// they reach x = 795, 595, 395 and 195. The integer division leaves a remainder of a
			// pixel or so at other widths.
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, w - 5 - i * w / 5, y, 0));
		}
		// Lifting at x = 5 after 50 ms covers almost the whole width quickly, so the pager reads
		// the stroke as a fling to the next page.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
		ShadowLooper.idleMainLooper();
	}
}
