/*
 * One found device; unlike NVR_Node, ip, mask, gate and dns are ints.
 */
package com.daltavia.nvr.sdk;

public class SearchDevResp {
	public int deviceType;
	public String ipCamName;
	public String ipCamID;
	public int ip;
	public int mask;
	public int gate;
	public int dns;
	public int port;
	public int mediaPort;
	public int protocol;
	public String xAddr;
}
