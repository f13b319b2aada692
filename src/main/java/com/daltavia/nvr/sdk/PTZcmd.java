/*
 * Pan-tilt codes: STOP 10001 and the eight directions 10007 to 10014; 10002 through 10006 have no
 * constant here.
 */
package com.daltavia.nvr.sdk;

public class PTZcmd {
	public static final int NVR_PTZ_STOP	= 10001;
	public static final int NVR_PTZ_TOP		= 10007;
	public static final int NVR_PTZ_BOTTOM	= 10008;
	public static final int NVR_PTZ_LEFT	= 10009;
	public static final int NVR_PTZ_RIGHT	= 10010;
	public static final int NVR_PTZ_TOPLEFT		= 10011;
	public static final int NVR_PTZ_TOPRIGHT	= 10012;
	public static final int NVR_PTZ_BOTTOMLEFT	= 10013;
	public static final int NVR_PTZ_BOTTOMRIGHT	= 10014;
	/**
	 * Listed last but lowest in value, so code should match on these names, not their order.
	 */
	public static final int NVR_PTZ_CENTER	= 10000;
}
