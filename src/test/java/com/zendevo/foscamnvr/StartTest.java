/*
 * Checks the launch path under Robolectric. One NVR row is written to the database first. The
 * splash activity is then built and the main looper advanced by its delay, and the intent the
 * splash fires is used to build MainActivity, whose Devices list must show that row. The second
 * test saves the SimulatedNVR and a row with an empty MAC, taps each row's play area, and reads
 * the next started activity to see whether anything opened. Each test begins with
 * TestSupport.resetApp, so static app state left by an earlier test does not leak in.
 */
package com.zendevo.foscamnvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quatelio.xpyguardian.R;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.view.MainActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.nvr.SimulatedNVR;

/**
 * The start: LoadingActivity starts the SDK, and after its 1 s splash MainActivity opens on the
 * Devices tab with the NVRs saved in tab_nvrinfo. The README's start command runs this test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		// Drops the cached database helper and clears Global, so the row inserted below is the
		// only one MainActivity finds.
		TestSupport.resetApp();
	}

	@Test
	public void splashOpensMainActivityWithTheSavedNVRs() {
		NVRInfo nvr = new NVRInfo();
		nvr.mac = "00AA11BB22CC";
		nvr.devName = "Garage NVR";
		nvr.uid = "ABCDEFGHJKLMNPQRSTUV";
		nvr.ip = "";
		nvr.ddns = "";
		nvr.productType = "1";
		nvr.user = "admin";
		nvr.pwd = "";
		nvr.mediaType = 4;
		// The row is saved before LoadingActivity is built, so it is already in tab_nvrinfo when
		// MainActivity's list is loaded.
		assertTrue(DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertNVRInfo(nvr));

		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Right after setup nothing has started: the splash holds the next screen back until its
		// delay passes on the main looper.
		assertEquals(null, shadowOf(loading).getNextStartedActivity());
		// Advancing the paused main looper by 1000 ms runs the delayed start. Without it,
		// getNextStartedActivity would still be null.
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertNotNull("the splash opens the main screen after 1 s", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(loading.isFinishing());

		// Building MainActivity from the intent the splash fired passes along whatever extras the
		// splash put on it.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		ShadowLooper.idleMainLooper();
		ListView list = main.get().findViewById(R.id.lv_devices_list);
		// The adapter appends an add row after the saved NVRs, so one saved NVR gives a count of
		// 2.
		assertEquals("one NVR row and the add row", 2, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Garage NVR", ((TextView) row.findViewById(R.id.tv_main_dev_name)).getText().toString());
		// mediaType was set to 4 above, and the channel label ends with that number.
		assertTrue(((TextView) row.findViewById(R.id.tv_main_dev_chanels)).getText().toString().endsWith("4"));
		assertTrue(((TextView) row.findViewById(R.id.tv_main_dev_uid)).getText().toString().endsWith(nvr.uid));

		main.get().findViewById(R.id.ll_main_local).performClick();
		ShadowLooper.idleMainLooper();
		assertNotNull("the Local tab shows its rows", main.get().findViewById(R.id.recordsLayout));
	}

	@Test
	public void aRowOpensLiveVideoOnlyForItsOwnNVR() {
		// Row 0 is the SimulatedNVR saved here with user admin. The MAC-less row inserted next
		// becomes row 1.
		TestSupport.saveNVR(SimulatedNVR.reset(), "admin", "");
		NVRInfo noMac = new NVRInfo();
		noMac.mac = "";
		noMac.devName = "Shed NVR";
		assertTrue(DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertNVRInfo(noMac));
		MainActivity main = TestSupport.startApp().get();
		// Tapping row 0 starts an activity and makes its NVR the current one in Global.
		assertNotNull(tapRow(main, 0));
		assertEquals(SimulatedNVR.get().mac, Global.currentNVRInfo.mac);

		// tapRow consumed the intent from row 0, so null here means the tap on row 1, the row with
		// an empty MAC, started no new activity.
		assertNull("the NVR opened before is not opened again", tapRow(main, 1));
	}

	/**
	 * Builds the row's view from the adapter, clicks its play area, and flushes the looper. It
	 * returns the next intent the shadow recorded, or null. Each call consumes that intent, so one
	 * call never sees another's.
	 */
	private static Intent tapRow(MainActivity main, int row) {
		ListView list = main.findViewById(R.id.lv_devices_list);
		list.getAdapter().getView(row, null, list).findViewById(R.id.ll_main_play).performClick();
		ShadowLooper.idleMainLooper();
		return shadowOf(main).getNextStartedActivity();
	}
}
