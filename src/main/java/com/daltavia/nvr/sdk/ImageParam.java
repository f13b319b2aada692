/*
 * Image setting codes 0 to 6: brightness, contrast, hue, saturation and sharpness, then mirror (5)
 * and flip (6).
 */
package com.daltavia.nvr.sdk;

public class ImageParam {
	public static final int NVR_IMAGE_BRIGHTNESS	= 0x00;
	public static final int NVR_IMAGE_CONTRAST		= 0x01;
	public static final int NVR_IMAGE_HUE			= 0x02;
	public static final int NVR_IMAGE_SATURATION	= 0x03;
	public static final int NVR_IMAGE_SHARPNESS		= 0x04;
	public static final int NVR_IMAGE_MIRROR		= 0x05;
	public static final int NVR_IMAGE_FLIP			= 0x06;
}
