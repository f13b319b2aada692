/*
 * Converts between a 0–100 quality slider value and a stream bit rate or frame rate for each NVR
 * resolution preset. Each constant stores a min and max for its bit rate or frame rate, plus a
 * ResolutionType. The ResolutionType fixes which slice of the slider the preset occupies and which
 * arithmetic is applied. The three public methods pass min, max and the input to that
 * ResolutionType, which maps linearly between the slice and the min–max range using integer
 * division. Bit-rate constants and frame-rate (_FPS) constants share ResolutionTypes, so the
 * caller has to pick the method that matches the constant.
 */
package com.zendevo.foscamnvr.model;

/**
 * @ClassName: EResolutionMode
 * @Description:NVR 分辨力
 */
public enum EResolutionMode {

    /*
     * New Resolution : Begin
	 */
    UHD_360P(100, 256, ResolutionType.UHD_360P), UHD_CN_720P(512, 1024,
            ResolutionType.UHD_720P), UHD_COM_720P(512, 2048,
            ResolutionType.UHD_720P), UHD_1080P(2048, 2048,
            ResolutionType.UHD_1080P), UHD_360P_FPS(8, 15,
            ResolutionType.UHD_360P), UHD_720P_FPS(8, 20,
            ResolutionType.UHD_720P), UHD_1080P_FPS(8, 13,
            ResolutionType.UHD_1080P_FRAMEBIT),

    /*
     * New Resolution : End
	 */
    // 大陆 bitrate
    HD_CN_360P(100, 296, ResolutionType.HD_360P), HD_CN_720P(300, 512,
            ResolutionType.HD_720P),

    /*
     * 国际 bitrate
	 */
    HD_COM_360P(100, 512, ResolutionType.HD_360P), HD_COM_720P(384, 2048,
            ResolutionType.HD_720P),

	/*
     * 帧率
	 */
    HD_CN_360P_FPS(8, 11, ResolutionType.HD_360P), HD_CN_720P_FPS(11, 15,
            ResolutionType.HD_720P), HD_COM_360P_FPS(5, 15,
            ResolutionType.HD_360P), HD_COM_720P_FPS(5, 20,
            ResolutionType.HD_720P);
    /**
     * Lower and upper end of the range; for bit-rate presets these are in units of 1024 of the
     * bitRate values the conversions take and return.
     */
    private int _min = 0;
    private int _max = 0;
    private ResolutionType _rType;

    EResolutionMode(int min, int max, ResolutionType rType) {
        _min = min;
        _max = max;
        _rType = rType;
    }

    /**
     * Returns only the min, e.g. "100" for UHD_360P, not the constant name, so name() is needed to
     * get the identifier.
     */
    @Override
    public String toString() {
        return String.valueOf(_min);
    }

    /*
     * 获取当前分辨率的值 bitRate[in] : 码流值 return 0 - 100
	 */
    public int getCurrHdsdValue(int bitRate) {
        // Inverse of getCurrBitRate; for UHD_1080P it always returns 0, and UHD_1080P_FRAMEBIT
        // reads the input as a frame rate.
        return _rType.getHdsdValue(_min, _max, bitRate);
    }

    /*
     * 根据值返回码流 hdsdValue[in] : 0 - 100 return 码流
	 */
    public int getCurrBitRate(int hdsdValue) {
        // The result is a multiple of 1024; UHD_1080P_FRAMEBIT always yields 0.
        return _rType.getResolution(_min, _max, hdsdValue);
    }

    /*
     * 根据值返回帧率 hdsdValue[in] : 0 - 100 return 帧率
	 */
    public int getCurrFrameRate(int hdsdValue) {
        // UHD_1080P always yields 0; see getFpsResult for the interpolation.
        return _rType.getFrameRate(_min, _max, hdsdValue);
    }


    /**
     * Each type picks one slider slice array from the bottom and applies the shared helpers to it;
     * the UHD types split 0–100 into three slices, the HD types into two.
     */
    private enum ResolutionType {
		/*
         * New Resolution : Begin
		 */
        UHD_360P() {
            @Override
            int getHdsdValue(int min, int max, int bitRate) {
                return getHDResult(min, max, bitRate, UHD_360_VALUES);
            }

            @Override
            int getResolution(int min, int max, int hdsdValue) {
                return getResolutionResult(min, max, hdsdValue, UHD_360_VALUES);
            }

            @Override
            int getFrameRate(int min, int max, int hdsdValue) {
                return getFpsResult(min, max, hdsdValue, UHD_360_VALUES);
            }
        },
        UHD_720P() {
            @Override
            int getHdsdValue(int min, int max, int bitRate) {
                return getHDResult(min, max, bitRate, UHD_720_VALUE);
            }

            @Override
            int getResolution(int min, int max, int hdsdValue) {
                return getResolutionResult(min, max, hdsdValue, UHD_720_VALUE);
            }

            @Override
            int getFrameRate(int min, int max, int hdsdValue) {
                return getFpsResult(min, max, hdsdValue, UHD_720_VALUE);
            }
        },
        /**
         * The only preset using this type has min and max both 2048, so the scale is 0 / 24 = 0
         * and getResolution gives 2048 * 1024 for any slider value.
         */
        UHD_1080P() {
            @Override
            int getHdsdValue(int min, int max, int bitRate) {
                return 0;
            }

            @Override
            int getResolution(int min, int max, int hdsdValue) {
                return getResolutionResult(min, max, hdsdValue, UHD_1080_VALUE);
            }

            @Override
            int getFrameRate(int min, int max, int hdsdValue) {
                return 0;
            }
        },

