package com.daltavia.nvr.sdk;

/**
 * Out-parameter of FosNVRJNI.GetVideoData2, filled by the native library. The app never calls
 * GetVideoData2, so no field is read from Java; native code looks fields up by name, so add
 * them only together with a caller.
 */
public class ScreenSplitInfo {
}
