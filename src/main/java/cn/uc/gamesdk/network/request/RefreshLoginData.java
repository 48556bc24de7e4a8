/*
 * Builds {sid} for ucid.user.refreshLogin from the sid passed in, unlike the vip requests, which
 * read GameConfig.sid. A null sid yields {}.
 */
package cn.uc.gamesdk.network.request;

import cn.uc.gamesdk.core.JsonSerializable;
import cn.uc.gamesdk.log.UCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ucid.user.refreshLogin 请求数据
 */
public class RefreshLoginData implements JsonSerializable {

	private static final String TAG = "RefreshLoginData";
	private String sid;

	public void setSid(String sid) {
		this.sid = sid;
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("sid", sid);
		} catch (JSONException e) {
			UCLogger.warnWithException(TAG, "toJsonObject", "", e);
		}
		return jsonObj;
	}
}
