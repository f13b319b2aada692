/*
 * Every value here is computed once, when the class loads. SDPath in particular reads the external
 * storage path at that moment and never changes afterwards.
 */
package com.zendevo.foscamnvr.common;

import android.os.Environment;

import com.zendevo.foscamnvr.model.ERecordType;
import com.zendevo.foscamnvr.util.FileUtil;

/**
 * Fixed paths, keys and codes.
 */
public class Constant {
	/**
	 * Root folder for snapshots and recordings on the SD card, ending in a separator:
	 * SDPath + mac + FileUtil.SNAPFILENAME / RECODEFILENAME. Without an SD card FileUtil uses the
	 * same FILENAME folder under the app's files dir instead.
	 */
	public static final String SDPath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ FileUtil.FILENAME;

	/** Intent extra: the date picked in the calendar, a long in epoch milliseconds. */
	public static final String CALENDAR_CLICK_DATE = "calendar_click_date";

	/** SearchNodeResp.recordType values that count as alarm records: motion and IO alarm. */
	public static final int ALARM_RECODE_ONE = ERecordType.RECORD_MOTION.getValue();
	/**
	 * Both alarm codes are taken from ERecordType, so they change whenever that enum does.
	 */
	public static final int ALARM_RECODE_TWO = ERecordType.RECORD_IOALARM.getValue();
}
