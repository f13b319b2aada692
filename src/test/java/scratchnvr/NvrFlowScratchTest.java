package scratchnvr;

import static org.junit.Assert.*;

import android.os.Looper;
import android.os.Message;

import com.daltavia.nvr.sdk.*;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.model.*;
import com.zendevo.foscamnvr.sdk.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.nvr.SimulatedNVR;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class NvrFlowScratchTest {
	@Test
	public void loginThroughTheApp() throws Exception {
		SimulatedNVR nvr = SimulatedNVR.reset();
		SyncNVRSDKUtil.judgeThreadNull();
		Thread.sleep(300);
		final List<Integer> got = Collections.synchronizedList(new ArrayList<Integer>());
		final List<String> cgi = Collections.synchronizedList(new ArrayList<String>());
		NVREventMsgHandler h = new NVREventMsgHandler(new NVREventMsg() {
			@Override public void onNVRCGIInfo(FosEvet_Data d) { cgi.add(new String(d.data)); }
		}) {
			@Override public void handleMessage(Message m) { got.add(m.what); if (m.what == 2000) got.add(10000 + m.arg1); super.handleMessage(m); }
		};
		NVRInfo info = new NVRInfo();
		info.ip = nvr.ip; info.port = 88; info.user = "admin"; info.pwd = "Admin123"; info.mediaType = 8;
		Global.currentNVRInfo = info;
		GetNVREventThread ev = new GetNVREventThread(0, h);
		if (Boolean.getBoolean("early")) ev.start();
		long t0 = System.currentTimeMillis();
		SyncNVRSDKUtil.sendLoginMsg(info, h);
		while (info.nvrSDKHandler <= 0 && System.currentTimeMillis() - t0 < 5000) Thread.sleep(10);
		if (!Boolean.getBoolean("early")) ev.start();
		while (!got.contains(92) && System.currentTimeMillis() - t0 < 5000) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
		System.out.println("events " + got + " in " + (System.currentTimeMillis() - t0) + " handle " + info.nvrSDKHandler);
		new SendCGICmdThread(CGICmdList.getDevInfoCmd()).run();
		while (cgi.isEmpty() && System.currentTimeMillis() - t0 < 5000) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
		System.out.println("cgi " + cgi);
		// wrong password via the app
		info.pwd = "nope"; got.clear();
		SyncNVRSDKUtil.sendLoginMsg(info, h);
		t0 = System.currentTimeMillis();
		while (!got.contains(2000) && System.currentTimeMillis() - t0 < 5000) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
		System.out.println("wrong pwd " + got);
		// unknown address
		info.ip = "nvr.invalid"; info.pwd = "Admin123"; got.clear();
		info.ddns = "nowhere.example";
		SyncNVRSDKUtil.sendLoginMsg(info, h);
		t0 = System.currentTimeMillis();
		while (!got.contains(2000) && System.currentTimeMillis() - t0 < 5000) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
		System.out.println("unknown " + got + " after " + (System.currentTimeMillis() - t0));
		ev.StopGetEvent();
		SyncNVRSDKUtil.quitLooperSafely();
		System.out.println("fake clock " + android.os.SystemClock.uptimeMillis());
	}
}
