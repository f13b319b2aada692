/*
 * Holds a recording search's date, channel and record type, and expands the date into a whole-day
 * range by appending fixed start and end times.
 */
package com.zendevo.foscamnvr.common;

public class SearchRecord {
	public String search_record_date;
	public boolean isSearch = false;
	public int search_record_channel = -1;

	public int recordType = -1;

	public String getStartDateTime() {
		return search_record_date + " " + "00:00:00";
	}

	public String getEndDateTime() {
		return search_record_date + " " + "23:59:59";
	}

	/**
	 * Leaves isSearch and isPlayBackOffLine unchanged.
	 */
	public void clearData() {
		search_record_date = null;
		recordType = -1;
		search_record_channel = -1;
	}

	public boolean isPlayBackOffLine = false;

}
