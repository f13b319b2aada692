/*
 * Robolectric tests of the live screen using native graphics, so the frames that
 * ShadowBitmapSurfaceView records are real bitmaps whose pixels can be read. Each test reaches the
 * screen from the devices list, with SimulatedNVR accepting or rejecting the login. It then checks
 * which channels the NVR streams and with which stream type, the frames that reach the tiles, the
 * tips shown and what is stored in tab_nvrinfo. The screen field is read by the liveVideo rule
 * through a lambda, and tests that open a screen assign it.
 */
package com.zendevo.foscamnvr.view.videolive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quatelio.xpyguardian.R;
import com.zendevo.foscamnvr.TestSupport;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.userwidget.PassWordInput;
import com.zendevo.foscamnvr.userwidget.VideoSurfaceRelativeLayout;
import com.zendevo.foscamnvr.view.MainActivity;
import com.zendevo.foscamnvr.view.subview.set.MyNVRSetActivity;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.display.ShadowBitmapSurfaceView;
import stubs.nvr.SimulatedNVR;

/** Watching live video from a row of the Devices list, the grids it rests on, and a rejected login. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveVideoTest {

	/**
	 * Stream-type values placed against each channel in the expected map; they must equal the
	 * values SimulatedNVR.liveStreams reports.
	 */
	private static final int MAIN = 0;
	private static final int SUB = 1;

	private LiveScreen screen;

	/**
	 * The lambda reads the field when the rule calls it, not when the rule is built, so the rule
	 * sees a screen assigned later in the test. Tests that never open one leave it null.
	 */
	@Rule
	public final ExternalResource liveVideo = TestSupport.liveVideo(() -> screen);

	@Test
	public void rowShowsTheFirstCameraLiveInPortraitAndLandscape() throws Exception {
		MainActivity main = LiveScreen.startApp("admin", "Admin123");
		// The name is changed on the NVR after startApp has already saved the account. A title
		// showing it, and the stored row holding it, can therefore only come from the NVR's answer
		// on this visit.
		SimulatedNVR.get().devName = "Porch NVR";
		screen = LiveScreen.open(main);
		final MyVideoLiveActivity live = screen.activity;
		View tile = live.mMultiChannelSurfaceView_1.vsf_play[0];
		screen.waitForFrames(tile, 2);
		// On the one-channel view only channel 0 is open, and it uses the main stream.
		waitForStreams(MAIN, 0);
		final TextView title = live.findViewById(R.id.navigate_title);
		TestSupport.waitFor("the NVR's own name", () -> title.getText().toString().equals("Porch NVR"));
		assertEquals("Porch NVR", DBHelper.getInstance(live).seletTable("tab_nvrinfo", null).get(0).devName);
		assertCamera(0, ShadowBitmapSurfaceView.lastFrame(LiveScreen.surface(tile)));

		RuntimeEnvironment.setQualifiers("+land");
		// Passes a copy of the configuration, now landscape, to the activity through its
		// controller, as the system does on rotation.
		screen.controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
		assertEquals(View.GONE, live.findViewById(R.id.ic_navigation_bar).getVisibility());
		final SurfaceView surface = LiveScreen.surface(tile);
		final View screenView = live.getWindow().getDecorView();
		// Both conditions are needed: the window must already be wider than tall, and the latest
		// frame must be as wide as the window, which shows the picture was redrawn at the new
		// size.
		TestSupport.waitFor("a frame as wide as the landscape screen", () -> screenView.getWidth() > screenView.getHeight()
				&& ShadowBitmapSurfaceView.lastFrame(surface).getWidth() == screenView.getWidth());
		assertCamera(0, ShadowBitmapSurfaceView.lastFrame(surface));
	}

	@Test
	public void gridsOpenSubStreamsAndOneChannelTheMainStream() throws Exception {
		// Index 5 is the sixth channel. Marking it connected and online gives the second page of
		// the four-tile grid one playing channel.
		SimulatedNVR.Channel sixth = SimulatedNVR.get().channels.get(5);
		sixth.connected = true;
		sixth.online = true;
		screen = LiveScreen.openPlaying();
		MyVideoLiveActivity live = screen.activity;
		waitForStreams(MAIN, 0);

		// The grid menu opens first; the four-tile choice is only reachable from it.
		screen.tap(R.id.rl_multi_channel);
		screen.tap(R.id.tv_four_screen);
		// All four tiles of the first page use the sub stream.
		waitForStreams(SUB, 0, 1, 2, 3);
		VideoSurfaceRelativeLayout[] four = live.mMultiChannelSurfaceView_4.vsf_play;
		for (int i = 0; i < 4; i++) {
			screen.waitForFrames(four[i], 1);
		}
		assertCamera(2, ShadowBitmapSurfaceView.lastFrame(LiveScreen.surface(four[2])));

		// A double tap zooms the tile to one picture on the main stream; another one goes back to the grid.
		LiveScreen.doubleTap(four[1]);
		// After the zoom only channel 1 is open, now on the main stream; the other three sub
		// streams are closed.
		waitForStreams(MAIN, 1);
		screen.waitForFrames(live.vsrl_play_one, 2);
		assertCamera(1, ShadowBitmapSurfaceView.lastFrame(LiveScreen.surface(live.vsrl_play_one)));
		LiveScreen.doubleTap(live.vsrl_play_one);
		// A second double tap on the single picture returns the same four sub streams.
		waitForStreams(SUB, 0, 1, 2, 3);

		// The second page: channel 5 is offline, 6 plays, 7 and 8 have no camera.
		LiveScreen.swipeLeft(live.mMultiChannelSurfaceView_4.ui_scroll_layout);
		// Index 1 is the second page of the pager.
		assertEquals(1, live.rg_index_control_play.getChoseIndex());
		// On the second page only channel 5 is streamed, because the tiles at indices 4, 6 and 7
		// open nothing.
		waitForStreams(SUB, 5);
		screen.waitForFrames(four[5], 1);
		assertEquals(View.VISIBLE, four[4].img_loading.getVisibility());
		// Clears any earlier toast so that the wait below sees the tip caused by this click.
		Tip.toastCancel();
		four[4].img_loading.performClick();
		screen.waitForTip(R.string.dev_is_offline);

		screen.tap(R.id.tv_nine_screen);
		// The nine-tile grid holds indices 0 to 8, yet only the five channels that can play open a
		// sub stream.
		waitForStreams(SUB, 0, 1, 2, 3, 5);
		screen.tap(R.id.tv_one_screen);
		// Going back to one screen shows channel 0 on the main stream, not the channel last
		// zoomed.
		waitForStreams(MAIN, 0);
	}

	@Test
	public void wifiOnlyKeepsTheLiveScreenClosedOffWifi() {
		// This static flag must be set before the row is tapped.
		Global.sp_isWifiOnly = true;
		MainActivity main = LiveScreen.startApp("admin", "Admin123");
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is mobile, which is not wifi.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// With wifi only set and no wifi, tapping the row starts nothing and shows the s_open_wifi
		// tip.
		assertNull(LiveScreen.tapRow(main));
		assertEquals(main.getString(R.string.s_open_wifi), TestSupport.lastTip());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Once the active network is wifi, the same row starts the live screen. No screen is built
		// here, so the field stays null.
		assertNotNull(LiveScreen.tapRow(main));
	}

	@Test
	public void rejectedLoginAsksForTheAccountSavesItAndLogsIn() throws Exception {
		// The saved password differs from the one SimulatedNVR accepts, so the login is rejected.
		screen = LiveScreen.open("admin", "admin");
		screen.waitForTip(R.string.user_pwd_is_error);
		// The rejected attempt must not leave a session open.
		assertEquals(0, SimulatedNVR.get().loggedInSessions());
		// The account form is the most recent popup the application showed.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View form = popup.getContentView();
		((EditText) form.findViewById(R.id.et_username_user)).setText("admin");
		((PassWordInput) form.findViewById(R.id.et_username_pwd)).passwordInput.setText("Admin123");
		form.findViewById(R.id.tv_username_ok).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming the form dismisses the popup.
		assertFalse(popup.isShowing());

		NVRInfo saved = DBHelper.getInstance(screen.activity).seletTable("tab_nvrinfo", null).get(0);
		// The password typed into the form replaces the one stored in the first tab_nvrinfo row.
		assertEquals("Admin123", saved.pwd);
		screen.waitForFrames(screen.activity.mMultiChannelSurfaceView_1.vsf_play[0], 2);
		// Exactly one session: the retry logged in once and the rejected attempt left nothing
		// behind.
		assertEquals(1, SimulatedNVR.get().loggedInSessions());
	}

	@Test
	public void backWhileTheLoginIsAnsweredThenTheRowAgainPlays() throws Exception {
		// Delays the NVR's answer to the login so that the screen can be left before the answer
		// arrives.
		SimulatedNVR.get().loginReplyMs = 600;
		MainActivity main = LiveScreen.startApp("admin", "Admin123");
		LiveScreen first = LiveScreen.open(main);
		first.activity.onBackPressed();
		first.close();
		Thread.sleep(1500); // the login's answer comes back after the logout
		// Reopens from the same main activity. Frames must still arrive, so the late answer to the
		// first login must not spoil this second session.
		screen = LiveScreen.open(main);
		screen.waitForFrames(screen.activity.mMultiChannelSurfaceView_1.vsf_play[0], 2);
	}

	@Test
	public void comingBackFromTheSettingsLogsInAgainAndShowsTheCamera() throws Exception {
		screen = LiveScreen.openPlaying();
		screen.tap(R.id.navigate_right);
		Intent intent = shadowOf(screen.activity).getNextStartedActivity();
		// The live screen is paused and stopped while settings covers it, as the system does.
		screen.controller.pause().stop();
		ActivityController<MyNVRSetActivity> set = Robolectric.buildActivity(MyNVRSetActivity.class, intent).setup();
		set.get().onBackPressed();
		// Closing the settings leaves no session logged in, so the live screen must log in again
		// when it returns.
		TestSupport.waitFor("the settings logged out", () -> SimulatedNVR.get().loggedInSessions() == 0);
		set.pause().stop().destroy();
		// restart then resume is the path an activity takes when it comes back to the front after
		// being stopped.
		screen.controller.restart().resume();
		waitForStreams(MAIN, 0);
		screen.waitForFrames(screen.activity.mMultiChannelSurfaceView_1.vsf_play[0], 2);
	}

	/** The stand-in's picture of the camera: its black corner square and its own colour. */
	static void assertCamera(int channel, Bitmap frame) {
		int w = frame.getWidth();
		int h = frame.getHeight();
		// The corner sample sits a tenth across and an eighth down and must be opaque black. On a
		// 640×360 frame that is pixel (64, 45).
		assertEquals("the corner of camera " + channel, 0xFF000000, frame.getPixel(w / 10, h / 8));
		int color = SimulatedNVR.get().channels.get(channel).color;
		assertTrue("the colour of camera " + channel,
				frame.getPixel(w / 2, h * 3 / 4) == color || frame.getPixel(w * 3 / 4, h * 3 / 4) == color);
	}

	static void waitForStreams(int stream, int... channels) throws Exception {
		// Builds a map from each channel to the same stream type. For example (SUB, 0, 1, 2, 3)
		// gives {0=1, 1=1, 2=1, 3=1}. Map equality ignores the map class and key order.
		Map<Integer, Integer> expected = new TreeMap<Integer, Integer>();
		for (int c : channels) {
			expected.put(c, stream);
		}
		LiveScreen.waitForStreams(expected);
	}
}
