/*
 * Builds the body for pay.charge.config.getRSACert from domain and version. version is sent under
 * the JsonKeys.VERSION constant rather than a literal name, so the wire name follows that
 * constant. A null field is left out, because put with a null value removes the key.
 */
package cn.uc.gamesdk.network.request;

import cn.uc.gamesdk.core.JsonSerializable;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.network.JsonKeys;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * pay.charge.config.getRSACert 的请求数据：{domain, ver}。
 * 游戏参数由每个请求的 game 部分（RequestParams）发送。
 */
public class CertRequest implements JsonSerializable {
	private static final String TAG = "CertRequest";
	private String domain;
	private String version;
	private GameParamInfo gameParams;

	public void setGameParams(GameParamInfo gameParams) {
		this.gameParams = gameParams;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("domain", domain);
			jsonObj.put(JsonKeys.VERSION, version);
		} catch (JSONException e) {
			UCLogger.warnWithException(TAG, "toJsonObject", "", e);
		}
		return jsonObj;
	}
}
