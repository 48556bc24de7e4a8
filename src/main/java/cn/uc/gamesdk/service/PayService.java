/*
 * Handles payment bridge actions: it reports the game's pending payment details, forwards payment
 * results to PayCtrl, and starts the CmccPayController, CmccGamePayController and Alipay flows.
 * getPaymentInfo, payNotifyCp and exitSdk are reported as synchronous, and the three pay actions
 * are not. alixPay returns NO_RESULT with keepCallback set at once, and later pushes the outcome
 * to JavaScript through ctx.sendJavascript using the same callbackId. Unknown actions return null.
 */
package cn.uc.gamesdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.uc.gamesdk.alipay.AlixResultParser;
import cn.uc.gamesdk.bridge.api.BridgeResult;
import cn.uc.gamesdk.bridge.api.BridgeService;
import cn.uc.gamesdk.control.CmccGamePayController;
import cn.uc.gamesdk.control.CmccPayController;
import cn.uc.gamesdk.control.PayCtrl;
import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.model.KulInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.network.SdkResponse;
import cn.uc.gamesdk.util.DeviceInfo;
import cn.uc.gamesdk.util.StringUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 支付功能服务
 * 
 */
public class PayService extends BridgeService {

	private static final String SERVICE_NAME = "PayService";

	private static final String METHOD_GET_PAYMENT_INFO = "getPaymentInfo";

	private static final String METHOD_PAY_NOTIFY_CP = "payNotifyCp";

	private static final String METHOD_CMCC_PAY = "cmccPay";

	private static final String METHOD_EXIT_SDK = "exitSdk";

	private static final String METHOD_ALIX_PAY = "alixPay";

	private static final String METHOD_CMCC_GAME_PAY = "cmccGamePay";

	@Override
	public BridgeResult execute(String action, JSONObject paramObj, String callbackId) {

		if (METHOD_GET_PAYMENT_INFO.equals(action)) {
			return getPaymentInfo();
		}

		if (METHOD_PAY_NOTIFY_CP.equals(action)) {
			return payNotifyCp(paramObj);
		}

		if (METHOD_EXIT_SDK.equals(action)) {
			return exitSdk();
		}

		if (METHOD_CMCC_GAME_PAY.equals(action)) {
			return cmccGamePay(paramObj);
		}

		if (METHOD_CMCC_PAY.equals(action)) {
			return cmccPay(paramObj);
		}

		if (METHOD_ALIX_PAY.equals(action)) {
			return alixPay(paramObj, callbackId);
		}

		return null;

	}

	@Override
	public boolean isSynch(String action) {
		if (METHOD_CMCC_PAY.equals(action) || METHOD_CMCC_GAME_PAY.equals(action) || METHOD_ALIX_PAY.equals(action)) {
			return false;
		}
		return true;
	}

	public BridgeResult getPaymentInfo() {
		// When GameConfig holds no PaymentInfo, an empty one is used, so the JSON still contains
		// every key, filled with that object's default values.
		PaymentInfo paymentInfo = GameConfig.paymentInfo;

		if (paymentInfo == null) {
			paymentInfo = new PaymentInfo();
		}

		JSONObject retObj = new JSONObject();
		try {
			retObj.put("roleId", paymentInfo.getRoleId());
			retObj.put("roleName", paymentInfo.getRoleName());
			retObj.put("grade", paymentInfo.getGrade());
			retObj.put("callbackInfo", paymentInfo.getCustomInfo());
			// callbackUrl is always sent as an empty string.
			retObj.put("callbackUrl", "");
			retObj.put("allowContinuousPay", paymentInfo.isAllowContinuousPay());
			// Locale.US fixes '.' as the decimal separator, which Double.parseDouble expects. The
			// amount is rounded to two places: 12.345 formats as "12.35" or "12.34" depending on
			// rounding mode, and 0.5 becomes ".50", which parses back to 0.5.
			DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
			retObj.put("amount", Double.parseDouble(df.format(paymentInfo.getAmount())));
		} catch (JSONException e) {
			UCLogger.errorWithException(SERVICE_NAME, METHOD_GET_PAYMENT_INFO, "json exception", "", e);
			return ServiceResultConverter.toErrorResult(METHOD_GET_PAYMENT_INFO, e);
		}

		return ServiceResultConverter.toWrapSuccessResult(retObj);
	}

