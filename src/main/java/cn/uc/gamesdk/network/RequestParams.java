/*
 * Assembles the body of one SDK request: an id, the service name, caller data, and the shared game
 * and client sections. The client and game parameters are static and shared by all requests. The
 * constructor creates them on first use and rebuilds the client part whenever it lacks a session
 * id. toString produces the body SdkHttpWorker sends.
 */
package cn.uc.gamesdk.network;

import cn.uc.gamesdk.core.JsonSerializable;
import cn.uc.gamesdk.log.UCLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {
    private static final String TAG = "RequestParams";
    private static ClientParams clientParams;
    private static GameParams gameParams;
    private long requestId;

    private JSONObject data;
    private String service;

    public RequestParams(String paramService) {
        // Rebuilding re-reads SdkPreference, so a session id stored after the previous instance
        // was created is picked up.
        if(clientParams == null) {
            clientParams = new ClientParams();
        } else {
            if(!clientParams.isValid()) {
                clientParams = new ClientParams();
            }
        }

        if(gameParams == null) {
            gameParams = new GameParams();
        }

        this.service = paramService;
    }

    public void setData(JsonSerializable data) {
        if(data!=null){
            // A null argument leaves earlier data in place; if nothing was ever set, "data" is
            // serialized as an empty string.
            this.data = data.toJsonObject();
        }
    }

    // dataJsonStr为data对象的json字符串形式
    public void setDataJsonStr(String dataJsonStr) {
        try {
            this.data = new JSONObject(dataJsonStr);
        } catch (JSONException e) {
            // Invalid JSON is only logged; data keeps its previous value.
            UCLogger.error(TAG, "setDataJsonStr", "json exception", "解析json数据失败");
        }
    }

    public String toString() {
        JSONObject jObject = new JSONObject();
        try {
            // Each serialization stamps the current time in milliseconds, so repeated calls
            // produce different ids unless they fall in the same millisecond.
            requestId = System.currentTimeMillis();
            jObject.put("id", requestId);
            jObject.put("service", service);

            if(this.data != null) {
                jObject.put("data", this.data);
            } else {
                jObject.put("data", "");
            }
            if(gameParams != null) {
                jObject.put("game", gameParams.toJsonObject());
            } else {
                jObject.put("game", "");
            }
            if(clientParams != null) {
                // Regenerated on every serialization so the network type inside the extra
                // parameters is current.
                clientParams.genExtraParams();
                jObject.put("client", clientParams.toJsonObject());
            } else {
                jObject.put("client", "");
            }
        } catch (Exception e) {
            UCLogger.errorWithException(TAG, "toString", "SDK INNER API call error", "生成请求字符串操作出错", e);
        }
        return jObject.toString();
    }

    public String getService() {
        return service;
    }
}
