/*
 * Builds an empty body for ucid.user.ucidHistory, as a new JSONObject on each call.
 */
package cn.uc.gamesdk.network.request;

import cn.uc.gamesdk.core.JsonSerializable;

import org.json.JSONObject;

/**
 * ucid.user.ucidHistory 请求数据，为空对象
 */
public class UcidHistoryRequest implements JsonSerializable {

	@Override
	public JSONObject toJsonObject() {
		return new JSONObject();
	}
}
