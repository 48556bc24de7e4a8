/*
 * Serializable bean of cpId, gameId and serverId plus an ExInfo. Fields stay 0 or null until set,
 * and nothing validates them. Serializing it also serializes exInfo, which ExInfo supports.
 */
package cn.uc.gamesdk.info;

import java.io.Serializable;

/**
 * 游戏参数：cpId、gameId、serverId 及扩展信息
 */
public class GameParamInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int cpId;
	private int gameId;
	private int serverId;
	private ExInfo exInfo;

	public int getCpId() {
		return cpId;
	}

	public void setCpId(int cpId) {
		this.cpId = cpId;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public ExInfo getExInfo() {
		return exInfo;
	}

	public void setExInfo(ExInfo exInfo) {
		this.exInfo = exInfo;
	}
}
