/*
 * Carries a service's status and its message, rendered to a JSON string once at construction. It
 * is output either as a JSON object for synchronous returns or as a bridge.callbackFromNative call
 * for queued results.
 */
package cn.uc.gamesdk.bridge.api;

import org.json.JSONObject;

/**
 * 混合服务的执行结果
 */
public class BridgeResult {

	public enum Status {
		NO_RESULT, OK, ERROR
	}

	private final Status status;
	private final String message;
	private boolean keepCallback = false;

	public BridgeResult(Status status) {
		this(status, (JSONObject) null);
	}

	public BridgeResult(Status status, JSONObject message) {
		this.status = status;
		// A null message becomes the literal null, so toJsonString still yields valid JSON.
		this.message = (message != null) ? message.toString() : "null";
	}

	public String getMessage() {
		return message;
	}

	public void setKeepCallback(boolean keepCallback) {
		this.keepCallback = keepCallback;
	}

	/**
	 * 交给页面的结果json：{status, message, keepCallback}
	 */
	public String toJsonString() {
		// status is written as its ordinal (NO_RESULT 0, OK 1, ERROR 2), so reordering the enum
		// changes what pages receive.
		return "{\"status\":" + status.ordinal() + ",\"message\":" + message + ",\"keepCallback\":" + keepCallback + "}";
	}

	/**
	 * 回调页面的js语句
	 */
	public String toCallbackString(String callbackId) {
		return "bridge.callbackFromNative(" + JSONObject.quote(callbackId) + "," + toJsonString() + ");";
	}

	@Override
	public String toString() {
		return message;
	}
}
