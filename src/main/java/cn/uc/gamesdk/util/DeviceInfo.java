/*
 * Reads device identifiers and the screen size from Android system services, and turns every
 * failure into "" or 0, so callers need no null check and no try block. The telephony getters
 * share telephony(ctx) and nonNull. The resolution getters share displayMetrics. getMac goes
 * through the application context's Wi-Fi service.
 */
package cn.uc.gamesdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 设备信息。Context为null、缺少权限或系统不提供时返回""（分辨率返回0），不抛出异常
 */
public class DeviceInfo {

	public static String getImei(Context ctx) {
		try {
			// A null ctx makes telephony throw a NullPointerException, which the catch turns into
			// "" just as it does a SecurityException; a null id returned by the system becomes ""
			// through nonNull.
			return nonNull(telephony(ctx).getDeviceId());
		} catch (Exception e) {
			// no context, no READ_PHONE_STATE, or not given to apps on this Android version
			return "";
		}
	}

	public static String getImsi(Context ctx) {
		try {
			return nonNull(telephony(ctx).getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * SIM卡的手机号码，多数SIM卡不提供
	 */
	public static String getPhoneNumber(Context ctx) {
		try {
			return nonNull(telephony(ctx).getLine1Number());
		} catch (Exception e) {
			return "";
		}
	}

	public static int getResX(Context ctx) {
		DisplayMetrics dm = displayMetrics(ctx);
		// displayMetrics returns null only for a null ctx, which gives 0 here instead of an
		// exception.
		return dm == null ? 0 : dm.widthPixels;
	}

	public static int getResY(Context ctx) {
		DisplayMetrics dm = displayMetrics(ctx);
		return dm == null ? 0 : dm.heightPixels;
	}

	/**
	 * Wi-Fi的MAC地址（Android 6起系统只给出固定值）
	 */
	public static String getMac(Context ctx) {
		try {
			WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			return nonNull(info.getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	private static TelephonyManager telephony(Context ctx) {
		return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static DisplayMetrics displayMetrics(Context ctx) {
		if (ctx == null) {
			return null;
		}
		return ctx.getResources().getDisplayMetrics();
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}
}
