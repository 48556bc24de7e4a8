/*
 * Holds the carrier-billing auth state for one payment attempt, together with the calls that build
 * it up. checkInit or queryAuth fills kulInfo, either from the local store by IMSI or from the SDK
 * server. login exchanges it for loginKulInfo, and createPayResponse submits the charge using
 * whichever of the two is set. Codes follow the class's convention of -1 for success and small
 * positive numbers for failure; queryAuth's 0 asks the caller to download auth first. The login
 * reply is cached in SdkPreference and shared by every instance until clearAuth.
 */
package cn.uc.gamesdk.control.cmcc;

import android.content.Context;
import android.net.Uri;

import cn.uc.gamesdk.control.ApiPath;
import cn.uc.gamesdk.core.AppContext;
import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.db.DaoFactory;
import cn.uc.gamesdk.http.HttpConnection;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model.KulInfo;
import cn.uc.gamesdk.network.SdkHttpWorker;
import cn.uc.gamesdk.network.SdkResponse;
import cn.uc.gamesdk.storage.SdkPreference;
import cn.uc.gamesdk.util.DeviceInfo;
import cn.uc.gamesdk.util.StringUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动话费支付：本地/服务器的鉴权（KUL）信息、登录移动游戏平台、向SDK服务器提交话费订单。
 * 返回值中-1表示成功
 */
public class CmccPayUtil {
	private static final String TAG = "CmccPayUtil";

	/**
	 * Starts as an empty KulInfo, so queryAuth can fill its fields in place without a prior
	 * checkInit.
	 */
	private KulInfo kulInfo = new KulInfo();
	/**
	 * Null until login succeeds and again after clearAuth; while it is null, createPayResponse
	 * falls back to kulInfo.
	 */
	private KulInfo loginKulInfo;

	public KulInfo getKulInfo() {
		return kulInfo;
	}

	public void setKulInfo(KulInfo kulInfo) {
		this.kulInfo = kulInfo;
	}

	public KulInfo getLoginKulInfo() {
		return loginKulInfo;
	}

	/**
	 * 读取本机（按IMSI）保存的鉴权信息
	 * 
	 * @return -1:有可用的鉴权信息，0:没有
	 */
	public int checkInit() {
		KulInfo saved = DaoFactory.getUserInfoDao().findByImsi(
				DeviceInfo.getImsi(AppContext.getContext()));
		// A stored record lacking either the login URL or the login key counts as none, and
		// kulInfo keeps its previous value.
		if (saved == null || StringUtils.isEmpty(saved.getLoginUrl())
				|| StringUtils.isEmpty(saved.getCmccLoginKey())) {
			return 0;
		}
		kulInfo = saved;
		return -1;
	}

	/**
	 * 向SDK服务器查询鉴权信息
	 * 
	 * @return 1:查询失败，0:需要下载鉴权（下载参数已填入KulInfo），-1:得到可用的鉴权信息
	 */
	public int queryAuth() {
		Context ctx = AppContext.getContext();
		JSONObject data = new JSONObject();
		try {
			data.put("imsi", DeviceInfo.getImsi(ctx));
			data.put("phone", DeviceInfo.getPhoneNumber(ctx));
		} catch (JSONException e) {
			return 1;
		}
		SdkResponse response = SdkHttpWorker.postSyncRaw(null,
				ApiPath.PAY_CHARGE_CMCC_QUERY_KUL, data.toString());
		// A failed response, or one without a data object, returns 1 and leaves kulInfo unchanged.
		if (!response.isSuccess() || response.getDataObject() == null) {
			return 1;
		}
		JSONObject kul = response.getDataObject();
		kulInfo.setAppId(kul.optString("appId"));
		kulInfo.setAppKey(kul.optString("appKey"));
		kulInfo.setLoginUrl(kul.optString("loginUrl"));
		kulInfo.setDownUrl(kul.optString("downUrl"));
		kulInfo.setReferUrl(kul.optString("referUrl"));
		kulInfo.setUa(kul.optString("ua"));
		// Missing fields become 0 or empty strings, so a reply without delayDown means the
		// download starts without waiting.
		kulInfo.setDelayDown(kul.optInt("delayDown"));
		kulInfo.setDelayLogin(kul.optInt("delayLogin"));
		kulInfo.setCmccLoginKey(kul.optString("cmccLoginKey"));
		kulInfo.setPhoneNumber(kul.optString("phone"));
		// A missing needDownload reads as false, giving -1.
		return kul.optBoolean("needDownload") ? 0 : -1;
	}

