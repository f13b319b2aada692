/*
 * The same fields serve both reading and writing, so a caller can change one value of a fetched
 * model and send it back whole. Nothing here checks the ranges.
 */
package com.zendevo.foscamnvr.model;

/**
 * A channel's stream settings: the getVideoStreamParam reply (ParseNVRReturn.CGIGetVideoStreamParam)
 * and the values sent back with CGICmdList.setVideoStreamParamCmd.
 */
public class VideoStreamParamModel {
	public int chnnl;
	// 码率
	public int bitRate;
	// 帧率
	public int frameRate;
	// 关键帧间隔
	public int gop;
	// 1: 可变码率
	public int isVbr;
	// 分辨率
	public int resWidth;
	public int resHeight;
	// 码流类型, 0..3
	public int streamType;
}
