/*
 * Wraps a game id and a caller-supplied JSONObject as {gameId, data} for ucid.game.gameData.
 */
package cn.uc.gamesdk.network.request;

import cn.uc.gamesdk.core.JsonSerializable;
import cn.uc.gamesdk.log.UCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ucid.game.gameData 的请求数据：{gameId, data}
 */
public class GameDataRequest implements JsonSerializable {
	private static final String TAG = "GameDataRequest";
	private int gameId;
	private JSONObject data;

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("gameId", gameId);
			// data is stored by reference, so changes made to it before the body is written out
			// still appear. A null data leaves the key out.
			jsonObj.put("data", data);
		} catch (JSONException e) {
			UCLogger.warnWithException(TAG, "toJsonObject", "", e);
		}
		return jsonObj;
	}
}
