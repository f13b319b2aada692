/*
 * Lists the ways an NVR can be added, each tied to a number.
 */
package com.zendevo.foscamnvr.model;

/**
 *NVR 添加的途径
 *
 */
public enum EAddNVRType
{
    /**
     * LAN分享
     */
    ADD_NVR_LAN(0),

    /**
     * 二维码扫描
     */
    ADD_NVR_SCAN_QR(1),

    /**
     * 手动添加
     */
    ADD_NVR_MANUAL(2);

    private int _addType;

    EAddNVRType(int addType)
    {
        _addType = addType;
    }

    /**
     * Prints the number, not the name: ADD_NVR_MANUAL becomes "2".
     */
    @Override
    public String toString()
    {
        return String.valueOf(_addType);
    }
}
