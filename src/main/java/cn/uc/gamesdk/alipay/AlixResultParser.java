/*
 * Turns the plug-in's result string into a JSONObject by scanning left to right for each "={" and
 * its closing brace.
 */
package cn.uc.gamesdk.alipay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析支付宝插件的结果串 resultStatus={9000};memo={...};result={...}（9000成功，6001取消，4000失败）
 */
public class AlixResultParser {

	/**
	 * 每项 key={value} 转为JSON中的 key:value（去掉大括号）；没有任何项时返回null
	 */
	public static JSONObject toJson(String raw, String separator) {
		JSONObject json = new JSONObject();
		int pos = 0;
		try {
			while (pos < raw.length()) {
				int open = raw.indexOf("={", pos);
				if (open < 0) {
					break;
				}
				// A value ends at the first brace followed by the separator, or else at the last
				// brace. For example, "resultStatus={9000};result={ok}" with ";" gives
				// resultStatus "9000" and result "ok".
				int close = raw.indexOf("}" + separator, open + 2);
				if (close < 0) {
					close = raw.lastIndexOf('}');
				}
				if (close < open + 2) {
					break;
				}
				json.put(raw.substring(pos, open).trim(), raw.substring(open + 2, close));
				pos = close + 1 + separator.length();
			}
		} catch (JSONException e) {
			return null;
		}
		return json.length() > 0 ? json : null;
	}
}
