/*
 * Routes bridge actions for login, registration, password change, logout, login history and SDK
 * exit to private handlers, each of which reads its inputs from the JSON parameters and returns a
 * BridgeResult built by ServiceResultConverter. Login, register and changePassword hand the work
 * to LoginController and return its SdkResponse JSON unwrapped, while the other handlers return
 * the wrapped data/success/msg shape. Session state lives in the static GameConfig fields sid and
 * loggedIn, which logout and loginNotifyCp change. The static ucidHistoryLoaded flag stops the
 * remote history sync from running again once one sync has succeeded.
 */
package cn.uc.gamesdk.service;

import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.bridge.api.BridgeResult;
import cn.uc.gamesdk.bridge.api.BridgeService;
import cn.uc.gamesdk.control.LoginController;
import cn.uc.gamesdk.control.vo.LoginVo;
import cn.uc.gamesdk.control.vo.RegisterVo;
import cn.uc.gamesdk.core.AppContext;
import cn.uc.gamesdk.core.CallbackDispatcher;
import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.db.DaoFactory;
import cn.uc.gamesdk.dao.ucid.GameUserHistoryDao;
import cn.uc.gamesdk.dao.ucid.UcidHistoryDao;
import cn.uc.gamesdk.db.legacy.OldUcidDao;
import cn.uc.gamesdk.entity.GameUserHistory;
import cn.uc.gamesdk.entity.UcidHistory;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.network.SdkResponse;
import cn.uc.gamesdk.storage.SdkPreference;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 登录功能服务
 * 
 */
public class LoginService extends BridgeService {

	public static final String CLASS_NAME = "LoginService";

	public static final String METHOD_GET_LOGIN_CONFIG = "getLoginConfig";
	public static final String METHOD_GET_LOGIN_HISTORY = "getLoginHistory";
	public static final String METHOD_DELETE_LOGIN_HISTORY = "deleteLoginHistory";
	public static final String METHOD_LOGIN = "login";
	public static final String METHOD_REGISTER = "register";
	public static final String METHOD_DO_LOGIN_FOR_REGISTER = "doLoginForRegister";
	public static final String METHOD_EXIT_SDK = "exitSdk";

	public static final String METHOD_LOGIN_NOTITY_CP = "loginNotifyCp";
	public static final String METHOD_LOGOUT = "logout";
	public static final String METHOD_CHANGE_PASSWORD = "changePassword";

	/**
	 * Set only from the return value of syncUcidHistoryRemote, so while it is false every empty
	 * UC-account history read retries the sync; being static, it is shared by all instances for
	 * the life of the process.
	 */
	private static boolean ucidHistoryLoaded = false;

	@Override
	public BridgeResult execute(String action, JSONObject paramObj, String callbackId) {
		// Stays null when no branch matches the action, and that null is what the caller gets
		// back.
		BridgeResult result = null;

		// The checks are separate ifs rather than else-ifs, but the action constants are distinct,
		// so at most one handler runs.
		if (METHOD_GET_LOGIN_CONFIG.equals(action)) {
			result = getLoginConfig();
		}

		if (METHOD_GET_LOGIN_HISTORY.equals(action)) {
			result = getLoginHistory(paramObj);
		}

		if (METHOD_DELETE_LOGIN_HISTORY.equals(action)) {
			result = deleteLoginHistory(paramObj);
		}

		if (METHOD_LOGIN.equals(action)) {
			result = login(paramObj);
		}

		if (METHOD_REGISTER.equals(action)) {
			result = register(paramObj);
		}

		if (METHOD_DO_LOGIN_FOR_REGISTER.equals(action)) {
			result = doLoginForRegister(paramObj);
		}

		if (METHOD_EXIT_SDK.equals(action)) {
			result = exitSdk();
		}

		if (METHOD_LOGIN_NOTITY_CP.equals(action)) {
			result = loginNotifyCp(paramObj);
		}

		if (METHOD_LOGOUT.equals(action)) {
			result = logout(paramObj);
		}

		if (METHOD_CHANGE_PASSWORD.equals(action)) {
			result = changePassword(paramObj);
		}

		// msg is used only for the debug log below; the result itself is returned unchanged.
		String msg = null;
		if (result == null) {
			msg = "action not result or action not found";
		} else {
			msg = result.getMessage();
			// 日志中隐藏密码
			if (msg.contains("\"password\":\"")) {
				msg = msg.replaceAll("\"password\":\".*?\"", "\"password\":\"*\"");
			}
		}

		UCLogger.debug(CLASS_NAME, action, msg);

		return result;
	}

