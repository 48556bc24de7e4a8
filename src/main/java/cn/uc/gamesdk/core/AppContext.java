/*
 * Gives static access to a Context taken from GameConfig, plus helpers that convert dip to pixels,
 * show toasts from any thread and open asset files. Every helper goes through getContext, so
 * GameConfig must hold a context before any of them is used.
 */
package cn.uc.gamesdk.core;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

/**
 * 应用Context的静态访问，以及可在任意线程调用的界面小工具
 */
public class AppContext {

	/**
	 * 返回应用Context，未设置时返回调用方最近传入的Context
	 */
	public static Context getContext() {
		// Returns null when neither field is set; the helpers below would then throw
		// NullPointerException.
		return GameConfig.appContext != null ? GameConfig.appContext : GameConfig.context;
	}

	public static int dipToPx(int dip) {
		float density = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 5 dip at density 1.5 gives 7.5 +
		// 0.5 = 8.0, so 8, where a plain cast would give 7.
		return (int) (dip * density + 0.5f);
	}

	/**
	 * 在主线程中显示短提示
	 */
	public static void showMessage(final String msg) {
		// Posting to the main Handler lets any thread call this. The context is read when the
		// Runnable runs, not when it is posted.
		GameConfig.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 打开assets下的相对路径资源
	 */
	public static InputStream openInputStream(String relPath) throws IOException {
		return getContext().getAssets().open(relPath);
	}
}
