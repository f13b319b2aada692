/*
 * Log-upload choices numbered 1 to 3, from no upload to common logs plus video logs.
 */
package com.zendevo.foscamnvr.model;

/**
 * Log的数据类型
 *
 */
public enum ELogType
{
    /**
     * 不传日志文件
     */
    LOG_NO(1),
    /**
     * 传普通日志文件
     */
    LOG_COMMON(2),
    /**
     * 传普通日志和视频相关的日志文件
     */
    LOG_COMMON_VIDEO(3);

    private int _logType;


    private ELogType(int logType)
    {
        _logType = logType;
    }

    /**
     * 日志类型的value
     * @return value
     */
    public int getValue()
    {
        return _logType;
    }
}
