/*
 * Static entry point that builds and shows an SDK page controller for a page id and keeps the
 * latest one so closePage can close it later.
 */
package cn.uc.gamesdk.view;

import android.content.Context;

import cn.uc.gamesdk.view.controller.PageController;
import cn.uc.gamesdk.view.controller.UlvPageController;

import org.json.JSONObject;

/**
 * 页面导航器，展示sdk提供的各个入口
 */
public class PageNavigator {

	/** 统一登陆页面 */
	public static final int PAGE_UNIFIED_LOGIN = 1;

	/**
	 * 当前展示的页面控制器
	 * */
	private static PageController currentPage = null;

	public static void showPage(int pageId, Context ctx) {
		showPageWithParams(pageId, ctx, null);
	}

	/**
	 * 展示汇总的入口
	 * 
	 * @param pageId
	 * @param ctx
	 * @param pageParams
	 */
	public static void showPageWithParams(int pageId, Context ctx,
			JSONObject pageParams) {
		switch (pageId) {
		case PAGE_UNIFIED_LOGIN: {
			PageController ulvCtrl = new UlvPageController(ctx);
			// closePage acts only on the controller stored here, the most recently shown one.
			currentPage = ulvCtrl;
			ulvCtrl.show();
		}
			break;
		// Unknown ids show nothing and leave currentPage unchanged.
		default:
			break;
		}
	}

	/** 关闭当前页面 */
	public static void closePage() {
		if (null != currentPage) {
			currentPage.close();
			currentPage = null;
		}
	}
}
