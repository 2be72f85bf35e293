/*
 * Static logging front end over log4j: one shared logger is set by InitLogger, by Config_SetLogger
 * or lazily by getLogger, and a map of named report loggers receives raw lines through
 * appendReport. Each error or info call builds a list of lines (a begin marker or caller location,
 * selected stack frames, then each parameter as P_i), adds CRLF to the last line, and sends every
 * line through errorString or infoString. Those two optionally strip filter strings, then write to
 * the logger, to standard output with a timestamp, or both. The overloads without flags write to
 * the log only.
 */
package com.calrovik.kabala.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 日志工具类
 * 
 */
public class KLog {
	/**
	 * Shared by every logging method; stays null until InitLogger, Config_SetLogger or the first
	 * getLogger call.
	 */
	private static org.apache.log4j.Logger log = null;
	
	/**
	 * Report loggers keyed by the name given to newReportLog; a name can be registered once only.
	 */
	private static Map<String, org.apache.log4j.Logger> reportLogger = new HashMap<String,Logger>();/*报表打印器*/

	// 信息串过滤器(用于输出字串过滤)
	private static String[] filterstrings = null;

	/**
	 * 配置日志
	 */
	public static void InitLogger(String logfile){
		// Reuses the log4j logger named kabalaandroid and drops its existing appenders, so calling
		// this again replaces the output file instead of adding a second one.
		KLog.log = org.apache.log4j.Logger.getLogger("kabalaandroid");
		KLog.log.removeAllAppenders();
		KLog.log.setLevel(org.apache.log4j.Level.INFO);
		org.apache.log4j.RollingFileAppender r = new org.apache.log4j.RollingFileAppender();
		r.setName("kabalaandroid");
		r.setFile(logfile);
		// With a 10MB limit and 10 backups, at most about 110MB of log text is kept before the
		// oldest backup is discarded.
		r.setMaxFileSize("10MB");
		r.setMaxBackupIndex(10);
		r.setEncoding("UTF-8");
		// The layout writes only the message and a newline, with no time or level, so any
		// timestamp must already be inside the message.
		r.setLayout(new org.apache.log4j.PatternLayout("%m%n"));
		r.setThreshold(org.apache.log4j.Level.INFO);
		r.setAppend(true);
		r.activateOptions();
		KLog.log.addAppender(r);
	}

	/**
	 * 设置日志写入模块
	 * 
	 * @param logger
	 */
	public static void Config_SetLogger(org.apache.log4j.Logger logger) {
		KLog.log = logger;
	}

	/**
	 * 获取当前日志对象
	 * 
	 * @return
	 */
	public static org.apache.log4j.Logger Config_GetLogger() {
		return KLog.log;
	}

	/**
	 * Each filter string is used as a regular expression by replaceAll, so characters such as a
	 * dot or bracket match as patterns rather than literally.
	 */
	private static String doFilterString(String info) {
		if (filterstrings == null)
			return info;
		for (int i = 0; i < filterstrings.length; i++) {
			if (info.indexOf(filterstrings[i]) >= 0)
				info = info.replaceAll(filterstrings[i], "");
		}
		return info;
	}

	/**
	 * 记录错误日志
	 * 
	 * @param info
	 * @param console
	 *            是否写控制台
	 */
	private static void errorString(String info, boolean log, boolean console) {
		if (filterstrings != null)
			info = doFilterString(info);
		if (log) {
			// The ERROR tag is added to the text itself because the layout does not print the
			// level.
			getLogger().error("[ERROR]" + info);
		}
		if (console) {
			System.out.println("["
					+ UtilsOfTime.long2string(System.currentTimeMillis(),
							"MM-dd HH:mm:ss",
							UtilsOfTime.TimeZone_Default) + "] [ERROR]" + info);
		}
	}

	/**
	 * 记录点其他信息
	 * 
	 * @param info
	 */
	private static void infoString(String info) {
		infoString(info, true, false);
	}

