/*
 * A WebView that stores the chrome and view clients given to its constructor. It attaches them,
 * and configures JavaScript, DOM storage, file access and caching, only when setup is called.
 */
package cn.uc.gamesdk.bridge;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.uc.gamesdk.storage.SdkPreference;

/**
 * WebBridge使用的webview
 */
public class BridgeWebView extends WebView {

	private final WebChromeClient chromeClient;
	private final WebViewClient viewClient;

	public BridgeWebView(Context context, WebChromeClient chromeClient, WebViewClient viewClient) {
		super(context);
		this.chromeClient = chromeClient;
		this.viewClient = viewClient;
	}

	/**
	 * 设置客户端、js、本地存储、文件访问和缓存策略（1为不用缓存）
	 */
	public void setup() {
		// The clients are attached only here; before setup the view uses the default clients.
		setWebChromeClient(chromeClient);
		setWebViewClient(viewClient);

		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		// SdkStarter stores the init config's appCache value as this policy. A value of 1 disables
		// the cache, and any other value, including the 0 that optInt gives for a missing key,
		// uses LOAD_DEFAULT.
		settings.setCacheMode(SdkPreference.getAppCachePolicy() == 1 ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);

		setFocusable(true);
		setFocusableInTouchMode(true);
	}
}
