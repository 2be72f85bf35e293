package com.calrovik.kabala.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class UtilsOfTime {

	/**
	 * The raw offset in whole hours, without daylight saving and truncated: a +5:30 zone gives 5.
	 * It is fixed when the class loads.
	 */
	public final static int TimeZone_Default = TimeZone.getDefault().getRawOffset() / 3600000;
	public final static String TimeFormat_String = "yyyy-MM-dd HH:mm:ss";						//字符串时间格式
	public final static String TimeFormat_Number = "yyyyMMddHHmmss";							//数字时间格式
	/** HTTP头标识的时间，协议默认使用格林尼治时间（GMT+0） */
	public final static String TimeFormat_HttpHeaderDate = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";

	public static void main(String[] args) throws Exception{
		System.out.println(getTimeNumber(System.currentTimeMillis()));
		System.out.println(long2string(System.currentTimeMillis(), TimeFormat_String, TimeZone_Default));
	}

	/**
	 * 将时间戳转为数字形式（时区偏移为0）
	 * 2016-12-27 16:10:56:800 -> 20161227161056
	 *
	 * @param		timeNumber		时间戳
	 * @return						数字形式的时间
     */
	public static long getTimeNumber(long timeNumber) {
		return getTimeNumber(timeNumber, 0);
	}


	/**
	 * 将时间戳转为数字形式
	 * 2016-12-27 16:10:56:800 -> 20161227161056
	 *
	 * @param		timeNumber		时间戳
	 * @param		zoneOffset		时区偏移（小时）
	 * @return						数字形式的时间
	 */
	public static long getTimeNumber(long timeNumber, int zoneOffset) {
		// A timestamp of 0 or a format failure makes long2string return "", which Long.parseLong
		// rejects with NumberFormatException.
		return Long.parseLong(long2string(timeNumber, TimeFormat_Number, zoneOffset));
	}


	/**
	 * 将数字形式转为长整型
	 * 失败或异常返回-1
	 *
	 * @param 		timeNumber		数字时间
	 * @return						长整型时间
	 */
	public static long parseTimeNumber(long timeNumber) {
		return parseTimeNumber(timeNumber, 0);
	}


	/**
	 *	将数字形式转为长整型
	 * 	失败或异常返回-1
	 *
	 * @param 		timeNumber		数字时间
	 * @param 		zoneOffset		时区偏移（小时）
	 * @return						长整型时间
     */
	public static long parseTimeNumber(long timeNumber, int zoneOffset) {
		// For example, 20161227161056 with offset 0 parses as that instant in UTC. A result of -1
		// means failure, though -1 is also 1 ms before the epoch.
		return string2long(String.valueOf(timeNumber), TimeFormat_Number, zoneOffset);
	}


	/**
	 * 字符串和时间格式转换
	 * 将数字形式的时间转字符换时间格式
	 * 失败或异常返回空字符串
	 *
	 * @param 		timeStamp				需要转换的时间戳
	 * @param 		dateFormat			需要转换的时间格式
	 * @return							转换结果
	 */
	public static String long2string(long timeStamp, String dateFormat, int zoneOffset) {
		// The epoch itself (0) is treated as no time and gives "".
		if (timeStamp == 0L){
			return "";
		}
		try {
			// A new formatter on each call, since SimpleDateFormat is not thread-safe. Locale.US
			// keeps day and month names in English, as the HTTP header format needs.
			SimpleDateFormat myFormatter = new SimpleDateFormat(dateFormat, Locale.US);
			// Hours become a fixed offset in milliseconds (8 → 28800000) with no daylight saving.
			// The format string serves only as the zone ID.
			myFormatter.setTimeZone(new SimpleTimeZone(zoneOffset * 60 * 60 * 1000, dateFormat));
			return myFormatter.format(new Date(timeStamp));
		} catch (Exception e) {
		}
		return "";
	}


	/**
	 * 字符串和时间格式转换
	 * 将字符时间转换数字形式的时间
	 * 失败或异常返回-1
	 *
	 * @param 		dateString			需要转换的时间
	 * @param 		dateFormat			需要转换的时间格式
	 * @return							转换结果
	 */
	public static long string2long(String dateString, String dateFormat, int zoneOffset) {
		if (dateString == null || dateString.length() <= 0){
			return -1;
		}
		try {
			SimpleDateFormat myFormatter = new SimpleDateFormat(dateFormat, Locale.US);
			myFormatter.setTimeZone(new SimpleTimeZone(zoneOffset * 60 * 60 * 1000, dateFormat));
			return myFormatter.parse(dateString).getTime();
		} catch (Exception e) {
		}
		return -1;
	}

}