        HD_360P() {
            @Override
            int getHdsdValue(int min, int max, int bitRate) {
                return getHDResult(min, max, bitRate, HD_360_VALUES);
            }

            @Override
            int getResolution(int min, int max, int hdsdValue) {
                return getResolutionResult(min, max, hdsdValue, HD_360_VALUES);
            }

            @Override
            int getFrameRate(int min, int max, int hdsdValue) {
                return getFpsResult(min, max, hdsdValue, HD_360_VALUES);
            }
        },
        HD_720P() {

            @Override
            int getHdsdValue(int min, int max, int bitRate) {
                return getHDResult(min, max, bitRate, HD_720_VALUE);
            }

            @Override
            int getResolution(int min, int max, int hdsdValue) {
                return getResolutionResult(min, max, hdsdValue, HD_720_VALUE);
            }

            @Override
            int getFrameRate(int min, int max, int hdsdValue) {
                return getFpsResult(min, max, hdsdValue, HD_720_VALUE);
            }

        },
        /**
         * Used by UHD_1080P_FPS, whose frame rate maps onto the 76–100 slice; getHdsdValue is the
         * inverse of getFpsResult, so frame rate 13 with min 8 and max 13 gives (5 * 24 / 5) + 76
         * = 100, and 8 gives 76.
         */
        UHD_1080P_FRAMEBIT() {
            @Override
            int getHdsdValue(int min, int max, int bitRate) {
                //取1080值的归一化（模块化）值
                return ((bitRate - min) * (UHD_1080_VALUE[1] - UHD_1080_VALUE[0])
                        / (max - min)) + UHD_1080_VALUE[0];
            }

            @Override
            int getResolution(int min, int max, int hdsdValue) {
                return 0;
            }

            @Override
            int getFrameRate(int min, int max, int hdsdValue) {
                return getFpsResult(min, max, hdsdValue, UHD_1080_VALUE);
            }

        };

        /**
         * Turns a bit rate into a slider value. The scale is the range width per slider step,
         * raised to at least 1 so the division is never by zero. For HD_CN_360P (100, 296, slice
         * 0–49) the scale is 196 / 49 = 4, and bitRate 143360 gives (140 - 100 + 0) / 4 = 10. Bit
         * rates below min * 1024 give values under the slice start.
         */
        private static int getHDResult(int min, int max, int bitRate, int[] resolutions) {
            int scale = ((max - min) / (resolutions[1] - resolutions[0]) == 0 ? 1
                    : (max - min) / (resolutions[1] - resolutions[0]));
            return (bitRate / 1024 - min + resolutions[0] * scale) / scale;
        }

        /**
         * Slider value to bit rate, the reverse of getHDResult: slider 10 on HD_CN_360P gives (10
         * * 4 + 100) * 1024 = 143360. The scale is truncated, so the slice top can fall short of
         * max: HD_COM_720P scales 1664 / 50 = 33, and slider 100 gives 2034 * 1024 rather than
         * 2048 * 1024. A scale of 0 is not raised to 1 here, so every slider value then returns
         * min * 1024.
         */
        private static int getResolutionResult(int min, int max, int hdsdValue, int[] resolutions) {
            int sacle_value = (max - min) / (resolutions[1] - resolutions[0]);
            return ((hdsdValue - resolutions[0]) * sacle_value + min) * 1024;
        }

        /**
         * Linear interpolation from the slice onto min–max, multiplying before dividing to keep
         * precision: HD_CN_720P_FPS (11, 15, slice 50–100) at slider 75 gives 25 * 4 / 50 + 11 =
         * 13.
         */
        private static int getFpsResult(int min, int max, int hdsdValue, int[] resolutions) {
            return (hdsdValue - resolutions[0]) * (max - min)
                    / (resolutions[1] - resolutions[0]) + min;
        }

        /**
         * Inclusive slider slices [start, end], of which only the two ends are read; the constant
         * bodies touch them only inside methods, so they are already set when read despite being
         * declared after the constants.
         */
        private static final int[] UHD_360_VALUES = {0, 25};
        private static final int[] UHD_720_VALUE = {26, 75};
        private static final int[] UHD_1080_VALUE = {76, 100};
        private static final int[] HD_360_VALUES = {0, 49};
        private static final int[] HD_720_VALUE = {50, 100};

        abstract int getHdsdValue(int min, int max, int bitRate);

        abstract int getResolution(int min, int max, int hdsdValue);

        abstract int getFrameRate(int min, int max, int hdsdValue);
    }
}
