/*
 * Holds process-wide mutable state in public static fields: settings from initialization, the
 * login session, UI mode flags and statistics lists. saveState copies a subset into a Bundle under
 * prefixed keys, and restoreState reads it back. Fields not written there, such as the contexts,
 * uiStyle, nickName, lastLoginVo and the random password fields, are not restored and keep their
 * current values.
 */
package cn.uc.gamesdk.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.UCUIStyle;
import cn.uc.gamesdk.control.vo.LoginVo;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.network.HostConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内共享的配置与会话状态
 */
public class GameConfig {
	/** 调用方最近传入的Context */
	public static Context context;
	/** 应用Context */
	public static Context appContext;
	/** 调试模式（使用测试服务器和调试域名） */
	public static boolean debugMode;
	public static GameParamInfo gameParams;
	public static String channelId;
	public static UCUIStyle uiStyle;
	/** 登录会话 */
	public static String sid;
	/**
	 * These two fields are volatile, so a write on one thread is seen by readers on other threads.
	 * The other fields have no such guarantee.
	 */
	public static volatile boolean initialized;
	public static volatile boolean loggedIn;
	public static String gameAccountTitle;
	public static PaymentInfo paymentInfo;
	public static int ucid;
	public static String gameName;
	public static String nickName;
	public static LoginVo lastLoginVo;
	public static boolean hasRandomPassword;
	public static String randomPassword;
	/** 主线程Handler */
	public static final Handler mainHandler = new Handler(Looper.getMainLooper());
	public static boolean offlineMode;
	public static boolean backgroundMode;
	/** 是否在SDK界面中 */
	public static boolean sdkMode;
	/** 关键环节统计忽略列表 */
	public static List<String> statFilterList = new ArrayList<String>();
	/**
	 * ConcurrentHashMap allows puts and removes from several threads without outside locking.
	 */
	public static Map<String, Long> timingMap = new ConcurrentHashMap<String, Long>();

	/**
	 * The prefix keeps these keys apart from other entries the host puts in the same Bundle.
	 */
	private static final String KEY_PREFIX = "cn.uc.gamesdk.config.";

	public static void saveState(Bundle outState) {
		outState.putBoolean(KEY_PREFIX + "initialized", initialized);
		outState.putBoolean(KEY_PREFIX + "loggedIn", loggedIn);
		outState.putString(KEY_PREFIX + "sid", sid);
		outState.putInt(KEY_PREFIX + "ucid", ucid);
		outState.putString(KEY_PREFIX + "gameName", gameName);
		outState.putString(KEY_PREFIX + "channelId", channelId);
		outState.putBoolean(KEY_PREFIX + "debugMode", debugMode);
		outState.putSerializable(KEY_PREFIX + "gameParams", gameParams);
		outState.putSerializable(KEY_PREFIX + "paymentInfo", paymentInfo);
		outState.putString(KEY_PREFIX + "gameAccountTitle", gameAccountTitle);
		// The map is copied into a HashMap, which is Serializable, so the Bundle holds a snapshot
		// rather than the live map.
		outState.putSerializable(KEY_PREFIX + "scopeUrls", new HashMap<String, String>(HostConfig.scopeUrls));
	}

	@SuppressWarnings("unchecked")
	public static void restoreState(Bundle savedState) {
		// Missing keys read back as false, 0 or null. Restoring from a Bundle that saveState never
		// filled therefore clears the session fields.
		initialized = savedState.getBoolean(KEY_PREFIX + "initialized");
		loggedIn = savedState.getBoolean(KEY_PREFIX + "loggedIn");
		sid = savedState.getString(KEY_PREFIX + "sid");
		ucid = savedState.getInt(KEY_PREFIX + "ucid");
		gameName = savedState.getString(KEY_PREFIX + "gameName");
		channelId = savedState.getString(KEY_PREFIX + "channelId");
		debugMode = savedState.getBoolean(KEY_PREFIX + "debugMode");
		gameParams = (GameParamInfo) savedState.getSerializable(KEY_PREFIX + "gameParams");
		paymentInfo = (PaymentInfo) savedState.getSerializable(KEY_PREFIX + "paymentInfo");
		gameAccountTitle = savedState.getString(KEY_PREFIX + "gameAccountTitle");
		HashMap<String, String> scopeUrls = (HashMap<String, String>) savedState.getSerializable(KEY_PREFIX + "scopeUrls");
		// Saved urls go back through putScopeUrl one at a time; the scopeUrls field itself is not
		// reassigned.
		if (scopeUrls != null) {
			for (Map.Entry<String, String> entry : scopeUrls.entrySet()) {
				HostConfig.putScopeUrl(entry.getKey(), entry.getValue());
			}
		}
	}
}
