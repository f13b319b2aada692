/*
 * Public mutable fields plus a public clone whose return type is narrowed to UpgradeLink. A caller
 * can copy an entry and edit the copy without changing the original.
 */
package com.zendevo.foscamnvr.model;

/**
 * One IPC firmware entry of the cloud's firmwareList. type 1 is system firmware, 2 application
 * firmware, anything else applies to every channel; version is "v1.v2.v3.v4".
 */
public class UpgradeLink implements Cloneable {
	// 文件系统类型
	public boolean sysType;
	// 下载链接
	public String downloadUri;
	// 版本号
	public String version;
	// 更新描述信息, in the device's language
	public String description;
	// 更新文件名称
	public String verName;
	// 更新文件类型
	public int type;

	/** All fields are values or immutable Strings, so a shallow copy is a full one. */
	@Override
	public UpgradeLink clone() throws CloneNotSupportedException {
		return (UpgradeLink) super.clone();
	}
}
