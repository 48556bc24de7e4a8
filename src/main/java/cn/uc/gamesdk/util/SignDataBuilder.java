/*
 * Builds the text to be signed from request parameters, ordered by name so the same map always
 * gives the same string.
 */
package cn.uc.gamesdk.util;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 构建待签名串：参数按名称排序，以 key=value 用 & 连接
 */
public class SignDataBuilder {

	public static String buildSignData(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// TreeMap orders keys by String.compareTo, so {b=2, a=1} becomes "a=1&b=2".
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return sb.toString();
	}
}
