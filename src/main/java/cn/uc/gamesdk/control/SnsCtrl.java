/*
 * Requests one page of the current user's friend list asynchronously and delivers it through
 * CallbackDispatcher.onFriendListResult. A successful response also carries a sid and a timeout;
 * these go to LoginController to schedule a session refresh before the friend ids are read. Each
 * friend is built from its numeric ucid alone. Failures map SdkResponse codes onto
 * UCGameSDKStatusCode values.
 */
package cn.uc.gamesdk.control;

import android.content.Context;

import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.core.CallbackDispatcher;
import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.info.UCFriendInfo;
import cn.uc.gamesdk.info.UCFriendList;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.network.SdkHttpWorker;
import cn.uc.gamesdk.network.SdkListener;
import cn.uc.gamesdk.network.SdkResponse;
import cn.uc.gamesdk.network.request.FriendListRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友相关业务逻辑控制类。
 */
public class SnsCtrl
{
    public static final String TAG = "SnsCtrl";

    /**
     * Returns at once, and the listener fires the callback later. pageIndex, pageSize and type are
     * sent as given, without checks.
     */
    public static void getFriendList(Context ctx, int pageIndex, int pageSize, int type)
    {

        FriendListRequest data = new FriendListRequest();
        data.setPageIndex(pageIndex);
        data.setPageSize(pageSize);
        data.setType(type);
        data.setGameParams(GameConfig.gameParams);
        SdkHttpWorker.postAsync(ApiPath.UCID_SNS_GET_FRIENDS, data, new SdkListener()
        {
            @Override
            public void onResponse(SdkResponse response)
            {
                int statusCode;
                UCFriendList ucFriendList = null;
                if (response.isSuccess())
                {
                    JSONObject dataJsonObj = (JSONObject) response.getData();
                    try
                    {
                        // 服务端返回信息开始
                        String sid = dataJsonObj.getString("sid");
                        int timeout = dataJsonObj.getInt("timeout");
                        // The refresh is scheduled before the list is parsed, so it still happens
                        // if a later field is missing.
                        LoginController.scheduleSidRefresh(sid, timeout);
                        ArrayList<UCFriendInfo> entityList = new ArrayList<UCFriendInfo>();
                        // The "ucid" array holds plain integers, one per friend, not objects.
                        JSONArray friendsJsonArr = dataJsonObj.getJSONArray("ucid");// 当前好友列表信息
                        int len = friendsJsonArr.length();
                        // 循环获得每条好友信息，并存入entityList
                        for (int i = 0; i < len; i++)
                        {
                            int ucid = friendsJsonArr.getInt(i);
                            UCFriendInfo ucFriendInfo = new UCFriendInfo();
                            ucFriendInfo.setUcid(ucid);
                            entityList.add(ucFriendInfo);
                        }

                        // totalCount is read on its own; the size of entityList is not checked
                        // against it.
                        int totalCount = dataJsonObj.getInt("totalCount");
                        ucFriendList = new UCFriendList();
                        ucFriendList.setEntityList(entityList);
                        ucFriendList.setTotalCount(totalCount);
                        ucFriendList.setStatus(0);
                        statusCode = UCGameSDKStatusCode.SUCCESS;
                        CallbackDispatcher.onFriendListResult(statusCode, ucFriendList);
                    }
                    catch (JSONException e1)
                    {
                        // JSONException异常
                        e1.printStackTrace();
                        UCLogger.error(SnsCtrl.TAG, "getUCZoneFriendList", "json exception", "Json数据解析失败");
                        // Any missing or mistyped field, including sid or timeout, fails the whole
                        // page with GETFRINDS_FAIL and a null list.
                        CallbackDispatcher.onFriendListResult(UCGameSDKStatusCode.GETFRINDS_FAIL, null);
                    }
                }
                else
                {

                    // Only these three codes get their own status; every other failure code
                    // becomes GETFRINDS_FAIL, and ucFriendList is still null here.
                    switch (response.getCode())
                    {
                        case SdkResponse.ERROR_NOT_INITIALIZED:
                            statusCode = UCGameSDKStatusCode.NO_INIT;
                            break;
                        case SdkResponse.ERROR_NO_NETWORK:
                            statusCode = UCGameSDKStatusCode.NO_NETWORK;
                            break;
                        case SdkResponse.CODE_LOGIN_REQUIRED:
                            statusCode = UCGameSDKStatusCode.NO_LOGIN;
                            break;
                        default:
                            statusCode = UCGameSDKStatusCode.GETFRINDS_FAIL;
                            break;
                    }
                    CallbackDispatcher.onFriendListResult(statusCode, ucFriendList);
                }
            }
        });
    }
}
