/*
 * Walks each way of adding an NVR against the SimulatedNVR: LAN search, a typed address, and a QR
 * code read from an image file. All three end in ManualDdnsIPActivity's connect, which logs in,
 * saves to tab_nvrinfo and closes; assertAdded then checks MainActivity's Devices list. Every
 * screen is built through start, which records its controller so tearDown can stop and destroy it.
 * The SDK worker is awaited in setUp and its looper quit in tearDown. Failure paths are judged by
 * the tip each produces, and address parsing by calling the private connectType through
 * reflection.
 */
package com.zendevo.foscamnvr.view.subview.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quatelio.xpyguardian.R;
import com.zendevo.foscamnvr.TestSupport;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.model.EAddNVRType;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.sdk.SyncNVRSDKThread;
import com.zendevo.foscamnvr.sdk.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.userwidget.PassWordInput;
import com.zendevo.foscamnvr.view.MainActivity;
import com.zxing.activity.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.nvr.SimulatedNVR;

/**
 * Adding an NVR from MainActivity's add menus by LAN search, by a typed address and by a
 * scanned QR code, each ending in the new row of the Devices list; the add screen's tips and its
 * address rules.
 */
@RunWith(RobolectricTestRunner.class)
public class AddNVRTest {
	/**
	 * The SimulatedNVR returned by reset for this test. Its fields give the expected name, uid,
	 * addresses, MAC and channel count.
	 */
	private SimulatedNVR nvr;
	/**
	 * Every controller built by start, in creation order, so tearDown can take each through pause,
	 * stop and destroy.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		nvr = SimulatedNVR.reset();
		Tip.toastCancel();
		// LoadingActivity starts the SDK's worker; requests sent before it runs are dropped.
		SyncNVRSDKUtil.judgeThreadNull();
		// currHandler is private, so the test reads it by reflection and polls until the worker
		// thread has set it. That is when the worker is ready for requests.
		final Field handler = SyncNVRSDKThread.class.getDeclaredField("currHandler");
		handler.setAccessible(true);
		// Reads whatever thread object SyncNVRSDKUtil holds at each poll, so a thread assigned
		// after this line is still seen.
		TestSupport.waitFor("the SDK worker", () -> handler.get(SyncNVRSDKUtil.mSyncNVRSDKThread) != null);
	}

	@After
	public void tearDown() {
		// Robolectric does not stop finished screens; the add screen's onStop ends its event thread.
		for (ActivityController<?> screen : screens) {
			// Screens that are already finishing are still taken through stop and destroy here.
			screen.pause().stop().destroy();
		}
		// Quits the looper of the SDK worker awaited in setUp, so the next test waits on a fresh
		// handler.
		SyncNVRSDKUtil.quitLooperSafely();
		// Removes the scan image path so scanners in later tests do not read this test's frame.
		System.clearProperty(CaptureActivity.PROPERTY_SCAN_IMAGE);
	}

	@Test
	public void lanSearchListsTheNVRAndATappedRowAddsIt() throws Exception {
		// Hidden for the first search, which must come back empty and show the no-device view.
		nvr.visibleOnLan = false;
		ActivityController<MainActivity> main = start(MainActivity.class, null);
		SearchDevicesActivity search = start(SearchDevicesActivity.class,
				fromMenu(main.get(), main.get().findViewById(R.id.navigate_right), R.id.ll_search_land)).get();
		final View refresh = search.findViewById(R.id.navigate_right);
		// The refresh button only becomes visible once a search has finished, so its visibility
		// marks the end of the first search.
		TestSupport.waitFor("the first search", () -> refresh.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, search.findViewById(R.id.ll_no_device).getVisibility());

		nvr.visibleOnLan = true;
		refresh.performClick();
		final ListView found = search.findViewById(R.id.lv_dev_list);
		// The adapter is attached when results arrive, which marks the end of the second search.
		TestSupport.waitFor("the second search", () -> found.getAdapter() != null);
		assertEquals(View.GONE, search.findViewById(R.id.ll_no_device).getVisibility());
		assertEquals(1, found.getCount());
		View row = found.getAdapter().getView(0, null, found);
		assertEquals(nvr.devName, text(row, R.id.tv_dev_name));
		assertTrue(text(row, R.id.tv_dev_uid).endsWith(nvr.uid));
		// The row's address is the IP and HTTP port joined by a colon, the same text later placed
		// in the add screen's field.
		assertEquals(nvr.ip + ":" + nvr.httpPort, text(row, R.id.tv_dev_ip_port));

		row.findViewById(R.id.ll_search_dev).performClick();
		ManualDdnsIPActivity add = start(ManualDdnsIPActivity.class, shadowOf(search).getNextStartedActivity()).get();
		EditText address = add.findViewById(R.id.et_ddns_ip_uid);
		assertEquals(nvr.ip + ":" + nvr.httpPort, address.getText().toString());
		// The address from the search is filled in and locked, so connect is given null to keep
		// it.
		assertFalse(address.isEnabled());
		connect(add, null, "admin", "Admin123");
		assertAdded(main, add);
		assertTrue("a LAN add closes the search screen too", search.isFinishing());
	}

	@Test
	public void aTypedAddressLogsInAndSavesTheNVR() throws Exception {
		ActivityController<MainActivity> main = start(MainActivity.class, null);
		ManualDdnsIPActivity add = start(ManualDdnsIPActivity.class,
				fromMenu(main.get(), main.get().findViewById(R.id.navigate_right), R.id.ll_manual_add)).get();
		assertTrue(add.findViewById(R.id.et_ddns_ip_uid).isEnabled());
		connect(add, nvr.ip + ":" + nvr.httpPort, "admin", "Admin123");
		assertAdded(main, add);
		// A typed IP address ends up in the ip field of the saved row.
		assertEquals(nvr.ip, Global.mNVRInfoList.get(0).ip);
	}

	@Test
	public void aScannedQrCodeGivesTheUidAndTheNVRIsAdded() throws Exception {
		// Encodes the uid as a 240 by 240 QR bit matrix. Set modules are painted black (0) and the
		// rest white (0xFFFFFF) into an RGB image.
		BitMatrix code = new QRCodeWriter().encode(nvr.uid, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		// A temporary PNG that the JVM deletes on exit.
		File frame = File.createTempFile("nvr_qr", ".png");
		frame.deleteOnExit();
		ImageIO.write(image, "png", frame);
		// The scanner screen is pointed at this frame through the system property, which tearDown
		// clears.
		System.setProperty(CaptureActivity.PROPERTY_SCAN_IMAGE, frame.getPath());

		ActivityController<MainActivity> main = start(MainActivity.class, null);
		ListView devices = main.get().findViewById(R.id.lv_devices_list);
		// The last adapter item is the add row. Its big add button opens the menu that holds the
		// scan item.
		View footer = devices.getAdapter().getView(devices.getCount() - 1, null, devices);
		CaptureActivity scanner = start(CaptureActivity.class,
				fromMenu(main.get(), footer.findViewById(R.id.rl_main_add_big), R.id.ll_scan_qr_big)).get();
		// The intent the scanner fires carries the decoded uid into the add screen's address
		// field.
		ManualDdnsIPActivity add = start(ManualDdnsIPActivity.class, shadowOf(scanner).getNextStartedActivity()).get();
		assertEquals(nvr.uid, ((EditText) add.findViewById(R.id.et_ddns_ip_uid)).getText().toString());
		connect(add, null, "admin", "Admin123");
		assertAdded(main, add);
	}

	@Test
	public void eachFailedAddEndsInItsTip() throws Exception {
		final ManualDdnsIPActivity add = start(ManualDdnsIPActivity.class, manualAdd()).get();
		final String address = nvr.ip + ":" + nvr.httpPort;
		// Each case waits for a new toast and compares its full text. A blank address, a blank
		// user name, an unknown user, a wrong-case password and a user without rights each yield
		// their own tip.
		assertEquals(add.getString(R.string.ddns_ip_uid_is_null), tipAfter(() -> connect(add, "  ", "admin", "Admin123")));
		assertEquals(add.getString(R.string.user_name_is_null), tipAfter(() -> connect(add, address, " ", "Admin123")));
		assertEquals(add.getString(R.string.no_user), tipAfter(() -> connect(add, address, "operator", "Admin123")));
		assertEquals(add.getString(R.string.user_pwd_is_error), tipAfter(() -> connect(add, address, "admin", "admin123")));
		assertEquals(add.getString(R.string.no_permisson), tipAfter(() -> connect(add, address, "guest", "Guest123")));

		// Already in the list: found by its DDNS name before any login, by its MAC once logged in.
		NVRInfo saved = new NVRInfo();
		saved.mac = nvr.mac;
		saved.ddns = nvr.ddns;
		saved.devName = "Old name";
		saved.user = "admin";
		// Inserted straight into the database with the NVR's MAC and DDNS name, but no IP.
		DBHelper.getInstance(add).insertNVRInfo(saved);
		String added = add.getString(R.string.manual_ddns_ip_has_added);
		// This attempt uses the saved DDNS name, so it is matched before any login.
		assertEquals(added, tipAfter(() -> connect(add, nvr.ddns + ":" + nvr.httpPort, "admin", "Admin123")));
		// The IP address is not in the saved row, so only the MAC the NVR reports after login can
		// match it.
		assertEquals(added, tipAfter(() -> connect(add, address, "admin", "Admin123")));

		// Still one row, so neither duplicate attempt saved anything, and the add screen stayed
		// open.
		assertEquals(1, DBHelper.getInstance(add).seletTable("tab_nvrinfo", null).size());
		assertFalse(add.isFinishing());
	}

	@Test
	public void theAddressIsAUidOrAnIpOrDdnsAddressWithItsPort() throws Exception {
		final ManualDdnsIPActivity add = start(ManualDdnsIPActivity.class, manualAdd()).get();
		// A bare uid gives conType 2. An IP gives 0 and a DDNS name 1; for both, the scheme prefix
		// is dropped and the port after the colon is stored.
		NVRInfo byUid = connectType(add, nvr.uid);
		assertEquals(nvr.uid, byUid.uid);
		assertEquals(2, byUid.conType);
		NVRInfo byIp = connectType(add, "http://" + nvr.ip + ":8088");
		assertEquals(nvr.ip, byIp.ip);
		assertEquals(8088, byIp.port);
		assertEquals(0, byIp.conType);
		NVRInfo byDdns = connectType(add, "https://" + nvr.ddns + ":88");
		assertEquals(nvr.ddns, byDdns.ddns);
		assertEquals(88, byDdns.port);
		assertEquals(1, byDdns.conType);
		String subnet = nvr.ip.substring(0, nvr.ip.lastIndexOf('.') + 1);
		// subnet is the IP up to and including its last dot. With 256 as the last octet the text
		// is no IP, so it is stored as a DDNS name without the port.
		assertEquals("an octet over 255 is no IP address", subnet + "256", connectType(add, subnet + "256:88").ddns);

		String formatError = add.getString(R.string.uid_ddns_ip_format_is_error);
		// Four rejected inputs: an IP with no port, a uid with an extra character, a port written
		// with a letter, and a negative port.
		for (final String wrong : new String[] { nvr.ip, nvr.uid + "X", nvr.ddns + ":8o", nvr.ip + ":-1" }) {
			// The null check runs inside the action, so one call verifies both that parsing fails
			// and that the format tip appears.
			assertEquals(wrong, formatError, tipAfter(() -> assertNull(wrong, connectType(add, wrong))));
		}
	}

	// ---------------------------------------------------------------------------------- helpers

	private <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
		if (intent != null) {
			// Checks that the intent targets this screen before building it, so a wrong menu item
			// fails here.
			assertEquals(screen.getName(), intent.getComponent().getClassName());
		}
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		// Flushes the main looper so the new screen's posted startup work has run.
		ShadowLooper.idleMainLooper();
		return controller;
	}

	private static Intent manualAdd() {
		// Builds the add screen's intent directly with the manual add type, without going through
		// MainActivity's menu.
		return new Intent(RuntimeEnvironment.getApplication(), ManualDdnsIPActivity.class).putExtra("addNVRType",
				EAddNVRType.ADD_NVR_MANUAL);
	}

	/** Opens an add menu with the opener and taps its item; the intent of the screen it starts. */
	private static Intent fromMenu(MainActivity main, View opener, int item) {
		opener.performClick();
		// The application shadow tracks popup windows, and the latest one is the menu the opener
		// just showed.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(item).performClick();
		// Tapping an item dismisses the menu before the screen it names is started.
		assertFalse(menu.isShowing());
		return shadowOf(main).getNextStartedActivity();
	}

