/*
 * Answers connectivity questions from the active network reported by ConnectivityManager, and
 * builds an HttpHost from the JVM-wide http.proxyHost and http.proxyPort properties. The network
 * methods share activeNetwork. activeNetworkOrNull turns a null Context or a missing permission
 * into null, while isNetworkAvailable treats those same cases as connected. The proxy methods
 * ignore the Context and read only system properties, so getDefaultProxy returns null exactly when
 * http.proxyHost is unset or empty.
 */
package cn.uc.gamesdk.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpHost;

/**
 * 网络状态与系统HTTP代理
 */
public class NetworkUtil {

	/**
	 * 当前网络是否已连接。Context为null或无权读取网络状态时无法判断，返回true，由请求本身去试
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		if (ctx == null) {
			return true;
		}
		try {
			NetworkInfo info = activeNetwork(ctx);
			// Only CONNECTED counts, so a network that is still CONNECTING or is SUSPENDED reports
			// false.
			return info != null && info.getState() == NetworkInfo.State.CONNECTED;
		} catch (SecurityException e) {
			return true;
		}
	}

	/**
	 * 接入点名称，Wi-Fi时为"wifi"；无法得到时返回null
	 */
	public static String getApn(Context ctx) {
		NetworkInfo info = activeNetworkOrNull(ctx);
		if (info == null) {
			return null;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String apn = info.getExtraInfo();
		// On mobile networks getExtraInfo carries the APN, and it is lowercased so callers compare
		// against lowercase names.
		return apn == null ? null : apn.toLowerCase();
	}

	/**
	 * 网络类型名（如 "wifi"、"mobile"），无法得到时返回""，不返回null
	 */
	public static String getNetworkType(Context ctx) {
		NetworkInfo info = activeNetworkOrNull(ctx);
		if (info == null || info.getTypeName() == null) {
			return "";
		}
		return info.getTypeName().toLowerCase();
	}

	/**
	 * 系统设置了HTTP代理时返回该代理，否则返回null
	 */
	public static HttpHost getDefaultProxy(Context ctx) {
		if (!isProxyEnabled(ctx)) {
			return null;
		}
		return new HttpHost(getProxyAddress(ctx), getProxyPort(ctx));
	}

	public static boolean isProxyEnabled(Context ctx) {
		return getProxyAddress(ctx) != null;
	}

	/**
	 * 系统HTTP代理的主机，没有时返回null
	 */
	public static String getProxyAddress(Context ctx) {
		String host = System.getProperty("http.proxyHost");
		return (host == null || host.length() == 0) ? null : host;
	}

	/**
	 * 系统HTTP代理的端口，没有或无法解析时返回-1（使用默认端口）
	 */
	public static int getProxyPort(Context ctx) {
		try {
			// A missing property passes null to parseInt, which throws NumberFormatException, so
			// an absent port also yields -1.
			return Integer.parseInt(System.getProperty("http.proxyPort"));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static NetworkInfo activeNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	private static NetworkInfo activeNetworkOrNull(Context ctx) {
		if (ctx == null) {
			return null;
		}
		try {
			return activeNetwork(ctx);
		} catch (SecurityException e) {
			return null;
		}
	}
}
