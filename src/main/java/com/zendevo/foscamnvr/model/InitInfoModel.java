package com.zendevo.foscamnvr.model;

import com.zendevo.foscamnvr.common.Global;

/**
 * Each per-channel array has Global.MAX_CHANNELS slots, indexed by channel. The String slots stay
 * null until filled.
 */
public class InitInfoModel {
    // 用户权限
    public int usrRight;
    // NVR型号
    public int machineType;
    // IPC 翻转
    public int[] isFlip = new int[Global.MAX_CHANNELS];
    // IPC 镜像
    public int[] isMirror = new int[Global.MAX_CHANNELS];
    // sensorType
    public int[] sensorType = new int[Global.MAX_CHANNELS];
    // 是否支持自动跟踪
    public int[] ptFlag = new int[Global.MAX_CHANNELS];
    // 设备型号
    public String[] modelName = new String[Global.MAX_CHANNELS];
    // 程序版本号
    public String[] appVer = new String[Global.MAX_CHANNELS];
    // NVR的IO 报警信息
    public int NVRioAlarmFlag;
    // NVR 的mac地址
    public String mac;
}
