/*
 * Network type codes; only NVR_NET_ZENDEVO_NVR (0) is defined.
 */
package com.daltavia.nvr.sdk;

public class NetType {
	public static final int NVR_NET_ZENDEVO_NVR = 0x00;
}
