/*
 * Represents the outcome of an SDK server call, built either by the static factories or by parsing
 * a response body. Parsing reads state.code, state.msg and state.updateFreq plus the top-level id
 * and data, and only code 1 counts as success. A missing body or malformed JSON yields a negative
 * code chosen from network availability, service type and offline mode. A login-required code
 * posts the login view to the main thread, and a registered interceptor receives updateFreq on a
 * new thread.
 */
package cn.uc.gamesdk.network;

import cn.uc.gamesdk.control.ApiPath;
import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.http.NetworkUtil;
import cn.uc.gamesdk.view.LoginView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装请求返回的数据和结果
 * 所有网络请求结果都以此为标准
 */
public class SdkResponse {
	/**
	 * 成功标志
	 */
	public static final int SUCCESS = 1;
	/**
	 * 需要登陆的错误码
	 */
	public static final int CODE_LOGIN_REQUIRED = 11;

	public static final int CODE_WRONG_PASSWORD = 101;
	/**
	 * 错误，未定义的错误
	 */
	public static final int ERROR_GENERAL = -1;
	/**
	 * 错误，没有网络
	 */
	public static final int ERROR_NO_NETWORK = -3;
	/**
	 * 错误，客户端没有初始化
	 */
	public static final int ERROR_NOT_INITIALIZED = -4;
	/**
	 * 错误，没有响应
	 */
	public static final int ERROR_NO_RESPONSE = -5;
	public static final int ERROR_CODE_6 = -6;
	public static final int ERROR_CODE_7 = -7;
	public static final int ERROR_CODE_8 = -8;
	public static final int ERROR_CODE_9 = -9;
	public static final int ERROR_CODE_10 = -10;
	private static final String TAG = "SdkResponse";
	private int code;
	private long id;
	private String msg;
	private boolean success;
	private Object data;
	private String service;
	private int updateFreq;

	private JSONObject stateJson;

	/**
	 * 是否正常返回<br>
	 * 主要用于判断网络请求出错
	 *
	 * @return code是否不小于SUCCESS
	 */
	public boolean isOk() {
		// Separates a server answer from a local failure, since local failure codes are negative.
		// Code 101 gives isOk true but isSuccess false, while -3 gives false for both.
		return this.code >= SUCCESS;
	}

	/**
	 * Static, so one interceptor receives the update frequency of every parsed response,
	 * successful or not.
	 */
	private static UpdateFreqInterceptor updateFreqInterceptor = null;
	public static UpdateFreqInterceptor getUpdateFreqInterceptor(){
		return updateFreqInterceptor;
	}
	public static void setUpdateFreqInterceptor(UpdateFreqInterceptor updateFreqInteceptor){
		updateFreqInterceptor = updateFreqInteceptor;
	}

	public static SdkResponse forService(String service){
		// A null body takes the failure branch of the parsing constructor, so the code reflects
		// network and initialization state.
		return new SdkResponse(service, null);
	}

	/**
	 * @param code
	 *            错误代号
	 * @param msg
	 *            错误信息
	 * @return SdkResponse
	 */
	public static SdkResponse ofFailure(int code, String msg) {
		return new SdkResponse(false, code, msg, null);
	}

	public static SdkResponse errorWithMessage(String msg) {
		return new SdkResponse(false, ERROR_GENERAL, msg, null);
	}

	public static SdkResponse errorMessage(String msg) {
		return new SdkResponse(false, ERROR_GENERAL, msg, null);
	}

	public static SdkResponse ofSuccessCode(int code, String msg) {
		// success is true regardless of code, so isOk still depends on the code passed in.
		return new SdkResponse(true, code, msg, null);
	}

	public static SdkResponse ofData(JSONObject data, String msg) {
		return new SdkResponse(true, SUCCESS, msg, data);
	}

	/**
	 * @param success
	 *            成功标志
	 * @param code
	 *            业务服务器自己定义的错误代码,参见SdkResponse的错误定义
	 * @param msg
	 *            错误信息
	 * @param data
	 *            服务器返回的数据对象
	 */
	public SdkResponse(boolean success, int code, String msg, JSONObject data) {
		super();
		this.success = success;
		this.code = code;
		this.msg = msg;
		this.data = data;
	}

