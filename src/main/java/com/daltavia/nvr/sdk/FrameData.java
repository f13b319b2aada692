/*
 * One media frame: payload bytes with dataLen, video size and rate fields, audio sample fields and
 * timestamps, passed to the FosNVRJNI frame getters.
 */
package com.daltavia.nvr.sdk;

public class FrameData {
	public byte[] data;
	public int channel;
	public int frameType;
	public int VWidth;
	public int VHeight;
	public int VFrameRate;
	public int VBitRate;
	public long pts;
	public	long time;
	public int isKey;// 1-key frame, 0-delta frame
	public int dataLen;
		
	public int sampleRate;
	public int bitsPerSample;

}
