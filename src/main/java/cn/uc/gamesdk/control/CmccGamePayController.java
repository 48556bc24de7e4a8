/*
 * Runs a mobile-carrier phone-bill payment for one order in one of two modes, chosen by the type
 * given to the constructor. Mode 0 logs in to the carrier platform and submits the order
 * synchronously. Mode 1 starts a background thread that downloads authorization, stores it, waits,
 * and then runs the same login-and-submit step. Both modes end in loginAndPay, which signs the
 * request parameters through SignCtrl and sends them by HTTP GET to payUrl. A timestamp in
 * SdkPreference is set when a download starts and reset to -1 when it ends, and it blocks a new
 * mode-1 request for 15 minutes.
 */
package cn.uc.gamesdk.control;

import cn.uc.gamesdk.control.cmcc.CmccAuthDownloader;
import cn.uc.gamesdk.control.cmcc.CmccPayUtil;
import cn.uc.gamesdk.control.cmcc.JadInfo;
import cn.uc.gamesdk.core.AppContext;
import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.db.DaoFactory;
import cn.uc.gamesdk.db.dao.UserInfoDao;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model.KulInfo;
import cn.uc.gamesdk.network.SdkResponse;
import cn.uc.gamesdk.storage.SdkPreference;
import cn.uc.gamesdk.util.DeviceInfo;
import cn.uc.gamesdk.util.SignDataBuilder;
import cn.uc.gamesdk.util.StringUtils;
import cn.uc.gamesdk.http.HttpConnection;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动游戏话费支付:根据type直接登录并支付,或先异步下载鉴权再登录并支付
 */
public class CmccGamePayController {
	/**
	 * Authorization record used for login; the background thread changes its phone number, login
	 * key, IMSI, timeout and retry count before reusing it for login.
	 */
	private KulInfo authInfo;
	/**
	 * Selects the flow in execute: 0 or 1, and any other value yields a general failure.
	 */
	private int type;
	private String payToken;
	private String payUrl;
	/**
	 * Used only in the success message shown after an asynchronous payment.
	 */
	private float orderAmount;
	private String orderId;
	private String keyVer;
	/**
	 * Passed with keyVer to SignCtrl.generateSign to obtain the RSA signature.
	 */
	private String domain;

	private static final String LOG_TAG = "CmccGamePayCtrl";

	public CmccGamePayController(KulInfo authInfo, String payToken,
			String payUrl, String keyVer,int type, float orderAmount, String orderId,
			String domain) {
		this.authInfo = authInfo;
		this.payToken = payToken;
		this.payUrl = payUrl;
		this.keyVer = keyVer;
		this.type = type;
		this.orderAmount = orderAmount;
		this.orderId = orderId;
		this.domain = domain;
	}

	/**
	 * For type 0 the server's JSON comes back synchronously; for type 1 a pending result comes
	 * back at once while the work goes on in another thread.
	 */
	public SdkResponse execute() {
		//0:使用登录接口登陆并充值,1:使用下载反馈接口充值
		if (type == 0) {
			return loginAndPay();
		} else if (type == 1) {
			return payWithDownloadAuth();
		} else {
			return SdkResponse.ofFailure(SdkResponse.ERROR_GENERAL, "cmccGamePay的type参数错误");
		}

	}

