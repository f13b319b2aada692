/*
 * Holds one parsed channel row, numbers as ints and the rest as text. chnnl must fall within the
 * Global.MAX_CHANNELS slots before it is used as an index.
 */
package com.zendevo.foscamnvr.model;

/**
 * One channel of the getIPCList reply (ParseNVRReturn.cgiIPCList).
 */
public class IPCListModel {
	// 结果, "0" on success
	public String result;
	// 通道号; used directly as an index into the per-channel arrays
	public int chnnl;
	// IPC名称
	public String devName;
	public int httpPort;
	public String ipAddr;
	// 1: 通道启用
	public int isEnable;
	public int mediaPort;
	public String productType;
	// 协议
	public String ptcls;
	// 在线状态
	public int status;
	public String userName;
	// 程序版本号
	public String appver;
	// 系统版本号
	public String sysver;
}
