package com.zendevo.foscamnvr.model;

/**
 * IPC的录像方式
 *
 */
public enum ERecordType
{
    /**
     * 录像方式包括：定时、手动、移动侦测和IO报警
     */
    RECORD_ALL(15),

    /**
     * 定时录像
     */
    RECORD_SCHEDULE(1),

    /**
     * 手动录像
     */
    RECORD_MANUAL(2),

    /**
     * 移动侦测录像
     */
    RECORD_MOTION(4),

    /**
     * IO 报警录像
     */
    RECORD_IOALARM(8);

    /**
     * Values are bit flags: schedule 1, manual 2, motion 4, IO alarm 8. RECORD_ALL is 15 =
     * 1|2|4|8. Combine with | and test with &. For example, schedule plus motion is 5.
     */
    private int _recordType = 0;

    private ERecordType(int recordType)
    {
        _recordType = recordType;
    }

    /** 获取录像类型
     * <p>手动：2; 定时：1; 移动侦测：4; IO报警：8<p>
     * @return 录像类型
     */
    public int getValue()
    {
        return _recordType;
    }
}
