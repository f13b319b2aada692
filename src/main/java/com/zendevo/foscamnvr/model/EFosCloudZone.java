/*
 * Maps the zone strings "cn" and "com" to constants and back. Account stores its zone as this
 * type.
 */
package com.zendevo.foscamnvr.model;

import java.util.Locale;

/**
 * 用来区分cloud server的区域
 *
 */
public enum EFosCloudZone
{
    CN("cn"),
    COM("com");

    private String _zoneName = "";

    private EFosCloudZone(String zoneName)
    {
        _zoneName = zoneName;
    }

    /**
     * 根据区域标志字符串获取对应的枚举类型，无匹配时返回null
     */
    public static EFosCloudZone getZoneOf(String zone)
    {
        // Locale.US keeps the lower-casing independent of the device language, so "CN" gives CN. A
        // null argument throws NullPointerException.
        String zoneToLower = zone.toLowerCase(Locale.US);

        if (zoneToLower.equals("com"))
        {
            return COM;
        }
        else if (zoneToLower.equals("cn"))
        {
            return CN;
        }

        return null;
    }


    /**
     * 获取服务器区域字符串
     * @return 对应的服务器区域字符串
     */
    public String getValue()
    {
        return String.valueOf(_zoneName);
    }

}