	/**
	 * 记录点其他信息
	 * 
	 * @param info
	 */
	private static void infoString(String info, boolean log, boolean console) {
		if (filterstrings != null)
			info = doFilterString(info);
		if (log) {
			getLogger().info(info);
		}

		if (console) {
			System.out.println("["
					+ UtilsOfTime.long2string(System.currentTimeMillis(),
							"MM-dd HH:mm:ss",
							UtilsOfTime.TimeZone_Default) + "] " + info);
		}
	}

	/**
	 * 记录DEBUG日志
	 */

	public static void debug(String info) {
		// Skips filtering and the console; with the INFO level set by InitLogger, log4j drops
		// these messages.
		getLogger().debug(info);
	}

	/**
	 * 取本日志类的日志实例
	 * 
	 * @return
	 */
	public static org.apache.log4j.Logger getLogger() {
		// Creates a logger named KLog on first use when no logger has been set; the later checks
		// only take effect if a lookup yields null.
		if (KLog.log == null)
			KLog.log = org.apache.log4j.Logger.getLogger(KLog.class
					.getSimpleName());
		if (KLog.log == null)
			KLog.log = org.apache.log4j.Logger.getLogger(KLog.class.getName());
		if (KLog.log == null)
			KLog.log = org.apache.log4j.Logger.getRootLogger();
		return KLog.log;
	}

	/**
	 * 错误输出信息 打印catch到的msg+params
	 * 
	 * @param e
	 * @param params
	 * @param log
	 * @param console
	 */
	public static void error(Throwable e, String[] params, boolean log,
			boolean console) {
		// Returns before any stack walking when both outputs are off.
		if (log == false && console == false)
			return;

		List<String> msgs = new ArrayList<String>();
		if (e != null) {
			// 记录catch的调用点
			msgs.add("KABALA-BEGIN " + e.toString());

			// 记录堆栈
			List<String> stackmsgs = stackMsgs(e.getStackTrace());
			// Null when no frame belongs to com.calrovik., and then no stack lines are added.
			if (stackmsgs != null)
				msgs.addAll(stackmsgs);

			// 记录error
			StackTraceElement st = null;
			// A fresh Throwable captures the current stack; the first frame whose class is not
			// KLog is the code that called into KLog, and it becomes the END line.
			StackTraceElement[] stes = new Throwable().getStackTrace();
			for (int i = 0; i < stes.length; i++) {
				if (stes[i].getClassName().equals(KLog.class.getName()))
					continue;
				st = stes[i];
				break;
			}
			if (st != null) {
				String stinfo = st.getClassName() + "."
						+ st.getMethodName() + "(" + st.getLineNumber()
						+ ")";
				msgs.add("KABALA-END " + stinfo);
			}
		}

		// 添加参数
		if (params != null) {
			// Errors while formatting parameters are ignored so logging still goes ahead with the
			// lines built so far.
			try {
				for (int i = 0; i < params.length; i++) {
					if (params[i] != null)
						msgs.add("P_" + i + ": " + params[i]);
					else
						msgs.add("P_" + i + ": null");
				}
			} catch (Throwable ee) {
			}
		}
		if (msgs.size() > 0) {
			// The extra CRLF on the last line leaves a blank line after each record, separating
			// consecutive records in the file and console.
			msgs.set(msgs.size() - 1, msgs.get(msgs.size() - 1) + "\r\n");
			for (int i = 0; i < msgs.size(); i++) {
				KLog.errorString(msgs.get(i), log, console);
			}
		}
	}

	/**
	 * 获取堆栈消息（去除开头与非应用程序有关的堆栈信息）
	 * 
	 * @param stes
	 * @return
	 */
	private static List<String> stackMsgs(StackTraceElement[] stes) {
		// Keeps frames from the top down to, but not including, the deepest com.calrovik. frame; e.g.
		// [lib, com.calrovik.A, lib, com.calrovik.B, main] gives the first three.
		if (stes == null)
			return null;

		// 找到最后一个属于本项目的类 nLastPos
		int nLastPos = -1;
		for (int i = 0; i < stes.length; i++) {
			if (stes[i].getClassName().startsWith("com.calrovik."))
				nLastPos = i;
		}

		// 如果未找到则放弃
		if (nLastPos < 0)
			return null;

		// 输出nLastPos之前的记录
		List<String> rstr = new ArrayList<String>();
		// Stops before nLastPos, so the deepest com.calrovik. frame itself is never printed.
		for (int i = 0; i < nLastPos; i++) {
			StackTraceElement s = stes[i];
			rstr.add("\tat " + s.getClassName() + "." + s.getMethodName() + "("
					+ s.getLineNumber() + ")");
		}
		return rstr;
	}

