/*
 * Playback commands open, pause, resume and close, numbered 1 to 4 in that order.
 */
package com.zendevo.foscamnvr.model;

/**
 * 播放的控制命令
 *
 */
public enum EPlayBackControlCmd
{
    OPEN_PLAYBACK(1),
    PAUSE_PLAYBACK(2),
    RESUME_PLAYBACK(3),
    CLOSE_PLAYBACK(4);

    private int _type;


    private EPlayBackControlCmd(int type)
    {
        _type = type;
    }


    public int getValue()
    {
        return _type;
    }
}
