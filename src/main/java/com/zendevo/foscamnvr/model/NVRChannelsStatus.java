/*
 * Holds one IPC channel's online, recording, flip and mirror state plus its stream parameters;
 * setDefaultStatus resets only the online and recording fields.
 */
package com.zendevo.foscamnvr.model;

/**
 * 获取IPC的当前状态
 */
public class NVRChannelsStatus {
	//IPC在线状态
	public int isOnLine;
    //录像状态
    public int recordStatue;
    //翻转
    public int isFlip;
    //镜像
    public int isMirror;
    //码流分辨率
    public VideoStreamParamModel	mVideoStreamParam = new VideoStreamParamModel();
    public void setDefaultStatus() {
		isOnLine = EOnLine.ON_LINE.getValue();
		recordStatue = ERecordStatue.NO_RECORDING.getValue();
	}
}
