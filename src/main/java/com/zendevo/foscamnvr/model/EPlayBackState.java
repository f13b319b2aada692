/*
 * Playback states numbered 0 to 9, each number equal to the ordinal, with getEValue turning a
 * number back into its constant.
 */
package com.zendevo.foscamnvr.model;

public enum EPlayBackState
{
    NO_START_PLAY(0),
    IS_PLAYING(1),
    START_PLAY_SUCC(2),
    START_PLAY_FAIL(3),
    PAUSE_PLAY_SUCC(4),
    PAUSE_PLAY_FAIL(5),
    RESUME_PLAY_SUCC(6),
    RESUME_PLAY_FAIL(7),
    CLOSE_PLAY_SUCC(8),
    CLOSE_PLAY_FAIL(9);

    /**
     * The -1 initialiser never stays, because every constant's constructor overwrites it.
     */
    int _state = -1;

    private EPlayBackState(int state)
    {
        _state = state;
    }

    /**
     * Instance method, so a caller needs some constant to reach it, e.g.
     * NO_START_PLAY.getEValue(4) gives PAUSE_PLAY_SUCC. For 0 to 9 it reverses getValue.
     */
    public EPlayBackState getEValue(int state){
        switch(state)
        {
            case 0:
            {
                return NO_START_PLAY;
            }
            case 1:
            {
                return IS_PLAYING;
            }
            case 2:
            {
                return START_PLAY_SUCC;
            }
            case 3:
            {
                return START_PLAY_FAIL;
            }
            case 4:
            {
                return PAUSE_PLAY_SUCC;
            }
            case 5:
            {
                return PAUSE_PLAY_FAIL;
            }
            case 6:
            {
                return RESUME_PLAY_SUCC;
            }
            case 7:
            {
                return RESUME_PLAY_FAIL;
            }
            case 8:
            {
                return CLOSE_PLAY_SUCC;
            }
            case 9:
            {
                return CLOSE_PLAY_FAIL;
            }
            // Any number outside 0 to 9, such as -1 or 12, falls back to NO_START_PLAY, so an
            // unknown state reads as not started.
            default:
            {
                return NO_START_PLAY;
            }

        }
    }


    public int getValue()
    {
        return _state;
    }
}
