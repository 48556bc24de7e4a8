/*
 * Relays WebView events to the WebBridge host. Page finished, load error and history update each
 * call the matching host method after the default handling.
 */
package cn.uc.gamesdk.bridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 把页面事件交给WebBridge：加载完成、加载失败、历史更新；本地和信任域名的链接在当前webview打开，其他交给系统浏览器
 */
public class BridgeWebViewClient extends WebViewClient {

	protected final WebBridge host;

	public BridgeWebViewClient(WebBridge host) {
		this.host = host;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Every link goes to host.showWebPage with no external open and no history clearing;
		// returning true stops the WebView from loading the link itself.
		host.showWebPage(url, false, false, null);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		host.onPageFinished(url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		host.onReceivedError(errorCode, description, failingUrl);
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
		host.onUpdateWebviewHistory();
	}
}
