/*
 * Login states with the fixed numbers 1 to 4. getValue returns that number, which is one more than
 * the ordinal, e.g. LOGIN_SUCC gives 3.
 */
package com.zendevo.foscamnvr.model;

/**
 * 登录状态
 *
 */
public enum ELoginStatue
{
    /**
     * 没有登录
     */
    NO_LOGIN(1),

    /**
     * 正在登录，但是还没有登录成功或失败的结果
     */
    IS_LOGING(2),

    /**
     * 登录成功
     */
    LOGIN_SUCC(3),

    /**
     * 登录失败
     */
    LOGIN_FAIL(4);

    private int _loginType;


    private ELoginStatue(int loginType)
    {
        _loginType = loginType;
    }

    /**
     * 返回转换后的int
     * @return int
     */
    public int getValue()
    {
        return _loginType;
    }
}