	@Override
	public boolean isSynch(String action) {
		if (METHOD_DELETE_LOGIN_HISTORY.equals(action) || METHOD_GET_LOGIN_CONFIG.equals(action)
				|| METHOD_EXIT_SDK.equals(action) || METHOD_DO_LOGIN_FOR_REGISTER.equals(action)
				|| METHOD_LOGIN_NOTITY_CP.equals(action) || METHOD_LOGOUT.equals(action)) {
			return true;
		} else {
			return false;
		}
	}

	private BridgeResult changePassword(JSONObject paramObj) {
		// 记录开始时间
		UCLogger.recordCost(CLASS_NAME, METHOD_CHANGE_PASSWORD, "enter", "");

		// optString returns an empty string for a missing key, so absent passwords reach the
		// controller as "" and not as null.
		String oldPassword = paramObj.optString("oldPassword");
		String password = paramObj.optString("password");

		SdkResponse response = LoginController.changePassword(ctx.getContext(), oldPassword, password);

		// 计算时间消耗
		UCLogger.recordCost(CLASS_NAME, METHOD_CHANGE_PASSWORD, "cost", "");

		// The controller's response JSON is passed through as it is, so its codes reach the caller
		// in SdkResponse's own layout.
		return ServiceResultConverter.toSuccessResult(response.toJsonObject());
	}

