/*
 * Small null-tolerant string helpers, plus number and date formatting with a fixed locale.
 */
package cn.uc.gamesdk.util;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null或""返回true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null、""或只有空白字符返回true
	 */
	public static boolean isBlank(String str) {
		// trim removes only characters up to U+0020, so a string made only of full-width spaces
		// (U+3000) is not blank.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 可比较null的相等判断
	 */
	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * 用分隔符连接各元素，例如 [1, 2, 3] 和 "," 得到 "1,2,3"
	 */
	public static String join(Collection<?> items, String separator) {
		StringBuilder sb = new StringBuilder();
		for (Object item : items) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(item);
		}
		return sb.toString();
	}

	/**
	 * 金额文本，保留两位小数
	 */
	public static String formatAmount(float amount) {
		// Locale.US keeps the decimal point a dot whatever the device locale; 12.5f gives "12.50".
		return String.format(Locale.US, "%.2f", amount);
	}

	/**
	 * 按 SimpleDateFormat 格式格式化当前时间
	 */
	public static String formatDate(String pattern) {
		// A new SimpleDateFormat is built on each call, so no instance of that non-thread-safe
		// class is shared between threads.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}
}
