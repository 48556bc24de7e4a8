/*
 * Drives a carrier phone-bill recharge in pay(), choosing a path from CmccPayUtil's checks. With
 * local authorization it logs in and builds the pay response directly; otherwise it queries
 * authorization and then fails, logs in with the queried record, or starts a background download.
 * The background thread downloads authorization, waits the configured delay, logs in and submits,
 * then reports through AppContext.showMessage and, on success, CallbackDispatcher.notifyPayResult.
 * A download timestamp in SdkPreference blocks repeat submissions for 15 minutes.
 */
package cn.uc.gamesdk.control;

import android.content.Context;

import cn.uc.gamesdk.control.cmcc.CmccAuthDownloader;
import cn.uc.gamesdk.control.cmcc.CmccPayUtil;
import cn.uc.gamesdk.core.AppContext;
import cn.uc.gamesdk.core.CallbackDispatcher;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model.KulInfo;
import cn.uc.gamesdk.network.SdkResponse;
import cn.uc.gamesdk.storage.SdkPreference;
import cn.uc.gamesdk.util.DeviceInfo;
import cn.uc.gamesdk.util.JsonUtil;
import cn.uc.gamesdk.util.StringUtils;

import org.json.JSONObject;

/**
 * 移动话费充值流程:
 * 1.本地有鉴权信息时,直接登录并支付
 * 2.否则调用查询接口:需要下载鉴权时异步下载后登录并支付,查询成功时直接登录并支付,查询失败时提示充值失败
 */
public class CmccPayController {
	private Context context;
	private float amount;
	private PaymentInfo paymentInfo;
	private String gameName;

	private static final String LOG_TAG = "CmccPayCtrl";
	/**
	 * Written by both pay() and the download thread; the thread writes it after pay() has already
	 * returned the -7 pending response, so that later value does not reach the earlier caller.
	 */
	private SdkResponse payResult = null;

	public CmccPayController(Context ctx, float amount, PaymentInfo pInfo,
			String mGameName) {
		this.context = ctx;
		this.amount = amount;
		this.paymentInfo = pInfo;
		this.gameName = mGameName;
		// A null payment info is replaced by an empty one, so createPayResponse always gets an
		// object.
		if (paymentInfo == null) {
			paymentInfo = new PaymentInfo();
		}
	}

