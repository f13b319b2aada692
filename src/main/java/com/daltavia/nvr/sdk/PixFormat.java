/*
 * Pixel layout codes 0x00 to 0x0c: two YUV layouts, four 32-bit, two 24-bit and four 16-bit RGB
 * orderings.
 */
package com.daltavia.nvr.sdk;

public class PixFormat {
	public static final int NVR_PIX_YUV422	= 0x00;
	public static final int NVR_PIX_YUV420	= 0x01;
	public static final int NVR_PIX_RGB32	= 0x02;
	public static final int NVR_PIX_ARGB32	= 0x03;
	public static final int NVR_PIX_RGBA32	= 0x04;
	public static final int NVR_PIX_ABGR32	= 0x05;
	public static final int NVR_PIX_BGRA32	= 0x06;
	public static final int NVR_PIX_RGB24	= 0x07;
	public static final int NVR_PIX_BGR24	= 0x08;
	/**
	 * In the 565 formats, the BE and LE suffixes give the byte order; RGB and BGR give the channel
	 * order.
	 */
	public static final int NVR_PIX_RGB565BE	= 0x09;
	public static final int NVR_PIX_RGB565LE	= 0x0a;
	public static final int NVR_PIX_BGR565BE	= 0x0b;
	public static final int NVR_PIX_BGR565LE	= 0x0c;
}
