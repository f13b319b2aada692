/*
 * Drives the NVR settings screens end to end under Robolectric, against SimulatedNVR and
 * CloudServer. Each test starts the app, goes from the Devices list into the live view and its
 * settings, and then checks the result on the NVR, in Global and in the database. Screens are
 * chained through next. It reads the intent the current screen started, stops that screen and
 * waits for its NVR event reader to end before starting the next one, so each reply reaches the
 * screen that asked. Every controller is kept in screens so tearDown can wind it down.
 */
package com.zendevo.foscamnvr.view.subview.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quatelio.xpyguardian.R;
import com.zendevo.foscamnvr.TestSupport;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.fsservice.UpgradeIPCProgressService;
import com.zendevo.foscamnvr.fsservice.UpgradeProgressService;
import com.zendevo.foscamnvr.model.ELoginStatue;
import com.zendevo.foscamnvr.model.EUpgradeStatue;
import com.zendevo.foscamnvr.sdk.GetNVREventThread;
import com.zendevo.foscamnvr.util.SystemUtil;
import com.zendevo.foscamnvr.view.MainActivity;
import com.zendevo.foscamnvr.view.videolive.MyVideoLiveActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.cloud.CloudServer;
import stubs.nvr.SimulatedNVR;

/**
 * The NVR's settings from the live view's settings button: delete, rename, NVR
 * firmware and camera firmware, against the NVR and cloud stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class NVRSettingsTest {

	/**
	 * Gives each test a fresh directory for firmware image files. A name in it that was never
	 * created serves as a download that cannot be fetched.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Every controller this class started, in start order. tearDown pauses, stops and destroys
	 * each one.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private SimulatedNVR nvr;
	/**
	 * Set by startApp. deleteLeavesTheDeviceList brings it back to the foreground to read the
	 * rebuilt list.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		Global.ulink = null;
		// The upgrade channels and service live in static fields of Global. A previous test's
		// upgrade would otherwise still be seen here.
		Global.mUpgradeChannel.clear();
		Global.mUpgradeService = null;
		Tip.toastCancel();
		// Four channels, so the camera tests index channels 0 to 3.
		nvr = SimulatedNVR.reset(4);
		CloudServer.start();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : screens) {
			// Each step runs on its own. A controller the test already stopped or destroyed throws
			// on that step but still gets the steps it has not had.
			for (Runnable step : new Runnable[] { c::pause, c::stop, c::destroy }) {
				try {
					step.run();
				} catch (RuntimeException e) {
					// already past that state
				}
			}
		}
		// Stopped only after every screen has been wound down.
		CloudServer.stop();
	}

	@Test
	public void deleteLeavesTheDeviceList() throws Exception {
		ActivityController<MyVideoLiveActivity> live = openLive();
		ActivityController<MyNVRSetActivity> set = settings(live);
		set.get().findViewById(R.id.btn_delete_device).performClick();
		// The delete asks for confirmation in a dialog, and its OK button performs it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_dialog_ok).performClick();
		TestSupport.waitFor("the settings and live screens close", () -> set.get().isFinishing() && live.get().isFinishing());
		// The NVR must be gone both from the in-memory list and from the stored table.
		assertTrue(Global.mNVRInfoList.isEmpty());
		assertTrue(db().seletTable("tab_nvrinfo", null).isEmpty());
		TestSupport.waitFor("the NVR logged out", () -> nvr.loggedInSessions() == 0);
		// MainActivity is restarted and resumed before its list is counted. A count of 1 means the
		// add row alone.
		main.restart().resume();
		ShadowLooper.idleMainLooper();
		ListView list = main.get().findViewById(R.id.lv_devices_list);
		assertEquals("only the add row is left", 1, list.getCount());
	}

	@Test
	public void renameShowsTheNewNameInTheLiveView() throws Exception {
		ActivityController<MyVideoLiveActivity> live = openLive();
		ActivityController<MyNVRSetActivity> set = settings(live);
		set.get().findViewById(R.id.rl_dev_set).performClick();
		MyNVRAccountActivity account = next(set, MyNVRAccountActivity.class).get();
		EditText name = account.findViewById(R.id.et_dev_set_dev_name);
		// The name field opens filled with the NVR's current name.
		assertEquals("Hall NVR", name.getText().toString());
		name.setText("Porch NVR");
		// Tips are cleared so that the success tip waited for below can only come from this save.
		clearTips();
		account.findViewById(R.id.btn_dev_set_save).performClick();
		TestSupport.waitFor("the NVR takes the name", () -> str(R.string.set_dev_info_succ).equals(TestSupport.lastTip()));
		// The screens close after a delay, so the main looper is run 1.5 s ahead before both are
		// checked as finishing.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertTrue(account.isFinishing() && set.get().isFinishing());
		assertEquals("Porch NVR", nvr.devName);
		// The new name must reach three places: the NVR, the table row keyed by the NVR's MAC, and
		// the live view's title once it is resumed.
		assertEquals("Porch NVR", db().seletTable("tab_nvrinfo", nvr.mac).get(0).devName);
		live.restart().resume();
		assertEquals("Porch NVR", text(live.get(), R.id.navigate_title));
	}

	@Test
	public void refusedRenameShowsTheTipAndKeepsTheName() throws Exception {
		// Opens settings without a live view, so the settings screen performs the login itself.
		ActivityController<MyNVRSetActivity> set = settingsLoggingInItself();
		set.get().findViewById(R.id.rl_dev_set).performClick();
		MyNVRAccountActivity account = next(set, MyNVRAccountActivity.class).get();
		((EditText) account.findViewById(R.id.et_dev_set_dev_name)).setText("A name longer than the 32 the NVR allows");
		clearTips();
		account.findViewById(R.id.btn_dev_set_save).performClick();
		TestSupport.waitFor("the NVR refuses the name", () -> str(R.string.set_dev_name_fail).equals(TestSupport.lastTip()));
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		// A refused name keeps the edit screen open. The old name stays on the NVR, in Global and
		// in the database.
		assertFalse(account.isFinishing());
		assertEquals("Hall NVR", nvr.devName);
		assertEquals("Hall NVR", Global.currentNVRInfo.devName);
		assertEquals("Hall NVR", db().seletTable("tab_nvrinfo", nvr.mac).get(0).devName);
	}

	@Test
	public void nvrFirmwareUpgradeRunsTo100Percent() throws Exception {
		CloudServer.addNvrFirmware(nvr.productType, nvr.hardwareVersion, "2.1.3.0", image("product=" + nvr.productType, "version=2.1.3.0"));
		ActivityController<MyVideoLiveActivity> live = openLive();
		// Settings are opened only after the live view has marked the NVR as upgradeable, because
		// the row and the red dot are checked right after.
		TestSupport.waitFor("the live view finds newer firmware", () -> Global.currentNVRInfo.mENVRUpgradeStatue == EUpgradeStatue.IS_UPGRADE);
		ActivityController<MyNVRSetActivity> set = settings(live);
		View row = set.get().findViewById(R.id.rl_nvr_check_update);
		assertEquals(View.VISIBLE, row.getVisibility());
		assertEquals(View.VISIBLE, set.get().findViewById(R.id.iv_nvr_red_dot).getVisibility());
		row.performClick();
		MyNVRUpgradeActivity up = next(set, MyNVRUpgradeActivity.class).get();
		assertTrue(text(up, R.id.tv_new_version).endsWith("2.1.3.0"));
		clearTips();
		up.findViewById(R.id.btn_firmware_upgrade).performClick();
		// The upgrade screen only asks for UpgradeProgressService. The test builds the service
		// from the captured intent and runs just its create step.
		Robolectric.buildService(UpgradeProgressService.class, startedService()).create();
		// Success means the percent text reaches 100% and the congratulations text shows.
		TestSupport.waitFor("100 % and nothing newer", () -> "100%".equals(text(up, R.id.tv_percent))
				&& up.findViewById(R.id.tv_congratulations).getVisibility() == View.VISIBLE);
		assertEquals("2.1.3.0", nvr.firmwareVersion);
		// After upgrading, the screen checks the cloud again and tips that nothing newer exists.
		// The internal-error toast must not have been shown, and the button must be enabled again.
		assertEquals(str(R.string.s_firmware_latest_version), TestSupport.lastTip());
		assertFalse("the NVR's success is no failure", ShadowToast.showedToast(str(R.string.s_firmware_internal_err)));
		assertTrue(up.findViewById(R.id.btn_firmware_upgrade).isEnabled());
	}

	@Test
	public void cameraFirmwareUpgradeOfTheChannelsBehind() throws Exception {
		nvr.productType = "HT-NR2108-EP";
		nvr.channels.get(1).appVer = "2.21.2";
		nvr.channels.get(2).appVer = "2.21.2.40";
		nvr.channels.get(3).appVer = "2.21.2.41";
		CloudServer.addIpcFirmware("FI9900E", 2, "2.21.2.40", "FI9900E app", "Faster start", null, image("model=FI9900E", "appver=2.21.2.40"));
		ActivityController<MyVideoLiveActivity> live = openLive();
		// Waits until the NVR's replies have filled index 3, the last of the four channels.
		TestSupport.waitFor("the cameras' models and versions", () -> Global.currentNVRInfo.appver[3] != null && Global.currentNVRInfo.modelName[3] != null);
		ActivityController<MyNVRSetActivity> set = settings(live);
		View row = set.get().findViewById(R.id.rl_ipc_check_update);
		assertEquals(View.VISIBLE, row.getVisibility());
		row.performClick();
		MyIPCUpgradeActivity up = next(set, MyIPCUpgradeActivity.class).get();
		TestSupport.waitFor("the cloud's firmware", () -> up.findViewById(R.id.ll_upgrade_new).getVisibility() == View.VISIBLE);
		assertEquals("the cameras at or past 2.21.2.40 are left out, not one whose version has three parts", "CH01,CH02",
				text(up, R.id.tv_upgrade_channels));
		assertTrue(text(up, R.id.tv_updated_software).endsWith("2.21.2.40"));
		up.findViewById(R.id.btn_ipc_firmware_upgrade).performClick();
		Robolectric.buildService(UpgradeIPCProgressService.class, startedService()).create();
		TestSupport.waitFor("the upgrade result", () -> up.findViewById(R.id.ll_upgrade_result).getVisibility() == View.VISIBLE
				&& Global.currentNVRInfo.mEIPCUpgradeStatue == EUpgradeStatue.NO_UPGRADE);
		assertEquals("2.21.2.40", nvr.channels.get(0).appVer);
		assertEquals("2.21.2.40", nvr.channels.get(1).appVer);
		assertEquals("2.21.2.41", nvr.channels.get(3).appVer);
		assertEquals("2.21.2.40", Global.currentNVRInfo.appver[1]);
	}

	@Test
	public void upgradeFailuresAreReported() throws Exception {
		nvr = SimulatedNVR.reset(); // eight channels; the fifth camera is attached but does not answer
		nvr.productType = "HT-NR2108-EP";
		// The NVR image URL points at a file in the temporary folder that was never created, and
		// no hardware version is given.
		CloudServer.addNvrFirmware(nvr.productType, null, "2.1.3.0", new File(folder.getRoot(), "missing.bin").toURI().toString());
		CloudServer.addIpcFirmware("FI9900E", 2, "2.21.2.40", "FI9900E app", "Faster start", null, image("model=FI9900E", "appver=2.21.2.40"));
		ActivityController<MyVideoLiveActivity> live = openLive();
		TestSupport.waitFor("the live view finds firmware", () -> Global.currentNVRInfo.mENVRUpgradeStatue == EUpgradeStatue.IS_UPGRADE);
		ActivityController<MyNVRSetActivity> set = settings(live);
		set.get().findViewById(R.id.rl_nvr_check_update).performClick();
		ActivityController<MyNVRUpgradeActivity> up = next(set, MyNVRUpgradeActivity.class);
		// the image the cloud names cannot be downloaded
		clearTips();
		up.get().findViewById(R.id.btn_firmware_upgrade).performClick();
		TestSupport.waitFor("the NVR's refusal", () -> str(R.string.s_firmware_internal_err).equals(TestSupport.lastTip()));
		// The failed NVR upgrade sets isUpgradeFail and leaves the NVR's firmware at 2.1.2.5.
		assertTrue(up.get().isUpgradeFail);
		assertEquals("2.1.2.5", nvr.firmwareVersion);
		// The upgrade screen is paused and stopped and settings is brought back, as a back press
		// would do.
		up.pause().stop();
		set.restart().resume();

		set.get().findViewById(R.id.rl_ipc_check_update).performClick();
		ActivityController<MyIPCUpgradeActivity> ipcScreen = next(set, MyIPCUpgradeActivity.class);
		MyIPCUpgradeActivity ipc = ipcScreen.get();
		TestSupport.waitFor("the cloud's firmware", () -> ipc.findViewById(R.id.ll_upgrade_new).getVisibility() == View.VISIBLE);
		// All five listed cameras are behind 2.21.2.40.
		assertEquals("CH01,CH02,CH03,CH04,CH05", text(ipc, R.id.tv_upgrade_channels));
		// The camera upgrade screen is stopped until its reader has ended and then resumed. The
		// upgrade below only gets its reply if the reader starts again on resume.
		ipcScreen.pause().stop();
		readersEnded();
		ipcScreen.restart().resume(); // the NVR's replies are still read after a return
		clearTips();
		ipc.findViewById(R.id.btn_ipc_firmware_upgrade).performClick();
		TestSupport.waitFor("the NVR reports the camera that does not answer", () -> str(R.string.ipc_upgrade_upload_fail).equals(TestSupport.lastTip()));
		// The camera that does not answer fails the upload, and channel 0 keeps its old 2.21.2.31.
		assertEquals("2.21.2.31", nvr.channels.get(0).appVer);
		// With the NVR unreachable the request itself is refused, which gives a different tip from
		// the upload failure.
		nvr.setReachable(false);
		clearTips();
		ipc.findViewById(R.id.btn_ipc_firmware_upgrade).performClick();
		TestSupport.waitFor("the upgrade refused", () -> str(R.string.ipc_upgrade_fail).equals(TestSupport.lastTip()));
	}

	@Test
	public void theUpgradeScreenAsksTheNVRForTheVersionItDoesNotKnow() throws Exception {
		ActivityController<MyNVRSetActivity> set = settingsLoggingInItself();
		// Without the live view, nothing has asked the NVR for its firmware version yet.
		assertEquals(null, Global.currentNVRInfo.firmwareVersion);
		View row = set.get().findViewById(R.id.rl_nvr_check_update);
		TestSupport.waitFor("the upgrade row", () -> row.getVisibility() == View.VISIBLE);
		row.performClick();
		MyNVRUpgradeActivity up = next(set, MyNVRUpgradeActivity.class).get();
		// The current version shows as hardware version and firmware version joined by an
		// underscore.
		String version = nvr.hardwareVersion + "_" + nvr.firmwareVersion;
		TestSupport.waitFor("the current version", () -> text(up, R.id.tv_current_version).endsWith(version));
	}

	@Test
	public void versionComparisonLeavesOutTheCamerasThatAreNotBehind() {
		// true: the camera's version (first) is at or past the offered one and is not upgraded
		assertTrue(SystemUtil.compareVersion("3.0.0.0", "2.21.9.99"));
		assertFalse(SystemUtil.compareVersion("2.99.1.99", "2.0.2.0"));
		assertTrue("the second part is not compared", SystemUtil.compareVersion("2.22.2.40", "2.21.2.40"));
		assertEquals("1.5.1.9", SystemUtil.getIPCMinVersion(new String[] { null, "1.5.2.0", "", "1.5.1.9", "2.0.0.0" }));
	}

	/** Saves the stand-in NVR and starts the app: the splash starts the SDK and opens the Devices list. */
	private void startApp() {
		// Stores the NVR together with its login, so the app lists it on start.
		TestSupport.saveNVR(nvr, "admin", "Admin123");
		main = TestSupport.startApp();
		screens.add(main);
	}

	/** Taps the saved NVR's row in the Devices list: the live view, once it has the NVR's replies. */
	private ActivityController<MyVideoLiveActivity> openLive() throws Exception {
		startApp();
		ListView list = main.get().findViewById(R.id.lv_devices_list);
		// The row view is taken from the adapter, and the play area of row 0 is clicked to open
		// the live view.
		list.getAdapter().getView(0, null, list).findViewById(R.id.ll_main_play).performClick();
		ActivityController<MyVideoLiveActivity> live = next(main, MyVideoLiveActivity.class);
		// Finds the index of the last connected channel, or 0 if none is connected. The live view
		// counts as ready once that channel's app version has arrived as well as the firmware
		// version.
		int last = 0;
		for (SimulatedNVR.Channel c : nvr.channels) {
			last = c.connected ? c.index : last;
		}
		// Copied into an effectively final local so the lambda can use it.
		int lastCamera = last;
		TestSupport.waitFor("the NVR's device and camera info", () -> Global.currentNVRInfo.firmwareVersion != null
				&& Global.currentNVRInfo.appver[lastCamera] != null);
		return live;
	}

	private ActivityController<MyNVRSetActivity> settings(ActivityController<MyVideoLiveActivity> live) throws Exception {
		// The title bar's right button opens the NVR settings screen.
		live.get().findViewById(R.id.navigate_right).performClick();
		return next(live, MyNVRSetActivity.class);
	}

	/** The settings screen for the saved NVR when it is not logged in yet: the screen logs in. */
	private ActivityController<MyNVRSetActivity> settingsLoggingInItself() throws Exception {
		startApp();
		// Makes the saved NVR the current one before the settings screen is created.
		Global.currentNVRInfo = Global.mNVRInfoList.get(0);
		ActivityController<MyNVRSetActivity> set = start(MyNVRSetActivity.class, null);
		TestSupport.waitFor("the login", () -> Global.currentNVRInfo.loginStatue == ELoginStatue.LOGIN_SUCC.getValue());
		return set;
	}

	/** The screen the last one started; the last one goes to the background. */
	private <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> type) throws Exception {
		// Takes the intent the from screen started and asserts it targets the expected class.
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The from screen is stopped and its reader waited out before the next screen exists.
		from.pause().stop();
		readersEnded();
		return start(type, intent);
	}

	/** The NVR event readers of the stopped screens have ended, so none takes a reply meant for the next one. */
	private static void readersEnded() throws Exception {
		// Polls every live thread. Any GetNVREventThread still running counts as a reader that has
		// not ended.
		TestSupport.waitFor("the stopped screens' event readers end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t instanceof GetNVREventThread));
	}

	private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		// setup takes the activity through create, start and resume until visible. Idling the
		// looper then runs the work the screen posted.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		screens.add(c);
		ShadowLooper.idleMainLooper();
		return c;
	}

	/** The service a screen asked for; the test starts it as the system would. */
	private static Intent startedService() throws Exception {
		// A one-slot array lets the lambda keep the intent it found. Each poll takes the next
		// queued service start, and the wait ends at the first one that is not null.
		Intent[] started = new Intent[1];
		TestSupport.waitFor("the upgrade service started",
				() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
		return started[0];
	}

	/** A firmware image: the header lines the NVR reads. */
	private String image(String... lines) throws Exception {
		File f = folder.newFile();
		// The lines are joined with newlines and encoded as ISO-8859-1, one byte per character.
		Files.write(f.toPath(), String.join("\n", lines).getBytes(StandardCharsets.ISO_8859_1));
		// Returned as a file URI string, the form in which CloudServer offers firmware downloads.
		return f.toURI().toString();
	}

	private static void clearTips() {
		// Cancels the app's own toast and clears Robolectric's toast record, so lastTip and
		// showedToast only see what comes after.
		Tip.toastCancel();
		ShadowToast.reset();
	}

	private static DBHelper db() {
		return DBHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
