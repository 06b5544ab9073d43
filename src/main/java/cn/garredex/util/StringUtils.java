package cn.garredex.util;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * null and "" are empty; blank text is not (callers trim first).
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 大陆手机号：11位，1开头，第二位3-9
	 */
	public static boolean isMobileNo(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}
}
