/*
 * An Activity that hosts a WebView for a hybrid page bridge, loading local, script and whitelisted
 * web URLs and sending other URLs out to the system. Nothing is built in onCreate. The first
 * accepted loadUrl builds the view tree on the UI thread through initWebUI, then the NativeBridge
 * and CallbackServer that depend on that WebView. Every loaded URL is pushed onto the public urls
 * stack. When that stack is empty, a null or blocked URL closes the Activity. The back key goes
 * through backHistory, which tells the page which entry it is returning to, steps the WebView back
 * and later refreshes history state. Static fields share a weak reference to the newest WebView
 * and a clear-cache-on-next-build flag across instances.
 */
package cn.uc.gamesdk.bridge;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.core.AppContext;
import cn.uc.gamesdk.core.TaskExecutor;
import cn.uc.gamesdk.bridge.api.BridgeInterface;
import cn.uc.gamesdk.bridge.api.NativeBridge;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.http.HttpConnection;
import cn.uc.gamesdk.util.StringUtils;
import cn.uc.gamesdk.storage.SdkPreference;
import cn.uc.gamesdk.view.LoadingDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Subclasses customize it by overriding topBar and bottomBar and the empty hooks
 * onUpdateWebviewHistory, onReceiveJsBridgeConfig and onPageFinished.
 */
public class WebBridge extends Activity implements BridgeInterface {

	public static final String CLASS_NAME = "WebBridge";// 类名
	public static final String LOADING_TIP_CONTENT = "正在加载";// 正在加载默认提示语
	private static final String JAVASCRIPT_PREFIX = "javascript:";// javascript前缀
	private static final String HTTP_PREFIX = "http://";//http前缀
	private static final String HTTPS_PREFIX = "https://";//https前缀
	public static final int TOP_BAR_HEIGHT_DIP = 35;// 顶部bar默认高度
 	public RelativeLayout rootLayout;// 主界面布局
	public CallbackServer callbackServer;// 混合服务回调类
	protected BridgeWebView webView;//webview
	protected WebViewClient webViewClient;//webviewClient
	protected NativeBridge nativeBridge;// 混合基础功能类
	protected int retryCount = 0;
	protected int connectTimeoutMillis = 40000;// 连接超时(毫秒)
	/**
	 * When true, onPause leaves the JavaScript timers running and onResume does not resume them.
	 * The value is also passed to NativeBridge.onResume.
	 */
	protected boolean keepTimersAlive = true;// 挂起时是否持续js定时器
	/**
	 * 关闭窗口后退栈，两种模式
	 */
	private boolean backHistoryEnabled = true;
	/**
	 * Decides what a back press does once there is no history: true lets the Activity handle the
	 * key, false swallows it.
	 */
	private boolean keyboardBackExitEnabled = true;
	/**
	 * Set only by toClearWebviewRAMCacheOnce before any WebView has been built. The next initUI
	 * reads it and resets it.
	 */
	private static boolean clearCacheOnNextInit = false;// 是否初始化时清理缓存
	/**
	 * Points at the most recently built WebView. It is weak, so this static field does not keep a
	 * finished Activity's view alive.
	 */
	private static WeakReference<WebView> sharedWebViewRef;// 静态webview引用
	/**
	 * A fixed id, so the WebView and the progress bar can be placed BELOW the top bar.
	 */
	private final static int topBarViewId = 1;// 顶部bar的view id
	/**
	 * The state stays idle until the first onResume and is active after that. finish and the
	 * back-key exit set it to exited, which makes onPause skip timer pausing.
	 */
	private static int stateIdle = 0;// WebBridge的生命周期状态--待机状态
	private static int stateActive = 1;//激活状态
	private static int stateExited = 2;//退出状态
	/**
	 * Grows by one for each URL loaded through loadUrlIntoView. A size of zero means nothing has
	 * loaded yet, and a null or blocked URL then finishes the Activity.
	 */
	public Stack<String> urls = new Stack<String>();//url栈
	public String currentUrl = null;//当前url

