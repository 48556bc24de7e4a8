/*
 * Forwards a JavaScript request to a server service through SdkHttpWorker, adding the current
 * GameConfig.sid to the request data, and returns the server's response JSON unwrapped. When a
 * successful response carries a non-empty sid, that sid and its timeout go to
 * LoginController.scheduleSidRefresh.
 */
package cn.uc.gamesdk.service;

import cn.uc.gamesdk.bridge.api.BridgeResult;
import cn.uc.gamesdk.bridge.api.BridgeService;
import cn.uc.gamesdk.control.LoginController;
import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.network.SdkHttpWorker;
import cn.uc.gamesdk.network.SdkResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 调用sdk-server的接口
 * 
 */
public class SdkServerService extends BridgeService {

	public static final String CLASS_NAME = "SdkServerService";

	public static final String METHOD_CALL_SDK_SERVER = "callSdkServer";

	@Override
	public BridgeResult execute(String action, JSONObject paramObj, String callbackId) {
		BridgeResult result = null;

		// equals is called on action, so a null action throws NullPointerException here rather
		// than returning null.
		if (action.equals(METHOD_CALL_SDK_SERVER)) {
			result = callSdkServer(paramObj, callbackId);
		}

		return result;
	}

	@Override
	public boolean isSynch(String action) {
		return false;
	}

	public BridgeResult callSdkServer(JSONObject paramObj, String callbackId) {
		try {
			// A missing url is passed on as null, while a missing service becomes "".
			String url = paramObj.optString("url", null);
			String service = paramObj.optString("service");
			JSONObject paramDataObj = paramObj.optJSONObject("data");

			if (paramDataObj == null) {
				paramDataObj = new JSONObject();
				UCLogger.warn(CLASS_NAME, METHOD_CALL_SDK_SERVER, "paramObj 没有data传递");
			}
			// Overwrites any "sid" the caller put in data.
			paramDataObj.put("sid", GameConfig.sid);

			SdkResponse response = SdkHttpWorker.postSyncRaw(url, service, paramDataObj.toString());

			if (response.isSuccess()) {
				Object data = response.getData();
				if (data instanceof JSONObject) {
					JSONObject dataJsonObj = (JSONObject) response.getData();
					String sid = dataJsonObj.optString("sid");
					// timeout reads 0 when the key is absent.
					int timeout = dataJsonObj.optInt("timeout");

					// 返回了新的sid时交给LoginController处理
					if (null != sid && !"".equals(sid)) {
						LoginController.scheduleSidRefresh(sid, timeout);
					}
				}
			}
			return ServiceResultConverter.toSuccessResult(response.toJsonObject());
		} catch (JSONException e) {
			UCLogger.error(CLASS_NAME, METHOD_CALL_SDK_SERVER, "json exception", "json解析异常");
			return ServiceResultConverter.toErrorResult(METHOD_CALL_SDK_SERVER, e);
		}
	}

}
