/*
 * Builds the system.sdklog body from the already compressed and encoded content and the log type,
 * using key names taken from JsonKeys. logType is not checked, so an unset value goes out as 0,
 * and a null content drops its key.
 */
package cn.uc.gamesdk.network.request;

import cn.uc.gamesdk.core.JsonSerializable;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.network.JsonKeys;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * system.sdklog 请求数据：压缩编码后的日志内容和日志类型（1错误，2统计）
 */
public class UploadLogRequest implements JsonSerializable {

	private static final String TAG = "UploadLogRequest";
	private String content;
	private int logType;

	public void setContent(String content) {
		this.content = content;
	}

	public void setLogType(int logType) {
		this.logType = logType;
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(JsonKeys.CONTENT, content);
			jsonObj.put(JsonKeys.LOG_TYPE, logType);
		} catch (JSONException e) {
			UCLogger.warnWithException(TAG, "toJsonObject", "", e);
		}
		return jsonObj;
	}
}
