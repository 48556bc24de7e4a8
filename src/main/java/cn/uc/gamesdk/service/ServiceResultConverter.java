/*
 * Builds the BridgeResult objects that the services return, in two shapes: a wrapped JSON object
 * with data, success and msg keys, or a caller-supplied JSONObject passed through unchanged. The
 * error helpers compose a message from a method or service name and delegate to the wrapped form
 * with success set to false.
 */
package cn.uc.gamesdk.service;

import cn.uc.gamesdk.bridge.api.BridgeResult;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.network.SdkResponse;
import cn.uc.gamesdk.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * service返回类型，进行统一转换
 * 
 */
public class ServiceResultConverter {
	final public static String CLASS_NAME = "ServiceResultConverter";

	private static final String KEY_DATA = "data";
	private static final String KEY_SUCCESS = "success";
	private static final String KEY_MSG = "msg";
	private static final String KEY_CODE = "code";

	// 默认的成功返回json
	private static final JSONObject DEFAULT_SUCCESS_JSON = new JSONObject();
	static {
		try {
			// In org.json, put with a null value removes the key, so this object ends up holding
			// only success and code.
			DEFAULT_SUCCESS_JSON.put(KEY_DATA, null);
			DEFAULT_SUCCESS_JSON.put(KEY_SUCCESS, true);
			DEFAULT_SUCCESS_JSON.put(KEY_MSG, null);
			DEFAULT_SUCCESS_JSON.put(KEY_CODE, SdkResponse.SUCCESS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 转换SERVICE方法为成功或者错误结果对象
	 * 
	 * @param success
	 *            状态，true为成功
	 * @param data
	 *            data数据
	 * @param msg
	 *            消息文案
	 * @return BridgeResult
	 */
	private static BridgeResult toServiceResult(boolean success, Object data, String msg) {
		JSONObject jsonObj = null;

		// 当success 为true, data msg 都为空,则使用默认json
		if (success && data == null && StringUtils.isEmpty(msg)) {
			jsonObj = DEFAULT_SUCCESS_JSON;
		} else {
			jsonObj = new JSONObject();
			try {
				// Null data or msg is dropped here in the same way, and no code key is written.
				// For example, toErrorResult("x") yields {"success":false,"msg":"x"}.
				jsonObj.put(KEY_DATA, data);
				jsonObj.put(KEY_SUCCESS, success);
				jsonObj.put(KEY_MSG, msg);
			} catch (JSONException e) {
				UCLogger.error(CLASS_NAME, "toServiceResult", "SDK INNER API call error", "json解析异常");
			}
		}

		return new BridgeResult(BridgeResult.Status.OK, jsonObj);
	}

	/**
	 * 转化SERVICE方法为标准的成功结果对象
	 * 
	 * @param data
	 *            data数据
	 * @return BridgeResult
	 */
	public static BridgeResult toWrapSuccessResult(Object data) {
		// 组装数据
		return toServiceResult(true, data, "");
	}

	/**
	 * 
	 * @param data
	 *            data数据
	 * @return BridgeResult
	 */
	public static BridgeResult toSuccessResult(JSONObject data) {
		// No wrapping is done: the given object becomes the payload as it is, which is how
		// SdkResponse JSON keeps its own layout.
		return new BridgeResult(BridgeResult.Status.OK, data);
	}

	/**
	 * 
	 * @param msg
	 *            消息文案
	 * @return BridgeResult
	 */
	public static BridgeResult toErrorResult(String msg) {
		return toServiceResult(false, null, msg);
	}

	public static BridgeResult toErrorResult(String methodName, Exception e) {
		// For example, "login" with the exception message "No value for x" gives
		// "Method=login,Error=No value for x".
		String msg = "Method=" + methodName + ",Error=" + e.getMessage();
		return toErrorResult(msg);
	}

	public static String toErrorResultStr(String methodName, Exception e) {
		String msg = "Method=" + methodName + ",Error=" + e.getMessage();
		// Returns the string form given by BridgeResult.toString, not the callback string.
		return toErrorResult(msg).toString();
	}

	public static BridgeResult toActionNotFoundResult(String serviceName, String action) {
		String msg = "Service=" + serviceName + ",Action=" + action + " not found";
		return toErrorResult(msg);
	}

}
