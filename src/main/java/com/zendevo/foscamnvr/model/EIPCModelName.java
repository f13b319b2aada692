/*
 * Recognises camera model names and gives NO_MATCH for anything not listed.
 */
package com.zendevo.foscamnvr.model;

/**
 * 获取IPC的modelname
 *
 */
public enum EIPCModelName
{
    NO_MATCH("NO_MATCH"),FI9900E("FI9900E");

    private String _type = null;
    private EIPCModelName(String type)
    {
        _type = type;
    }

    public String getValue()
    {
        return _type;
    }

    /**
     * Null and unlisted names both give NO_MATCH. Matching is case-sensitive, so "fi9900e" gives
     * NO_MATCH.
     */
    public static EIPCModelName getEIPCModelName(String type){
        if(type == null){
            return NO_MATCH;
        }

        if(type.equals("FI9900E")){
            return FI9900E;
        }

        return NO_MATCH;
    }

}
