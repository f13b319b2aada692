package com.zendevo.foscamnvr.model;

/**
 * <cmd> and <result> of a CGI reply (ParseNVRReturn.getCmdResultModel); null when absent.
 */
public class CmdResultModel {
	// 命令名
	public String cmd;
	// 结果, "0" on success
	public String result;
}
