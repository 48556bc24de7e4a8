/*
 * Adds nothing to BridgeChromeClient; it only passes the host to the parent constructor.
 */
package cn.uc.gamesdk.bridge;

/**
 * Android 2.1（api 7）及以上使用的chromeClient，与BridgeChromeClient相同
 */
public class BridgeChromeClient7 extends BridgeChromeClient {

	public BridgeChromeClient7(WebBridge host) {
		super(host);
	}
}