	/** Fills the add screen (a null address keeps the one filled in) and taps connect. */
	private static void connect(ManualDdnsIPActivity add, String address, String user, String password) {
		if (address != null) {
			((EditText) add.findViewById(R.id.et_ddns_ip_uid)).setText(address);
		}
		((EditText) add.findViewById(R.id.et_ddns_ip_username)).setText(user);
		((PassWordInput) add.findViewById(R.id.et_ddns_ip_pwd)).passwordInput.setText(password);
		// Connect reads all three fields, so they are filled first.
		add.findViewById(R.id.btn_ddns_ip_uid_connet).performClick();
	}

	/** The add screen closes after saving; back on the Devices tab the NVR is the new row. */
	private void assertAdded(ActivityController<MainActivity> main, final ManualDdnsIPActivity add) throws Exception {
		TestSupport.waitFor("the NVR saved and the add screen closed", () -> {
			// Each poll also advances the looper by 100 ms, so delayed posts from the add screen,
			// such as its save and close, come due.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return add.isFinishing();
		});
		// Zero sessions on the NVR means the add screen logged out after saving.
		TestSupport.waitFor("the add screen's logout", () -> nvr.loggedInSessions() == 0);
		// Pausing and resuming MainActivity refreshes its Devices list, which was built before the
		// NVR was saved.
		main.pause().resume();
		ListView devices = main.get().findViewById(R.id.lv_devices_list);
		assertEquals("the new NVR and the add row", 2, devices.getCount());
		View row = devices.getAdapter().getView(0, null, devices);
		assertEquals(nvr.devName, text(row, R.id.tv_main_dev_name));
		assertTrue(text(row, R.id.tv_main_dev_chanels).endsWith(String.valueOf(nvr.channels.size())));
		assertTrue(text(row, R.id.tv_main_dev_uid).endsWith(nvr.uid));
		NVRInfo saved = Global.mNVRInfoList.get(0);
		assertEquals(nvr.mac, saved.mac);
		assertEquals(nvr.productType, saved.productType);
		// The password typed on the add screen is the one stored with the NVR.
		assertEquals("Admin123", saved.pwd);
	}

