/*
 * Recognises NVR product names as exact, case-sensitive strings and falls back to NO_MATCH.
 */
package com.zendevo.foscamnvr.model;

/*
 * 区分不同型号
 * */
public enum ENVRProductType
{
    NO_MATCH("NO_MATCH"),FN7108E("FN7108E"),FN3108XE("FN3108XE"),FN3109HC("FN3109HC"),HTNR2108EP("HT-NR2108-EP");

    private String _type;
    private ENVRProductType(String type)
    {
        _type = type;
    }

    public String getValue()
    {
        return _type;
    }

    /**
     * A null type throws NullPointerException. HTNR2108EP matches "HT-NR2108-EP", so its getValue
     * differs from its constant name.
     */
    public static ENVRProductType getENVRProductType(String type){
        if(type.equals("FN7108E")){
            return FN7108E;
        }

        if(type.equals("FN3108XE")){
            return FN3108XE;
        }

        if(type.equals("FN3109HC")){
            return FN3109HC;
        }

        if(type.equals("HT-NR2108-EP")){
            return HTNR2108EP;
        }

        return NO_MATCH;
    }

}