	/**
	 * cmcc下载鉴权请求
	 */
	private SdkResponse payWithDownloadAuth() {
		// Pending payload returned right away (status 1, code -7), since the real outcome is only
		// reported later through AppContext.showMessage.
		JSONObject result = new JSONObject();
		try {
			result.put("status", 1);
			result.put("msg", "用户未下载鉴权");
			result.put("code", -7);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A positive timestamp means a download started and has not finished; within 15 minutes
		// (900000 ms) of it, for example 600000 ms later, the request is refused with -8, while -1
		// or an older timestamp lets a new download start.
		long lastCmccAuthDownloadTime = SdkPreference.getCmccDownloadAuthTime();
		if (lastCmccAuthDownloadTime > 0) {
			if (System.currentTimeMillis() - lastCmccAuthDownloadTime <= 15 * 60 * 1000) {
				return SdkResponse.ofFailure(-8, "充值提交失败。上次充值正在处理中,请不要重复提交。建议您15分钟后再次尝试。");
			}
		}
		downloadAuthAsync();
		return SdkResponse.ofData(result, "充值过程可能需要1-2分钟,请您稍候。"
				+ "您可以返回游戏,但暂时不要退出游戏,避免充值失败。\n如充值成功,您将收到短信扣费通知。请以短信扣费结果为准。");
	}

	/**
	 * 异步下载鉴权,并且登录
	 */
	private void downloadAuthAsync() {
		// Download, storage, delay and payment all run off the caller's thread, so their outcome
		// reaches the user only through AppContext.showMessage.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Marks the download as in progress for the check in payWithDownloadAuth; both
				// exit paths below set it back to -1.
				SdkPreference.setCmccDownloadAuthTime(System.currentTimeMillis());
				CmccAuthDownloader downloader = new CmccAuthDownloader(
						authInfo.getAppId(), authInfo.getAppKey(), authInfo
								.getCmccLoginKey());
				downloader.setKulInfo(authInfo);
				//设置手机号码
				String phoneString = DeviceInfo
						.getPhoneNumber(AppContext.getContext());
				// The device number is applied only when non-empty; otherwise the record keeps the
				// number it already has.
				if (phoneString != null && phoneString.length() > 0) {
					authInfo.setPhoneNumber(phoneString);
				}

				authInfo.setTimeout(30);
				authInfo.setRetryCount(30);

				// -1 is treated as success; any other result falls through to the failure message
				// at the end.
				int downResult = downloader.downloadAuth();
				if (downResult == -1) {
					JadInfo jad = downloader.getJadInfo();
					// Values from the downloaded descriptor override the phone number and login
					// key set above.
					if (jad != null) {
						authInfo.setPhoneNumber(jad.getPhoneNumber());
						authInfo.setCmccLoginKey(jad.getCmccLoginKey());
					}
					UserInfoDao dao = DaoFactory.getUserInfoDao();
					String imsi = DeviceInfo.getImsi(AppContext.getContext());
					authInfo.setImsi(imsi);
					// One stored record per IMSI: update when one exists, insert otherwise, so
					// loginAndPay can later look up the phone number by IMSI.
					if (dao.findByImsi(imsi) != null) {
						// 更新
						dao.update(authInfo);
					} else {
						// 增加
						dao.insert(authInfo);
					}
					// 需要沉睡若干秒后再登录支付
					try {
						// The delay is in seconds, so a getDelayLogin() of 5 waits 5000 ms; an
						// interrupt only ends the wait early and payment still goes ahead.
						Thread.sleep(authInfo.getDelayLogin() * 1000);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
					
					SdkResponse reponse=loginAndPay();
					if (reponse.isSuccess()) {
						JSONObject resultJsonObj = (JSONObject) reponse.getData();
						// A missing status counts as 2, and only status 0 shows the success
						// message, so any other status ends in the failure message.
						int status = resultJsonObj.optInt("status", 2);
						if(status==0){
							AppContext.showMessage("移动话费支付成功。支付游戏:" + GameConfig.gameName + ",支付金额:"
									+ orderAmount);
							SdkPreference.setCmccDownloadAuthTime(-1);
							return;
						}
						
					}
				}
				SdkPreference.setCmccDownloadAuthTime(-1);
				AppContext.showMessage("移动话费支付失败。支付游戏:" + GameConfig.gameName);
			}	
		}).start();
	}

	/**
	 * Logs in, waits 3 seconds, resolves the phone number, signs the parameters and submits them,
	 * returning the server JSON, a code 1199 object when login fails, or an error response when
	 * signing or parsing fails.
	 */
	private SdkResponse loginAndPay() {
		CmccPayUtil cmccPayUtil = new CmccPayUtil();
		cmccPayUtil.setKulInfo(authInfo);
		// A login() result of -1 means success here.
		if (cmccPayUtil.login() == -1) {
			UCLogger.debug(LOG_TAG, "loginAndPay", "支付中心－移动话费－登录移动游戏平台成功");
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e1) {

				e1.printStackTrace();
			}
			String cmccUserId = cmccPayUtil.getLoginKulInfo().getCmccUserId();
			String cmccLoginKey = cmccPayUtil.getLoginKulInfo()
					.getCmccLoginKey();
			String cmccPayKey = authInfo.getPayKey();

			String mobileNumber = DeviceInfo.getPhoneNumber(AppContext
					.getContext());
			UserInfoDao dao = DaoFactory.getUserInfoDao();
			// Phone number fallback order is device, then the stored record for this IMSI, then
			// the authorization record; it can still be blank when sent.
			if (StringUtils.isBlank(mobileNumber)) {

				KulInfo info = dao.findByImsi(DeviceInfo.getImsi(AppContext.getContext()));
				if (info != null) {
					mobileNumber = info.getPhoneNumber();
				}
				// 还为空,则使用鉴权信息中的号码
				if (StringUtils.isBlank(mobileNumber)) {
					mobileNumber = authInfo.getPhoneNumber();
				}
			}
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("token", payToken);
			paramMap.put("ucid", String.valueOf(GameConfig.ucid));
			paramMap.put("cmccUserId", cmccUserId);
			paramMap.put("cmccPayKey", cmccPayKey);
			paramMap.put("cmccLoginKey", cmccLoginKey);
			paramMap.put("phone", mobileNumber);
			paramMap.put("payUrl", payUrl);

			// The signature is computed before "sign" is added, so the sign value itself is not
			// part of the signed data.
			String toSignData = SignDataBuilder.buildSignData(paramMap);
			SdkResponse rsaSignResponse = SignCtrl.generateSign(toSignData,
					domain, keyVer, SignCtrl.RSA_MODE);
			if (rsaSignResponse.isSuccess()) {
				String rsaSing = rsaSignResponse.getDataObject().optString(
						"result");
				paramMap.put("sign", rsaSing);

				HttpConnection httpConn = new HttpConnection();

				String result = httpConn.getStringByGet(payUrl, paramMap);

				try {
					JSONObject jsonObj = new JSONObject(result);
					// status为1时改为2
					if("1".equals(jsonObj.optString("status"))){
						jsonObj.put("status",2);
					}
					if(jsonObj.has("code")){
						String resultCode=jsonObj.optString("code");
						//判断是否需要清除登录状态
						if("USER_NOT_LOGIN".equals(resultCode)||"INVALID_LOGIN_KEY".equals(resultCode)){
							SdkPreference.setCmccLoginResult(null);
						}
					}
					return SdkResponse.ofData(jsonObj, "");
				} catch (JSONException e) {
					UCLogger.errorWithException(LOG_TAG, "loginAndPay",
							"cmcc auth error", "向支付中心提交订单失败", e);
					return SdkResponse.errorWithMessage("充值失败,请稍候再次尝试");
				}
			} else {
				return SdkResponse.errorWithMessage("充值失败,请稍候再次尝试");
			}
		} else {
			// Login failure is handed back through ofData with status 2 and code 1199, so callers
			// reading the status see a failure.
			JSONObject failJsonObj = new JSONObject();
			UCLogger.debug(LOG_TAG, "loginAndPay", "支付中心－移动话费－登录移动游戏平台失败");
			try {
				failJsonObj.put("code", 1199);
				failJsonObj.put("status", 2);
				failJsonObj.put("msg", "移动话费登录失败");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return SdkResponse.ofData(failJsonObj, "充值失败,请稍候再次尝试");
		}
	}
}
