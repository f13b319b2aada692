/*
 * Exercises the Local tab through the real activities. Each test launches through TestSupport and
 * the splash, switches to the Local tab, and opens a row's screen by clicking it and building the
 * intent it fires. It checks four things: the Wi-Fi-only switch writes Global.sp_isWifiOnly and is
 * read back when AppApplication.onCreate runs again; the help page file follows the default
 * locale; Back's dialog either stays or finishes every activity in Global.mActivityTask and stops
 * the SDK worker; and taps on the version text cycle the log level on the SimulatedNVR and in
 * shared preferences.
 */
package com.zendevo.foscamnvr.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatelio.xpyguardian.R;
import com.zendevo.foscamnvr.TestSupport;
import com.zendevo.foscamnvr.common.AppApplication;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.model.ELogType;
import com.zendevo.foscamnvr.sdk.SyncNVRSDKThread;
import com.zendevo.foscamnvr.sdk.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.userwidget.ProgressWebView;
import com.zendevo.foscamnvr.userwidget.ToggleButtonView;
import com.zendevo.foscamnvr.util.SharedPreferenceUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.nvr.SimulatedNVR;

/**
 * The Local tab's app settings, help and hidden log switch, and the exit dialog
 * that Back opens on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalTabTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		// Gives every test a fresh SimulatedNVR, so logLevel and p2pProxyRunning start from their
		// defaults.
		SimulatedNVR.reset();
	}

	@Test
	public void wifiOnlySwitchIsSavedAndReadBackAfterARestart() {
		MainActivity main = startApp();
		AppSetActivity settings = open(main, R.id.appSettingLayout, AppSetActivity.class);
		ToggleButtonView toggle = settings.findViewById(R.id.tb_wifi_connect);
		assertFalse(toggle.getToggleChecked());
		// A touch at x=10000 lies past the far end of the switch, so it turns on. The later slide
		// to x=0 turns it off.
		slide(toggle, 10000);
		assertTrue(toggle.getToggleChecked());
		// The switch updates the static Global value at once, not only the saved preference.
		assertTrue(Global.sp_isWifiOnly);

		// restartApp flips the in-memory value to false first, so a true afterwards can only come
		// from onCreate reading the saved setting.
		restartApp();
		assertTrue(Global.sp_isWifiOnly);
		// A newly opened settings screen reads the switch state again from what was saved.
		toggle = open(main, R.id.appSettingLayout, AppSetActivity.class).findViewById(R.id.tb_wifi_connect);
		assertTrue("the switch shows the saved setting", toggle.getToggleChecked());
		slide(toggle, 0);
		restartApp();
		assertFalse(Global.sp_isWifiOnly);
	}

	@Test
	public void helpRowLoadsTheHelpPage() {
		MainActivity main = startApp();
		HelpActivity help = open(main, R.id.helpLayout, HelpActivity.class);
		ProgressWebView web = help.findViewById(R.id.help_web_view);
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// With the test's default locale, the loaded page is english.html.
		assertTrue(shadowOf((WebView) web).getLastLoadedUrl().endsWith("/english.html"));
	}

	@Test
	public void helpPageFollowsThePhoneLanguage() {
		Locale before = Locale.getDefault();
		try {
			ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class).setup();
			assertEquals("english.html", helpPage(help));
			// Only the default Locale changes and the screen is not recreated. The file is
			// therefore chosen again on resume.
			Locale.setDefault(new Locale("es"));
			assertEquals("a new language counts when the screen comes back", "spanish.html",
					helpPage(help.pause().resume()));
			Locale.setDefault(Locale.FRANCE);
			// French has no page of its own and falls back to the English file.
			assertEquals("other languages get English", "english.html", helpPage(help.pause().resume()));
		} finally {
			// Restores the JVM-wide default so later tests see the original language.
			Locale.setDefault(before);
		}
	}

	@Test
	public void backOpensTheExitDialogWhoseOkClosesEveryScreenAndStopsTheSdk() throws Exception {
		MainActivity main = startApp();
		AppSetActivity settings = open(main, R.id.appSettingLayout, AppSetActivity.class);
		final SimulatedNVR nvr = SimulatedNVR.get();
		// Keeps the thread object, because the static field is nulled once OK runs and the thread
		// must still be seen to end.
		final SyncNVRSDKThread worker = SyncNVRSDKUtil.mSyncNVRSDKThread;
		assertTrue(nvr.p2pProxyRunning);

		pressBack(main);
		// Cancel only dismisses the dialog: main is not finishing and the SDK worker is still
		// alive.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_dialog_cancel).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(main.isFinishing());
		assertTrue(worker.isAlive());

		pressBack(main);
		// Copies the task list before OK, because OK leaves Global.mActivityTask empty, as
		// asserted below.
		List<Activity> screens = new ArrayList<Activity>(Global.mActivityTask);
		assertTrue(screens.contains(main) && screens.contains(settings));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_dialog_ok).performClick();
		for (Activity screen : screens) {
			assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
		}
		assertTrue(Global.mActivityTask.isEmpty());
		assertNull(SyncNVRSDKUtil.mSyncNVRSDKThread);
		// Stopping the proxy and ending the thread happen off the main thread, so they are polled
		// instead of asserted at once.
		TestSupport.waitFor("the SDK's worker to stop the P2P proxy and end",
				() -> !nvr.p2pProxyRunning && !worker.isAlive());
	}

	@Test
	public void tenTapsOnTheVersionCycleTheLogLevel() throws Exception {
		MainActivity main = startApp();
		SimulatedNVR nvr = SimulatedNVR.get();
		assertEquals(0, nvr.logLevel);
		// Nine taps are not enough. Logging stays off and no is_need_log preference is written, so
		// the default -1 comes back.
		tapVersion(main, 9);
		assertFalse(Global.isNeedLog);
		assertEquals(-1, SharedPreferenceUtils.getInt(main, "is_need_log", -1));

		// The tenth tap, counted on from the nine above, switches to common logging and sets SDK
		// level 7.
		tapVersion(main, 1);
		assertLogLevel(main, 7, ELogType.LOG_COMMON, R.string.open_common_log);
		assertTrue(Global.isNeedLog && !Global.isVideoSurfaceViewLog);
		// logLevel is set to a value no step uses, so the next check proves the SDK was called
		// with 7 again.
		nvr.logLevel = -1;
		tapVersion(main, 10);
		assertLogLevel(main, 7, ELogType.LOG_COMMON_VIDEO, R.string.open_common_video_log);
		assertTrue(Global.isNeedLog && Global.isVideoSurfaceViewLog);
		// A third batch of ten turns logging off: SDK level 0 and LOG_NO are saved.
		tapVersion(main, 10);
		assertLogLevel(main, 0, ELogType.LOG_NO, R.string.close_log);
		assertFalse(Global.isNeedLog || Global.isVideoSurfaceViewLog);
	}

	/** The launcher, its 1 s splash, then the main screen's Local tab. */
	private static MainActivity startApp() {
		MainActivity main = TestSupport.startApp().get();
		// The tab switch is finished by posted work, so the looper is flushed before callers look
		// up Local-tab rows.
		main.findViewById(R.id.ll_main_local).performClick();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/**
	 * Clicks the row, checks that the fired intent names the expected class, and builds that
	 * activity from the intent so its extras carry over.
	 */
	private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
		from.findViewById(row).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The app's memory is gone (here: it holds the other value) and the application starts again. */
	private static void restartApp() {
		// Flipping the static value first means the following onCreate must restore it from
		// storage for the test to see the saved value.
		Global.sp_isWifiOnly = !Global.sp_isWifiOnly;
		((AppApplication) RuntimeEnvironment.getApplication()).onCreate();
	}

	/** A finger put down at x and lifted: the switch takes the side the finger was on. */
	private static void slide(View toggle, int x) {
		// A down and an up at the same x, 10 ms apart. y=1 lies inside the view.
		toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
		toggle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 1, 0));
	}

	private static String helpPage(ActivityController<HelpActivity> help) {
		String url = shadowOf((WebView) help.get().findViewById(R.id.help_web_view)).getLastLoadedUrl();
		// Keeps what follows the last slash, e.g. a URL ending in /spanish.html gives
		// spanish.html.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	private static void pressBack(Activity activity) {
		// Only a key-down is dispatched. The looper is then flushed so posted work, such as
		// showing the dialog, runs before the caller looks.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	private static void tapVersion(Activity main, int taps) throws Exception {
		// Tips are dropped for 2 s after one is shown; the taps here come faster than that.
		Field gate = Tip.class.getDeclaredField("isShow");
		gate.setAccessible(true);
		// Clearing the private static isShow flag lets each batch's tip be shown, even right after
		// the previous one.
		gate.setBoolean(null, false);
		View version = main.findViewById(R.id.version_text);
		for (int i = 0; i < taps; i++) {
			// Each tap is a down and an up at (1,1), dispatched directly, so the whole batch lands
			// before the looper is flushed.
			version.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			version.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		}
		ShadowLooper.idleMainLooper();
	}

	private static void assertLogLevel(Activity main, int sdkLevel, ELogType saved, int tip) {
		assertEquals(sdkLevel, SimulatedNVR.get().logLevel);
		assertEquals(saved.getValue(), SharedPreferenceUtils.getInt(main, "is_need_log", -1));
		// Tip's toast view is a LinearLayout whose last child holds the message, which is compared
		// with the expected string resource.
		LinearLayout toast = (LinearLayout) ShadowToast.getLatestToast().getView();
		assertEquals(main.getString(tip),
				((TextView) toast.getChildAt(toast.getChildCount() - 1)).getText().toString());
	}
}
