/*
 * What WebBridge offers the bridge services: page loading and history, the script callback queue,
 * URL checks, the Android context, finishing the screen and running code on the UI thread.
 */
package cn.uc.gamesdk.bridge.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Stack;

/**
 * 混合界面宿主接口，由WebBridge实现，供service使用
 */
public interface BridgeInterface {

	public void loadUrl(String url);

	public void clearBridgeHistory();

	public boolean backHistory();

	/**
	 * 把js语句放入回调队列，由页面取走执行
	 */
	public void sendJavascript(String statement);

	public void showWebPage(String url, boolean openExternal, boolean clearHistory, HashMap<String, Object> params);

	public String getCurrentDomain();

	public Stack<String> getUrls();

	public Context getContext();

	public boolean isUrlWhiteListed(String url);

	public void onUpdateWebviewHistory();

	public void finish();

	public void runOnUiThread(Runnable action);
}
