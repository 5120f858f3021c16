/*
 * Static logging helper over android.util.Log. Each level method writes only when its own Boolean
 * switch is on, and otherwise returns 0. By default debug and trace are off and the other levels
 * are on. The enabled flag is read and set through getEnabled and setEnabled, but the level
 * methods do not check it. Exceptions thrown while logging are printed and swallowed, so no
 * logging call passes one to its caller.
 */
package com.zalbelor.rmservices.helper;

/**
 * Wrapper around android.util.Log with a switch per log level.
 * Use a tag per class so the output can be filtered by tag.
 */

public class Log {

	/**
	 * These are Boolean objects, unboxed each time a method tests them.
	 */
	private static Boolean enabled = true;

	private static Boolean errorEnabled = true;
	private static Boolean verboseEnabled = true;
	private static Boolean warningEnabled = true;
	private static Boolean debugEnabled = false;
	private static Boolean traceEnabled = false;
	private static Boolean infoEnabled = true;

	public Log() {

	}

	public static boolean getDebugEnabled() {
		return debugEnabled;
	}

	/**
	 * Returns whether logging is enabled.
	 */
	public static boolean getEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabledValue) {
		enabled = enabledValue;
	}

	/**
	 * Returns android.util.Log's result, or 0 when the level is off or the call threw.
	 */
	public static int info(String tag, String msg) {
		int Return = 0;
		if (true == infoEnabled) {
			try {
				Return = android.util.Log.i(tag, msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Return;
	}

	public static int debug(String tag, String msg) {
		int Return = 0;
		if (true == debugEnabled) {
			try {
				Return = android.util.Log.d(tag, msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Return;
	}

	/**
	 * trace writes at Android debug priority but is switched by traceEnabled, not debugEnabled.
	 */
	public static int trace(String tag, String msg) {
		int Return = 0;
		if (true == traceEnabled) {
			try {
				Return = android.util.Log.d(tag, msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Return;
	}

	/**
	 * verbose writes at Android info priority.
	 */
	public static int verbose(String tag, String msg) {
		int Return = 0;
		if (true == verboseEnabled) {
			try {
				Return = android.util.Log.i(tag, msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Return;
	}

	public static int warning(String tag, String msg) {
		int Return = 0;
		if (true == warningEnabled) {
			try {
				Return = android.util.Log.w(tag, msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Return;
	}

	public static int error(String tag, String msg) {
		int Return = 0;
		if (true == errorEnabled) {
			try {
				Return = android.util.Log.e(tag, msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Return;
	}

	// the stack trace is not written to the log
	public static int errorWithStack(String tag, String msg,
			StackTraceElement[] trace) {
		int Return = 0;
		if (true == errorEnabled) {
			try {
				Return = android.util.Log.e(tag, msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Return;
	}	
	
	/**
	 * The exception's message is appended with no separator, so "Load failed" plus "timeout" logs
	 * "Load failedtimeout"; a null message appends "null". A null e throws inside the try, is
	 * caught, and 0 is returned.
	 */
	public static int errorWithException(String tag, String msg,
			Exception e) {
		int Return = 0;
		if (true == errorEnabled) {
			try {
				Return = android.util.Log.e(tag, msg + e.getMessage());
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
		return Return;
	}

}
