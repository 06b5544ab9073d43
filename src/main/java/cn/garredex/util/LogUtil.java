/*
 * Sends debug and error messages to Android's log, deriving the tag from whatever object the
 * caller passes.
 */
package cn.garredex.util;

import android.util.Log;

/**
 * 日志：tag 可以是字符串、类或对象（取其简单类名）
 */
public class LogUtil {

	private static String tag(Object tag) {
		if (tag instanceof String) {
			return (String) tag;
		}
		Class<?> clazz = tag instanceof Class ? (Class<?>) tag : tag.getClass();
		return clazz.getSimpleName();
	}

	public static void d(Object tag, String msg) {
		// String.valueOf turns a null message into the text "null".
		Log.d(tag(tag), String.valueOf(msg));
	}

	public static void e(Object tag, String msg) {
		Log.e(tag(tag), String.valueOf(msg));
	}
}
