package cn.uc.gamesdk.network.request;

import cn.uc.gamesdk.core.JsonSerializable;
import cn.uc.gamesdk.info.GameParamInfo;

import org.json.JSONObject;

/**
 * ucid.vip.info 的请求数据，为空对象。
 * 游戏参数由每个请求的 game 部分（RequestParams）发送。
 */
public class VipInfoRequest implements JsonSerializable {
	private GameParamInfo gameParams;

	public void setGameParams(GameParamInfo gameParams) {
		this.gameParams = gameParams;
	}

	@Override
	public JSONObject toJsonObject() {
		return new JSONObject();
	}
}
