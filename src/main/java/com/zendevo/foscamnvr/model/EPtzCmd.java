package com.zendevo.foscamnvr.model;

/**
 * PTZ控制命令字
 * 
 */
public enum EPtzCmd
{
    /**
     * 控制云台复位
     */
    PTZ_CMD_RESET(10000),
    /**
     * 控制云台停
     */
    PTZ_CMD_RUN_STOP(10001),
    /**
     * 启动云台巡航
     */
    PTZ_CMD_CRUISE_START(10002),
    /**
     * 停止云台巡航
     */
    PTZ_CMD_CRUISE_STOP(10003),
    /**
     * 焦距变大
     */
    PTZ_CMD_ZOOM_IN(10004),
    /**
     * 焦距变小
     */
    PTZ_CMD_ZOOM_OUT(10005),
    /**
     * 停止焦距变化
     */
    PTZ_CMD_ZOOM_STOP(10006),
    /**
     * 云台向上移动
     */
    PTZ_CMD_MOVE_UP(10007),
    /**
     * 云台向下移动
     */
    PTZ_CMD_MOVE_DOWN(10008),
    /**
     * 云台向左移动
     */
    PTZ_CMD_MOVE_LEFT(10009),
    /**
     * 云台向右移动
     */
    PTZ_CMD_MOVE_RIGHT(10010),
    /**
     * 云台向左上移动
     */
    PTZ_CMD_MOVE_TOPLEFT(10011),
    /**
     * 云台向右上移动
     */
    PTZ_CMD_MOVE_TOPRIGHT(10012),
    /**
     * 云台向左下移动
     */
    PTZ_CMD_MOVE_BOTTOMLEFT(10013),
    /**
     * 云台向右下移动
     */
    PTZ_CMD_MOVE_BOTTOMRIGHT(10014);

    /**
     * Command words run consecutively from 10000 (reset) to 10014 (move bottom right). New entries
     * must use numbers not already taken. Zooming has its own stop word, 10006, separate from
     * PTZ_CMD_RUN_STOP, 10001.
     */
    private int _type;
    
    /** 构造函数
     *@param type 控制命令字
     */
    private EPtzCmd(int type)
    {
        _type = type;
    }


    /** 控制命令的值
     * @return 控制命令字
     */
    public int getValue()
    {
        return _type;
    }
}
