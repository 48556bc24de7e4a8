/*
 * Asks the server whether the current user is a member, and what membership details and privileges
 * they have. Both requests are asynchronous, and each result goes through CallbackDispatcher. Both
 * methods send only the game params and handle the reply in an SdkListener. On success they read
 * the JSON through JsonUtil with defaults, so missing fields become 0 or empty strings rather than
 * failures. On failure both map the same three SdkResponse codes to NO_INIT, NO_NETWORK and
 * NO_LOGIN, with a fallback status specific to each method.
 */
package cn.uc.gamesdk.control;

import android.content.Context;

import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.core.CallbackDispatcher;
import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.info.PrivilegeInfo;
import cn.uc.gamesdk.info.VipInfo;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.network.SdkHttpWorker;
import cn.uc.gamesdk.network.SdkListener;
import cn.uc.gamesdk.network.SdkResponse;
import cn.uc.gamesdk.network.request.VipInfoRequest;
import cn.uc.gamesdk.network.request.VipIsVipRequest;
import cn.uc.gamesdk.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增值相关业务逻辑控制类。
 */
public class VipCtrl
{

    public static final String TAG = "VipCtrl";

    /**
     * 检测当前ucid是否是会员
     * @param ctx Context
     */
    public static void checkVip(final Context ctx)
    {
        VipIsVipRequest data = new VipIsVipRequest();
        data.setGameParams(GameConfig.gameParams);
        SdkHttpWorker.postAsync(ApiPath.UCID_VIP_IS_VIP, data, new SdkListener()
        {
            @Override
            public void onResponse(SdkResponse response)
            {
                int statusCode;
                boolean isVip = false;
                if (response.isSuccess())
                {
                    // 成功
                    JSONObject jsonObj = (JSONObject) response.getData();
                    // Only a status of exactly 1 means member. A 0, a missing field or any other
                    // value gives false with SUCCESS status.
                    int status = JsonUtil.optInt(jsonObj, "status", 0);
                    if (status == 1)
                    {
                        isVip = true;
                    }
                    statusCode = UCGameSDKStatusCode.SUCCESS;
                    UCLogger.debug(TAG, "isVip", "isVip value = :" + isVip);
                    CallbackDispatcher.onVipCheckResult(statusCode, isVip);
                }
                else
                {
                    // result stays null for the three mapped codes and becomes false only for the
                    // VIP_FAIL fallback.
                    Boolean result = null;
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
                            statusCode = UCGameSDKStatusCode.VIP_FAIL;
                            result = false;
                            break;
                    }
                    CallbackDispatcher.onVipCheckResult(statusCode, result);
                    UCLogger.debug(TAG, "isVip", "请求接口出错");

                }
            }
        });
    }

    /**
     * 获得当前ucid享受增值会员的相关信息
     * @param ctx Context
     */
    public static void queryVipInfo(final Context ctx)
    {
        // Returns immediately; the details arrive later through onVipInfoResult.
        VipInfoRequest data = new VipInfoRequest();
        data.setGameParams(GameConfig.gameParams);
        SdkHttpWorker.postAsync(ApiPath.UCID_VIP_INFO, data, new SdkListener()
        {
            @Override
            public void onResponse(SdkResponse response)
            {
                int statusCode;
                VipInfo vipInfo = null;
                if (response.isSuccess())
                {
                    // On success a VipInfo is always delivered, even when every field is missing
                    // and only defaults are set.
                    vipInfo = new VipInfo();
                    // 成功
                    ArrayList<PrivilegeInfo> privilegeInfoList = new ArrayList<PrivilegeInfo>(); 
                    JSONObject jsonObj = (JSONObject) response.getData();
                    int status = JsonUtil.optInt(jsonObj, "status", 0);
                    vipInfo.setStatus(status);
                    // 会员信息开始
                    JSONObject cmbInfoJsonObject = JsonUtil.optJSONObject(jsonObj, "cmbInfo",
                            null);
                    int grade = JsonUtil.optInt(cmbInfoJsonObject, "grade", 0);
                    String validFrom = JsonUtil.optString(cmbInfoJsonObject, "validFrom", "");
                    String validTo = JsonUtil.optString(cmbInfoJsonObject, "validTo", "");
                    vipInfo.setGrade(grade);
                    vipInfo.setValidFrom(validFrom);
                    vipInfo.setValidTo(validTo);
                    // 会员信息结束

                    JSONArray privilegeArray = JsonUtil.optJSONArray(jsonObj, "privs", null);
                    // Without a privs array the privilege list stays empty rather than null.
                    if (privilegeArray != null){
                        // 权限信息开始
                        for (int j = 0; j < privilegeArray.length(); j++){
                            JSONObject privilegeJsonObject = null;
                            try
                            {
                                // If element j is not an object, the exception is printed and a
                                // PrivilegeInfo is still added for that index.
                                privilegeJsonObject = privilegeArray.getJSONObject(j);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                            String pId = JsonUtil.optString(privilegeJsonObject, "pId", "");
                            int enjoy = JsonUtil.optInt(privilegeJsonObject, "enjoy", 0);
                            PrivilegeInfo ucPrivInfo = new PrivilegeInfo();
                            ucPrivInfo.setpId(pId);
                            ucPrivInfo.setEnjoy(enjoy);
                            privilegeInfoList.add(ucPrivInfo);
                        }
                    }
                    // 权限信息结束
                    vipInfo.setPrivilegeList(privilegeInfoList);
                    statusCode = UCGameSDKStatusCode.SUCCESS;
                    CallbackDispatcher.onVipInfoResult(statusCode, vipInfo);
                }
                else
                {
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
                            statusCode = UCGameSDKStatusCode.VIPINFO_FAIL;
                            break;
                    }
                    // vipInfo is still null here, so every failure delivers null with the mapped
                    // status.
                    CallbackDispatcher.onVipInfoResult(statusCode, vipInfo);
                    UCLogger.debug(TAG, "getVipInfo", "请求接口出错");

                }
            }
        });
    }
}
