/*
 * Same behaviour as BridgeWebViewClient; it only forwards the host to the parent.
 */
package cn.uc.gamesdk.bridge;

/**
 * Android 3.0（api 11）及以上使用的webViewClient，与BridgeWebViewClient相同
 */
public class BridgeWebViewClient11 extends BridgeWebViewClient {

	public BridgeWebViewClient11(WebBridge host) {
		super(host);
	}
}
