/*
 * Starts SdkWebActivity for an SDK screen, either a web entry or a native page, by filling intent
 * extras and passing them to one shared start routine. handleBack reads
 * CommonService.currentNativeSourcePageInfo, which UlvPageController sets before opening a web
 * page. It uses that value to decide whether back should return to the native login page.
 */
package cn.uc.gamesdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.service.CommonService;

/**
 * 打开SDK界面（登录、支付、个人中心）
 */
public class LoginView {

	/**
	 * 打开business对应的web界面（login、pay、userCenter），已打开时经onNewIntent切换
	 */
	public static void show(String business) {
		Intent intent = new Intent();
		intent.putExtra(SdkWebActivity.ACTIVITY_WORK_TYPE, SdkWebActivity.ACTIVITY_WORK_TYPE_WEBVIEW);
		intent.putExtra("h5EntryKey", business);
		intent.putExtra("uiBusiness", business);
		start(intent);
	}

	/**
	 * 在界面中打开原生页面
	 */
	private static void showNativePage(int nativePageId, String business) {
		Intent intent = new Intent();
		intent.putExtra(SdkWebActivity.ACTIVITY_WORK_TYPE, SdkWebActivity.ACTIVITY_WORK_TYPE_NATIVE_UI);
		intent.putExtra("nativePageId", nativePageId);
		intent.putExtra("uiBusiness", business);
		start(intent);
	}

	private static void start(Intent intent) {
		Context ctx = GameConfig.context;
		intent.setClass(ctx, SdkWebActivity.class);
		// SINGLE_TOP together with CLEAR_TOP reuses a running SdkWebActivity instead of stacking
		// another one.
		int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
		if (!(ctx instanceof Activity)) {
			// Android requires NEW_TASK when an activity is started from a non-Activity context
			// such as the Application.
			flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
		}
		intent.setFlags(flags);
		ctx.startActivity(intent);
	}

	/**
	 * "返回游戏"按钮：web页面由原生登录页面打开时回到原生登录页面
	 * 
	 * @return true表示已处理，界面不关闭
	 */
	public static boolean handleBack() {
		if (CommonService.currentNativeSourcePageInfo == null) {
			return false;
		}
		// Cleared before navigating, so the next back press from the native page is not
		// intercepted again and returns false.
		CommonService.currentNativeSourcePageInfo = null;
		showNativePage(PageNavigator.PAGE_UNIFIED_LOGIN, "login");
		return true;
	}
}
