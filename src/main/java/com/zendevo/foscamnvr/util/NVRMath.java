/*
 * Bit helpers for masks in which bit n stands for item n. They build a mask from a range, spread a
 * mask into per-bit flags or set positions, and read a single bit.
 */
package com.zendevo.foscamnvr.util;

public class NVRMath
{
    /**
     * Returns 2 to the power num by repeated doubling. A negative num skips the loop and gives 1,
     * 31 overflows to Integer.MIN_VALUE, and 32 or more gives 0.
     */
    public static int powerMethod(int num)
    {
        int mrs = 1;
        if (num == 0)
        {
            return 1; // 2的0次方为1
        }
        else if (num != 0)
        {
            for (int i = 0; i < num; i++)
            {
                mrs *= 2;
            }
        }
        return mrs;
    }

    /**
     * Sums 2^i over the inclusive range, so 1 to 3 gives 2 + 4 + 8 = 14, binary 1110. -1 marks a
     * reversed range.
     */
    public static int multiBinary(int fromChannels, int toChannels)
    {
        int multiChannels = 0;
        if (fromChannels <= toChannels)
        {
            for (int i = fromChannels; i <= toChannels; i++)
            {
                multiChannels += powerMethod(i);
            }
        }
        else
        {
            multiChannels = -1;
        }
        return multiChannels;
    }

    /**
     * 获取指定媒体模式的对应多选码
     * 
     * @param mediaType
     *            数组长度
     * @param multiChannels
     *            多选码
     * @return 一个数组，只有对应的码为1，其他为0
     */
    public static int[] getBinary(int mediaType, int multiChannels)
    {
        int[] tempInt = new int[mediaType];
        try
        {
            String binaryStr = Integer.toBinaryString(multiChannels);
            for (int k = 0; k < binaryStr.length(); k++)
            {
                // Character k counts from the most significant bit, so it lands at index length -
                // k - 1. For example, 5 is 101 and gives 1, 0, 1, 0 in an array of 4. A mask
                // needing more bits than mediaType fails on the first write and leaves all zeros.
                tempInt[binaryStr.length() - k - 1] = Integer.parseInt("" + binaryStr.charAt(k)); // 截取一个字符
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return tempInt;
    }

    /**
     * 由二进制获取对应的通道号
     * 
     * @param mediaType
     *            参数
     * @param multiChannels
     *            通道多选码
     * @return 通道数组
     */
    public static int[] getBinaryChannel(int mediaType, int multiChannels)
    {
        int[] tempInt = new int[mediaType];
        try
        {
            String result = Integer.toBinaryString(multiChannels);
            String intChannel = "";
            for (int i = result.length() - 1; i >= 0; i--)
            {
                // Reversing puts bit j at position j. For 10, binary 1010, this gives 1, 3, 0, 0
                // in an array of 4. Unused slots stay 0, so they look the same as position 0.
                intChannel += result.charAt(i);
            }
            int count = 0;
            for (int j = 0; j < intChannel.length(); j++)
            {
                if (intChannel.charAt(j) == '1')
                {
                    tempInt[count] = j;
                    count++;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return tempInt;
    }
    
    /** 
     *（num&(1<<index)）>>index，这个式子就能取出num的第index位 
     * @param num 数值
     * @param index 第几位
     * @return 是否是多选的那一位
     */  
    public static int getNumberIndex(int num,int index)  
    {  
        // For index 31 with that bit set, the signed shift gives -1, not 1.
        return (num&(1<<index))>>index;  
    }  
}