	private interface Action {
		void run() throws Exception;
	}

	/** Runs the action and returns the text of the tip it leads to. */
	private static String tipAfter(Action action) throws Exception {
		// Cancels any tip still showing and notes the shown count, so only a toast that follows
		// the action counts.
		Tip.toastCancel();
		final int before = ShadowToast.shownToastCount();
		action.run();
		TestSupport.waitFor("a tip", () -> ShadowToast.shownToastCount() > before);
		// Returns the full text, including what Tip places in its custom view.
		return TestSupport.lastTip();
	}

	/** Puts the address in the field and reads it as connect does: the NVR it describes, or null. */
	private static NVRInfo connectType(ManualDdnsIPActivity add, String address) throws Exception {
		((EditText) add.findViewById(R.id.et_ddns_ip_uid)).setText(address);
		// connectType is private, so it is invoked by reflection. It returns whether the field
		// parses and, when it does, fills mNVRInfo, which is read next.
		Method read = ManualDdnsIPActivity.class.getDeclaredMethod("connectType");
		read.setAccessible(true);
		if (!(Boolean) read.invoke(add)) {
			return null;
		}
		Field nvr = ManualDdnsIPActivity.class.getDeclaredField("mNVRInfo");
		nvr.setAccessible(true);
		return (NVRInfo) nvr.get(add);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
