/*
 * Playback command codes 0 to 3: seek, fast, back and slow.
 */
package com.daltavia.nvr.sdk;

public class PBcmd {
	public static final int SEEK = 0x00;
	public static final int FAST = 0x01;
	public static final int BACK = 0x02;
	public static final int SLOW = 0x03;
}
