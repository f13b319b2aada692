package scratchnvr;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.daltavia.nvr.sdk.*;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.model.*;
import com.zendevo.foscamnvr.userwidget.VideoSurfaceView;
import com.zendevo.foscamnvr.util.ParseNVRReturn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.display.ShadowBitmapSurfaceView;
import stubs.nvr.SimulatedNVR;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class NvrScratchTest {

	private static String event(int h, int id) {
		FosEvet_Data e = new FosEvet_Data();
		for (int i = 0; i < 50; i++) {
			e.id = -1; e.data = null;
			if (FosNVRJNI.GetEvent(h, e) == 0) {
				assertEquals(id, e.id);
				return new String(e.data);
			}
		}
		fail("no event " + id);
		return null;
	}

	@Test
	public void sdk() throws Exception {
		SimulatedNVR nvr = SimulatedNVR.reset();
		assertEquals(0, FosNVRJNI.Init());
		FosNVRJNI.SetLogLevel(7);
		NVR_Node[] nodes = new NVR_Node[20];
		Integer n = new Integer(-1);
		FosNVRJNI.Discovery(nodes, 20, n, 100);
		assertEquals(1, n.intValue());
		assertEquals(nvr.ip, nodes[0].ip);
		System.out.println("ip " + nvr.ip + " uid " + nvr.uid);
		assertEquals(0, FosNVRJNI.Create(0, 16, "nowhere", 88, "admin", "x", 1));
		int bad = FosNVRJNI.Create(0, 16, nvr.ip, 88, "admin", "wrong", 1);
		assertEquals(-4, FosNVRJNI.Login(bad, new Integer(-1), 5000));
		int h = FosNVRJNI.Create(0, 16, nvr.uid, 0, "admin", "Admin123", 0);
		assertTrue(h > 0);
		Integer right = new Integer(-1);
		assertEquals(0, FosNVRJNI.Login(h, right, 5000));
		assertEquals(2, right.intValue());
		String li = event(h, 11);
		assertEquals("0", ParseNVRReturn.loginInfo(li));
		Global.currentNVRInfo.mediaType = 8;
		InitInfoModel init = ParseNVRReturn.initInfo(event(h, 13));
		assertEquals(8, init.machineType);
		assertEquals(2, init.usrRight);
		assertEquals("FI9900E", init.modelName[0]);
		assertEquals("FI9900E", init.modelName[4]);
		System.out.println("models " + Arrays.toString(init.modelName) + " appVer " + Arrays.toString(init.appVer) + " pt " + Arrays.toString(init.ptFlag));
		NVRAbilityInitModel ab = ParseNVRReturn.NVRAbilityInitResult(event(h, 92));
		assertEquals("1", ab.res1);
		FosNVRJNI.SendCGICmd(h, "cmd=getDevInfo&Token=" + Global.mToken.CGI_TOKEN, 3000);
		DevInfoModel dev = ParseNVRReturn.cgiDevInfo(event(h, 22));
		assertEquals(nvr.devName, dev.devName);
		FosNVRJNI.SendCGICmd(h, CGICmdList.setDevInfoCmd("Shed"), 3000);
		CmdResultModel cr = ParseNVRReturn.getCmdResultModelModel(event(h, 22));
		assertEquals("setDevInfo", cr.cmd); assertEquals("0", cr.result);
		FosNVRJNI.SendCGICmd(h, CGICmdList.getDevInfoCmd(), 3000);
		assertEquals("Shed", ParseNVRReturn.cgiDevInfo(event(h, 22)).devName);
		for (int i = 0; i < 8; i++) {
			FosNVRJNI.SendCGICmd(h, CGICmdList.getIPCListCmd(i), 3000);
			IPCListModel m = ParseNVRReturn.cgiIPCList(event(h, 22));
			System.out.println("ipc " + m.chnnl + " en " + m.isEnable + " st " + m.status + " " + m.devName + " " + m.ipAddr + " " + m.appver);
		}
		FosNVRJNI.SendCGICmd(h, CGICmdList.getUserP2PInfoCmd(), 3000);
		assertEquals(nvr.uid, ParseNVRReturn.cgiUserP2PInfo(event(h, 22)).uid);
		FosNVRJNI.SendCGICmd(h, CGICmdList.setMirrorConfigCmd(1, 1, 0, 0), 3000);
		assertEquals("0", ParseNVRReturn.getResult(event(h, 22)));
		FosNVRJNI.SendCGICmd(h, CGICmdList.getMirrorConfigCmd(1), 3000);
		MirrorConfigModel mc = ParseNVRReturn.CGIGetMirrorConfig(event(h, 22));
		assertEquals(1, mc.isMirror); assertEquals(0, mc.isFlipped);
		FosNVRJNI.SendCGICmd(h, CGICmdList.getVideoStreamParamCmd(0, 0), 3000);
		VideoStreamParamModel vs = ParseNVRReturn.CGIGetVideoStreamParam(event(h, 22));
		assertEquals(1280, vs.resWidth);
		FosNVRJNI.SendCGICmd(h, CGICmdList.ptzCmdCmd(0, 10007), 3000);
		assertEquals("0", ParseNVRReturn.getResult(event(h, 22)));
		assertEquals(10007, nvr.lastPtzCommand);
		FosNVRJNI.SendCGICmd(h, CGICmdList.ptzCmdCmd(3, 10007), 3000);
		assertEquals("-1", ParseNVRReturn.getResult(event(h, 22)));

		// live
		assertEquals(-1, FosNVRJNI.OpenVideo(h, 4, 0, 258));
		assertEquals(-1, FosNVRJNI.OpenVideo(h, 6, 0, 258));
		assertEquals(0, FosNVRJNI.OpenVideo(h, 0, 0, 258));
		FrameData fd = new FrameData();
		long t0 = System.currentTimeMillis();
		for (int i = 0; i < 5; i++) assertEquals(128 * 72 * 4, FosNVRJNI.GetVideoData(h, 0, fd, 5));
		Bitmap fb = Bitmap.createBitmap(128, 72, Bitmap.Config.ARGB_8888); fb.copyPixelsFromBuffer(java.nio.ByteBuffer.wrap(fd.data)); System.out.println("5 frames in " + (System.currentTimeMillis() - t0) + " ms; px(100,60) " + Integer.toHexString(fb.getPixel(100,60)));
		// record
		File dir = Files.createTempDirectory("rec").toFile();
		File f = new File(dir, "a.mp4");
		assertEquals(0, FosNVRJNI.StartRecord(h, 0, 1, f.getPath()));
		Thread.sleep(700);
		assertEquals(0, FosNVRJNI.StopRecord(h, 0));
		assertEquals(-1, FosNVRJNI.StopRecord(h, 0));
		System.out.println("record " + f.length());
		assertTrue(f.length() > 1024);
		Files.copy(f.toPath(), new File("/tmp/nvr-scratch.mp4").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// search + playback
		Calendar c = Calendar.getInstance(); c.add(Calendar.DAY_OF_MONTH, -1);
		c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0);
		long s = c.getTimeInMillis() / 1000, e = s + 86399;
		assertEquals(0, FosNVRJNI.SearchRecordFile(h, s, e, 2, 15));
		event(h, 24); event(h, 26);
		SearchNodeResp[] arr = new SearchNodeResp[5000];
		int cnt = FosNVRJNI.GetSearchNodes(h, arr, 5000, 0, 499);
		System.out.println("nodes " + cnt + " first " + arr[0].tmStart + "-" + arr[0].tmEnd + " ch " + arr[0].channel);
		assertEquals(27, cnt);
		assertEquals(0, FosNVRJNI.GetSearchNodes(h, arr, 5000, 500, 999));
		SearchNodeResp last = arr[cnt - 1];
		assertEquals(0, FosNVRJNI.OpenPlayBack(h, 2, s, e, last.tmEnd - 1, -1, 258));
		int r = 0, frames = 0; long firstPts = -1;
		while (r != 69 && frames < 100) { r = FosNVRJNI.GetPBVideoData(h, 1, fd, 5); if (firstPts < 0) firstPts = fd.pts; frames++; }
		System.out.println("pb frames " + frames + " first pts " + firstPts + " last " + fd.pts + " r " + r);
		assertEquals(69, r);
		assertEquals(0, FosNVRJNI.GetPBVideoData(h, 1, fd, 5));
		assertEquals(0, FosNVRJNI.OpenPlayBack(h, 2, s, e, arr[0].tmStart, -1, 258));
		assertEquals(-256, FosNVRJNI.PausePlayBack(h));
		assertEquals(0, FosNVRJNI.GetPBVideoData(h, 1, fd, 5));
		assertEquals(-256, FosNVRJNI.ResumePlayBack(h));
		assertTrue(FosNVRJNI.GetPBVideoData(h, 1, fd, 5) > 0);
		assertEquals(0, FosNVRJNI.ClosePlayback(h));
		// upgrade
		File img = new File(dir, "fw.bin");
		Files.write(img.toPath(), "product=FN7108E\nversion=2.2.0.5\n".getBytes());
		assertEquals(0, FosNVRJNI.AppUpgrade(h, 1, img.toURI().toString(), 0));
		assertEquals("2.2.0.5", nvr.firmwareVersion);
		assertEquals(0, FosNVRJNI.AppUpgrade(h, 1, new File(dir, "none").toURI().toString(), 0));
		assertEquals(-116, ParseNVRReturn.AppUpgradeResult(event(h, 98)));
		Files.write(img.toPath(), "model=FI9900E\nappver=2.22.0.1\n".getBytes());
		assertEquals(0, FosNVRJNI.AppUpgrade(h, 2, img.toURI().toString(), 3));
		assertEquals(0, ParseNVRReturn.IPCUpgradeResult(event(h, 99)));
		assertEquals("2.22.0.1", nvr.channels.get(1).appVer);
		assertEquals(0, FosNVRJNI.Logout(h));
		FosNVRJNI.Release(h, nvr.uid);
		assertEquals(-1, FosNVRJNI.Login(h, new Integer(-1), 5000));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void displayNative() throws Exception { display(true); }

	@Test
	public void displayLegacy() throws Exception { display(false); }

	private void display(boolean checkPixels) throws Exception {
		SimulatedNVR nvr = SimulatedNVR.reset();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(a);
		final List<String> calls = new ArrayList<>();
		SurfaceView plain = new SurfaceView(a);
		plain.getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) { calls.add("created"); }
			public void surfaceChanged(SurfaceHolder holder, int f, int w, int h) { calls.add("changed " + w + "x" + h); }
			public void surfaceDestroyed(SurfaceHolder holder) { calls.add("destroyed"); }
		});
		root.addView(plain, new FrameLayout.LayoutParams(200, 100));
		a.setContentView(root);
		ShadowLooper.idleMainLooper();
		System.out.println("calls " + calls + " w " + plain.getWidth() + " wv " + plain.getWindowVisibility() + " att " + plain.isAttachedToWindow() + " vis " + plain.getVisibility());
		assertTrue(plain.getHolder().getSurface().isValid());
		Canvas cv = plain.getHolder().lockCanvas();
		cv.drawColor(Color.RED);
		plain.getHolder().unlockCanvasAndPost(cv);
		Bitmap last = ShadowBitmapSurfaceView.lastFrame(plain);
		System.out.println("last " + last.getWidth() + "x" + last.getHeight() + " px " + Integer.toHexString(last.getPixel(5, 5)));

		// real video view
		int h = FosNVRJNI.Create(0, 16, nvr.ip, 88, "admin", "Admin123", 1);
		assertEquals(0, FosNVRJNI.Login(h, new Integer(-1), 5000));
		Global.currentNVRInfo.nvrSDKHandler = h;
		VideoSurfaceView v = new VideoSurfaceView(a);
		root.addView(v, new FrameLayout.LayoutParams(160, 90));
		ShadowLooper.idleMainLooper();
		final List<Integer> msgs = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) { public void handleMessage(Message m) { msgs.add(m.what); } };
		assertEquals(0, FosNVRJNI.OpenVideo(h, 2, 1, 258));
		v.init(h, 2, handler);
		v.startDraw();
		Thread.sleep(1000);
		Bitmap live = ShadowBitmapSurfaceView.lastFrame(v);
		System.out.println("live px(80,60) " + Integer.toHexString(live.getPixel(80, 60)) + " px(2,2) " + Integer.toHexString(live.getPixel(2, 2)) + " want " + Integer.toHexString(nvr.channels.get(2).color));
		if (checkPixels) assertEquals(nvr.channels.get(2).color, live.getPixel(100, 70));
		v.stopDraw();
		ShadowLooper.idleMainLooper();
		int posted = ShadowBitmapSurfaceView.framesPosted(v);
		Bitmap vb = ShadowBitmapSurfaceView.lastFrame(v);
		System.out.println("video posted " + posted + " msgs " + msgs + " frame " + vb.getWidth() + "x" + vb.getHeight() + " px(80,60) " + Integer.toHexString(vb.getPixel(80, 60)) + " px(2,2) " + Integer.toHexString(vb.getPixel(2, 2)) + " want " + Integer.toHexString(nvr.channels.get(2).color));
		assertTrue(posted > 5);
		assertTrue(msgs.contains(2004));
		
		a.finish();
		root.removeView(v);
		System.out.println("after remove " + ShadowBitmapSurfaceView.hasSurface(v));
	}
}
