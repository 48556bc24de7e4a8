/*
 * Creates fixed-amount WAP payment orders on the server and reports every outcome to the game
 * through CallbackDispatcher. It also hands a prepared order string to the Alipay secure plugin.
 * createWapPayOrder posts synchronously, builds an OrderInfo only on success, and always ends in
 * dispatchPayResult, which turns the response code into the pay callback's status code.
 * payWithAlipay reports a missing plugin through the caller's Handler instead.
 */
package cn.uc.gamesdk.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import cn.uc.gamesdk.alipay.MspHelper;
import cn.uc.gamesdk.alipay.MspPayer;
import cn.uc.gamesdk.core.AppContext;
import cn.uc.gamesdk.core.CallbackDispatcher;
import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.network.SdkHttpWorker;
import cn.uc.gamesdk.network.SdkResponse;
import cn.uc.gamesdk.network.request.PayWapRequest;

import org.json.JSONObject;

public class PayCtrl
{
    public static final int PAY_WAY_CODE = 0;

    public static final String PAY_WAY_NAME = "固定金额支付";

    public static SdkResponse createWapPayOrder(float amount)
    {
        PayWapRequest data = new PayWapRequest();
        data.setAmount(amount);
        data.setPayWay(PAY_WAY_CODE);
        data.setGameParams(GameConfig.gameParams);
        PaymentInfo paymentInfo = GameConfig.paymentInfo;
        // Without game-supplied payment info an empty PaymentInfo is used, so the grade, role and
        // custom fields take its defaults.
        if (paymentInfo == null)
        {
            paymentInfo = new PaymentInfo();
        }
        data.setGrade(paymentInfo.getGrade());
        data.setRoleId(paymentInfo.getRoleId());
        data.setRoleName(paymentInfo.getRoleName());
        data.setCustomInfo(paymentInfo.getCustomInfo());
        SdkResponse response = SdkHttpWorker.postSyncDefault(ApiPath.PAY_PAGE_WAP_CREATE, data);
        int errorStatue = response.getCode();
        OrderInfo orderInfo = null;
        // On failure orderInfo stays null and the callback receives null together with the mapped
        // code.
        if (response.isSuccess())
        {
            orderInfo = new OrderInfo();
            orderInfo.setOrderAmount(amount);
            JSONObject dataJsonObj = (JSONObject) response.getData();
            orderInfo.setOrderId(dataJsonObj.optString("orderId"));
            orderInfo.setPayWay(PAY_WAY_CODE);
            orderInfo.setPayWayName(PAY_WAY_NAME);
        }
        dispatchPayResult(orderInfo, errorStatue);
        return response;
    }
    
    public static void dispatchPayResult(OrderInfo orderInfo, int errorStatue){
        // Any code not listed maps to -2. For example, 1 gives 0 and copies the pay way into the
        // pay type fields, -4 gives -10 and 11 gives -11.
        int statusCode = -2;
        switch (errorStatue)
        {
            case -4:
                statusCode = -10;
                break;
            case 1:
                // Code 1 dereferences orderInfo, so a caller must pass a non-null order with that
                // code.
                orderInfo.setPayType(orderInfo.getPayWay());
                orderInfo.setPayTypeName(orderInfo.getPayWayName());
                statusCode = 0;
                break;
            case 11:
                statusCode = -11;
                break;
        }
        CallbackDispatcher.notifyPayResult(statusCode, orderInfo);
    }

    public static void payWithAlipay(Context ctx, String data, Handler callbackHandler)
    {
        MspHelper mspHelper = new MspHelper(ctx);
        // When the plugin is missing, only message -1 is sent to the handler and nothing else
        // happens.
        boolean isMobile_spExist = mspHelper.isMobileSpExist();
        if(!isMobile_spExist){
            callbackHandler.sendEmptyMessage(-1);
            return;
        }
        try
        {
            MspPayer msp = new MspPayer();

            // ctx is cast to Activity. Any exception inside this try, including a failed cast,
            // only shows a message and is not reported to the handler.
            boolean bRet = msp.pay(data, callbackHandler, 1, (Activity)ctx);
            if (bRet)
            {
                AppContext.showMessage("正在打开支付宝安全插件");
                UCLogger.recordEvent("aliCallPlugin", "S", "");
            }
        }
        catch (Exception ex)
        {
            AppContext.showMessage("支付宝安全插件异常");
        }
    }
}
