/*
 * Holds one channel's orientation flags as parsed ints.
 */
package com.zendevo.foscamnvr.model;

/**
 * getMirrorConfig reply (ParseNVRReturn.CGIGetMirrorConfig).
 */
public class MirrorConfigModel {
	public int chnnl;
	// 1：开启镜像；0：不开启镜像
	public int isMirror;
	// 1：开启翻转；0：不开启翻转
	public int isFlipped;
}
