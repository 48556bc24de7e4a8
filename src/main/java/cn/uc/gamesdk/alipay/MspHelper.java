/*
 * Checks whether the payment plug-in app is installed by asking PackageManager for its package
 * info; a NameNotFoundException means it is absent.
 */
package cn.uc.gamesdk.alipay;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 支付宝安全支付插件（独立应用）的检测
 */
public class MspHelper {
	/** 插件应用的包名 */
	public static final String PLUGIN_PACKAGE = "com.alipay.android.app";

	private Context context;

	public MspHelper(Context context) {
		this.context = context;
	}

	/**
	 * 插件是否已安装
	 */
	public boolean isMobileSpExist() {
		try {
			// Flags 0: only whether the package exists matters here.
			context.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
