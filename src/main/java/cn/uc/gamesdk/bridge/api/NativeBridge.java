/*
 * Exposes itself to page JavaScript and turns each exec call into a service call. It checks that
 * the current page is a file: URL or whitelisted, looks up the service by name, parses the
 * arguments, and then either runs the call at once or queues it on TaskExecutor. Asynchronous
 * results become statements in the host's CallbackServer, which the page collects through poll.
 * The service table is built on first lookup with the host as context, and onDestroy drops it so
 * that the next lookup builds fresh instances.
 */
package cn.uc.gamesdk.bridge.api;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.uc.gamesdk.bridge.WebBridge;
import cn.uc.gamesdk.core.TaskExecutor;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.service.LoginService;
import cn.uc.gamesdk.service.PayService;
import cn.uc.gamesdk.service.SdkServerService;
import cn.uc.gamesdk.service.ServiceResultConverter;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 混合基础功能：向页面js暴露一个对象（名为NativeBridge），把页面的调用分发给各service。
 * 同步action直接返回结果json，异步action在工作线程执行，结果经CallbackServer队列由页面poll取走。
 */
public class NativeBridge {

	public static final String CLASS_NAME = "NativeBridge";

	/** 页面js中可见的对象名 */
	public static final String JS_OBJECT_NAME = "NativeBridge";

	private final WebView webView;
	private final WebBridge host;
	private HashMap<String, BridgeService> services = null;

	public NativeBridge(WebView webView, WebBridge host) {
		this.webView = webView;
		this.host = host;
	}

	public void init() {
		// Until this runs, pages cannot see the object at all.
		webView.addJavascriptInterface(this, JS_OBJECT_NAME);
	}

	/**
	 * 页面调用入口
	 * 
	 * @param service 服务名，如LoginService
	 * @param action 服务的action
	 * @param callbackId 页面回调id
	 * @param argsJson 参数json对象
	 * @return 同步action的结果json（{status, message, keepCallback}），异步action返回空串
	 */
	@JavascriptInterface
	public String exec(final String service, final String action, final String callbackId, String argsJson) {
		// Checked on every call against host.currentUrl as it is at call time.
		if (!isTrustedPage()) {
			return ServiceResultConverter.toErrorResult("Url=" + host.currentUrl + " not trusted").toJsonString();
		}
		final BridgeService svc = getService(service);
		if (svc == null) {
			return ServiceResultConverter.toActionNotFoundResult(service, action).toJsonString();
		}

		final JSONObject params;
		try {
			// A null or empty argsJson gives an empty object; malformed JSON returns an error
			// straight away without running the service.
			params = (argsJson == null || argsJson.length() == 0) ? new JSONObject() : new JSONObject(argsJson);
		} catch (Exception e) {
			return ServiceResultConverter.toErrorResult(action, e).toJsonString();
		}

		// A synchronous action runs on the thread the WebView uses for JavaScript interface calls,
		// and its result is returned directly.
		if (svc.isSynch(action)) {
			return run(svc, service, action, params, callbackId).toJsonString();
		}

		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				BridgeResult result = NativeBridge.this.run(svc, service, action, params, callbackId);
				// The quoted callbackId in the statement lets the page match this result to its
				// request.
				host.sendJavascript(result.toCallbackString(callbackId));
			}
		});
		// The page gets an empty string for every asynchronous call; the real result arrives later
		// through poll.
		return "";
	}

	/**
	 * 取走回调队列中待执行的js语句，没有时返回空串
	 */
	@JavascriptInterface
	public String poll() {
		// Before the host has a CallbackServer, poll reports an empty queue.
		if (host.callbackServer == null) {
			return "";
		}
		return host.callbackServer.getJavascript();
	}

	private BridgeResult run(BridgeService svc, String service, String action, JSONObject params, String callbackId) {
		BridgeResult result = null;
		try {
			result = svc.execute(action, params, callbackId);
		} catch (Exception e) {
			UCLogger.errorWithException(CLASS_NAME, "exec", "SDK INNER API call error", service + "." + action, e);
			return ServiceResultConverter.toErrorResult(action, e);
		}
		// A service returning null for an unknown action gets the same not-found result as an
		// unknown service name.
		if (result == null) {
			result = ServiceResultConverter.toActionNotFoundResult(service, action);
		}
		return result;
	}

	/**
	 * 只为本地页面和信任域名的页面服务
	 */
	private boolean isTrustedPage() {
		String url = host.currentUrl;
		return url != null && (url.startsWith("file:") || host.isUrlWhiteListed(url));
	}

	/**
	 * Synchronized with onDestroy, so the lazy build and the reset cannot interleave across
	 * threads.
	 */
	private synchronized BridgeService getService(String name) {
		if (services == null) {
			services = new HashMap<String, BridgeService>();
			services.put(LoginService.CLASS_NAME, new LoginService());
			// This key must equal the service name that pages pass, "PayService"; the other two
			// use their CLASS_NAME constants.
			services.put("PayService", new PayService());
			services.put(SdkServerService.CLASS_NAME, new SdkServerService());
			for (BridgeService svc : services.values()) {
				// Each service gets the host as its ctx before it is first used.
				svc.setContext(host);
			}
		}
		return services.get(name);
	}

	public void onResume(boolean keepTimersAlive) {
		// Fires a resume document event in the page; an error in the page's handler is caught and
		// logged to the console.
		webView.loadUrl("javascript:try{bridge.fireDocumentEvent('resume');}catch(e){console.log(e);};");
	}

	public synchronized void onDestroy() {
		// The next getService call builds every service again.
		services = null;
	}
}
