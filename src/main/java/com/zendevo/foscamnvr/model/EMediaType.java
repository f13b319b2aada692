/*
 * Live-view layouts; each value is the number of channels shown: 1, 4, 9 or 16.
 */
package com.zendevo.foscamnvr.model;

/**
 * 播放多少路直播
 *
 */
public enum EMediaType
{
    ONE_CHANNELS(1),
    FOUR_CHANNELS(4),
    NINE_CHANNELS(9),
    SIXTEEN_CHANNELS(16);

    private int _mediaType;


    private EMediaType(int mediaType)
    {
        _mediaType = mediaType;
    }

    public int getValue()
    {
        return _mediaType;
    }
}
