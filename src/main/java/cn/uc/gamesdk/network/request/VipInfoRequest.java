/*
 * Builds {sid} for ucid.vip.info from GameConfig.sid. The sid is read when the body is written, so
 * it carries whichever session is current then. With no session, sid is null and the body is {}.
 */
package cn.uc.gamesdk.network.request;

import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.core.JsonSerializable;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.log.UCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ucid.vip.info 的请求数据：{sid}，sid 为当前会话。
 * 游戏参数由每个请求的 game 部分（RequestParams）发送。
 */
public class VipInfoRequest implements JsonSerializable {
	private static final String TAG = "VipInfoRequest";
	private GameParamInfo gameParams;

	public void setGameParams(GameParamInfo gameParams) {
		this.gameParams = gameParams;
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("sid", GameConfig.sid);
		} catch (JSONException e) {
			UCLogger.warnWithException(TAG, "toJsonObject", "", e);
		}
		return jsonObj;
	}
}
