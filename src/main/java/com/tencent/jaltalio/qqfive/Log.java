/*
 * Game logging that passes each tag and message straight to android.util.Log at the matching
 * level: debug, error, info or verbose.
 */
package com.tencent.jaltalio.qqfive;

/**
 * 游戏日志，转到 android.util.Log
 */
public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}
}
