/*
 * Keeps one game-supplied listener per business in static fields and forwards every result through
 * deliver. deliver records a step and then calls the listener on the main thread. For login, pay
 * and user center, the setter clears an answered flag and the first notify sets it, so a later
 * close result is dropped once a real result has gone out. Those set and notify pairs are
 * synchronized on the class, so the flag and the listener always change together. clear drops the
 * UI listeners once the screens close.
 */
package cn.uc.gamesdk.core;

import android.os.Looper;

import cn.uc.gamesdk.IGameUserLogin;
import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.UCFriendList;
import cn.uc.gamesdk.info.VipInfo;
import cn.uc.gamesdk.log.UCLogger;

/**
 * 保存游戏的回调侦听器（每个业务一个），并在主线程中回调结果。
 * 关闭界面时的退出结果（登录-600、充值-500、个人中心0）只在该侦听器设置后尚未收到过结果时才回调。
 */
public class CallbackDispatcher {
	private static UCCallbackListener<String> initListener;
	private static UCCallbackListener<String> loginListener;
	/**
	 * True once any login result has been delivered since the last setLoginListener; it is the
	 * only thing that suppresses a later LOGIN_EXIT.
	 */
	private static boolean loginAnswered;
	private static IGameUserLogin gameUserLogin;
	private static UCCallbackListener<OrderInfo> payListener;
	private static boolean payAnswered;
	private static UCCallbackListener<UCFriendList> friendListListener;
	private static UCCallbackListener<Boolean> vipListener;
	private static UCCallbackListener<VipInfo> vipInfoListener;
	private static UCCallbackListener<String> userCenterListener;
	private static boolean userCenterAnswered;

	public static void setInitListener(UCCallbackListener<String> listener) {
		initListener = listener;
	}

	public static void notifyInitResult(int code, String msg) {
		deliver("init", initListener, code, msg);
	}

	public static synchronized void setLoginListener(UCCallbackListener<String> listener) {
		loginListener = listener;
		loginAnswered = false;
	}

	public static void setGameUserLogin(IGameUserLogin login) {
		gameUserLogin = login;
	}

	public static IGameUserLogin getGameLoginCallback() {
		return gameUserLogin;
	}

	public static synchronized void notifyLoginResult(int code, String msg) {
		// Example: a success arrives and then the screen closes with LOGIN_EXIT. The first call
		// sets loginAnswered, and the second returns here without recording a step or calling
		// back. A LOGIN_EXIT that arrives first is still delivered.
		if (code == UCGameSDKStatusCode.LOGIN_EXIT && loginAnswered) {
			return;
		}
		loginAnswered = true;
		deliver("login", loginListener, code, msg);
	}

	public static synchronized void setPayListener(UCCallbackListener<OrderInfo> listener) {
		payListener = listener;
		payAnswered = false;
	}

	public static synchronized void notifyPayResult(int code, OrderInfo orderInfo) {
		if (code == UCGameSDKStatusCode.PAY_USER_EXIT && payAnswered) {
			return;
		}
		payAnswered = true;
		deliver("pay", payListener, code, orderInfo);
	}

	public static void setFriendListListener(UCCallbackListener<UCFriendList> listener) {
		friendListListener = listener;
	}

	public static void onFriendListResult(int code, UCFriendList friendList) {
		deliver("getUCZoneFriendList", friendListListener, code, friendList);
	}

	public static void setVipListener(UCCallbackListener<Boolean> listener) {
		vipListener = listener;
	}

	public static void onVipCheckResult(int code, Boolean isVip) {
		deliver("isUCVip", vipListener, code, isVip);
	}

	public static void setVipInfoListener(UCCallbackListener<VipInfo> listener) {
		vipInfoListener = listener;
	}

	public static void onVipInfoResult(int code, VipInfo vipInfo) {
		deliver("getUCVipInfo", vipInfoListener, code, vipInfo);
	}

	public static synchronized void setUserCenterListener(UCCallbackListener<String> listener) {
		userCenterListener = listener;
		userCenterAnswered = false;
	}

	/**
	 * 个人中心只在关闭界面时回调0，其余为未初始化/未登录的错误，之后不再回调关闭结果
	 */
	public static synchronized void userCenterCallback(int code, String msg) {
		// Here SUCCESS is the close result, so it is dropped once an error has been delivered; a
		// SUCCESS that arrives first goes through.
		if (code == UCGameSDKStatusCode.SUCCESS && userCenterAnswered) {
			return;
		}
		userCenterAnswered = true;
		deliver("userCenter", userCenterListener, code, msg);
	}

	/**
	 * 界面关闭后清除界面业务（登录、充值、个人中心）的侦听器，初始化侦听器保留
	 */
	public static synchronized void clear() {
		// The answered flags are left as they are; the next setter resets them.
		loginListener = null;
		payListener = null;
		userCenterListener = null;
	}

	/**
	 * 结束该业务的统计计时，并在主线程中回调侦听器
	 */
	private static <T> void deliver(String business, final UCCallbackListener<T> listener, final int code,
			final T data) {
		// The step is recorded even when no listener is set, so every result is logged.
		UCLogger.recordStep(business, String.valueOf(code), "");
		if (listener == null) {
			return;
		}
		// On the main thread the listener runs before this method returns. From other threads it
		// runs later, through the main Handler.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			listener.callback(code, data);
		} else {
			GameConfig.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.callback(code, data);
				}
			});
		}
	}
}