	public SdkResponse pay() {
		final CmccPayUtil cmccPayUtil = new CmccPayUtil();
		// checkInit, queryAuth, login and downloadAuth all use -1 for the ready or success case,
		// and the branches below follow that.
		int initKULStatus = cmccPayUtil.checkInit();
		if (initKULStatus == -1) {// 本地有鉴权信息
			int loginRet = cmccPayUtil.login();
			if (loginRet == -1) {// 登录移动话费平台成功
				payResult = cmccPayUtil.createPayResponse(amount, paymentInfo);
				if(payResult.isSuccess()){
					// On success, the session id carried in the response is restored through
					// LoginController.
					LoginController.restoreSidFromResponse(payResult);
				}
			} else {// 登录移动话费平台失败
				payResult = SdkResponse.ofFailure(-8, "充值失败,请稍候再次尝试");

				String errMsg = "提示信息：充值失败,请稍候再次尝试。\r\n";
				errMsg = errMsg + "失败步骤：成功获取已保存KUL信息后,登录步骤。\r\n";
				UCLogger.error(LOG_TAG, "pay", "cmcc auth error", errMsg);
			}
		} else {// 本地无鉴权信息
			// 1 means the query failed, 0 means authorization must be downloaded, and -1 means the
			// query returned usable authorization; any other value leaves payResult as it was,
			// which is null on the first call.
			int queryResult = cmccPayUtil.queryAuth();
			if (queryResult == 1) {
				payResult = SdkResponse.ofFailure(-8, "充值失败,请稍候再次尝试");

				String errMsg = "提示信息：充值失败,请稍候再次尝试。\r\n";
				errMsg = errMsg + "失败步骤：调用查询接口时验证失败或者查询接口网络出现问题。\r\n";
				UCLogger.error(LOG_TAG, "pay", "cmcc auth error", errMsg);
			} else if (queryResult == 0) {
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						// Marks the download as in progress; both branches below reset it to -1.
						SdkPreference.setCmccDownloadAuthTime(System.currentTimeMillis());

						KulInfo kulInfo = cmccPayUtil.getKulInfo();
						CmccAuthDownloader downloader = new CmccAuthDownloader(
								kulInfo.getAppId(), kulInfo.getAppKey(),
								kulInfo.getCmccLoginKey());
						downloader.setKulInfo(cmccPayUtil.getKulInfo());

						// The texts start as failure messages, and contentText is replaced only
						// when the payment response succeeds.
						String errMsg = "提示信息：充值失败,请稍候再次尝试。\r\n";
						// 向用户展示一条通知便于查看
						String contentText = "非常抱歉,您的本次充值失败,请您稍后再次尝试（游戏名称："
								+ gameName + ",充值" + String.valueOf(amount)
								+ "元）";
						// On any result other than -1, the thread only clears the timestamp and
						// shows no message.
						int downResult = downloader.downloadAuth();
						if (downResult == -1) {
							cmccPayUtil.setKulInfo(downloader.getKulInfo());
							// Authorization from the download replaces the util's record before
							// clearAuth and login.
							cmccPayUtil.clearAuth();
							// 需要沉睡若干秒后再登录支付
							try {
								// The delay is in seconds, so 5 gives 5000 ms; an interrupt is
								// ignored and login goes ahead.
								Thread.sleep(cmccPayUtil.getKulInfo()
										.getDelayLogin() * 1000);
							} catch (InterruptedException e1) {
							}
							if (cmccPayUtil.login() == -1) {
								payResult = cmccPayUtil.createPayResponse(amount,paymentInfo);
								if(payResult.isSuccess()){
									contentText = "您的充值请求已提交,正在处理中。请2-3分钟后查看游戏帐户（游戏名称："
										+ gameName
										+ ",充值"
										+ StringUtils.formatAmount(amount)
										+ "元）";
									//恢复sid
									LoginController.restoreSidFromResponse(payResult);
									// Order reported to the game callback with status 0 and pay
									// way 1021; orderId comes from the response data and is empty
									// when absent.
									OrderInfo oi = new OrderInfo();
									oi.setOrderAmount(amount);
									oi.setPayWay(1021);
									oi.setPayWayName("中国移动手机话费充值");
									oi.setOrderId(JsonUtil.optString(
											(JSONObject) payResult.getData(),
											"orderId",""));
									CallbackDispatcher.notifyPayResult(0, oi);
								}else{
									errMsg = errMsg
										+ "失败步骤：成功获取已保存KUL信息后,登录步骤。\r\n";
									UCLogger.error(LOG_TAG, "pay thread", "cmcc auth error",
										errMsg);
									contentText = "非常抱歉,您的本次充值失败,请您稍后再次尝试（游戏名称："
										+ gameName
										+ ",充值"
										+ StringUtils.formatAmount(amount)
										+ "元）";
								}
							} else {
								// Reached when login fails after a successful download.
								errMsg = errMsg
										+ "出错步骤：下载鉴权出错,出错的具体步骤为："
										+ downResult
										+ "\r\n";
								UCLogger.error(LOG_TAG, "pay thread", "cmcc auth error",
										errMsg);
								contentText = "非常抱歉,您的本次充值失败,请您稍后再次尝试（游戏名称："
										+ gameName
										+ ",充值"
										+ StringUtils.formatAmount(amount)
										+ "元）";
							}
							SdkPreference.setCmccDownloadAuthTime(-1);
							AppContext.showMessage(contentText);
						} else {
							SdkPreference.setCmccDownloadAuthTime(-1);
						}
					}
				});
				// The thread is created first but started only when no download is recorded or the
				// last one began more than 15 minutes ago: a timestamp 20 minutes old (1200000 >
				// 900000 ms) starts it, while one 5 minutes old leads to -8.
				long lastCmccAuthDownloadTime = SdkPreference.getCmccDownloadAuthTime();
				boolean bRepeatSubmit = false;
				if(lastCmccAuthDownloadTime>0){
					if (System.currentTimeMillis() - lastCmccAuthDownloadTime > 15 * 60 * 1000) {
						thread.start();
					}else{
						bRepeatSubmit = true;
					}
				}else{
					thread.start();
				}
				if(bRepeatSubmit){
					payResult = SdkResponse.ofFailure(-8, "充值提交失败。上次充值正在处理中,请不要重复提交。建议您15分钟后再次尝试。");
				}else{
					// Pending code -7 tells the caller the outcome will come later from the
					// thread.
					payResult = SdkResponse
							.ofSuccessCode(
									-7,
									"充值过程可能需要1-2分钟,请您稍候。您可以返回游戏,但暂时不要退出游戏,避免充值失败。\n如充值成功,您将收到短信扣费通知。请以短信扣费结果为准。");
				}
				
			} else if (queryResult == -1) {
				KulInfo kul = cmccPayUtil.getKulInfo();
				// Before login, the queried record takes the device number when one is available,
				// and 30 for both timeout and retry count.
				String phoneString = DeviceInfo.getPhoneNumber(context);
				if (phoneString != null && phoneString.length() > 0) {
					kul.setPhoneNumber(phoneString);
				}

				kul.setTimeout(30);
				kul.setRetryCount(30);
				// Stored authorization is cleared before logging in with the queried record.
				cmccPayUtil.clearAuth();
				int loginRet = cmccPayUtil.login();
				if (loginRet == -1) {// 登录移动话费平台成功
					payResult = cmccPayUtil.createPayResponse(amount, paymentInfo);
					if(payResult.isSuccess()){
						LoginController.restoreSidFromResponse(payResult);
					}
				} else {// 登录移动话费平台失败
					payResult = SdkResponse.ofFailure(-8, "充值失败,请稍候再次尝试");

					String errMsg = "提示信息：充值失败,请稍候再次尝试。\r\n";
					errMsg = errMsg
							+ "失败步骤：通过查询接口成功获取KUL信息后,登录步骤。\r\n";
					UCLogger.error(LOG_TAG, "pay thread", "cmcc auth error", errMsg);
				}
			}
		}
		return payResult;
	}
}
