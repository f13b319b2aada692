/*
 * Builds the request strings sent as CGI commands to the recorder, each shaped as
 * "cmd=<name>&key=value...&Token=<token>". Every builder starts with one of the command-name
 * constants, appends its arguments in a fixed order, adds Global.mToken.CGI_TOKEN last, logs the
 * result through Logs.i and returns it. The token is read each time a builder is called, so
 * Global.mToken must already hold the current token. A new builder keeps the same shape if it puts
 * its keys between the command name and the token.
 */
package com.zendevo.foscamnvr.model;

import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;

/**
 * CGI命令字列表
 */
public class CGICmdList
{

    private static final String TAG = "CGICmdList";

    /**
     *获取IPC信息
     */
    public static final String GET_IPC_LIST = "getIPCList";

    /**
     *获取NVR信息
     */
    public static final String GET_DEV_INFO = "getDevInfo";

    /**
     *设置NVR信息
     */
    public static final String SET_DEV_INFO = "setDevInfo";

    /**
     *修改NVR用户名和密码
     */
    public static final String CHANGE_USER_NAME_AND_PWD_TOGETHER = "changeUserNameAndPwdTogether";

    /**
     *获取ptz能力
     */
    public static final String PTZ_GET_ABILITY = "ptzGetAbility";

    /**
     *获取p2p信息
     */
    public static final String GET_USER_P2P_INFO = "getUserP2PInfo";

    /**
     * 获取IPC的镜像信息
     */
    public static final String GET_MIRROR_CONFIG = "getMirrorConfig";

    /**
     * 设置IPC的镜像信息
     */
    public static final String SET_MIRROR_CONFIG = "setMirrorConfig";

    /**
     * 获取IPC视频流信息
     */
    public static final String GET_VIDEO_STREAM_PARAM = "getVideoStreamParam";

    /**
     * 设置IPC视频流信息
     */
    public static final String SET_VIDEO_STREAM_PARAM = "setVideoStreamParam";


    /**
     * 动镜头的方向控制
     */
    public static final String PTZ_CMD = "ptzCMD";

    /**
     *设置IPC分屏
     */
    public static final String SET_SCREEN_SPLIT = "setScreenSplit";

    /**
     * 获取IPC列表的命令
     *
     *@param chnnl channal
     */
    public static String getIPCListCmd(int chnnl)
    {
        // Example: chnnl 2 gives "cmd=getIPCList&chnnl=2&Token=" followed by the current token.
        String getIPCListCmd = "cmd=" + GET_IPC_LIST + "&chnnl=" + chnnl
                + "&Token=" + Global.mToken.CGI_TOKEN;
        // Logs the whole command, token included.
        Logs.i(TAG, "getIPCListCmd==" + getIPCListCmd);
        return getIPCListCmd;
    }

    /**
     * 设置NVR 名称的命令
     *
     *@param devName NVR名称
     *@return 设置NVR名称的命令
     */
    public static String setDevInfoCmd(String devName)
    {
        // devName is placed unchanged between "&devName=" and "&Token=".
        String setDevInfoCmd = "cmd=" + SET_DEV_INFO + "&devName=" + devName
                + "&Token=" + Global.mToken.CGI_TOKEN;
        Logs.i(TAG, "setDevInfoCmd==" + setDevInfoCmd);
        return setDevInfoCmd;
    }

    /**
     * 同时修改NVR用户名和密码的命令
     *@return 修改用户名和密码的命令
     */
    public static String changeUserNameAndPwdTogetherCmd(String newUsrName, String newPwd)
    {
        // The returned string carries the new password. Only the logged text below leaves out both
        // the password and the token.
        String changeUserNameAndPwdTogetherCmd = "cmd=" + CHANGE_USER_NAME_AND_PWD_TOGETHER + "&newUsrName=" + newUsrName
        + "&newPwd=" + newPwd + "&Token=" + Global.mToken.CGI_TOKEN;

        // 日志中不输出密码
        Logs.i(TAG, "changeUserNameAndPwdTogetherCmd==cmd=" + CHANGE_USER_NAME_AND_PWD_TOGETHER + "&newUsrName=" + newUsrName);
        return changeUserNameAndPwdTogetherCmd;
    }

    public static String getDevInfoCmd()
    {
        // Takes no channel: the command holds only its name and the token.
        String getDevInfoCmd = "cmd=" + GET_DEV_INFO + "&Token=" + Global.mToken.CGI_TOKEN;
        Logs.i(TAG, "getDevInfoCmd==" + getDevInfoCmd);
        return getDevInfoCmd;
    }

    public static String ptzGetAbilityCmd(int chnnl)
    {
        // Same shape as getIPCListCmd; only the command name differs.
        String ptzGetAbilityCmd = "cmd=" + PTZ_GET_ABILITY + "&chnnl=" + chnnl + "&Token=" + Global.mToken.CGI_TOKEN;

        Logs.i(TAG, "ptzGetAbilityCmd==" + ptzGetAbilityCmd);
        return ptzGetAbilityCmd;
    }

