package com.daltavia.nvr.sdk;

/**
 * Channel-count codes whose value equals the channel count, for example NVR_MEIDA_9CH is 9.
 */
public class MediaType {
	public static final int NVR_MEIDA_1CH = 1;
	public static final int NVR_MEIDA_4CH = 4;
	public static final int NVR_MEIDA_8CH = 8;
	public static final int NVR_MEIDA_9CH = 9;
	public static final int NVR_MEIDA_16CH = 16;
	public static final int NVR_MEIDA_32CH = 32;
}
