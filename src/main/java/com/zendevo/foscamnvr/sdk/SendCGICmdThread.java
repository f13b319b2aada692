/*
 * Runs a single CGI command on its own thread. Under a lock on the class object, it passes the
 * command, the handle of the current global NVR read at run time, and CGI_TIME_OUT to the JNI
 * call.
 */
package com.zendevo.foscamnvr.sdk;

import com.daltavia.nvr.sdk.FosNVRJNI;
import com.zendevo.foscamnvr.common.Global;

/**
 * 发送CGI命令，独立采用一个新的线程，并且需要加锁，防止线程间同时访问sdk
 * 
 */
public class SendCGICmdThread extends Thread {
	private String _cmd;

	public static int CGI_TIME_OUT = 3000;

	public SendCGICmdThread(String cmd) {

		_cmd = cmd;
	}

	@Override
	public void run() {
		super.run();

		synchronized (SendCGICmdThread.class) {
			sendCGICmd();
		}
	}

	private void sendCGICmd() {
		FosNVRJNI.SendCGICmd(Global.currentNVRInfo.nvrSDKHandler, _cmd, CGI_TIME_OUT);
	}

}
