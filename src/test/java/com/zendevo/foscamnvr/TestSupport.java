package com.zendevo.foscamnvr;

import static org.junit.Assert.fail;

import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.model.NVRInfo;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** What the tests share: a fresh app state per test, and waiting for the app's worker threads. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Forgets what an earlier test left in the app's static state (its database helper and Global). */
	public static void resetApp() throws Exception {
		Field dba = DBHelper.class.getDeclaredField("dba");
		dba.setAccessible(true);
		dba.set(null, null);
		Global.mNVRInfoList.clear();
		Global.mActivityTask.clear();
		Global.currentNVRInfo = new NVRInfo();
		Global.sp_isWifiOnly = false;
		Global.isNeedLog = false;
		Global.isVideoSurfaceViewLog = false;
		DBHelper.getInstance(RuntimeEnvironment.getApplication());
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
		android.view.ViewGroup view = (android.view.ViewGroup) toast.getView();
		for (int i = 0; view != null && i < view.getChildCount(); i++) {
			if (view.getChildAt(i) instanceof android.widget.TextView) {
				text.append(((android.widget.TextView) view.getChildAt(i)).getText());
			}
		}
		return view == null ? org.robolectric.shadows.ShadowToast.getTextOfLatestToast() : text.toString();
	}

	/** Runs the main looper until the condition holds, while the app's worker threads do their part. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}
}
