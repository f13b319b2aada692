/*
 * Exercises the live view's control bar under Robolectric against SimulatedNVR. Each test opens a
 * playing LiveScreen, taps a control and waits for one of three results: a change on the simulated
 * camera or stream, a file under the NVR's folder, or the control's tip. setUp mounts external
 * storage with free space, which the snapshot and recording checks read. Native graphics mode lets
 * the saved snapshot decode to a real bitmap. The last test calls the NVR reply parsers directly.
 */
package com.zendevo.foscamnvr.view.videolive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quatelio.xpyguardian.R;
import com.zendevo.foscamnvr.TestSupport;
import com.zendevo.foscamnvr.common.Constant;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.model.EPtzCmd;
import com.zendevo.foscamnvr.model.EResolutionMode;
import com.zendevo.foscamnvr.model.ERecordStatue;
import com.zendevo.foscamnvr.model.IPCListModel;
import com.zendevo.foscamnvr.model.InitInfoModel;
import com.zendevo.foscamnvr.util.ParseNVRReturn;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import stubs.nvr.SimulatedNVR;

/**
 * The controls under the live picture: snapshot, recording, HD/SD, mirror/flip,
 * PTZ, talk and cruise, and the reading of the NVR's replies they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveControlsTest {

	/**
	 * Set inside each test. The liveVideo rule reads it only through its supplier, after the test
	 * has opened the screen.
	 */
	private LiveScreen screen;
	private SimulatedNVR nvr;

	@Rule
	public final ExternalResource liveVideo = TestSupport.liveVideo(() -> screen);

	@Before
	public void setUp() throws Exception {
		// The current SimulatedNVR instance, whose MAC also names the folders that dir builds.
		nvr = SimulatedNVR.get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1 GB free on the phone's storage.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
	}

	@Test
	public void snapshotSavesTheNextFrameAsJpeg() throws Exception {
		// Any sound the screen plays reports a 200 ms length with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(200, 0));
		screen = LiveScreen.openPlaying();
		screen.tap(R.id.rl_snap);
		screen.waitForTip(R.string.snap_succ);
		// Snapshots of channel 0 are saved under the NVR's MAC folder.
		File[] pictures = dir("/snapImg/0").listFiles();
		assertEquals(1, pictures.length);
		assertTrue(pictures[0].getName().endsWith(".jpg"));
		byte[] jpeg = Files.readAllBytes(pictures[0].toPath());
		// The file must begin with the JPEG start-of-image marker.
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, Arrays.copyOf(jpeg, 2));
		Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The picture has the main stream's frame size.
		assertEquals(nvr.channels.get(0).main.frameWidth(), picture.getWidth());
		assertEquals(nvr.channels.get(0).main.frameHeight(), picture.getHeight());

		// The next snapshot goes to a full storage: its file is /dev/full, so the write fails.
		screen.activity.findViewById(R.id.rl_snap).performClick();
		// The click comes first because it sets the private fileName. Reflection reads that name,
		// and a symlink to /dev/full is put at the .jpg path, so writing the picture fails with no
		// space left.
		Field name = VideoPlayControlFragment.class.getDeclaredField("fileName");
		name.setAccessible(true);
		Files.createSymbolicLink(new File(VideoPlayControlFragment.snapPath
				+ name.get(screen.activity.mControlFragments.mVideo_play_control) + ".jpg").toPath(), Paths.get("/dev/full"));
		screen.waitForTip(R.string.snap_fail);
	}

	@Test
	public void recordButtonRecordsTheSinglePictureUntilPressedAgain() throws Exception {
		screen = LiveScreen.openPlaying();
		MyVideoLiveActivity live = screen.activity;
		// The recording mark on the first tile of the single-picture view.
		View dot = live.mMultiChannelSurfaceView_1.vsf_play[0].findViewById(R.id.tv_recording);
		screen.tap(R.id.rl_record);
		TestSupport.waitFor("recording", () -> live.mNVRChannelsStatus[0].recordStatue == ERecordStatue.IS_RECORDING.getValue());
		assertEquals(View.VISIBLE, dot.getVisibility());
		final File folder = dir("/record/0");
		// The file must grow past 1 KB, which shows that frames are written while recording runs.
		TestSupport.waitFor("a recording of more than 1 KB", () -> folder.listFiles().length == 1 && folder.listFiles()[0].length() > 1024);

		screen.tap(R.id.rl_record);
		TestSupport.waitFor("stopped", () -> live.mNVRChannelsStatus[0].recordStatue == ERecordStatue.NO_RECORDING.getValue());
		// Stopping hides the mark and leaves exactly one .mp4 file.
		assertEquals(View.INVISIBLE, dot.getVisibility());
		File[] files = folder.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".mp4"));
	}

	@Test
	public void gridAndStorageRefuseRecordingWithTheirTips() throws Exception {
		screen = LiveScreen.openPlaying();
		MyVideoLiveActivity live = screen.activity;
		// Switches to the four-picture grid and closes the chooser.
		screen.tap(R.id.rl_multi_channel);
		screen.tap(R.id.tv_four_screen);
		screen.tap(R.id.iv_screen_control_close);
		// In the grid, record and HD/SD are refused with their own tips.
		tapExpectingTip(R.id.rl_record, R.string.not_adjusts_record);
		tapExpectingTip(R.id.rl_hd, R.string.not_adjusts_hd_sd);

		LiveScreen.swipeLeft(live.mMultiChannelSurfaceView_4.ui_scroll_layout);
		// Swiping left shows the second page of four, whose first channel is index 4.
		assertEquals("the first channel of the page", 4, live.currChannel);
		tapExpectingTip(R.id.rl_record, R.string.dev_is_offline);
		// Storage is checked before the channel. With the offline channel still current, removing
		// the registered free space gives the space tip, and unmounting the card gives the card
		// tip.
		ShadowStatFs.reset();
		tapExpectingTip(R.id.rl_record, R.string.live_video_not_enough_sdsize);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tapExpectingTip(R.id.rl_record, R.string.live_video_not_find_sdcard);
		// Tile 5 has no camera, so recording tips no_device.
		LiveScreen.tapTile(live.mMultiChannelSurfaceView_4.vsf_play[5]);
		assertEquals(5, live.currChannel);
		tapExpectingTip(R.id.rl_record, R.string.no_device);
		// The record folder was never created, so listFiles returns null.
		assertNull("nothing was recorded", dir("/record").listFiles());
	}

	@Test
	public void hdSdSliderShowsTheQualityAndSetsTheStream() throws Exception {
		screen = LiveScreen.openPlaying();
		SimulatedNVR.StreamParams main = nvr.channels.get(0).main;
		screen.tap(R.id.rl_hd);
		final SeekBar slider = screen.activity.findViewById(R.id.sb_videostream);
		// The slider position the app derives from the stream's current bit rate in 720p mode.
		final int shown = EResolutionMode.HD_COM_720P.getCurrHdsdValue(main.bitRate);
		TestSupport.waitFor("the slider at the stream's quality", () -> slider.getProgress() == shown);

		// The finger lifted at a fifth of the bar: 360p on this camera (sensor below 4K, not the China cloud).
		long t = SystemClock.uptimeMillis();
		// x lies one fifth of the way along the track, measured between the paddings. A down and
		// an up there set the progress.
		float x = slider.getPaddingLeft() + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) / 5f;
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f, 0));
		final int value = slider.getProgress();
		// One fifth of the bar is about 20, so the value must fall between 10 and 30.
		assertTrue(value > 10 && value < 30);
		// The NVR then gets 640x360, a bit rate and a frame rate derived from the same value, and
		// a GOP of three times the frame rate. For example, 15 fps gives a GOP of 45.
		TestSupport.waitFor("the new stream settings on the NVR", () -> main.resWidth == 640);
		assertEquals(360, main.resHeight);
		assertEquals(EResolutionMode.HD_COM_360P.getCurrBitRate(value), main.bitRate);
		int fps = EResolutionMode.HD_COM_360P_FPS.getCurrFrameRate(value);
		assertEquals(fps, main.frameRate);
		assertEquals(fps * 3, main.gop);
	}

	@Test
	public void mirrorAndFlipShowAndChangeTheCameraSettings() throws Exception {
		SimulatedNVR.Channel camera = nvr.channels.get(0);
		// The camera starts mirrored, so the mirror button must show as pressed when the panel
		// opens.
		camera.mirror = true;
		screen = LiveScreen.openPlaying();
		screen.tap(R.id.rl_mirr_flip);
		final View mirror = screen.activity.findViewById(R.id.iv_mirr);
		final View flip = screen.activity.findViewById(R.id.iv_flip);
		TestSupport.waitFor("the mirror shown on", () -> pressed(mirror) && !pressed(flip));

		screen.tap(R.id.iv_mirr);
		TestSupport.waitFor("mirror off", () -> !camera.mirror && !pressed(mirror));
		screen.tap(R.id.iv_flip);
		TestSupport.waitFor("flip on", () -> camera.flip && pressed(flip));

		// Refused (the account lost its admin right): the tip, and the button keeps its state.
		nvr.account("admin").right = SimulatedNVR.RIGHT_OPERATOR;
		screen.tap(R.id.iv_mirr);
		screen.waitForTip(R.string.set_fail);
		assertTrue(!camera.mirror && !pressed(mirror));
		nvr.account("admin").right = SimulatedNVR.RIGHT_ADMIN;
		screen.tap(R.id.iv_mirr);
		TestSupport.waitFor("mirror on", () -> camera.mirror && pressed(mirror));
	}

	@Test
	public void ptzPadMovesTheCameraWhileHeldAndCentresIt() throws Exception {
		// Channel 1 reports no pan or tilt, which is used at the end of the test.
		nvr.channels.get(1).ptFlag = 0;
		screen = LiveScreen.openPlaying();
		final SimulatedNVR.Channel camera = nvr.channels.get(0);
		screen.tap(R.id.rl_ptz);
		View up = screen.activity.findViewById(R.id.imgbtn_ptz_up);
		// The camera moves while the up arrow is held. Releasing sends the stop command and clears
		// ptzAction.
		LiveScreen.touch(up, MotionEvent.ACTION_DOWN);
		TestSupport.waitFor("moving up", () -> camera.ptzAction == EPtzCmd.PTZ_CMD_MOVE_UP.getValue());
		LiveScreen.touch(up, MotionEvent.ACTION_UP);
		TestSupport.waitFor("stopped", () -> camera.ptzAction == 0 && nvr.lastPtzCommand == EPtzCmd.PTZ_CMD_RUN_STOP.getValue());
		View centre = screen.activity.findViewById(R.id.imgbtn_ptz_center);
		// Pressing and releasing the centre button sends the reset command.
		LiveScreen.touch(centre, MotionEvent.ACTION_DOWN);
		LiveScreen.touch(centre, MotionEvent.ACTION_UP);
		TestSupport.waitFor("centred", () -> nvr.lastPtzCommand == EPtzCmd.PTZ_CMD_RESET.getValue());

		// The next camera cannot pan or tilt.
		screen.tap(R.id.iv_ptz_control_close);
		// Swiping in the single-picture view moves to channel 1.
		LiveScreen.swipeLeft(screen.activity.mMultiChannelSurfaceView_1.ui_scroll_layout);
		assertEquals(1, screen.activity.currChannel);
		tapExpectingTip(R.id.rl_ptz, R.string.no_support_function);
	}

	@Test
	public void talkAndCruiseOnlyShowTheirTips() throws Exception {
		screen = LiveScreen.openPlaying();
		// Talk and cruise only show tips.
		tapExpectingTip(R.id.rl_talk_speak, R.string.no_support_speak_talk);
		tapExpectingTip(R.id.rl_cruise, R.string.no_support_add_point);
	}

	@Test
	public void repliesAreReadOnlyForTheirOwnCommand() {
		String ipc = "<CGI_Result><cmd>getIPCList</cmd><result>0</result><chnnl>3</chnnl><isEnable>1</isEnable><status>0</status>"
				+ "<devName>Door</devName><ipAddr>cam-3.lan</ipAddr><httpPort>88</httpPort><mediaPort>89</mediaPort>"
				+ "<productType>FI9900E</productType><ptcls>0</ptcls><userName>admin</userName><appver>2.1</appver><sysver>1.4</sysver></CGI_Result>";
		// cgiIPCList reads each tag of a reply whose cmd tag is getIPCList.
		IPCListModel camera = ParseNVRReturn.cgiIPCList(ipc);
		assertEquals(3, camera.chnnl);
		assertEquals(1, camera.isEnable);
		assertEquals(0, camera.status);
		assertEquals("Door", camera.devName);
		assertEquals(89, camera.mediaPort);
		assertEquals("1.4", camera.sysver);
		// Each parser returns null when the cmd tag names another command.
		assertNull(ParseNVRReturn.cgiIPCList(ipc.replace("getIPCList", "getDevInfo")));
		assertNull(ParseNVRReturn.cgiDevInfo(ipc));

		// A setMirrorConfig reply is not taken as the get reply, so isMirror stays 0 even though
		// the reply carries 1.
		assertEquals(0, ParseNVRReturn.CGIGetMirrorConfig("<cmd>setMirrorConfig</cmd><chnnl>2</chnnl><isMirror>1</isMirror>").isMirror);

		assertEquals("-2", ParseNVRReturn.getResult("<cmd>ptzCMD</cmd><result>-2</result>"));
		assertEquals("no result counts as a failure", "1", ParseNVRReturn.getResult("<cmd>ptzCMD</cmd>"));

		// One digit per channel for as many channels as the NVR has; the names split at '&'.
		InitInfoModel init = ParseNVRReturn.initInfo("<CGI_Result><usrRight>2</usrRight><machineType>3</machineType><mac>00AA</mac>"
				+ "<ptFlag>1&0&1&1&</ptFlag><sensorType>8&1&1&8&</sensorType><modelName>FI9900E&&FI9821&</modelName></CGI_Result>");
		// Here only three values land in ptFlag and sensorType, and index 3 stays 0.
		assertEquals(3, init.machineType);
		assertArrayEquals(new int[] { 1, 0, 1, 0 }, Arrays.copyOf(init.ptFlag, 4));
		assertArrayEquals(new int[] { 8, 1, 1, 0 }, Arrays.copyOf(init.sensorType, 4));
		assertEquals("FI9900E", init.modelName[0]);
		// The empty piece between two '&' gives an empty name, not null.
		assertEquals("", init.modelName[1]);
		assertEquals("FI9821", init.modelName[2]);

		// Fewer values than channels: each one found is kept, and the fields after it are read.
		Global.currentNVRInfo.mediaType = 4;
		init = ParseNVRReturn.initInfo("<CGI_Result><modelName>FI9900E&FI9821&FI9816P&</modelName><appVer>2.1&2.2&2.3&</appVer></CGI_Result>");
		assertEquals("FI9816P", init.modelName[2]);
		assertNull(init.modelName[3]);
		assertEquals("2.3", init.appVer[2]);
		// Without a final '&', the last piece is still read.
		assertEquals("FI9821", ParseNVRReturn.initInfo("<CGI_Result><modelName>FI9900E&FI9821</modelName></CGI_Result>").modelName[1]);

		// As many channels as the app keeps, each value ending in '&' as well.
		Global.currentNVRInfo.mediaType = Global.MAX_CHANNELS;
		String models = "";
		// Builds M0& up to the last channel. M15 passing requires MAX_CHANNELS to be at least 16.
		for (int i = 0; i < Global.MAX_CHANNELS; i++) {
			models += "M" + i + "&";
		}
		init = ParseNVRReturn.initInfo("<CGI_Result><modelName>" + models + "</modelName></CGI_Result>");
		assertEquals("M0", init.modelName[0]);
		assertEquals("M15", init.modelName[15]);
	}

	private void tapExpectingTip(int id, int tip) throws Exception {
		screen.tap(id);
		screen.waitForTip(tip);
	}

	private static File dir(String sub) {
		// Folders are Constant.SDPath, then the NVR's MAC, then the sub-path, for example
		// /record/0.
		return new File(Constant.SDPath + SimulatedNVR.get().mac + sub);
	}

	/** The pressed look of the mirror and flip buttons: their text in the main colour. */
	private static boolean pressed(View button) {
		return ((TextView) button).getCurrentTextColor() == button.getContext().getColor(R.color.bg_main);
	}
}
