/*
 * Writes debug lines to the Android log: each message carries a millisecond timestamp, every
 * argument on its own Param line, and the file, method and line of the first caller outside this
 * class. The print, log and error entry points all lead to writelog, and all except writelog
 * return at once when isDebug is false.
 */
package com.calrovik.kabala.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UtilsOfDebug {
	/**
	 * A compile-time constant switch; when false, print, log and error write nothing.
	 */
	private static final boolean isDebug = true;

	public static void main(String[] args) {
		log("x",1,2,3);
	}
	
	public static void print(Object... object)
	{
		if(!isDebug)
			return;
		writelog(false,object);
	}
	
	public static void log(Object... object)
	{
		if(!isDebug)
			return;
		log(false,object);
	}
	
	public static void log(boolean iserror, Object... object)
	{
		if(!isDebug)
			return;
		writelog(iserror,object);
	}
	public static void writelog(boolean iserror,Object...object)
	{
		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		StackTraceElement[] s = Thread.currentThread().getStackTrace();
		StringBuffer sb = new StringBuffer();
		sb.append("[" + sf.format(d) + "]");
		int i = 0;
		// e.g. log("x", 1) gives the lines Param[0]=x and Param[1]=1 under the timestamp.
		for (Object string : object) {
			sb.append("\r\n");
			sb.append("	Param[" + i + "]=" + string);
			i++;
		}
		// The location is the first frame past the ones of this class, whichever wrapper was
		// called.
		int f = 2;
		// The bound s.length - 1 keeps f within the array, so at worst the last frame is reported.
		while (s != null && f < s.length - 1 && s[f].getClassName().equals(UtilsOfDebug.class.getName()))
			f++;
		if (s != null && s.length > f) {
			sb.append("\r\n");
			sb.append("[" + s[f].getFileName()+"->"+s[f].getMethodName()
					+ "(" + s[f].getLineNumber() + ")]");
		}
		// Errors go to Log.e and everything else to Log.i, both with an empty tag.
		if (iserror)
			Log.e("", sb.toString());
		else
			Log.i("", sb.toString());

	}
	
	public static void error(Exception ex, Object... object)
	{
		if(!isDebug)
			return;
		// The exception's stack trace goes to standard error, separate from the parameter record
		// logged as an error.
		ex.printStackTrace();
		log(true,object);
	}

}
