/*
 * Holds the connection, login and device details of one NVR, plus per-channel camera data, upgrade
 * state and ability data. The SDK handle is volatile, so a value written on one thread is seen by
 * others. clone builds a fresh instance and copies only some fields, and isUsable is the static
 * check that an instance has a login user name. Most other members are plain getters and setters
 * that store and return references as given.
 */
package com.zendevo.foscamnvr.model;

import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;

import java.io.Serializable;

/**
 * NVR的一些属性信息
 * 
 */
public class NVRInfo implements Cloneable, Serializable {
	/**
	 * Log tag used by isUsable.
	 */
	private static String TAG = "NVRInfo";
	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	// NVR的 SDK句柄
	public volatile int nvrSDKHandler = -1;
	// 登入成功状态
	public int loginStatue = ELoginStatue.NO_LOGIN.getValue();
	// 连接的NVR类型
	public int conType = -1;
	// 媒体类型
	public int mediaType = 8;
	// 该NVR的序列号
	public int seqno;
	// 该NVR的MAC
	public String mac;
	// NVR产品类型（设备型号）
	public String productType;
	// 该NVR的产品名称(ID)
	public String devName;
	// 该NVR的UID
	public String uid;
	// 该NVR的IP
	public String ip;
	// 该NVR连接用的DDns
	public String ddns;
	// 该NVR的连接端口
	public int port;
	// 登录用的用户名
	public String user;
	// 登录用的密码
	public String pwd;
	// sdk连接后返回的device id
	private String ipcid = "";
	// sensorType
	public int[] sensorType = new int[Global.MAX_CHANNELS];
	// 是否支持自动跟踪
	public int[] ptFlag = new int[Global.MAX_CHANNELS];
	// 设备型号
	public String[] modelName = new String[Global.MAX_CHANNELS];
	// 程序版本号
	public String[] appver = new String[Global.MAX_CHANNELS];
	// 系统版本号
	public String[] sysver = new String[Global.MAX_CHANNELS];
	//NVR固件版本
	public String firmwareVersion;
	//NVR硬件版本
	public String hardwareVersion;
	/**
	 * Created with each instance, so it is non-null unless reassigned; clone does not carry it
	 * over.
	 */
	public FirmwareModel mNVRFirmwareModel = new FirmwareModel();
	//NVR升级状态
	public EUpgradeStatue mENVRUpgradeStatue = EUpgradeStatue.NO_GET_UPGRADE;
	//IPC升级状态
	public EUpgradeStatue mEIPCUpgradeStatue = EUpgradeStatue.NO_GET_UPGRADE;
	/**
	 * Stays null until assigned elsewhere, so readers must check for null; clone leaves it null.
	 */
	public NVRAbilityInitModel mNVRAbilityInitModel = null;

	/**
	 * Builds a new object instead of calling super.clone, so no CloneNotSupportedException can
	 * arise. Strings and scalars are copied, but sensorType and ptFlag are assigned by reference,
	 * so the copy and the original share those arrays. loginStatue, ipcid, appver, sysver, the
	 * firmware model, both upgrade states and the ability model are not copied and keep the new
	 * instance's defaults.
	 */
	@Override
	public NVRInfo clone() {
		NVRInfo mNVRInfo = new NVRInfo();
		mNVRInfo.nvrSDKHandler = nvrSDKHandler;
		mNVRInfo.conType = conType;
		mNVRInfo.ddns = ddns;
		mNVRInfo.devName = devName;
		mNVRInfo.firmwareVersion = firmwareVersion;
		mNVRInfo.hardwareVersion = hardwareVersion;
		mNVRInfo.ip = ip;
		mNVRInfo.mac = mac;
		mNVRInfo.mediaType = mediaType;
		mNVRInfo.port = port;
		mNVRInfo.productType = productType;
		mNVRInfo.pwd = pwd;
		mNVRInfo.sensorType = sensorType;
		mNVRInfo.seqno = seqno;
		mNVRInfo.uid = uid;
		mNVRInfo.user = user;
		mNVRInfo.ptFlag = ptFlag;
		// modelName is copied element by element into the clone's own array, so later edits to
		// either array stay separate; the loop requires this array to be no longer than
		// Global.MAX_CHANNELS.
		for (int i = 0; i < modelName.length; i++) {
			mNVRInfo.modelName[i] = modelName[i];
		}
		return mNVRInfo;
	}

	/**
	 * Returns true only for a non-null instance with a non-null, non-empty user; other fields such
	 * as pwd and ip are not checked, and a failure is logged rather than thrown.
	 */
	public static boolean isUsable(NVRInfo mNVRInfo) {
		boolean flag = false;
		if (mNVRInfo == null || mNVRInfo.user == null || mNVRInfo.user.equals("")) {
			Logs.e(TAG, "mNVRInfo == null || mNVRInfo.user == null || mNVRInfo.user==\"\"");
		}else{
			flag = true;
		}
		return flag;
	}

	// get/set 方法
	public int getNvrSDKHandler() {
		return nvrSDKHandler;
	}

	/**
	 * The field is volatile, so this write is visible to other threads that read the handle.
	 */
	public void setNvrSDKHandler(int nvrSDKHandler) {
		this.nvrSDKHandler = nvrSDKHandler;
	}

	public int getLoginStatue() {
		return loginStatue;
	}

	public void setLoginStatue(int loginStatue) {
		this.loginStatue = loginStatue;
	}

	public int getConType() {
		return conType;
	}

	public void setConType(int conType) {
		this.conType = conType;
	}

	public int getSeqno() {
		return seqno;
	}

	public void setSeqno(int seqno) {
		this.seqno = seqno;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getDdns() {
		return ddns;
	}

	public void setDdns(String ddns) {
		this.ddns = ddns;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public String getIpcid() {
		return ipcid;
	}

	public void setIpcid(String ipcid) {
		this.ipcid = ipcid;
	}

	/**
	 * Returns the live array, so callers can change this instance's data through it.
	 */
	public int[] getSensorType() {
		return sensorType;
	}

	/**
	 * Stores the given array reference without copying it.
	 */
	public void setSensorType(int[] sensorType) {
		this.sensorType = sensorType;
	}

	public int[] getPtFlag() {
		return ptFlag;
	}

	public void setPtFlag(int[] ptFlag) {
		this.ptFlag = ptFlag;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}

	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}
}
