/*
 * Converts between epoch times, current clock readings and formatted date or time strings for
 * display and record searches. Every method builds a fresh SimpleDateFormat, so calls share no
 * formatter, and all use the device's default time zone. Some pin Locale.US while the rest use the
 * default locale. Parsers return 0 when the text does not match, and dateToSecond combines the
 * date in Global.mSearchRecord with a caller's HH:mm.
 */
package com.zendevo.foscamnvr.util;

import android.text.TextUtils;

import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateAndTimeUtils {

	private static final String TAG = "DateAndTimeUtils";

	/**
	 * 获取当前日期
	 * 
	 * @return 当前日期
	 */
	public static String getDate() {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	
	/**
	 * 获取当前日期
	 * 
	 * @return 当前日期
	 */
	public static String getDateStriping() {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}
	
	
	/**
	 * 获取当前时间日期
	 * 
	 * @return 当前时间日期
	 */
	public static String getDateAndTime() {

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy年MM月dd日    HH:mm:ss");

		Date curDateAndTime = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDateAndTime);
	}

	/** 获取当前yyyy-MM-dd-HH-mm-ss-SS 格式的时间 */
	public static String getCurrDateTime() {

		// SS prints milliseconds with at least two digits: 7 ms becomes "07" and 123 ms stays
		// "123".
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd-HH-mm-ss-SS");

		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		Logs.i(TAG, "date str = " + str);

		return str;
	}

	/**
	 * 转化服务器返回的日期时间
	 * 
	 * @param second
	 *            服务器返回的时间（秒）
	 * @return 转化后的日期
	 */
	public static String getDateTime(long second) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date mDateAndTime = new Date(second * 1000);// 转化为毫秒
		return formatter.format(mDateAndTime);
	}

	/**
	 * 转化毫秒时间为日期时间
	 * 
	 * @param millis
	 *            毫秒时间，结果精确到分
	 * @return 转化后的日期
	 */
	public static String getDateTimeHHMM(long millis) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date mDateAndTime = new Date(millis);
		return formatter.format(mDateAndTime);
	}
	
	
	/**
	 * 转化毫秒时间为日期时间
	 * 
	 * @param millis
	 *            毫秒时间，结果精确到毫秒
	 * @return 转化后的日期
	 */
	public static String getDateTimeHHMMssSS(long millis) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS");
		Date mDateAndTime = new Date(millis);
		return formatter.format(mDateAndTime);
	}
	
	

	/**
	 * 将yyyy-MM-dd HH:mm:ss格式的时间转为毫秒，解析失败返回0
	 * 
	 * @param mDateTime
	 * @return 毫秒时间
	 */
	public static long getDateTimeMill(String mDateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date date = null;
		// Stays 0 when parsing fails, so 0 doubles as the error value.
		long time = 0;
		try {
			date = sdf.parse(mDateTime);
			time = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/** 将yyyy-MM-dd-HH-mm-ss-SS格式的时间转为毫秒，解析失败返回0 */
	public static long getDateTimeMillPV(String mDateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SS", Locale.US);
		Date date = null;
		long time = 0;
		try {
			date = sdf.parse(mDateTime);
			time = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 获取当前的时间
	 * 
	 * @return HH:mm
	 */
	public static String getNowHourMinute() {
		Calendar nowCal = Calendar.getInstance();
		return addZero(nowCal.get(Calendar.HOUR_OF_DAY)) + ":"
				+ addZero(nowCal.get(Calendar.MINUTE));
	}

	private static String addZero(int num) {
		// Pads single digits only: 7 gives "07", while 12 stays "12".
		return String.valueOf(num).length() == 1 ? "0" + num : String
				.valueOf(num);
	}
	
	
	public static String getRecodeCurrentDate( long millseconds )
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		Date curDate = new Date( millseconds );
		return formatter.format(curDate);
	}

	/**
	 * 格式化播放时间 秒 转化为时分
	 * 
	 * @param second
	 * @return 00:00
	 */
	public static String secForTime( long second ) {
		// 3725 seconds gives hour 1 and minutes 62 % 60 = 2, so "01:02". Leftover seconds are
		// dropped, and 100 hours or more prints three hour digits.
		int hour =  (int)( second / 3600);
		int minutes = (int) ((second / 60) % 60);
		return String.format(Locale.US, "%02d:%02d", hour, minutes).toString();
	}
	
	/**
	 * 10:10 转为秒
	 * @param time
	 * @return 秒数
	 */
	public static long timeToSecond( String time ){
		long second = 0;
		// Accepts only five characters containing a colon, read as HH:mm: "10:10" gives 10*3600 +
		// 10*60 = 36600. Anything else returns 0, though non-digits in a five-character string
		// throw NumberFormatException.
		if( time.contains(":") && time.length() == 5 )
		{
			long min = Integer.parseInt(time.substring(0, 2)) * 3600;
			long sec = Integer.parseInt(time.substring(3)) * 60;
			second = min + sec;
		}
		
		return second;
	}
	

	/**
	 * 格式化播放时间 秒 转化为时分
	 * 
	 * @param second
	 * @return 00:00
	 */
	public static String stringForTime(long second) {

		// Formats the instant that many seconds after the epoch in the local zone. Unlike
		// secForTime, it shows a clock time rather than a duration, so the result depends on the
		// zone offset.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
		Date curDate = new Date(second*1000);

		return formatter.format(curDate);
	}
	

	/**
	 * 格式化播放时间 秒 转化为日期时分秒
	 * 
	 * @param second
	 * @return yyyy-MM-dd HH:mm:ss
	 */
	public static String stringForTimeSecond(long second) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date curDate = new Date(second*1000);

		return formatter.format(curDate);
	}
	
	

	/**转化播放时间 转化为秒, 时间必须为 00:00 格式的*/
	public static long dateToSecond( String dateFormat ) {
		String dateMessage = Global.mSearchRecord.search_record_date;
		if( dateMessage != null && !TextUtils.isEmpty(dateMessage) )
		{
			// Expects the stored date as four year digits, a separator, two month digits, a
			// separator and then the day, each read from a fixed offset.
			int curr_year = Integer.parseInt(dateMessage.substring(0, 4));
			int curr_month = Integer.parseInt(dateMessage.substring(5, 7));
			int curr_day = Integer.parseInt(dateMessage.substring(8));
			
			StringBuffer  sb = new StringBuffer();
			sb.append( curr_year + "-" );
			int month = curr_month;
			// Rebuilds the date with zero-padded month and day so it matches yyyy-MM-dd before the
			// caller's time is appended.
			if( month < 10 ){
				sb.append("0");
			}
			
			sb.append( month + "-" );
			if( curr_day < 10 )
			{
				sb.append("0");
			}
			sb.append(curr_day + " ");
			sb.append(dateFormat);

			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
			
			Date date = null;
			try {
				date = sf.parse(sb.toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// A failed parse leaves date null and falls through to return 0, the same value as a
			// missing search date.
			if( date != null )
			{
				return ( date.getTime() / 1000 );
			}
		}
		
		return 0;
	}
	

}
