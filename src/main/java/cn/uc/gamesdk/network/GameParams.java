/*
 * Carries the game section of each request (cp id, game id, server id, channel id), copied from
 * GameConfig and nested under "game" by RequestParams. toJsonObject re-reads GameConfig before
 * writing, so the output always reflects the current global configuration.
 */
package cn.uc.gamesdk.network;

import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.log.UCLogger;

import org.json.JSONObject;

public class GameParams {
    private static final String TAG = "GameParams";
    private int cpId;
    private int gameId;
    private int serverId;
    private String channelId;

    public GameParams() {
        init();
    }

    private void init() {
        cpId = GameConfig.gameParams.getCpId();
        gameId = GameConfig.gameParams.getGameId();
        channelId = GameConfig.channelId;
        serverId = GameConfig.gameParams.getServerId();
    }

    public int getCpId() {
        return cpId;
    }

    public int getGameId() {
        return gameId;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String toString() {
        return toJsonObject().toString();
    }

    public JSONObject toJsonObject() {
        JSONObject jObject = new JSONObject();
        // Because of this refresh, a value given to setServerId is replaced by GameConfig's server
        // id at serialization time.
        init();
        try {
            jObject.put("cpId", cpId);
            jObject.put("gameId", gameId);
            jObject.put("channelId", channelId);
            jObject.put("serverId", serverId);
        } catch (Exception e) {
            UCLogger.warnWithException(TAG, "toJsonObject", "", e);
        }
        return jObject;
    }
}
