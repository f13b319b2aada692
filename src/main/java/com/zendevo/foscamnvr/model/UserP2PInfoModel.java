/*
 * Plain holder of the parsed P2P settings; fields stay null or 0 until the parser sets them.
 */
package com.zendevo.foscamnvr.model;

/**
 * getUserP2PInfo reply (ParseNVRReturn.cgiUserP2PInfo).
 */
public class UserP2PInfoModel {
	// 结果, "0" on success
	public String result;
	public int isEnable;
	public String type;
	// P2P UID
	public String uid;
}
