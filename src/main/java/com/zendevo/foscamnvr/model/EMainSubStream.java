/*
 * Main and sub video streams, numbered 0 and 1, the same as their ordinals.
 */
package com.zendevo.foscamnvr.model;

/**
 * 获取流的方式
 */
public enum EMainSubStream
{
    MAIN_STREAM(0),
    SUB_STREAM(1);

    private int _type;

    private EMainSubStream(int type)
    {
        _type = type;
    }


    public int getValue()
    {
        return _type;
    }
}