	/**
	 * 登录移动游戏平台（loginUrl，带移动登录key与手机号码），返回 {"status":0,"cmccUserId":..,"cmccLoginKey":..}
	 * 为成功。登录结果缓存在SdkPreference中，clearAuth之前不再重复登录
	 * 
	 * @return -1:登录成功，1:失败
	 */
	public int login() {
		// With a cached reply no request is made; the cached text is parsed again and stored again
		// below.
		String result = SdkPreference.getCmccLoginResult();
		if (StringUtils.isEmpty(result)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("cmccLoginKey", kulInfo.getCmccLoginKey());
			params.put("phone", kulInfo.getPhoneNumber());
			// On failure getWithRetry returns an empty string, which new JSONObject rejects, so a
			// failed request ends in the catch with 1.
			result = getWithRetry(kulInfo.getLoginUrl(), params, kulInfo);
		}
		try {
			JSONObject json = new JSONObject(result);
			// A missing status defaults to 2, so only an explicit 0 counts as success.
			if (json.optInt("status", 2) != 0) {
				return 1;
			}
			loginKulInfo = new KulInfo();
			loginKulInfo.setCmccUserId(json.optString("cmccUserId"));
			// A reply without its own login key keeps the key that was sent.
			loginKulInfo.setCmccLoginKey(json.optString("cmccLoginKey",
					kulInfo.getCmccLoginKey()));
			// Stored only after status 0, so a failed reply is never cached and the next call
			// requests again.
			SdkPreference.setCmccLoginResult(result);
			return -1;
		} catch (JSONException e) {
			UCLogger.debug(TAG, "login", "cmcc login result: " + result);
			return 1;
		}
	}

	/**
	 * 清除移动登录状态，下次login重新登录
	 */
	public void clearAuth() {
		// Clearing the stored reply makes the next login send a new request.
		SdkPreference.setCmccLoginResult(null);
		loginKulInfo = null;
	}

	/**
	 * 向SDK服务器提交话费订单，成功时数据含orderId、sid、timeout
	 */
	public SdkResponse createPayResponse(float amount, PaymentInfo paymentInfo) {
		// Before a successful login, user id and key come from kulInfo, which queryAuth never
		// fills with a user id.
		KulInfo login = loginKulInfo != null ? loginKulInfo : kulInfo;
		JSONObject data = new JSONObject();
		try {
			data.put("amount", amount);
			data.put("roleId", paymentInfo.getRoleId());
			data.put("roleName", paymentInfo.getRoleName());
			data.put("grade", paymentInfo.getGrade());
			data.put("customInfo", paymentInfo.getCustomInfo());
			data.put("cmccUserId", login.getCmccUserId());
			data.put("cmccLoginKey", login.getCmccLoginKey());
			// The phone always comes from kulInfo, since login sets no phone on loginKulInfo.
			data.put("phone", kulInfo.getPhoneNumber());
			data.put("sid", GameConfig.sid);
		} catch (JSONException e) {
			// org.json rejects a non-finite amount such as NaN, so this error response is returned
			// instead of sending the order.
			return SdkResponse.errorWithMessage("充值失败,请稍候再次尝试");
		}
		return SdkHttpWorker.postSyncRaw(null, ApiPath.PAY_CHARGE_CMCC_PAY,
				data.toString());
	}

	/**
	 * 以KulInfo的UA请求url，失败时每秒重试，最多retryCount次、不超过timeout秒；失败返回空串
	 */
	static String getWithRetry(String url, HashMap<String, String> params,
			KulInfo info) {
		// 服务器下发的地址可带自己的参数，与这里的参数合并
		int q = url == null ? -1 : url.indexOf('?');
		if (q >= 0) {
			for (String pair : url.substring(q + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), Uri.decode(pair.substring(eq + 1)));
				}
			}
			url = url.substring(0, q);
		}
		// A timeout of 0 puts the deadline at now, so only the first attempt runs.
		long deadline = System.currentTimeMillis() + info.getTimeout() * 1000L;
		String body = "";
		// A retryCount of 0 or less still makes one attempt. With retryCount 3 and timeout 10, up
		// to 3 requests go out one second apart, stopping earlier once 10 s have passed.
		for (int i = 0; i < Math.max(1, info.getRetryCount()); i++) {
			if (i > 0) {
				if (System.currentTimeMillis() >= deadline) {
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt ends the retries, and an empty string is returned.
					break;
				}
			}
			// A null UA is sent as an empty string.
			HttpConnection conn = new HttpConnection(info.getUa() == null ? ""
					: info.getUa());
			body = conn.getStringWithRedirect(url, params);
			// Only status 200 with a non-empty body counts; a 200 with an empty body is tried
			// again.
			if (conn.getStatusCode() == 200 && body.length() > 0) {
				return body;
			}
		}
		// The last attempt's body is dropped, so every failure path returns an empty string.
		return "";
	}
}
