/*
 * Posts game data from an external channel to the game-data API asynchronously, tagged with the
 * configured game id. Failures are only logged as a warning, and nothing is returned to the
 * caller.
 */
package cn.uc.gamesdk.control;

import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.network.SdkHttpWorker;
import cn.uc.gamesdk.network.SdkListener;
import cn.uc.gamesdk.network.SdkResponse;
import cn.uc.gamesdk.network.request.GameDataRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalDataController
{
    protected static final String LOG_TAG = "ExternalDataCtrl";

    /** 提交外接渠道数据 */
    public static void submitExternalData(String category, JSONObject data)
    {
        GameDataRequest extGameInfoData = new GameDataRequest();
        extGameInfoData.setGameId(GameConfig.gameParams.getGameId());
        try
        {
            // If building the payload throws JSONException, the request is still posted without
            // data.
            extGameInfoData.setData(buildExternalData(category, data));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // The listener logs the code and message only on failure; a success response is ignored.
        SdkHttpWorker.postAsync(ApiPath.UCID_GAME_DATA, extGameInfoData,
	        new SdkListener() {
	            @Override
	            public void onResponse(SdkResponse response) {
	                if (!response.isSuccess()) {
						// 游戏数据收集接口出错，记录日志
					    UCLogger.warn(LOG_TAG,"submitExternalData", "游戏数据收集接口出错,出错代码:"
					            + response.getCode() + ",出错信息:" + response.getMsg());
	                }
	            }
	        });
    }

    /**
     * 构建游戏数据上报内容
     */
    private static JSONObject buildExternalData(String category, JSONObject data) throws JSONException
    {
    	// Wraps the caller's object under "content" next to "category", so category "x" with
    	// {"a":1} becomes {"content":{"a":1},"category":"x"}, and a null data leaves out the
    	// content key.
    	JSONObject jb = new JSONObject();
        jb.put("content", data);
        jb.put("category", category);
        return jb;
    }
}
