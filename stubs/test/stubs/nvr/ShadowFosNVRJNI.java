// Stands in for the NVR's native SDK library behind com.daltavia.nvr.sdk.FosNVRJNI: a Robolectric
// shadow whose natives are answered by the simulated NVR (SimulatedNVR) instead of the native code,
// which is never loaded.
package stubs.nvr;

import com.daltavia.nvr.sdk.FosEvet_Data;
import com.daltavia.nvr.sdk.FosNVRJNI;
import com.daltavia.nvr.sdk.FrameData;
import com.daltavia.nvr.sdk.NVR_Node;
import com.daltavia.nvr.sdk.SearchNodeResp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;

/**
 * Every native the app calls. Integer out-parameters are written the way the native code does,
 * into the Integer object itself.
 */
@Implements(FosNVRJNI.class)
public class ShadowFosNVRJNI {

	/** No native library is loaded. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static int Init() {
		return SimulatedNVR.get().init();
	}

	@Implementation
	protected static void SetLogLevel(int level) {
		SimulatedNVR.get().setLogLevel(level);
	}

	@Implementation
	protected static int StartP2PProxy() {
		return SimulatedNVR.get().startP2PProxy();
	}

	@Implementation
	protected static void StopP2PProxy() {
		SimulatedNVR.get().stopP2PProxy();
	}

	@Implementation
	protected static int Discovery(NVR_Node[] nn, int count, Integer rv, int timeout) {
		int found = SimulatedNVR.get().discovery(nn, count, timeout);
		setInteger(rv, found);
		return 0;
	}

	@Implementation
	protected static int Create(int nNetType, int nSvrType, String UserText, int nSvrIdcNo, String Id, String Passwd,
			int nIsUseP2PProxy) {
		// nNetType and nSvrType are dropped here; UserText is taken as the address (matched
		// against the device UID when nIsUseP2PProxy is 0) and nSvrIdcNo as its port.
		return SimulatedNVR.get().create(UserText, nSvrIdcNo, Id, Passwd, nIsUseP2PProxy);
	}

	@Implementation
	protected static int Login(int nHandle, Integer rv, int timeout) {
		SimulatedNVR nvr = SimulatedNVR.get();
		int result = nvr.login(nHandle);
		if (result == SimulatedNVR.LOGIN_OK) {
			setInteger(rv, nvr.userRight(nHandle));
		}
		// The login reply delay is slept only after the result has been decided.
		SimulatedNVR.pause(nvr.loginReplyMs);
		return result;
	}

	@Implementation
	protected static int Logout(int nHandle) {
		return SimulatedNVR.get().logout(nHandle);
	}

	@Implementation
	protected static void Release(int nHandle, String strIdentify) {
		SimulatedNVR.get().release(nHandle);
	}

	@Implementation
	protected static int GetEvent(int nHandle, FosEvet_Data fosEvet) {
		return SimulatedNVR.get().getEvent(nHandle, fosEvet);
	}

	@Implementation
	protected static int SendCGICmd(int nHandle, String strCmd, int nSize) {
		// nSize is dropped; only the command text reaches the simulated device.
		return SimulatedNVR.get().sendCgi(nHandle, strCmd);
	}

	@Implementation
	protected static int OpenVideo(int nHandle, int nIndex, int nLiveStream, int nMediaType) {
		// nMediaType is dropped here.
		return SimulatedNVR.get().openVideo(nHandle, nIndex, nLiveStream);
	}

	@Implementation
	protected static int CloseVideo(int nHandle, int nChannelID) {
		return SimulatedNVR.get().closeVideo(nHandle, nChannelID);
	}

	@Implementation
	protected static int GetVideoData(int nHandle, int nChannelID, FrameData frameData, int nMaxBufferSize) {
		// nMaxBufferSize is dropped here.
		return SimulatedNVR.get().getVideoData(nHandle, nChannelID, frameData);
	}

	@Implementation
	protected static int GetAudioData(int nHandle, int nChannelID, FrameData frameData) {
		return SimulatedNVR.get().getAudioData(nHandle, nChannelID, frameData);
	}

	@Implementation
	protected static int StartRecord(int nHandle, int nChannelID, int nStream, String strFileName) {
		// nStream is dropped; the file takes the stream type already open on that channel.
		return SimulatedNVR.get().startRecord(nHandle, nChannelID, strFileName);
	}

	@Implementation
	protected static int StopRecord(int nHandle, int nChannelID) {
		return SimulatedNVR.get().stopRecord(nHandle, nChannelID);
	}

	@Implementation
	protected static int SearchRecordFile(int nHandle, long startTime, long endTime, int nChannelID, int nPBMediaType) {
		return SimulatedNVR.get().searchRecordFile(nHandle, startTime, endTime, nChannelID, nPBMediaType);
	}

	/** The app passes (array, its capacity, first index, last index). */
	@Implementation
	protected static int GetSearchNodes(int nHandle, SearchNodeResp[] snr, int Indexs, int nCount, int nAlarm) {
		return SimulatedNVR.get().getSearchNodes(nHandle, snr, Indexs, nCount, nAlarm);
	}

	/** fileSize carries the second to start playing from. */
	@Implementation
	protected static int OpenPlayBack(int nHandle, int nChannelID, long startTime, long stopTime, long fileSize, int nSearchType,
			int nPbMediaType) {
		// nSearchType and nPbMediaType are dropped here.
		return SimulatedNVR.get().openPlayback(nHandle, nChannelID, startTime, stopTime, fileSize);
	}

	@Implementation
	protected static int GetPBVideoData(int nHandle, int nChannelID, FrameData frameData, int stream) {
		return SimulatedNVR.get().getPlaybackData(nHandle, nChannelID, frameData);
	}

	@Implementation
	protected static int PausePlayBack(int nHandle) {
		return SimulatedNVR.get().pausePlayback(nHandle);
	}

	@Implementation
	protected static int ResumePlayBack(int nHandle) {
		return SimulatedNVR.get().resumePlayback(nHandle);
	}

	@Implementation
	protected static int ClosePlayback(int nHandle) {
		return SimulatedNVR.get().closePlayback(nHandle);
	}

	@Implementation
	protected static int AppUpgrade(int nHandle, int nType, String strPath, int fsize) {
		return SimulatedNVR.get().appUpgrade(nHandle, nType, strPath, fsize);
	}

	/**
	 * Writes into the Integer object. A boxed value the JVM shares from its cache (Integer.valueOf of
	 * -128..127) is left alone, since changing it would change that number everywhere.
	 */
	static void setInteger(Integer box, int value) {
		if (box == null || box == Integer.valueOf(box.intValue())) {
			return;
		}
		try {
			Field field = Integer.class.getDeclaredField("value");
			field.setAccessible(true);
			field.setInt(box, value);
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new IllegalStateException("cannot set an Integer out-parameter; run with --add-opens java.base/java.lang=ALL-UNNAMED", e);
		}
	}
}
