/*
 * Checks the Local tab's records screen against real files written under Constant.SDPath, one
 * folder per NVR MAC address. Each test first empties that tree and mounts external storage, then
 * writes small PNG snapshots and zero-filled recordings into channel folders before opening
 * PhotoActivity. The lists are checked through their adapters: a header item is a String
 * "name#count" and a picture row is a String[] of file paths, up to three per row, which describe
 * and groups turn into comparable lists. Row views are found by tags made of a prefix and the file
 * path, "iv_" for the image and "cb_" for the checkbox.
 */
package com.zendevo.foscamnvr.view.subview.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quatelio.xpyguardian.R;
import com.zendevo.foscamnvr.TestSupport;
import com.zendevo.foscamnvr.adapter.PhotoListAdapter;
import com.zendevo.foscamnvr.common.Constant;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.util.FileUtil;
import com.zendevo.foscamnvr.view.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.nvr.SimulatedNVR;

/**
 * The snapshots and recordings saved under Constant.SDPath, listed per NVR on the Local tab's
 * "records" screen, shown full screen, played and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
	/**
	 * Folder names that stand for NVR MAC addresses; SHED is never added to the NVR list or the
	 * database, so its header keeps the folder name.
	 */
	private static final String GARAGE = "00AA11BB22CC";
	private static final String YARD = "00AA11BB22DD";
	private static final String SHED = "00AA11BB22EE";

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		// Storage must read as mounted before the screen lists the folders.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Removes files left by earlier tests so that the counts below see only this test's files.
		deleteTree(new File(Constant.SDPath));
	}

	@Test
	public void recordsAreListedShownPlayedAndDeleted() throws Exception {
		// Saved with an empty IP, so its header is the bare name, unlike the next test where an IP
		// adds "(ip)".
		saveNVR(GARAGE, "Garage NVR", "");
		File[] garage = { picture(GARAGE, 0, "a.png"), picture(GARAGE, 0, "b.png"), picture(GARAGE, 1, "c.png"),
				picture(GARAGE, 1, "d.png") };
		// The yard photo is rewritten at 48 by 48 so that a square source is covered alongside the
		// 64 by 48 ones.
		File yard = picture(YARD, 0, "drive.png");
		ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "png", yard);
		// 4096 bytes is above the 1024-byte limit, so the recording survives listing.
		File video = recording(GARAGE, 0, "v.mp4", 4096);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_main_local).performClick();
		// Runs the tab switch posted to the main looper before the records entry is tapped.
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.recordsLayout).performClick();
		Intent records = shadowOf(main).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), records.getComponent().getClassName());
		PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, records).setup().get();
		ShadowLooper.idleMainLooper();

		final ListView list = photos.findViewById(R.id.lv_photo);
		// The four garage pictures from two channels form one group of rows of 3 and 1; the yard
		// adds a header and a row of one.
		assertEquals("garage header, rows of 3 and 1, yard header and row", 5, list.getAdapter().getCount());
		// Item 1 is the first picture row; its paths name the views through their tags.
		final String[] row = (String[]) list.getAdapter().getItem(1);
		// Thumbnails load asynchronously; the 64 by 48 picture must come back square, so the
		// thumbnail is cropped.
		TestSupport.waitFor("a square thumbnail", () -> {
			ImageView iv = list.findViewWithTag("iv_" + row[0]);
			if (iv == null || !(iv.getDrawable() instanceof BitmapDrawable)) {
				return false;
			}
			Bitmap thumbnail = ((BitmapDrawable) iv.getDrawable()).getBitmap();
			return thumbnail.getWidth() == thumbnail.getHeight();
		});
		final PhotoListAdapter adapter = (PhotoListAdapter) list.getAdapter();
		TestSupport.waitFor("a square photo's thumbnail", () -> adapter.getBitmapFromMemoryCache(yard.getAbsolutePath()) != null);
		// The square source must stay cached and not recycled after its thumbnail is made.
		assertFalse("a square photo's thumbnail stays usable", adapter.getBitmapFromMemoryCache(yard.getAbsolutePath()).isRecycled());

		// A photo opens the browser on that NVR's photos, at the one tapped; a swipe turns the page.
		list.findViewWithTag("iv_" + row[1]).performClick();
		ShadowLooper.idleMainLooper();
		Intent browse = shadowOf(photos).getNextStartedActivity();
		// Tapping row[1], the second garage photo, must open the browser.
		assertEquals(PhotoBrowserActivity.class.getName(), browse.getComponent().getClassName());
		PhotoBrowserActivity browser = Robolectric.buildActivity(PhotoBrowserActivity.class, browse).setup().get();
		ShadowLooper.idleMainLooper();
		PhotoBrowserViewPager pager = browser.findViewById(R.id.vp_photo_album);
		// The pager holds one page per garage photo, and the yard photo is not among them; it
		// opens at index 1, the tapped photo.
		assertEquals(garage.length, pager.getChildCount());
		assertEquals(1, pager.mCurScreen);
		// A leftward drag moves to the next page, whose photo must be loaded.
		swipeLeft(pager);
		assertEquals(2, pager.mCurScreen);
		assertNotNull(((PhotoView) pager.getChildAt(2)).getDrawable());
		// Opened with no intent extras, the browser must show no pages instead of failing.
		PhotoBrowserActivity none = Robolectric.buildActivity(PhotoBrowserActivity.class).setup().get();
		assertEquals("opened without a photo: none shown", 0, ((PhotoBrowserViewPager) none.findViewById(R.id.vp_photo_album)).getChildCount());

		// A recording opens in a video player.
		photos.findViewById(R.id.imgbtn_video).performClick();
		ShadowLooper.idleMainLooper();
		ListView videos = photos.findViewById(R.id.lv_video);
		// The video list has the Garage header and one row with the single recording.
		assertEquals(2, videos.getAdapter().getCount());
		videos.findViewWithTag("iv_" + video.getAbsolutePath()).performClick();
		Intent play = shadowOf(photos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals(Uri.fromFile(video), play.getData());

		// Edit, select all, untick one, delete, confirm: the others are gone from disk and list.
		photos.findViewById(R.id.imgbtn_picture).performClick();
		ShadowLooper.idleMainLooper();
		// The right header action enters edit mode, which shows each row's checkbox.
		photos.findViewById(R.id.navigate_right_text).performClick();
		View box = list.findViewWithTag("cb_" + row[0]);
		assertEquals(View.VISIBLE, box.getVisibility());
		// In edit mode a tap on a photo ticks its box instead of opening the browser.
		list.findViewWithTag("iv_" + yard.getAbsolutePath()).performClick();
		assertTrue("a tap ticks the photo", ((CheckBox) list.findViewWithTag("cb_" + yard.getAbsolutePath())).isChecked());
		// Select all followed by unticking row[0] leaves every photo except row[0] marked for
		// deletion.
		photos.findViewById(R.id.btn_allchoose).performClick();
		box.performClick();
		photos.findViewById(R.id.btn_delete).performClick();
		// Deletion waits for OK in the confirmation dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_dialog_ok).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(new File(row[0]).exists());
		assertFalse(yard.exists());
		int left = 0;
		for (File f : garage) {
			left += f.exists() ? 1 : 0;
		}
		assertEquals(1, left);
		// Only the Garage group with its one remaining photo is left; the yard header disappears
		// with its last photo.
		assertEquals(Arrays.asList("Garage NVR#1", "1"), describe(list.getAdapter()));
		// After the deletion the edit bar is hidden again.
		assertEquals(View.GONE, photos.findViewById(R.id.image_operfile).getVisibility());
	}

	@Test
	public void photosAndRecordingsAreGroupedByNVR() throws Exception {
		// The IP that SimulatedNVR.reset returns appears in the Garage header as "(ip)".
		String ip = SimulatedNVR.reset().ip;
		Global.mNVRInfoList.add(nvr(GARAGE, "Garage NVR", ip));
		Global.mNVRInfoList.add(nvr(YARD, "Yard NVR", ""));
		// Seven pictures alternating between channels 0 and 1 form one group of 7, in rows of 3, 3
		// and 1.
		for (int i = 0; i < 7; i++) {
			picture(GARAGE, i % 2, "g" + i + ".png");
		}
		picture(SHED, 3, "s.png");
		picture(SHED, 3, "t.png");
		recording(YARD, 0, "y.mp4", 2048);
		recording(SHED, 1, "s.mp4", 2048);

		// The names come from Global.mNVRInfoList here, since nothing is saved to the database in
		// this test.
		PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class).setup().get();
		Map<String, List<String>> groups = groups(((ListView) photos.findViewById(R.id.lv_photo)).getAdapter());
		Map<String, List<String>> expected = new HashMap<String, List<String>>();
		expected.put("Garage NVR(" + ip + ")#7", Arrays.asList("3", "3", "1"));
		// An NVR that is not in the list keeps its folder name.
		expected.put(SHED + "#2", Arrays.asList("2"));
		// Comparing maps ignores the order in which the folders are listed.
		assertEquals(expected, groups);

		photos.findViewById(R.id.imgbtn_video).performClick();
		expected.clear();
		// Garage has no recordings, so the video list has no Garage header.
		expected.put("Yard NVR#1", Arrays.asList("1"));
		expected.put(SHED + "#1", Arrays.asList("1"));
		assertEquals(expected, groups(((ListView) photos.findViewById(R.id.lv_video)).getAdapter()));
	}

	@Test
	public void recordingsOfOneKilobyteOrLessAreDeletedWhenListed() throws Exception {
		File kept = recording(GARAGE, 0, "kept.mp4", 1025);
		File exact = recording(GARAGE, 0, "exact.mp4", 1024);
		File empty = recording(GARAGE, 1, "empty.mp4", 0);
		File onlyTiny = recording(YARD, 0, "tiny.mp4", 10);
		File smallPhoto = picture(YARD, 0, "p.png");
		// Confirms that the photo is as small as the dropped recordings, so its survival shows
		// that the size rule applies to recordings only.
		assertTrue(smallPhoto.length() <= 1024);

		PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class).setup().get();
		// Opening the video list is what deletes the small recordings, so the checks follow the
		// click.
		photos.findViewById(R.id.imgbtn_video).performClick();
		assertTrue(kept.exists());
		assertFalse(exact.exists());
		assertFalse(empty.exists());
		assertFalse(onlyTiny.exists());
		assertTrue("photos are kept whatever their size", smallPhoto.exists());
		// The yard's only recording was dropped, so it gets no header; Garage, which is not in the
		// NVR list, keeps its folder name.
		assertEquals("no header for an NVR whose recordings were all dropped", Arrays.asList(GARAGE + "#1", "1"),
				describe(((ListView) photos.findViewById(R.id.lv_video)).getAdapter()));
	}

	/**
	 * Builds an NVR with every field the app reads filled in, so that a missing value cannot stop
	 * the lookup by MAC.
	 */
	private static NVRInfo nvr(String mac, String name, String ip) {
		NVRInfo nvr = new NVRInfo();
		nvr.mac = mac;
		nvr.devName = name;
		nvr.uid = "";
		nvr.ip = ip;
		nvr.ddns = "";
		nvr.productType = "1";
		nvr.user = "admin";
		nvr.pwd = "";
		return nvr;
	}

	private static void saveNVR(String mac, String name, String ip) {
		// Fails the test at once if the database insert is refused.
		assertTrue(DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertNVRInfo(nvr(mac, name, ip)));
	}

	/** A snapshot as the live view saves it: a picture file under SDPath/mac/snapImg/channel/. */
	private static File picture(String mac, int channel, String name) throws Exception {
		// mkdirs creates the channel folder; the picture is written at 64 by 48, not square, so
		// cropping is tested.
		File f = new File(Constant.SDPath + mac + FileUtil.SNAPFILENAME + channel, name);
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	private static File recording(String mac, int channel, String name, int size) throws Exception {
		// The recording is size zero bytes; only its length matters to the listing rule, whose
		// limit is 1024 bytes.
		File f = new File(Constant.SDPath + mac + FileUtil.RECODEFILENAME + channel, name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[size]);
		}
		return f;
	}

	/** The list's rows: each header as "name#count", each picture row as its number of pictures. */
	private static List<String> describe(ListAdapter adapter) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			// A header item is a String and a picture row is a String[], reported here by its
			// length.
			rows.add(o instanceof String ? (String) o : String.valueOf(((String[]) o).length));
		}
		return rows;
	}

	/** The rows of each header, whatever order the folders are listed in. */
	private static Map<String, List<String>> groups(ListAdapter adapter) {
		Map<String, List<String>> groups = new HashMap<String, List<String>>();
		List<String> current = null;
		for (String row : describe(adapter)) {
			// A header is recognised by "#", which describe puts only in header items.
			if (row.contains("#")) {
				current = new ArrayList<String>();
				groups.put(row, current);
			} else {
				current.add(row);
			}
		}
		return groups;
	}

	/**
	 * Drags from 90% to 10% of the width in four moves 20% apart over 50 ms; for a width of 1000
	 * the x values are 900, 700, 500, 300, 100 and an up event at 100.
	 */
	private static void swipeLeft(View pager) {
		int w = pager.getWidth();
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, 10, 0));
		for (int i = 1; i <= 4; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - 0.2f * i), 10, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, w * 0.1f, 10, 0));
		// Lets the pager's scroll settle before the caller reads the current page.
		ShadowLooper.idleMainLooper();
	}

	private static void deleteTree(File f) {
		// listFiles gives null for a plain file or a missing folder, so the recursion stops there;
		// each folder is emptied before it is deleted.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}
}
