/*
 * Builds {sid, alphaCode} for ucid.user.verifyAlpha from values the caller sets. A null value
 * removes its key, so an unset alphaCode yields an object that holds only sid. A String put never
 * throws.
 */
package cn.uc.gamesdk.network.request;

import cn.uc.gamesdk.core.JsonSerializable;
import cn.uc.gamesdk.log.UCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ucid.user.verifyAlpha 请求数据
 */
public class VerifyAlphaData implements JsonSerializable {

	private static final String TAG = "VerifyAlphaData";
	private String sid;
	private String alphaCode;

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setAlphaCode(String alphaCode) {
		this.alphaCode = alphaCode;
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("sid", sid);
			jsonObj.put("alphaCode", alphaCode);
		} catch (JSONException e) {
			UCLogger.warnWithException(TAG, "toJsonObject", "", e);
		}
		return jsonObj;
	}
}
