/*
 * One recorded-file search result, with int start and end times; GetSearchNodes takes an array.
 */
package com.daltavia.nvr.sdk;

public class SearchNodeResp {
	public int diskIndex;
	public int channel;
	public int fileSize;
	public int indexNO;
	public int tmStart;
	public int tmEnd;
	public int recSegIndex;
	public int recordType;
	public int status;
}
