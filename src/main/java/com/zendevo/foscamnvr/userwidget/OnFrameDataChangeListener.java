/*
 * Callbacks for receiving changed FrameData and for signalling that frame data has finished.
 */
package com.zendevo.foscamnvr.userwidget;

import com.daltavia.nvr.sdk.FrameData;

public interface OnFrameDataChangeListener {

	void onFrameDataFinish();
	
	// 视频数据变化
	void onFrameDataChange(FrameData frameData);
	
}