	public SdkResponse(String service, String resJsonStr) {
		// Assigned first because resolveFailCode reads the service.
		this.service = service;

		if(resJsonStr == null) {
			this.msg = "网络没有响应，请稍后再试";
			this.code = resolveFailCode();
			this.success = false;
			this.data = null;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(resJsonStr);

				// 将json转换成SdkResponse对象
				JSONObject stateJson = jsonObject.getJSONObject(JsonKeys.STATE);
				this.stateJson = stateJson;
				this.code = stateJson.getInt(JsonKeys.CODE);
				// optInt gives 0 when updateFreq is absent.
				this.updateFreq = stateJson.optInt(JsonKeys.UPDATE_FREQ);

				// The two listed account services never trigger the automatic login prompt. The
				// view is posted through GameConfig.mainHandler because Android views must be
				// shown on the main thread.
				if(code==CODE_LOGIN_REQUIRED && !(ApiPath.UCID_BIND_VERIFY.equals(service) || ApiPath.UCID_USER_REFRESH_LOGIN.equals(service)))
				{
					// 在主线程中弹出登录
					GameConfig.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							LoginView.show("login");
						}
					});
				}
				// Fires before msg, id and data are read, so it runs even when those fields later
				// fail to parse.
				if(updateFreqInterceptor!=null){
					new Thread(new Runnable() {
						@Override
						public void run() {
							updateFreqInterceptor.onUpdateFreq(updateFreq);
						}
					}).start();
				}

				if(code == SUCCESS) { // （code==1）
					this.success = true;
				} else{
					this.success = false;
				}

				// msg, id and data are required. A missing one throws JSONException, and the catch
				// replaces the already-parsed code with a local failure code after any login
				// prompt has been posted.
				this.msg = stateJson.getString(JsonKeys.MSG);

				this.id = jsonObject.getLong(JsonKeys.ID);
				this.data = jsonObject.get(JsonKeys.DATA);
			} catch (JSONException e) {
				this.data = null;
				this.msg = "Json数据解析失败";
				this.code = resolveFailCode();
				this.success = false;
			}
		}
    	if(!this.success){
    		// Failures from both branches are logged once here.
    		logFailCode(this.code);
    	}
	}

	public int getUpdateFreq() {
		return updateFreq;
	}

	public void setUpdateFreq(int updateFreq) {
		this.updateFreq = updateFreq;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	/**
	 * 根据网络和初始化状态获取失败的错误代号
	 *
	 * @return 错误代号
	 */
	private int resolveFailCode() {
		// Example: with the network up, a non-pre-auth service and offline mode off, the result is
		// ERROR_NOT_INITIALIZED (-4); in offline mode the same failure gives ERROR_NO_RESPONSE
		// (-5).
		if (!NetworkUtil.isNetworkAvailable(GameConfig.context)) {
			return ERROR_NO_NETWORK;
		} else if (!isPreAuthService(service)
				&& !GameConfig.offlineMode) {
			return ERROR_NOT_INITIALIZED;
		} else {
			return ERROR_NO_RESPONSE; // 没有响应
		}
	}

	/**
	 * 没有网络时返回ERROR_NO_NETWORK，否则返回ERROR_GENERAL
	 *
	 * @return 错误代号
	 */
	public static int resolveCommonFailCode() {
		if (!NetworkUtil.isNetworkAvailable(GameConfig.context)) {
			return ERROR_NO_NETWORK;
		} else {
			return ERROR_GENERAL;
		}
	}

	private static boolean isPreAuthService(String service) {
		// True when either constant path starts with the given service string.
		return (ApiPath.SYSTEM_CONFIG.startsWith(service) || ApiPath.SI_APPLY.startsWith(service));
	}

	public void logFailCode(int code) {
		switch (code) {
			case ERROR_NO_NETWORK:
				UCLogger.warn(TAG, "logFailCode", "没有网络");
				break;
			case ERROR_NOT_INITIALIZED:
				UCLogger.warn(TAG, "logFailCode", "客户端没有初始化, 可能是服务器没有响应导致");
				break;
			case ERROR_NO_RESPONSE:
				UCLogger.debug(TAG, "logFailCode", "没有响应");
				break;
			case CODE_LOGIN_REQUIRED:
				UCLogger.warn(TAG, "logFailCode", msg);
				break;
			default:
				UCLogger.warn(TAG, "logFailCode", "失败的SdkServer响应, 错误码=" + code);
				break;
		}
	}

	public int getCode() {
		return code;
	}

	public long getId() {
		return id;
	}

	public String getMsg() {
		return msg;
	}

	public boolean isSuccess() {
		return success;
	}

	public Object getData() {
		return data;
	}

	public JSONObject getDataObject() {
		// Throws ClassCastException when data holds a JSON array or another non-object value,
		// which the parsing constructor allows.
		return (JSONObject)data;
	}

	public String getService() {
		return this.service;
	}

	public JSONObject toJsonObject(){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("success", success);
			// org.json drops a key whose value is null, so responses without data omit the key;
			// state appears only for parsed responses.
			jsonObj.put("data", data);
			jsonObj.put("msg", msg);
			jsonObj.put("code", code);
			if(stateJson != null) {
				jsonObj.put("state", stateJson);
			}
		} catch (JSONException e) {
			UCLogger.error( TAG, "toJSONObject", "json exception", e.toString());
		}
		return jsonObj;
	}

	public String toJsonString(){
		return toJsonObject().toString();
	}
}
