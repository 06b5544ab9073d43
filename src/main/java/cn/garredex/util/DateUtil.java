/*
 * Formats the current moment with a pattern the caller gives to SimpleDateFormat.
 */
package cn.garredex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static String getCurrentDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