	private BridgeResult logout(JSONObject paramObj) {
		// Clears the session fields locally; no server call is made here.
		GameConfig.sid = "";
		GameConfig.loggedIn = false;

		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	private BridgeResult loginNotifyCp(JSONObject paramObj) {
		int code = paramObj.optInt("code");
		String msg = paramObj.optString("msg");

		// 回调通知登录结果
		if (SdkResponse.SUCCESS == code) {
			// loggedIn is set before notifyLoginResult runs, so code reached from the callback
			// reads the updated flag.
			GameConfig.loggedIn = true;
			CallbackDispatcher.notifyLoginResult(UCGameSDKStatusCode.SUCCESS, msg);
		} else {
			GameConfig.loggedIn = false;
			CallbackDispatcher.notifyLoginResult(-200, msg);
		}

		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	private BridgeResult exitSdk() {
		ctx.finish();
		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	private BridgeResult doLoginForRegister(JSONObject paramObj) {
		LoginController.loginAfterRegister(ctx.getContext());
		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	private BridgeResult register(JSONObject paramObj) {
		// 记录开始时间
		UCLogger.recordCost(CLASS_NAME, METHOD_REGISTER, "enter", "");

		String nickName = paramObj.optString("nickName");
		String password = paramObj.optString("password");
		String email = paramObj.optString("email");
		String name = paramObj.optString("name");
		String mobile = paramObj.optString("mobile");

		RegisterVo data = new RegisterVo();
		data.setNickName(nickName);
		data.setEmail(email);
		data.setMobile(mobile);
		// The "name" parameter becomes the account, and nickName is stored as a separate field.
		data.setAccount(name);
		data.setPassword(password);

		SdkResponse response = LoginController.register(ctx.getContext(), data);

		// 计算时间消耗
		UCLogger.recordCost(CLASS_NAME, METHOD_REGISTER, "cost", "");

		return ServiceResultConverter.toSuccessResult(response.toJsonObject());
	}

	private BridgeResult login(JSONObject paramObj) {
		// 记录开始时间
		UCLogger.recordCost(CLASS_NAME, METHOD_LOGIN, "enter", "");

		try {
			String account = paramObj.optString("account");
			String password = paramObj.optString("password");
			int accountType = paramObj.optInt("accountType");
			// Unlike the opt* calls around it, getBoolean throws JSONException when
			// rememberPassword is missing or not a boolean, which sends control to the catch block
			// and an error result.
			boolean rememberPassword = paramObj.getBoolean("rememberPassword");
			boolean isAutoLogin = paramObj.optBoolean("isAutoLogin", false);

			LoginVo loginVo = new LoginVo();
			loginVo.setAccount(account);
			loginVo.setAccountType(accountType);
			loginVo.setPassword(password);
			loginVo.setRememberPassword(rememberPassword);
			loginVo.setAutoLogin(isAutoLogin);

			// Unlike register and changePassword, login passes no Android context to the
			// controller.
			SdkResponse response = LoginController.login(loginVo);

			// 计算时间消耗
			UCLogger.recordCost(CLASS_NAME, METHOD_LOGIN, "cost", "");

			return ServiceResultConverter.toSuccessResult(response.toJsonObject());
		} catch (JSONException e) {
			UCLogger.error(CLASS_NAME, METHOD_LOGIN, "json exception", "json解析异常");

			// 计算时间消耗
			UCLogger.recordCost(CLASS_NAME, METHOD_LOGIN, "cost", "出现异常");
			// The error message takes the form "Method=login,Error=" followed by the exception's
			// message.
			return ServiceResultConverter.toErrorResult(METHOD_LOGIN, e);
		}
	}

	private BridgeResult deleteLoginHistory(JSONObject paramObj) {
		// A missing accountType reads as 0, so the request deletes from the UC-account history.
		int accountType = paramObj.optInt("accountType");
		String account = paramObj.optString("account");

		switch (accountType) {
		case 0: // UC账号
			UcidHistoryDao ucidHisDao = DaoFactory.getUcidHistoryDao();
			UcidHistory toDeleteUcidHistory = new UcidHistory();
			toDeleteUcidHistory.setAccount(account);
			// The entity passed to delete carries only the account. Case 0 also removes the same
			// account from the legacy store through OldUcidDao.
			ucidHisDao.delete(toDeleteUcidHistory);

			OldUcidDao oldDao = DaoFactory.getOldUcidDao();
			oldDao.deleteByAccount(account);
			return ServiceResultConverter.toWrapSuccessResult(null);

		case 1: // 游戏账号
			GameUserHistoryDao gameUserHisDao = DaoFactory.getGameUserHistoryDao();
			GameUserHistory toDeleteGameUserHistory = new GameUserHistory();
			toDeleteGameUserHistory.setAccount(account);
			gameUserHisDao.delete(toDeleteGameUserHistory);
			return ServiceResultConverter.toWrapSuccessResult(null);
		default:
			// Any accountType other than 0 or 1 produces a wrapped result with success set to
			// false.
			return ServiceResultConverter.toErrorResult("accountType参数有误");
		}
	}

	/**
	 * @param paramObj
	 *            accountType 0:UC账号历史 1:游戏账号历史
	 * @return 账号历史列表
	 */
	private BridgeResult getLoginHistory(JSONObject paramObj) {

		// 记录开始时间
		UCLogger.recordCost(CLASS_NAME, METHOD_GET_LOGIN_HISTORY, "enter", "");

		int accountType = paramObj.optInt("accountType", 0);

		JSONArray jsonArr = new JSONArray();

		switch (accountType) {
		case 0: // UC账号
			// 从数据库获取数据
			UcidHistoryDao ucidHisDao = DaoFactory.getUcidHistoryDao();
			ArrayList<UcidHistory> ucidHisList = ucidHisDao.findAll();

			// 历史记录为空且尚未同步过时，先同步再重新读取
			if (ucidHisList.size() == 0 && !ucidHistoryLoaded) {
				ucidHistoryLoaded = LoginController.syncUcidHistoryRemote(AppContext.getContext());

				ucidHisList = ucidHisDao.findAll();
			}

			int len = ucidHisList.size();
			for (int i = 0; i < len; i++) {
				UcidHistory ucidHis = ucidHisList.get(i);
				// Each entity serializes itself through toJson, and the list order from findAll is
				// kept.
				jsonArr.put(ucidHis.toJson());
			}

			// 计算时间消耗
			UCLogger.recordCost(CLASS_NAME, METHOD_GET_LOGIN_HISTORY, "cost", "获取UC账号历史");

			return ServiceResultConverter.toWrapSuccessResult(jsonArr);
		case 1: // 游戏账号
			GameUserHistoryDao gameUserHisDao = DaoFactory.getGameUserHistoryDao();
			ArrayList<GameUserHistory> gameUserHisList = gameUserHisDao.getAll();

			for (int i = 0, len2 = gameUserHisList.size(); i < len2; i++) {
				GameUserHistory gameHistory = gameUserHisList.get(i);
				jsonArr.put(gameHistory.toJson());
			}

			// 计算时间消耗
			UCLogger.recordCost(CLASS_NAME, METHOD_GET_LOGIN_HISTORY, "cost", "获取游戏账号历史");
			return ServiceResultConverter.toWrapSuccessResult(jsonArr);

		default:
			UCLogger.recordCost(CLASS_NAME, METHOD_GET_LOGIN_HISTORY, "cost", "accountType参数错误");
			return ServiceResultConverter.toErrorResult("accountType参数有误");
		}
	}

	private BridgeResult getLoginConfig() {
		JSONObject retObj = new JSONObject();
		try {
			retObj.put("lastAccountType", SdkPreference.getUserAccountType());
			// true only when a game login callback has been registered with CallbackDispatcher.
			retObj.put("allowGameLogin", CallbackDispatcher.getGameLoginCallback() != null);
			retObj.put("gameAccountTitle", GameConfig.gameAccountTitle);
		} catch (JSONException e) {
			UCLogger.errorWithException(CLASS_NAME, METHOD_GET_LOGIN_CONFIG, "json exception", "json解析异常", e);
			return ServiceResultConverter.toErrorResult(METHOD_GET_LOGIN_CONFIG, e);
		}

		return ServiceResultConverter.toWrapSuccessResult(retObj);
	}

}