    /**
     *GET_USER_P2P_INFO 获取
     *@return GET_USER_P2P_INFO
     */
    public static String getUserP2PInfoCmd()
    {
        // Like getDevInfoCmd, it carries no arguments besides the token.
        String getUserP2PInfoCmd = "cmd=" + GET_USER_P2P_INFO + "&Token=" + Global.mToken.CGI_TOKEN;
        Logs.i(TAG, "getUserP2PInfoCmd==" + getUserP2PInfoCmd);
        return getUserP2PInfoCmd;
    }

    /**
     * IPC的镜像和翻转信息
     *
     *@param chnnl channal
     *@return IPC的镜像和翻转信息
     */
    public static String getMirrorConfigCmd(int chnnl)
    {
        String getMirrorConfigCmd = "cmd=" + GET_MIRROR_CONFIG + "&chnnl=" + chnnl
                + "&Token=" + Global.mToken.CGI_TOKEN;
        Logs.i(TAG, "getMirrorConfigCmd==" + getMirrorConfigCmd);
        return getMirrorConfigCmd;
    }

    /**
     * 设置ipc的镜像和翻转信息
     *
     *@param chnnl channal
     *@param isMirr isMirror
     *@param isFlip isFlipped
     *@param mode mode
     *@return ipc的镜像和翻转信息
     */
    public static String setMirrorConfigCmd(int chnnl, int isMirr, int isFlip, int mode)
    {
        // Example: (0, 1, 0, 0) yields
        // "cmd=setMirrorConfig&chnnl=0&isMirror=1&isFlipped=0&Mode=0&Token=" plus the token. The
        // keys sent are isMirror, isFlipped and Mode, not the parameter names.
        String setMirrorConfigCmd = "cmd=" + SET_MIRROR_CONFIG + "&chnnl=" + chnnl + "&isMirror=" + isMirr
                + "&isFlipped=" + isFlip + "&Mode=" + mode + "&Token=" + Global.mToken.CGI_TOKEN;
        Logs.i(TAG, "setMirrorConfigCmd==" + setMirrorConfigCmd);
        return setMirrorConfigCmd;
    }

    /**
     * 获取IPC的视频流信息
     *
     *@param chnnl channal
     *@param streamType streamType
     *@return  获取IPC的视频流信息
     */
    public static String getVideoStreamParamCmd(int chnnl, int streamType)
    {
        // Example: channel 3 with stream type 1 gives
        // "cmd=getVideoStreamParam&chnnl=3&streamType=1&Token=" plus the token.
        String getVideoStreamParamCmd = "cmd=" + GET_VIDEO_STREAM_PARAM + "&chnnl=" + chnnl + "&streamType=" + streamType
                + "&Token=" + Global.mToken.CGI_TOKEN;
        Logs.i(TAG, "getVideoStreamParamCmd==" + getVideoStreamParamCmd);
        return getVideoStreamParamCmd;
    }

    /**
     * 设置ipc的视频流信息
     *
     *@param chnnl channal
     *@param streamType streamType
     *@param resWidth resWidth
     *@param resHeight resHeight
     *@param bitRate bitRate
     *@param frameRate frameRate
     *@param gop gop
     *@param isVbr isVbr
     *@return ipc的视频流信息
     */
    public static String setVideoStreamParamCmd(int chnnl, int streamType,
            int resWidth, int resHeight, int bitRate, int frameRate, int gop, int isVbr)
    {
        // The eight integers go out in signature order: chnnl, streamType, resWidth, resHeight,
        // bitRate, frameRate, gop, isVbr. Swapped arguments at a call site still produce a
        // well-formed command, so callers must keep this order.
        String setVideoStreamParamCmd = "cmd=" + SET_VIDEO_STREAM_PARAM + "&chnnl=" + chnnl + "&streamType=" + streamType
                + "&resWidth=" + resWidth + "&resHeight=" + resHeight + "&bitRate=" + bitRate + "&frameRate=" + frameRate
                + "&gop=" + gop + "&isVbr=" + isVbr + "&Token=" + Global.mToken.CGI_TOKEN;
        Logs.i(TAG, "setVideoStreamParamCmd==" + setVideoStreamParamCmd);
        return setVideoStreamParamCmd;
    }

    public static String ptzCmdCmd(int chnnl, int value)
    {
        // Example: channel 1 and value 5 give "cmd=ptzCMD&chnnl=1&value=5&Token=" plus the token.
        String cmdStr = "cmd=" + PTZ_CMD + "&chnnl=" + chnnl + "&value=" + value + "&Token=" + Global.mToken.CGI_TOKEN;

        Logs.i(TAG, "cmdStr==" + cmdStr);
        return cmdStr;
    }

    public static String setScreenSplitCmd(int ChBit, int WndMode)
    {
        // ChBit and WndMode keep their capitalised spelling as the keys sent.
        String cmdStr = "cmd=" + SET_SCREEN_SPLIT + "&ChBit=" + ChBit + "&WndMode=" + WndMode + "&Token=" + Global.mToken.CGI_TOKEN;

        Logs.i(TAG, "cmdStr==" + cmdStr);
        return cmdStr;
    }


}