	private View topBarView;//顶部逻辑区域
	private BridgeProgressBar progressBar = null;//加载进度条
	
	private int lifecycleState = stateIdle;//WebBridge的生命周期状态
	//停止加载提示框处理
	private View.OnClickListener stopLoadingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (webView != null) {
				webView.stopLoading();
			}
		}
	};
	/**
	 * 历史计时器，后退历史记录更新
	 */
	private final static Timer historyTimer = new Timer();

	/**
	 * 进度更新消息
	 */
	public static final int PROGRESS_UPDATE = 0;
	/**
	 * Bound to the thread that constructs the Activity, normally the main thread, so other threads
	 * can post PROGRESS_UPDATE to it. msg.obj must be an Integer or the cast throws.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PROGRESS_UPDATE:
				int progress = (Integer) msg.obj;
				if (progressBar != null) {
					progressBar.setProgress(progress);
				}
				break;
			default:
				break;
			}
		}
	};

	public void setBackHistroyEnable(boolean backHistoryEnabled){
		this.backHistoryEnabled = backHistoryEnabled;
	}
	public void setKeyboardBackExitEnable(boolean keyboardBackExitEnabled){
		this.keyboardBackExitEnabled = keyboardBackExitEnabled;
 	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only the window is prepared here. The WebView is built later, when the first URL is
		// loaded.
		UCLogger.debug(CLASS_NAME, "onCreate", "WebBridge.onCreate()");

		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, and setContentView is only called
		// later in initUI.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 软键盘挤压方式布局

		// 启用绘图缓存
		getWindow().getDecorView().setDrawingCacheEnabled(true);
	}

	public void initWebUI() {
		UCLogger.debug(CLASS_NAME, "init", "WebBridge.init()");
		UCLogger.recordCost(CLASS_NAME, "initWebUI", "enter", "");
		// The order matters: initUI creates webView, and initNOUILogic passes it to the
		// NativeBridge constructor.
		initUI();
		initNOUILogic();
		UCLogger.recordCost(CLASS_NAME, "initWebUI", "cost", "");
 	}
	/**
	 * 初始化non-UI logic（非界面逻辑）
	 */
	public void initNOUILogic() {
		// The null check keeps an existing bridge across repeated calls. clearWebview nulls
		// nativeBridge so the next build binds a new bridge to the new WebView.
		if (nativeBridge == null) {
			nativeBridge = new NativeBridge(webView,this);
			nativeBridge.init();
		}
		if (callbackServer == null) {
			callbackServer = new CallbackServer();
		}
  	}
	/**
	 * 初始化webview UI
	 */
	public void initUI() {
		if (this.rootLayout == null) {
			this.rootLayout = new RelativeLayout(this);
			this.rootLayout.setBackgroundColor(Color.WHITE);
 		}
		setContentView(this.rootLayout);//设置唯一的容器父布局

 		/**
		 * 默认的chromeClient
		 */
		WebChromeClient wcc = null;
 		// API 7 and above gets BridgeChromeClient7, and API 11 and above gets
 		// BridgeWebViewClient11. Older devices get the base classes.
 		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			wcc = new BridgeChromeClient7(this);
		} else {
			wcc = new BridgeChromeClient(this);
		}
		//Android 版本不低于 3.0的话，用webViewClient11去支持
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webViewClient = new BridgeWebViewClient11(this);
 		} else {
			webViewClient = new BridgeWebViewClient(this);
		}
		this.webView = new BridgeWebView(this, wcc,
				webViewClient);
 		sharedWebViewRef = new WeakReference<WebView>(webView); //保持弱引用
		this.webView.setup();//主webview初始设置
		
 		//需要时清除下Webview的缓存
		if (clearCacheOnNextInit) {
			webView.clearCache(false);
			clearCacheOnNextInit = false;
		}
 
		RelativeLayout.LayoutParams layoutParams = null;

		// Returns null by default, so there is no top bar. The WebView and the progress bar then
		// start at the top of the parent.
		topBarView = this.topBar();//顶bar 逻辑  -移除topbar需重写该方法
		if (topBarView != null) {
			topBarView.setId(topBarViewId);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					AppContext.dipToPx(TOP_BAR_HEIGHT_DIP));// 默认35dip
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			rootLayout.addView(topBarView, layoutParams);
		}

		/**
		 * content 用对于父布局充满方式
		 */
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// 有topbar则view与topbar下边为基准
		if (topBarView != null) {
			layoutParams.addRule(RelativeLayout.BELOW, topBarView.getId());
		}
 		rootLayout.addView(webView, layoutParams);

		/**
		 * 加载进度条
		 */
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				AppContext.dipToPx(4));
		// It is added after the WebView and sits in the same spot, so the 4dp bar draws over the
		// WebView's top edge.
		progressBar = new BridgeProgressBar(this, null, android.R.attr.seekBarStyle);
		if (topBarView != null) {
			layoutParams.addRule(RelativeLayout.BELOW, topBarView.getId());
		}
		rootLayout.addView(progressBar, layoutParams);

		/**
		 * 底部bar
		 */
		View bottomBar = bottomBar();
		// The WebView is not told to stay above the bottom bar, so a bottom bar overlays the lower
		// part of the page.
		if (bottomBar != null) {
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
 			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
 			rootLayout.addView(bottomBar, layoutParams);
		}
	}
	/**
	 * 顶部控制区域，子类逻辑，可根据不同需求选择
	 * @return
	 */
	protected View topBar() {
		return null;
	}
	/**
	 * 底部控制，子类逻辑，可根据不同需求选择
	 * @return
	 */
	protected View bottomBar() {
		return null;
	}

 	@Override
	public void loadUrl(final String url) {
 		loadUrlIntoView(url);

 	}
	/**
	 * 载入url到webview
	 * @param url
	 */
	private void loadUrlIntoView(final String url) {
		WebBridge me = this;
		// With a null URL, the Activity finishes only if nothing has been loaded yet. Otherwise
		// the current page stays. The message is shown from the calling thread.
		if(url == null) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(me.urls.size() == 0){
						me.finish();
					}
				}
			});
			AppContext.showMessage("Url为空");
			return;
		}
		/**
		 * 如果是javascript:处理方式如下
		 */
		if (url.startsWith(JAVASCRIPT_PREFIX)) {
			UCLogger.debug(CLASS_NAME, "onCreate", "WebBridge.loadUr = " + url);
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(me.webView != null){
						me.webView.loadUrl(url);
					}
 				}
			});
		}else if ((url.startsWith(HTTP_PREFIX) || url.startsWith(HTTPS_PREFIX))&&(!me.isUrlWhiteListed(url))){// 如果是网络url，且白名单没有包含该域名，沉默并对用户进行提示告知禁止访问
 			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(me.urls.size() == 0){
						me.finish();
					}else if (me.webView != null) {
						me.webView.stopLoading();
					}
				}
			});
			AppContext.showMessage("Url="+url + ", 访问被禁止");
 		}else{
			currentUrl = url;
 
			if (!url.startsWith(JAVASCRIPT_PREFIX)) {
				UCLogger.debug(CLASS_NAME, "loadUrlIntoView",
						String.format("WebBridge: url=%s", url));
			}

			/**
			 * 栈下，url正常回退问题
			 */
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(me.webView == null){
  						me.initWebUI();
					}

					UCLogger.debug(CLASS_NAME, "initWebUI", "finished");

					me.urls.push(url);

					try {
						me.webView.loadUrl(url);
					} catch (Exception e) {
						e.printStackTrace();
					}

  				}
			});
   			
 		}
  	}
	/**
	 * 异步载入http资源
	 * @param url
	 */
	public void loadHttpUrlAsync(final String url) {
		final WebBridge me = this;
		final String ua = me.webView.getSettings().getUserAgentString();

		me.spinnerStart(WebBridge.LOADING_TIP_CONTENT, LoadingDialog.MASK_PLAIN);

		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				HttpConnection httpConn = new HttpConnection(ua);

				String content = httpConn.getStringByGet(url, null);

				if (content == null) {
					content = "网络没有响应，请稍后再试.";
				}

				final String finalContent = content;

				me.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						me.webView.loadDataWithBaseURL(url, finalContent,
								"text/html", "utf-8", url);
					}
				});

				// This posts the hide after the load was posted, so the dialog closes only once
				// the content load is queued.
				me.spinnerStop();

			}
		});
 	}

	/**
	 * 清除bridge的历史
	 */
	@Override
	public void clearBridgeHistory() {
		urls.clear();
		//清除原生webview的历史记录
		webView.clearHistory();
		//更新webview的历史信息如canback
		this.onUpdateWebviewHistory();

		//把当前的url入栈
		if (currentUrl != null) {
			urls.push(currentUrl);
		}
	}

	/**
	 * 只是clear当前webview引用，不是destroy webview
	 */
	public void clearWebview() {
 		if (webView != null) {
 			destoryBridgeRes();
		}
		// Dropping the references lets the next loadUrl rebuild the UI and its NativeBridge through
		// initWebUI.
		webView = null;
		nativeBridge = null;

	}

	/**
	 * 返回历史页
	 * @return
	 */
	@Override
	public boolean backHistory() {

		/**
		 * 根据混合配置，来进行操作，没有webview不进行任何操作
		 */
 		if (!backHistoryEnabled || this.webView == null) {

			UCLogger.debug(CLASS_NAME, "backHistory", "Webbridge 返回历史没有生效");
 			return false;
		}

		boolean toBack = false;
		/**
		 * 返回原生的前一条历史，取对应url
		 */
		if (webView.canGoBack()) {

			// canGoBack guarantees that getCurrentIndex() - 1 is at least 0. For example, with
			// history [a, b] at index 1, the page is told 'a'.
			WebBackForwardList webbflist = webView.copyBackForwardList();
			WebHistoryItem historyItem = webbflist.getItemAtIndex(webbflist
					.getCurrentIndex() - 1);

 			// 历史回退，通知web端
			webView.loadUrl(
	"javascript:try{bridge.fireDocumentEvent('bridgebackhistory', {'historyToBack' : "
							+ toJsStringLiteral(String.valueOf(historyItem.getUrl())) + " }); }catch(e){console.log(e);};");
	 
			/**
			 * 后退操作
			 */
			webView.goBack();

			toBack = true;

		}

		/**
		 * 后退历史记录更新
		 */
		historyTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				WebBridge.this.onUpdateWebviewHistory();
			}

		}, 100);

		return toBack;
	}

	/**
	 * 生成js单引号字符串字面量
	 * @param value
	 * @return
	 */
	private static String toJsStringLiteral(String value) {
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 128 && Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.append('\'').toString();
	}

	/**
	 * 获取当前webview资源路径
	 * 
	 * @return
	 */
	protected String getCurrentRealUrl() {
 		WebBackForwardList webbflist = webView.copyBackForwardList();
		WebHistoryItem curHisItem = webbflist.getCurrentItem();
		return curHisItem != null ? curHisItem.getUrl() : "";
	}

	/**
	 * pause挂起处理
	 */
	@Override
	protected void onPause() {
		super.onPause();

		/**
		 * 如果是退出，就不需要去挂起了
		 */
		if (lifecycleState == stateExited) {
			return;
		}

		// 没有webview则不需要挂起
		if (this.webView == null) {
			return;
		}

		if (!keepTimersAlive) {
			webView.pauseTimers();
		}
	}

	/**
	 * resume激活处理
	 */
	@Override
	protected void onResume() {
		WebView.enablePlatformNotifications();

		super.onResume();

		/**
		 * 首次使用
		 */

		if (lifecycleState == stateIdle) {
			lifecycleState = stateActive;
			return;
		}

		// 不重新激活，如果没有webview了
		if (this.webView == null) {
			return;
		}

		if (nativeBridge != null) {
			// 通知混合基础功能恢复
 			nativeBridge.onResume(keepTimersAlive);
		}

		if (!keepTimersAlive) {
			webView.resumeTimers();
		}

	}

	/**
	 * destroy销毁处理
	 */
	@Override
	public void onDestroy() {
		UCLogger.debug(CLASS_NAME, "onDestroy", "on Destroy call");
		// Fires the page's destroy event and notifies NativeBridge before the Activity tears down.
		destoryBridgeRes();
		super.onDestroy();
	}

	/**
	 * 清除webview缓存
	 */
	public void privateClearWebviewCache() {
		// Clears the disk cache and the WebView databases first, then the in-memory cache of this
		// instance's WebView, if it has one.
		WebBridge.clearWebviewCache(WebBridge.this);

		if (webView != null) {
			// 清除 ram 缓存
			webView.clearCache(true);
 		}
	}

	/**
	 * 工具方法，清除webview的缓存
	 * 
	 * @param ctx
	 */
	public static void clearWebviewCache(Context ctx) {
		Context appContext = ctx.getApplicationContext();
		// With numDays 0, the cutoff is the current time, so almost every file and folder under
		// getCacheDir() is deleted.
		clearCache(appContext, 0);

		appContext.deleteDatabase("webview.db");
		appContext.deleteDatabase("webviewCache.db");
	}

	/**
	 * 销毁相关资源
	 */
	public void destoryBridgeRes() {
		if (webView != null) {
  			//回调接口销毁事件
			webView.stopLoading();
			// The destroy event is queued before about:blank, so page handlers get a chance to run
			// before the page is replaced.
			webView.loadUrl("javascript:try{bridge.require('bridge/channel').onDestroy.fire();}catch(e){console.log('exception firing destroy event from native');};");
			webView.loadUrl("about:blank");
  		}

		if (nativeBridge != null) {
			nativeBridge.onDestroy();
 		}
	}

	/**
	 * 消息回调接口
	 * @param statement
	 */
	@Override
	public void sendJavascript(String statement) {
 		// Statements are dropped while callbackServer is null, which is until initNOUILogic has
 		// run.
 		if (callbackServer != null) {
			callbackServer.sendJavascript(statement);
		}

	}

	@Override
	public void showWebPage(final String url, final boolean openExternal,
			final boolean clearHistory, HashMap<String, Object> params) {

		UCLogger.debug(CLASS_NAME, "showWebPage", String.format(
				"showWebPage(%s, %b, %b, HashMap", url, openExternal,
				clearHistory));

		// 清除历史
		if (clearHistory) {
			this.clearBridgeHistory();
		}
		// 系统是否打开外部url
		if (!openExternal) {
			if (url.startsWith("file://") || isUrlWhiteListed(url)) {
				// 清除历史，载入URL到webview
				if (clearHistory) {
					this.urls.clear();
				}
				loadUrl(url);

			} else {
				UCLogger
						.debug(
								CLASS_NAME,
								"showWebPage",
								String
										.format("showWebPage: "
												+ "Cannot load URL into webview since it is not in white list.  Loading into browser instead. (URL="
												+ url + ")"));

				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					UCLogger.warn(CLASS_NAME, "showWebPage",
							"Error loading url " + url + e.getMessage());
				}
 			}
		} else {

			// 打开外部连接方式
			try {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);

			} catch (ActivityNotFoundException e) {
				UCLogger.warn(CLASS_NAME, "showWebPage", "Error loading url "
						+ url + e.getMessage());
			}

  		}

	}

	/**
	 * 页面加载菊花标记
	 * 
	 * @param message
	 * @param loadMaskType
	 */
	public void spinnerStart(final String message, final int loadMaskType) {
		// Can be called from any thread, because the dialog work is posted to the UI thread and
		// skipped once the Activity is finishing.
		final WebBridge me = this;
		try {
			me.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (WebBridge.this.isFinishing()) {
						return;
					}
					LoadingDialog.show(me, message, me.stopLoadingListener,
							loadMaskType);
				}
			});
		} catch (Exception e) {
			UCLogger.warnWithException(CLASS_NAME, "spinnerStart", "加载菊花异常",
					e);
		}
	}

	/**
	 * 去除加菊花
	 */
	public void spinnerStop() {
		final WebBridge me = this;
		try {
			me.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (WebBridge.this.isFinishing()) {
						return;
					}
					LoadingDialog.hide(me);
				}
			});
		} catch (Exception e) {
			UCLogger.warnWithException(CLASS_NAME, "spinnerStop", "加载菊花异常",e);
		}
	}

	@Override
	public synchronized void finish() {
		try {
			LoadingDialog.release();
			lifecycleState = stateExited;
			super.finish();
		} catch (Exception e) {
			UCLogger.errorWithException("WebBridge", "finish",
					"SDK INNER API call error", "ui异常", e);
		}
	}

	/**
	 * 处理物理按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 如果webview还没出来，不需要去处理快捷按键
		if (webView == null) {
			return super.onKeyDown(keyCode, event);
		}

		// Back goes to page history first. The exit-or-swallow rule applies only when backHistory
		// returns false.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			boolean bridgehistory = this.backHistory();

			if (bridgehistory) {
				return true;
			}

			/**
			 * keyboardBackExit 模式为true，表示退出，直接关闭窗口
			 */
			if (keyboardBackExitEnabled) {
				// Setting the state to exited before the default handling finishes the Activity
				// means onPause will not pause the timers.
				lifecycleState = stateExited;
				return super.onKeyDown(keyCode, event);
			} else {
				return true;
			}

		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Webbridge历史棧中是否包含历史
	 * 
	 * @return
	 */
	public boolean hasBackHistory() {
		if (this.webView == null) {
			return false;
		}
		return this.webView.canGoBack();
	}

	/**
	 * 获取资源域名
	 */
	@Override
	public String getCurrentDomain() {
		try {
			URL url = new URL(this.currentUrl);
			String domain = url.getHost();
			domain = (StringUtils.isEmpty(domain) ? "localhost" : domain);

			UCLogger.debug(CLASS_NAME, "getCurrentDomain", "domain = " + domain);
			return domain;
		} catch (MalformedURLException e) {
			UCLogger.debug(CLASS_NAME, "getCurrentDomain", "domain获取失败 ");
			return null;
		}

	}

	/**
	 * 页面加载失败处理
	 * 
	 * @param errorCode
	 * @param description
	 * @param failingUrl
	 */

	public void onReceivedError(int errorCode, String description,
			String failingUrl) {

		final WebBridge me = this;
		String message = "";
		// Only ERROR_TIMEOUT gets the slow-network text. Every other code gets the generic
		// no-response text.
		if (errorCode == WebViewClient.ERROR_TIMEOUT) {
			message = "网络加载较慢。如果有问题，请返回游戏后重试。";
		} else {
				message = "网络没有响应，请稍后再试。";
		}

		final String errMsg = message;

		me.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (WebBridge.this.isFinishing()) {
					return;
				}

				/**
				 * 关闭loading
				 */
				if(me.webView != null){
					me.webView.stopLoading();
				}

				// This is Activity.setProgress, not the BridgeProgressBar.
				me.setProgress(100);

				me.spinnerStop();

				/**
				 * AlertDialog在UI线程中构建
				 */
				AlertDialog.Builder ab;
				try {
					ab = new AlertDialog.Builder(me);
					ab.setMessage(errMsg);
					// The dialog cannot be dismissed with back, only with its single cancel
					// button.
					ab.setCancelable(false);

					ab.setNegativeButton("取消", null);
					ab.show();

					// 显示webview
					me.webView.setVisibility(View.VISIBLE);
						
				} catch (Exception e) {
					UCLogger.warn(CLASS_NAME, "onReceivedError", "ui异常");
				}

			}
		});

	}

	/**
	 * 查看url栈顶
	 * 
	 * @return
	 */
	public String peekAtUrlStack() {
		// Returns "" for an empty stack instead of letting peek throw.
		if (this.urls.size() > 0) {
			return urls.peek();
		}
		return "";
	}

	/**
	 * url入栈操作
	 * 
	 * @param url
	 */
	public void pushUrl(String url) {
		this.urls.push(url);
	}

	/**
	 * 直接返回url栈，从而可以同代码进行操作
	 */
	@Override
	public Stack<String> getUrls() {
		// Returns the live stack, so changes made by callers affect the empty-stack checks in
		// loadUrlIntoView.
		return this.urls;
	}

	/**
	 * Chained from Menu.FIRST, so the three ids are distinct. Each id also serves as its item's
	 * order.
	 */
	private final static int menuCloseCache = Menu.FIRST;

	private final static int menuOpenCache = menuCloseCache + 1;

	private final static int menuClearCache = menuOpenCache + 1;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The cache items are added only when GameConfig.debugMode is on.
		if (GameConfig.debugMode) {

			menu.add(Menu.NONE, menuCloseCache, menuCloseCache, "关闭缓存");

			menu.add(Menu.NONE, menuOpenCache, menuOpenCache, "开启缓存");

			menu.add(Menu.NONE, menuClearCache, menuClearCache, "清空缓存");

		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case menuCloseCache:
			
			// Policy values 1 and 2 are stored through SdkPreference. This class never reads them
			// back.
			SdkPreference.setAppCachePolicy(1);

			break;
		case menuOpenCache:

			SdkPreference.setAppCachePolicy(2);

			break;
		case menuClearCache:

			privateClearWebviewCache();

			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * ui上下文
	 */
	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * 判断url是否来自信任域名白名单
	 */
	@Override
	public boolean isUrlWhiteListed(String source) {

 		// The decision is left entirely to TrustDomain.
 		return TrustDomain.isUrlFromTrustDomain(source);
	}

	@Override
	protected void onStop() {
		WebView.disablePlatformNotifications();
		super.onStop();
	}

	/**
	 * 递归清除缓存文件
	 * 
	 * @param dir
	 * @param numDays
	 * @return
	 */
	static int clearCacheFolder(File dir, int numDays) {

		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {

					// first delete subdirectories recursively
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, numDays);
					}

					// then delete the files and subdirectories
					// in this dir only if modified earlier
					// than the specified number of days
					if (child.lastModified() < new Date().getTime() - numDays
							* DateUtils.DAY_IN_MILLIS) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				Log.e(CLASS_NAME, String.format(
						"Failed to clean the cache, error %s", e.getMessage()));
			}
		}
		return deletedFiles;
	}

	/**
	 * 清除缓存
	 * 
	 * @param context
	 * @param numDays
	 */
	public static void clearCache(Context context, int numDays) {
		// The number of deleted entries is discarded.
		WebBridge.clearCacheFolder(context.getCacheDir(), numDays);
	}

	/**
	 * 更新webview后退历史数据
	 */
	@Override
	public void onUpdateWebviewHistory() {
	}

	/**
	 * 拉取js bridge 配置信息触发事件
	 * 
	 * @param jsonObject
	 */
	public void onReceiveJsBridgeConfig(JSONObject jsonObject) {

	}

	/**
	 * 页面处理完成事件
	 * 
	 * @param url
	 */
	public void onPageFinished(String url) {
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		UCLogger.warn(CLASS_NAME, "onLowMemory", "内存较低，请及时清理内存");
	}

	/**
	 * 静态方式，提供清除webview的ram缓存，webview尚未初始化时在初始化时清除
	 */
	public static void toClearWebviewRAMCacheOnce() {
 		// Runs on the main thread through GameConfig.mainHandler. Once any WebView has been built,
 		// the reference exists and the flag is no longer set. If that WebView has been collected,
 		// nothing is cleared.
 		GameConfig.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (sharedWebViewRef != null) {
					WebView wv = sharedWebViewRef.get();
 					if (wv != null) {
						wv.clearCache(false);
					}
				} else {
					clearCacheOnNextInit = true;
				}
			}
		});
	}
}
