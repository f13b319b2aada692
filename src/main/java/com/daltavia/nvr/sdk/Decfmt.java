/*
 * Integer media format codes, numbered one apart from AUTOFMT at 0x100 (256) up to HIG726 at
 * 0x106.
 */
package com.daltavia.nvr.sdk;

public class Decfmt {
	public static final int AUTOFMT		= 0x100;
	public static final int IMAADPCM 	= 0x101;
	public static final int H264		= 0x102;
	public static final int MJPEG		= 0x103;
	public static final int PCM			= 0x104;
	public static final int G726		= 0x105;
	public static final int HIG726		= 0x106;
}
