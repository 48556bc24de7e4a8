/*
 * Null-tolerant wrappers over org.json's opt getters; each falls back to the caller's default when
 * the object is null or the key yields nothing usable.
 */
package cn.uc.gamesdk.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON读取工具：对象为null、没有该键或类型不符时返回默认值，不抛出异常
 */
public class JsonUtil {

	public static String optString(JSONObject json, String key, String def) {
		// isNull is true both for a missing key and for JSON null, so {"k":null} gives def rather
		// than the text "null" that optString would return.
		if (json == null || json.isNull(key)) {
			return def;
		}
		return json.optString(key, def);
	}

	public static int optInt(JSONObject json, String key, int def) {
		if (json == null) {
			return def;
		}
		return json.optInt(key, def);
	}

	public static JSONObject optJSONObject(JSONObject json, String key, JSONObject def) {
		JSONObject value = json == null ? null : json.optJSONObject(key);
		return value == null ? def : value;
	}

	public static JSONArray optJSONArray(JSONObject json, String key, JSONArray def) {
		JSONArray value = json == null ? null : json.optJSONArray(key);
		return value == null ? def : value;
	}
}
