package com.zendevo.foscamnvr.model;

/**
 * NVR是否在线
 */
public enum EOnLine
{
    /**
     * 没有设备
     */
    NO_DEVICE(-1),
    /**
     *  离线
     */
    OFF_LINE(0),
    /**
     *  在线
     */
    ON_LINE(1);

    private int _online;


    /**
     * NO_DEVICE is -1, so getValue() cannot be replaced by ordinal().
     */
    private EOnLine(int online)
    {
        _online = online;
    }

    /**
     * 返回转换后的int （-1：no device；0：offline；1：online）
     *@return int
     */
    public int getValue()
    {
        return _online;
    }
}