	public BridgeResult payNotifyCp(JSONObject paramObj) {

		OrderInfo orderInfo = new OrderInfo();
		orderInfo.setOrderId(paramObj.optString("orderId"));
		// optDouble returns NaN for a missing key, and the float cast keeps it as NaN.
		orderInfo.setOrderAmount((float) paramObj.optDouble("orderAmount"));
		orderInfo.setPayWay(paramObj.optInt("payWay"));
		orderInfo.setPayWayName(paramObj.optString("payWayName"));

		// A missing code defaults to 1, not 0, before it is dispatched.
		int code = paramObj.optInt("code", 1);

		PayCtrl.dispatchPayResult(orderInfo, code);

		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	public BridgeResult cmccPay(JSONObject paramObj) {
		// optInt yields 0 when payAmount is absent.
		int payAmount = paramObj.optInt("payAmount");

		// Takes its context from GameConfig.context, not from ctx.getContext() as cmccGamePay
		// does.
		CmccPayController cmccPay = new CmccPayController(GameConfig.context, payAmount, GameConfig.paymentInfo,
				GameConfig.gameName);
		SdkResponse response = cmccPay.pay();
		return ServiceResultConverter.toSuccessResult(response.toJsonObject());
	}

	private BridgeResult exitSdk() {
		ctx.finish();
		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	public BridgeResult cmccGamePay(JSONObject paramObj) {
		String token = paramObj.optString("token");
		int type = paramObj.optInt("type");
		String downUrl = paramObj.optString("downUrl");
		String referUrl = paramObj.optString("referUrl");
		String loginUrl = paramObj.optString("loginUrl");
		// Turns HTML-escaped ampersands back into plain ones, for example "a=1&amp;b=2" becomes
		// "a=1&b=2".
		loginUrl = loginUrl.replace("&amp;", "&");
		int delayDown = paramObj.optInt("delayDown");
		int delayLogin = paramObj.optInt("delayLogin");
		String ua = paramObj.optString("ua");
		String payKey = paramObj.optString("payKey");
		String payUrl = paramObj.optString("payUrl");
		String ver = paramObj.optString("ver");

		// The order id is read from the "tradeId" key.
		String orderId = paramObj.optString("tradeId");// 订单标识
		int orderAmount = paramObj.optInt("orderAmount");// 订单金额

		KulInfo kulInfo = new KulInfo();
		kulInfo.setDelayDown(delayDown);
		kulInfo.setDelayLogin(delayLogin);
		kulInfo.setLoginUrl(loginUrl);
		kulInfo.setDownUrl(downUrl);
		kulInfo.setReferUrl(referUrl);
		kulInfo.setUa(ua);
		kulInfo.setPayKey(payKey);

		Context context = ctx.getContext();
		kulInfo.setImsi(DeviceInfo.getImsi(context));
		String mobileNum = DeviceInfo.getPhoneNumber(context);
		kulInfo.setPhoneNumber(mobileNum);

		// 取不到手机号时改用类型1
		if (StringUtils.isEmpty(mobileNum)) {
			type = 1;
		}

		String domain = ctx.getCurrentDomain();
		CmccGamePayController cmccGamePay = new CmccGamePayController(kulInfo, token, payUrl, ver, type, orderAmount,
				orderId, domain);

		SdkResponse response = cmccGamePay.execute();
		return ServiceResultConverter.toSuccessResult(response.toJsonObject());
	}

	private BridgeResult alixPay(JSONObject paramObj, final String callbackId) {
		// A missing payInfo is passed on as null rather than "".
		final String payInfo = paramObj.optString("payInfo", null);

		// The Handler is created inside runOnUiThread, so it binds to the UI thread's Looper and
		// handleMessage runs on that thread.
		ctx.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// 支付宝 支付接口回调
				Handler callbackHander = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						try {

							// A non-String msg.obj throws ClassCastException here, which the outer
							// catch logs, and nothing is sent back.
							String alixPayResultStr = (String) msg.obj;
							UCLogger.debug(SERVICE_NAME, "alixPay", "in callbackHandler 支付宝插件回调结果="
									+ alixPayResultStr);

							// json格式
							JSONObject resultJson = null;

							switch (msg.what) {
							// The raw string is parsed with ';' as the separator, and it is stored
							// as rawResult unless the parser already set that key. A null string
							// sends no callback at all.
							case 1: // 支付结果返回
								if (alixPayResultStr != null) {
									try {
										resultJson = AlixResultParser.toJson(alixPayResultStr, ";");
										if (resultJson != null && !resultJson.has("rawResult")) {
											resultJson.put("rawResult", alixPayResultStr);
										}
										ctx.sendJavascript(ServiceResultConverter.toWrapSuccessResult(resultJson)
												.toCallbackString(callbackId));
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}
								break;
							// This failure response is sent unwrapped through toSuccessResult, in
							// the same layout as the other SdkResponse results.
							case -1: // 支付宝插件未安装
								SdkResponse alixNotInstallResponse = SdkResponse.ofFailure(-9, "支付宝插件需要安装");
								ctx.sendJavascript(ServiceResultConverter.toSuccessResult(
										alixNotInstallResponse.toJsonObject()).toCallbackString(callbackId));
								break;

							default:
								break;
							}

							super.handleMessage(msg);

						} catch (Exception e) {
							UCLogger.error(SERVICE_NAME, "alixPay", "SDK INNER API call error", "支付宝插件异常");
						}
					}
				};

				PayCtrl.payWithAlipay(ctx.getContext(), payInfo, callbackHander);
			}

		});

		// Returned before the payment finishes. The real outcome arrives later from the handler
		// through ctx.sendJavascript with the same callbackId.
		BridgeResult result = new BridgeResult(BridgeResult.Status.NO_RESULT);
		result.setKeepCallback(true);
		return result;
	}

}
