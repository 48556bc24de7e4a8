/*
 * Forwards page-load progress to WebBridge's handler as a PROGRESS_UPDATE message whose obj is the
 * boxed percentage.
 */
package cn.uc.gamesdk.bridge;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 把页面加载进度交给WebBridge的进度条
 */
public class BridgeChromeClient extends WebChromeClient {

	protected final WebBridge host;

	public BridgeChromeClient(WebBridge host) {
		this.host = host;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// Sent through the handler rather than applied directly, so the progress update runs on
		// mHandler's thread.
		Message.obtain(host.mHandler, WebBridge.PROGRESS_UPDATE, Integer.valueOf(newProgress)).sendToTarget();
	}
}
