package com.zendevo.foscamnvr.model;

/**
 * getDevInfo reply (ParseNVRReturn.cgiDevInfo).
 */
public class DevInfoModel {
	// 结果, "0" on success
	public String result;
	// NVR产品类型
	public String productType;
	// 设备名称
	public String devName;
	// 固件版本
	public String firmwareVersion;
	// 硬件版本
	public String hardwareVersion;
}
