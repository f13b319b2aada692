/*
 * Every ability value is kept as raw text, so callers parse numbers and bits themselves.
 * Serializable with a fixed version id, so it can be serialized as a field of a serializable
 * holder.
 */
package com.zendevo.foscamnvr.model;

import java.io.Serializable;

/**
 * The NVR's ability reply (ParseNVRReturn.NVRAbilityInitResult), kept in NVRInfo. Every value is
 * the text as sent; res1 is a bit mask (bit 0: firmware upgrade from the app).
 */
public class NVRAbilityInitModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String downloadMode;
	public String playbackMode;
	public String playbackColour;
	public String isEnableP2P;
	public String P2PMode;
	public String res0;
	public String res1;
	public String res2;
	public String res3;
}