	/**
	 * 错误输出信息 打印msg+当前堆栈信息+params
	 * 
	 * @param msg
	 * @param params
	 * @param log
	 * @param console
	 */
	public static void error(String msg, String[] params, boolean log,
			boolean console) {
		// Unlike the Throwable version, the stack lines here come from the current call stack,
		// which starts with KLog's own frames since KLog is inside com.calrovik.
		if (log == false && console == false)
			return;

		List<String> msgs = new ArrayList<String>();
		// Any exception while building lines is ignored; lines added before it are still written.
		try {
			if (msg != null) {
				// 记录错误消息
				msgs.add("KABALA-BEGIN " + msg);
			}

			// 打印出当前调用堆栈信息
			StackTraceElement[] stes = new Throwable().getStackTrace();
			List<String> stackmsgs = stackMsgs(stes);
			if (stackmsgs != null)
				msgs.addAll(stackmsgs);

			// 记录error
			StackTraceElement st = null;
			for (int i = 0; i < stes.length; i++) {
				if (stes[i].getClassName().equals(KLog.class.getName()))
					continue;
				st = stes[i];
				break;
			}
			if (st != null) {
				String stinfo = st.getClassName() + "." + st.getMethodName()
						+ "(" + st.getLineNumber() + ")";
				msgs.add("KABALA-END " + stinfo);
			}

			// 添加参数
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					if (params[i] != null)
						msgs.add("P_" + i + ": " + params[i]);
					else
						msgs.add("P_" + i + ": null");
				}
			}
		} catch (Exception e) {
		}
		if (msgs.size() > 0) {
			msgs.set(msgs.size() - 1, msgs.get(msgs.size() - 1) + "\r\n");
			for (int i = 0; i < msgs.size(); i++) {
				KLog.errorString(msgs.get(i), log, console);
			}
		}
	}

	/**
	 * 错误输出信息 打印catch到的msg+params
	 * 
	 * @param e
	 */
	public static void error(Throwable e, String... params) {
		// Logs only; nothing goes to standard output.
		KLog.error(e, params, true, false);
	}

	/**
	 * 错误输出信息 打印catch到的msg
	 * 
	 * @param e
	 */
	public static void error(Throwable e) {
		KLog.error(e, (String[]) null);
	}

	/**
	 * 错误输出信息 打印msg+当前堆栈信息
	 * 
	 * @param msg
	 * @param params
	 */
	public static void error(String msg, String... params) {
		KLog.error(msg, params, true, false);
	}

	/**
	 * 错误输出信息 打印msg
	 * 
	 * @param msg
	 */
	public static void error(String msg) {
		KLog.error(msg, (String[]) null);
	}

	/**
	 * 输出调试信息 打印当前方法+params
	 * 
	 * @param msg
	 * @param params
	 */
	public static void info(String msg, String... params) {
		// Logs only; nothing goes to standard output.
		KLog.info(msg, params, true, false);
	}

	/**
	 * 记录信息性日志
	 * 
	 * @param msg
	 * @param params
	 * @param log
	 * @param console
	 */
	public static void info(String msg, String[] params, boolean log,
			boolean console) {
		if (log == false && console == false)
			return;

		List<String> msgs = new ArrayList<String>();
		try {
			// 打印出调用点信息
			StackTraceElement[] stes = new Throwable().getStackTrace();
			// Only the first frame outside KLog is recorded, as simple class name, method and
			// line, e.g. com.calrovik.x.Foo gives "Foo.run(12)".
			for (int i = 0; i < stes.length; i++) {
				StackTraceElement s = stes[i];
				if (s.getClassName().equals(KLog.class.getName()))
					continue;

				String className = s.getClassName();
				msgs.add(className.substring(className.lastIndexOf(".") + 1)
						+ "." + s.getMethodName() + "(" + s.getLineNumber()
						+ ")");
				break;
			}
			// A null message is written as the text null so the record still has a body line.
			if (msg != null)
				msgs.add(msg);
			else
				msgs.add("null");

			// 添加参数
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					if (params[i] != null)
						msgs.add("P_" + i + ": " + params[i]);
					else
						msgs.add("P_" + i + ": null");
				}
			}
		} catch (Exception e) {
		}
		if (msgs.size() > 0) {
			msgs.set(msgs.size() - 1, msgs.get(msgs.size() - 1) + "\r\n");
			for (int i = 0; i < msgs.size(); i++) {
				KLog.infoString(msgs.get(i), log, console);
			}
		}
	}

	/**
	 * 输出调试信息 打印当前方法
	 * 
	 * @param msg
	 */
	public static void info(String msg) {
		KLog.info(msg, (String[]) null);
	}

	/**
	 * 输出信息到控制台
	 * 
	 * @param msg
	 */
	public static void print(String msg) {
		// Prints to standard output here, then logs through info, which records the caller of
		// print because the KLog frames are skipped.
		String time = UtilsOfTime.long2string(System.currentTimeMillis(),
				"MM-dd HH:mm:ss",
				UtilsOfTime.TimeZone_Default);
		System.out.println("[" + time + "] " + msg);
		KLog.info(msg);
	}

	/**
	 * 打印当前堆栈
	 * 
	 */
	public static void trace() {
		// Frame 0 is trace itself; all frames are written through infoString to the log only,
		// never to the console.
		StackTraceElement[] ste = new Throwable().getStackTrace();
		KLog.infoString("trace begin...");
		KLog.infoString("\t" + ste[0]);
		for (int i = 1; i < ste.length; i++) {
			String s = ste[i].toString();
			KLog.infoString("\tat " + s);
		}
		KLog.infoString("trace end" + "\r\n");
	}

	/**
	 * 新建一个报表打印对象 
	 * @param loggername 打印对象名称
	 * @param logfilename 日志文件路径
	 * @throws Exception 
	 */
	public static void newReportLog(String loggername, String logfilename) throws Exception {
		// Defaults to 10MB files and 1000 backups.
		KLog.newReportLog(loggername, logfilename, 10, 1000);
	}
	
	/**
	 * 新建一个报表打印对象 
	 * @param loggername 打印对象名称
	 * @param logfilename 日志文件路径
	 * @throws Exception 
	 */
	public static void newReportLog(String loggername, String logfilename, int sizeMB, int index) throws Exception {
		// A repeated name throws instead of replacing the logger already registered.
		if( KLog.reportLogger.containsKey(loggername))
			throw new Exception("report name exist!");
		org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(loggername);
		log.removeAllAppenders();
		log.setLevel(org.apache.log4j.Level.INFO);
		org.apache.log4j.RollingFileAppender r = new org.apache.log4j.RollingFileAppender();
		r.setName(loggername);
		r.setFile(logfilename);
		// sizeMB becomes a size string, e.g. 5 gives 5MB.
		r.setMaxFileSize(sizeMB+"MB");
		// A negative index is replaced by 1000 backups; zero and positive values are used as
		// given.
		r.setMaxBackupIndex((index < 0) ? 1000:index);
		r.setEncoding("UTF-8");
		r.setLayout(new org.apache.log4j.PatternLayout("%m%n"));
		r.setThreshold(org.apache.log4j.Level.INFO);
		r.setAppend(true);
		r.activateOptions();
		log.addAppender(r);
		KLog.reportLogger.put(loggername, log);
	}

	/**
	 * 向报表打印对象添加一行记录
	 * @param loggername
	 * @param log
	 */
	public static void appendReport(String loggername,String log) {
		// Lines for names that were never registered are silently dropped.
		if( KLog.reportLogger.containsKey(loggername)== false)
			return;
		org.apache.log4j.Logger l = KLog.reportLogger.get(loggername);
		l.log(org.apache.log4j.Level.INFO, log);
	}
}
