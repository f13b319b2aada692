package com.daltavia.nvr.sdk;

/**
 * One discovered device: string identifiers and network settings, ports, versions and type;
 * FosNVRJNI.Discovery takes an array of these.
 */
public class NVR_Node {
	public String id;
	public String uid;
	public String name;

	public String ip;
	public String mask;
	public String gateway;
	public String dns;

	public int dhcp_enabled;
	public int port;
	public int mediaPort;
	
	public int sys_ver;
	public int app_ver;
	
	public int type;
	public int rv;
}
