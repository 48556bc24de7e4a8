/*
 * Implementers build a JSONObject from their own fields, and callers place it as the data of a
 * request.
 */
package cn.uc.gamesdk.core;

import org.json.JSONObject;

/**
 * 可序列化为JSON对象，用作请求的 data
 */
public interface JsonSerializable {
	JSONObject toJsonObject();
}
