/*
 * Holds a single NVR model constant with its model string.
 */
package com.zendevo.foscamnvr.model;

/**
 * NVR 的型号
 */
public enum EMachineType
{
    FN3109HC("FN3109HC");


    private String _machineType = null;

    private EMachineType(String machineType)
    {
        _machineType = machineType;
    }


    /**
     * Returns FN3109HC for every non-null input, since both paths return it, and null throws. As
     * an instance method, it must be called on an existing constant.
     */
    public EMachineType getEnumValue(String mMachineType)
    {
        if (mMachineType.equals("FN3109HC"))
        {
            return FN3109HC;
        }
        return FN3109HC;
    }

    public String getValue()
    {
        return _machineType;
    }
}
