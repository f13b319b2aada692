/*
 * Serializable with a fixed serialVersionUID, so a serialized copy stays readable as long as the
 * set of fields stays compatible.
 */
package com.zendevo.foscamnvr.model;

import java.io.Serializable;

/**
 * NVR firmware that the cloud offers as an upgrade. Both fields stay null until a check finds a
 * newer firmware, so a null downloadUri means none has been fetched yet.
 */
public class FirmwareModel implements Serializable {
	private static final long serialVersionUID = 1L;
	// 固件下载地址 (the NVR downloads it itself)
	public String downloadUri;
	// 固件版本号
	public String version;
}
