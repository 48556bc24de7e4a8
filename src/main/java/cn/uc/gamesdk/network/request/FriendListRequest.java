/*
 * Builds the paging body for ucid.sns.getFriends from three int setters and the current session.
 */
package cn.uc.gamesdk.network.request;

import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.core.JsonSerializable;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.log.UCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ucid.sns.getFriends 的请求数据：{sid, pageIndex, pageSize, type}，sid 为当前会话。
 * 游戏参数由每个请求的 game 部分（RequestParams）发送。
 */
public class FriendListRequest implements JsonSerializable {
	private static final String TAG = "FriendListRequest";
	private int pageIndex;
	private int pageSize;
	private int type;
	private GameParamInfo gameParams;

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setGameParams(GameParamInfo gameParams) {
		this.gameParams = gameParams;
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			// sid is read from GameConfig.sid when toJsonObject runs, not when the request is
			// filled in, so it reflects the session at send time; a null sid drops the key.
			jsonObj.put("sid", GameConfig.sid);
			// An int never makes put throw, and an unset paging field goes out as 0.
			jsonObj.put("pageIndex", pageIndex);
			jsonObj.put("pageSize", pageSize);
			jsonObj.put("type", type);
		} catch (JSONException e) {
			UCLogger.warnWithException(TAG, "toJsonObject", "", e);
		}
		return jsonObj;
	}
}
