/*
 * Shared helpers for the Robolectric tests. resetApp wipes the static state the app keeps between
 * tests, and two JUnit rules wrap it with extra setup for cloud and live-video tests. The other
 * helpers drive the app as a user would (save an NVR row, launch through the splash, sign out) or
 * read its results (the newest toast's text, a polled condition). Since the main looper is paused,
 * every helper that acts flushes it afterwards, so posted work has run before the test looks.
 */
package com.zendevo.foscamnvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.quatelio.xpyguardian.R;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.NVRInfo;

import com.zendevo.foscamnvr.view.MainActivity;
import com.zendevo.foscamnvr.view.subview.login.LoginActivity;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.cloud.CloudServer;
import stubs.nvr.SimulatedNVR;

/** What the tests share: a fresh app state per test, and waiting for the app's worker threads. */
public final class TestSupport {

	/**
	 * Only static helpers; there is never an instance.
	 */
	private TestSupport() {
	}

	/** Forgets what an earlier test left in the app's static state (its database helper and Global). */
	public static void resetApp() throws Exception {
		// The helper singleton lives in the private static field dba. Nulling it by reflection
		// makes getInstance build a fresh one against this test's application.
		Field dba = DBHelper.class.getDeclaredField("dba");
		dba.setAccessible(true);
		dba.set(null, null);
		// Global's list and flags are static and outlive a test in the same JVM unless they are
		// reset here.
		Global.mNVRInfoList.clear();
		Global.mActivityTask.clear();
		Global.currentNVRInfo = new NVRInfo();
		Global.sp_isWifiOnly = false;
		Global.isNeedLog = false;
		Global.isVideoSurfaceViewLog = false;
		// Builds the new helper right away, so it exists before any activity asks for it.
		DBHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** For the cloud account tests: a fresh app with nobody signed in, and the stand-in cloud server on. */
	public static ExternalResource signedOutWithCloud() {
		return new ExternalResource() {
			@Override
			protected void before() throws Exception {
				resetApp();
				// Clears saved account data held by the application, so no earlier sign-in is read
				// back.
				Account.getInstance().cleanAccountInfo(RuntimeEnvironment.getApplication());
				CloudServer.start();
			}

			@Override
			protected void after() {
				// JUnit runs after even when the test fails, so the server never stays up into the
				// next test.
				CloudServer.stop();
			}
		};
	}

	/**
	 * For the live video tests: a fresh app and stand-in NVR that offers no upgrade, no toast left
	 * over, and the screen the test opened closed after it.
	 */
	public static ExternalResource liveVideo(Supplier<? extends AutoCloseable> opened) {
		return new ExternalResource() {
			@Override
			protected void before() throws Exception {
				resetApp();
				// reset returns the new SimulatedNVR, so the flag is set on the instance this test
				// uses.
				SimulatedNVR.reset().upgradeAbility = false;
				Tip.toastCancel();
			}

			@Override
			protected void after() {
				// The supplier is read only after the test, so it yields whatever screen the test
				// stored, or null when none was opened.
				AutoCloseable screen = opened.get();
				try {
					if (screen != null) {
						screen.close();
					}
				} catch (Exception e) {
					// close may throw a checked exception that after() cannot declare, so it is
					// rethrown unchecked and the test fails.
					throw new IllegalStateException(e);
				}
			}
		};
	}

	/** Saves the stand-in NVR in tab_nvrinfo with the given account, as adding it does. */
	public static void saveNVR(SimulatedNVR nvr, String user, String pwd) {
		NVRInfo info = new NVRInfo();
		info.mac = nvr.mac;
		info.devName = nvr.devName;
		info.productType = nvr.productType;
		info.uid = nvr.uid;
		info.ip = "";
		info.ddns = "";
		info.user = user;
		info.pwd = pwd;
		// The channel count is saved as mediaType, the number the Devices row shows as channels.
		info.mediaType = nvr.channels.size();
		assertTrue(DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertNVRInfo(info));
	}

	/** The launcher: the splash starts the SDK and, after its second, opens the Devices list. */
	public static ActivityController<MainActivity> startApp() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Advancing the looper by the splash's 1000 ms delay records its intent to MainActivity
		// before that intent is read.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		return Robolectric.buildActivity(MainActivity.class, shadowOf(loading).getNextStartedActivity()).setup();
	}

	/** Signs out as a user does (Local tab, Log out, OK) and returns the sign-in screen that opens. */
	public static LoginActivity logOut(MainActivity main) {
		main.findViewById(R.id.ll_main_local).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.logoutButton).performClick();
		// After the logout tap, the confirm dialog is the latest one shown. Its OK is what starts
		// the sign-in screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_dialog_ok).performClick();
		ShadowLooper.idleMainLooper();
		android.content.Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	/**
	 * What the newest toast says (null when none was shown): its text together with the text that
	 * common/Tip adds to its view (showWarning, showBottom).
	 */
	public static String lastTip() {
		android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		// Tip's toasts carry a custom ViewGroup, and the text of each TextView child is joined.
		// For example, an icon plus TextViews "A" and "B" gives "AB".
		android.view.ViewGroup view = (android.view.ViewGroup) toast.getView();
		for (int i = 0; view != null && i < view.getChildCount(); i++) {
			if (view.getChildAt(i) instanceof android.widget.TextView) {
				text.append(((android.widget.TextView) view.getChildAt(i)).getText());
			}
		}
		// A toast without a custom view falls back to its plain text.
		return view == null ? org.robolectric.shadows.ShadowToast.getTextOfLatestToast() : text.toString();
	}

	/** Runs the main looper until the condition holds, while the app's worker threads do their part. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Sets a 15 s deadline. Each round first flushes the main looper so callbacks posted by
		// worker threads run, then checks the condition, then sleeps 20 ms so those threads can
		// progress.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// fail throws an AssertionError that names the awaited condition.
		fail("timed out waiting for " + what);
	}
}
