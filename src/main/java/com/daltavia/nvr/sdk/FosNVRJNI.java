/*
 * Exposes a native NVR client library to Java through static native methods, so every call runs in
 * the libraries the static block loads. The class keeps no Java state; sessions are named by the
 * int nHandle that most methods take, often with a channel ID. Most calls return an int, and
 * larger data travels through caller-allocated objects passed in, such as FrameData, FosEvet_Data,
 * byte arrays, and NVR_Node or SearchNodeResp arrays. The static block runs once, on first use of
 * the class, before any native method can link.
 */
package com.daltavia.nvr.sdk;

public class FosNVRJNI {
	public static native void SetLogLevel(int level);	
	public static native int Init();
	public static native int CheckJNIMem();
	public static native void DeInit();
	public static native int Create(int nNetType, int nSvrType, String UserText, int nSvrIdcNo, String Id, String Passwd, int nIsUseP2PProxy);
	public static native int Login(int nNetType, Integer rv, int timeout);	
	public static native int Discovery(NVR_Node[] nn, int count, Integer rv, int timeout);
	public static native int RestartDiscovery();
	public static native int StopDiscovery();
	public static native int Logout(int nHandle);
	public static native void Release(int nHandle, String strIdentify);
	
	public static native int OpenVideo(int nHandle, int nIndex, int nLiveStream, int nMediaType);
	/**
	 * The buffer limit is passed next to frameData; GetVideoData2 takes the same arguments plus a
	 * ScreenSplitInfo.
	 */
	public static native int GetVideoData( int nHandle, int nChannelID, FrameData frameData, int nMaxBufferSize);
	public static native int GetVideoData2( int nHandle, int nChannelID, FrameData frameData, int nMaxBufferSize, ScreenSplitInfo screenSplitInfo);
	public static native int CloseVideo(int nHandle, int nChannelID);
	
	public static native int OpenTalk(int nHandle, int nChannelID, int nTalkType);
	public static native int CloseTalk(int nHandle, int nChannelID);
	public static native int OpenAudio(int nHandle, int nChannelID, int nAudioType);
	public static native int CloseAudio(int nHandle, int nChannelID);
	public static native int PtzCtrl(int nHandle, int nPTZCmd);
	
	/**
	 * Times and file size are long here, while SearchNodeResp holds tmStart, tmEnd and fileSize as
	 * int, so values copied from search results widen without loss.
	 */
	public static native int OpenPlayBack(int nHandle, int nChannelID, long startTime, long stopTime, long fileSize, int nSearchType, int nPbMediaType);
	public static native int GetPBRawVideoData(int nHandle, int nChannelID, byte[] Data, int nMaxBufferSize, Integer rv);
	public static native int GetAudioData( int nHandle, int nChannelID, FrameData frameData );
	public static native int GetPBAudioData( int nHandle, int nChannelID, FrameData frameData );
	public static native int GetPBVideoData( int nHandle, int nChannelID, FrameData frameData, int stream );
	public static native int ClosePlayback(int nHandle);
	public static native int AppUpgrade(int nHandle, int nType, String strPath, int fsize);
	
	public static native int APPClosePlayback(int nHandle);
	public static native int PausePlayBack(int nHandle);
	public static native int ResumePlayBack(int nHandle);
	public static native int SearchRecordFile(int nHandle, long startTime, long endTime, int nChannelID, int nPBMediaType);
	public static native int GetSearchNodes(int nHandle, SearchNodeResp[] snr, int Indexs, int nCount, int nAlarm);	
	public static native int GetPBFrameSize(int nHandle, int nChannelID);
	public static native int GetPBSavedMemSize(int nHandle, int nChannelID);
	public static native int SetDownLoadPath(int nHandle, String strPath);
	public static native int DownLoadRecord(int nHandle, long startTime, long stopTime, int nChannelID, int nAlarm, int nMediaType, int nFileSize);
	public static native int DownLoadComplete(int nHandle);
	public static native int PlayBackCmd(int nHandle, int nCommand, int bitval, int nPlayRate); //seek, fast, back, ...
	public static native int ClearDownLoadRecord(int nHandle);
	public static native int DownLoadCancel(int nHandle);
	public static native int ImageSet(int nHandle, int nType, int nVal);
	public static native int GetSearchDevNodes(int nHandle, SearchDevResp sdr, int nNodeIndex);
	public static native int OpenRecodecVideo(int nHandle, int nChannelID,  int nVideoType, int nWidth, int nHeight, int nBitRate);
	public static native int GetRawVideoData(int nHandle, int nChannelID, byte[] Data, int nMaxBufferSize, Integer rv);
	public static native int CloseReCodecVideo(int nHandle, int nChannelID);
	public static native int DecSnap(int nHandle, int nChannelID, byte[] jpeg, Integer jsize);
	public static native String GetSdkVersion();
	
	/**
	 * Create also takes nIsUseP2PProxy; the proxy itself has separate start and stop calls.
	 */
	public static native int StartP2PProxy();
	public static native void StopP2PProxy();
	public static native int DecSnapPic(int nHandle, int nChannelID, String strPicPath, int nWidth);
	public static native int GetEvent(int nHandle, FosEvet_Data fosEvet);
	public static native int StartRecord(int nHandle, int nChannelID, int nStream, String strFileName);
	public static native int StopRecord(int nHandle, int nChannelID);
	public static native int SendGetIPCListCmd(int nHandle);
	public static native int SendCGICmd(int nHandle, String strCmd, int nSize);
	public static native int SendIPCCGIRaw(int nHandle, int nChannelID, String strCmd, int nSize);
	/**
	 * Two separate try blocks mean a missing IOTCAPIs or RDTAPIs does not stop the later libraries
	 * from loading. Each UnsatisfiedLinkError is only printed, so the class still initializes and
	 * the failure surfaces later as an UnsatisfiedLinkError from the first native call that cannot
	 * link.
	 */
	static
	{
		try
		{
			System.loadLibrary("IOTCAPIs");
			System.loadLibrary("RDTAPIs");
		}
		catch (UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}
		
		try
		{
			// mp4v2 and faac load before FosNVRJni in the same block, so if either is missing
			// FosNVRJni is skipped too; the println pair brackets only the FosNVRJni load, so an
			// "in" line with no "out" line marks that load as the failure.
			System.loadLibrary("mp4v2");
			System.loadLibrary("faac");
			System.out.println("System.loadLibrary('FosNVRJni') in");
			System.loadLibrary("FosNVRJni");
			System.out.println("System.loadLibrary('FosNVRJni') out");
		}
		catch (UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}
	}
}
