/*
 * Recording state: NO_RECORDING is 0 and IS_RECORDING is 1.
 */
package com.zendevo.foscamnvr.model;

/**
 * 录像状态
 *
 */
public enum ERecordStatue
{
    NO_RECORDING(0),

    IS_RECORDING(1);


    private int recordStatue;


    private ERecordStatue(int recordStatue)
    {
        this.recordStatue = recordStatue;
    }


    public int getValue()
    {
        return recordStatue;
    }
}
