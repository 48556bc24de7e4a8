/*
 * Shows the SDK's web pages or native pages, or runs a front-end rex update, depending on the work
 * type in the launching intent's extras. onCreate sends the rex-update type to rexFrontUpdateUI,
 * which finishes once the update reports back; every other type goes through enterSdkUI, which
 * onNewIntent also uses. A web entry is loaded only after rex resources are checked, unzipped or
 * downloaded, and the entry key is then resolved to a URL. The static GameConfig state is saved
 * and restored with the instance state. finish() reports an exit result chosen by uiBusiness and
 * resets the shared static state that enterSdkUI set.
 */
package cn.uc.gamesdk.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.bridge.WebBridge;
import cn.uc.gamesdk.control.PayCtrl;
import cn.uc.gamesdk.rex.RexProjectUpdater;
import cn.uc.gamesdk.rex.UiRexController;
import cn.uc.gamesdk.core.AppContext;
import cn.uc.gamesdk.core.CallbackDispatcher;
import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.core.ResultCallback;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.network.SdkResponse;
import cn.uc.gamesdk.service.CommonService;

import org.json.JSONObject;

/**
 * 
 * 负责显示SDK的WEB界面及原生界面<br>
 * 
 */
public class SdkWebActivity extends WebBridge {

	/** 打开SDK的UI worktype 业务类型，SDK UI */
	public static final String ACTIVITY_WORK_TYPE = "activity_work_type";

	/** 从前台更新 */
	public static final int ACTIVITY_WORK_TYPE_REX_UPDATE = 1;

	/** webview显示界面 */
	public static final int ACTIVITY_WORK_TYPE_WEBVIEW = 2;

	/** webview WAP支付 */
	public static final int ACTIVITY_WORK_TYPE_WEBVIEW_WAP_PAY = 3;

	/** 原生界面 */
	public static final int ACTIVITY_WORK_TYPE_NATIVE_UI = 4;

	// 更新的时候是初始化还是更新 key
	public static final String SDK_REX_ACTION = "rex_action";

	/* rex 初始化 */
	public static final int SDK_REX_ACTION_INIT = 1;

	/* rex 更新 */
	public static final int SDK_REX_ACTION_UPDATE = 2;

	/**
	 * 调试使用的类名
	 */
	private static final String TAG = "SdkWebActivity";

	/** 后退按钮 */
	private StyledButton backButton;

	/**
	 * 进入SDK UI时使用的H5入口key
	 */
	private String h5EntryKey;

	/**
	 * These three views are created in topBar(); setUIStyle dereferences them without null checks,
	 * so it must only run after the bar has been built.
	 */
	private StyledButton gameBackButton = null;
	private TextView titleView = null;

	private View topBarView = null;
	// 是否一直显示后退按钮
	private boolean persistBackHistory = false;

	// '正在更新'
	public static final String STRING_UPDATING = "正在更新";

	// '正在加载'
	public static final String STRING_LOADING = "正在加载";

	/** 打开SDK的界面类型 */
	private int workType;
	// 业务类型
	private String uiBusiness;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		UCLogger.debug(TAG, "onCreate", "soucepageinfo = "
				+ CommonService.currentNativeSourcePageInfo);

		// Restored before anything below reads GameConfig, since its contents are static and may
		// have been lost with the process.
		if (savedInstanceState != null) {
			// 恢复GameConfig静态内容
			GameConfig.restoreState(savedInstanceState);
		}

		GameConfig.appContext = getApplicationContext();

		Intent intent = getIntent();

		Bundle bundle = intent.getExtras();

		// With an empty bundle getInt returns 0, which matches no work type, so control reaches
		// enterSdkUI, which returns at once on the still-missing extras.
		if (bundle == null) {
			bundle = new Bundle();
		}

		workType = bundle.getInt(ACTIVITY_WORK_TYPE);

		// rex 更新
		if (workType == ACTIVITY_WORK_TYPE_REX_UPDATE) {
			// rex 更新
			rexFrontUpdateUI(bundle); // 更新的时候是初始化还是更新
		} else {
			// false marks a first entry, so a web entry goes through the rex check instead of
			// loading directly.
			this.enterSdkUI(intent, false);
		}
	}

	/**
	 * Shared by onCreate and onNewIntent; isNewIntent only changes how a web entry is loaded.
	 */
	private void enterSdkUI(Intent intent, boolean isNewIntent) {

		Bundle bundle = intent.getExtras();

		if (bundle == null) {
			// Clearing uiBusiness means a later finish() sends no login, pay or user-center
			// result.
			h5EntryKey = null;
			uiBusiness = null;
			return;
		}
		// 进入SDK UI的时候修改GameConfig的sdkMode为true
		GameConfig.sdkMode = true;

		// Read again because onNewIntent brings new extras that replace those from onCreate.
		workType = bundle.getInt(ACTIVITY_WORK_TYPE);

		h5EntryKey = bundle.getString("h5EntryKey");
		uiBusiness = bundle.getString("uiBusiness");

		// 关闭当前UI页面
		PageNavigator.closePage();

		if (workType == ACTIVITY_WORK_TYPE_WEBVIEW) { // webview显示界面

			// A repeated entry skips the rex check and passes a null bundle, so
			// loadUrlByH5EntryKey never takes the WAP pay branch on this path.
			if (isNewIntent) {
				this.loadUrlByH5EntryKey(h5EntryKey, null);
			} else {
				// 打开 h5 前要做 rex 检测
				loadUrlByH5EntryKeyAfterCheckRex(bundle);
			}

		} else if (workType == ACTIVITY_WORK_TYPE_NATIVE_UI) { // 原生界面UI

			// 进入原生界面时清空web页面
			clearWebview();

			int nativePageId = bundle.getInt("nativePageId");

			// SDK支持的原生UI data里传着对应的Int ID
			PageNavigator.showPage(nativePageId, this);
		} else {

			// Any other work type only logs; nothing is shown.
			UCLogger.debug(TAG, "onCreate", "soucepageinfo = "
					+ CommonService.currentNativeSourcePageInfo);
		}
	}

	/**
	 * rex 前台更新 UI
	 */
	public void rexFrontUpdateUI(Bundle bundle) {
		// 判断是 rex 初始化还是更新
		final int sdkOperType = bundle.getInt(SDK_REX_ACTION);

		// The spinner stays up until the rex callback stops it and closes the activity; uiBusiness
		// is never set on this path, so finish() reports no business result.
		this.spinnerStart(STRING_UPDATING, LoadingDialog.MASK_PLAIN);

		ResultCallback<String> rexResultCallback = new ResultCallback<String>() {

			@Override
			public void onResult(String results) {
				spinnerStop();
				finish();
			}
		};

		// The first argument is true only for SDK_REX_ACTION_INIT; any other action value counts
		// as an update.
		UiRexController.checkUpdateAsync(sdkOperType == SDK_REX_ACTION_INIT,
				UiRexController.isUpdateDisabled(), rexResultCallback);

	}

	private void loadUrlByH5EntryKeyAfterCheckRex(Bundle bundle) {
		UCLogger.debug(TAG, "loadUIHtmlByEntryKey", "是否正在下载：" + !UiRexController.isRexInitialized() + ", 下载使用的更新频率："
				+ UiRexController.updateFreq);

		// 正在下载且更新频率为0时等待下载解压完成，否则检查更新
		if (!UiRexController.isRexInitialized()
				&& UiRexController.updateFreq == 0) {
			// Only when rex is not yet initialized and updateFreq is 0 does loading wait for the
			// download listener; every other combination unzips and then loads.
			loadUrlByH5EntryKeyAfterWaitForRexDownUnzip(bundle);
		} else {
			loadUrlByH5EntryKeyAfterCheckRexUpdate(bundle);
		}
	}

	/** rex 检查更新后加载界面 */
	private void loadUrlByH5EntryKeyAfterCheckRexUpdate(final Bundle bundle) {
		// The key is copied now because finish() nulls the field and onNewIntent replaces it
		// before the async callback may run.
		final String finalH5EntryKey = this.h5EntryKey;
		final SdkWebActivity me = this;
		me.initWebUI();

		// Sends progress value 20 to the bridge handler so the page shows progress while the unzip
		// runs.
		Message msg = Message.obtain(mHandler, PROGRESS_UPDATE, 20);
		msg.sendToTarget();

		ResultCallback<String> rexResultCallback = new ResultCallback<String>() {
			@Override
			public void onResult(String results) {
				me.loadUrlByH5EntryKey(finalH5EntryKey, bundle);
			}
		};

		UiRexController.unzipAsync(UiRexController.isUpdateDisabled(),
				rexResultCallback);
	}

	/** 等待 rex 下载解压完成后加载界面 */
	private void loadUrlByH5EntryKeyAfterWaitForRexDownUnzip(final Bundle bundle) {
		this.spinnerStart(STRING_UPDATING, LoadingDialog.MASK_PLAIN);
		final String finalH5EntryKey = this.h5EntryKey;
		final SdkWebActivity me = this;
		UiRexController
				.setRexDownloadListener(new ResultCallback<Boolean>() {
					@Override
					public void onResult(Boolean isDownSuccess) {
						// 下载成功且检查结果为false时，重置资源数据并初始化入口配置
						if (isDownSuccess) {
							// Resources are reset and the entry config rebuilt only after a
							// successful download for which checkAndUpdate returns false.
							if (!RexProjectUpdater
									.checkAndUpdate(UiRexController
											.isUpdateDisabled())) {
								UiRexController
										.resetResourceData(UiRexController
												.isUpdateDisabled());
								UiRexController.initUiHtmlEntryConf();
							}
						}
						me.spinnerStop();
						// The page is loaded even when the download failed, using whatever entry
						// config is already present.
						me.loadUrlByH5EntryKey(finalH5EntryKey, bundle);
					}
				});
	}

	private void loadUrlByH5EntryKey(String h5EntryKey, Bundle bundle) {
		String url = UiRexController.getUiHtmlEntry(h5EntryKey);
		UCLogger.debug(TAG, "onCreate", "进入界面，界面入口key=" + h5EntryKey + "，界面url="
				+ url);
		// WAP pay needs both isToWapPay and a non-null bundle; otherwise the resolved entry URL is
		// loaded as a normal page.
		if (isToWapPay(url) && bundle != null) {
			toLoadWapPay(bundle);
		} else {
			loadUrl(url);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		// The activity is already running, so the new extras are applied to it without recreating
		// it.
		enterSdkUI(intent, true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// 保存GameConfig静态内容
		GameConfig.saveState(outState);
	}

	@Override
	public void onDestroy() {
		this.spinnerStop();
		// The shared loading dialog is released here, after this activity's spinner has been
		// stopped.
		LoadingDialog.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		// 返回
		case KeyEvent.KEYCODE_BACK:

			// 页面关闭
			UCLogger.endPageTimings();

			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// 恢复GameConfig静态内容
		GameConfig.restoreState(savedInstanceState);
		GameConfig.appContext = getApplicationContext();
		// After restoring the static state the activity closes rather than rebuilding its UI.
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration paramConfiguration) {
		super.onConfigurationChanged(paramConfiguration);
	}

	@Override
	public void finish() {
		super.finish();

		// 页面关闭
		PageNavigator.closePage();

		// 网页返回，如果是登录界面则返回-600
		if ("login".equals(uiBusiness)) {
			// Each matching business sends its own status code to its listener.
			CallbackDispatcher.notifyLoginResult(UCGameSDKStatusCode.LOGIN_EXIT, "登录退出");
		}

		// 网页返回，如果是pay界面则返回-500
		if ("pay".equals(uiBusiness)) {

			CallbackDispatcher.notifyPayResult(UCGameSDKStatusCode.PAY_USER_EXIT, null);
		}
		// 网页返回，如果是userCenter界面则返回0
		if ("userCenter".equals(uiBusiness)) {
			CallbackDispatcher.userCenterCallback(UCGameSDKStatusCode.SUCCESS, "");
		}

		// Runs after the notifications above so they still reach the registered listeners.
		CallbackDispatcher.clear();

		UCLogger.endPageTimings();
		UCLogger.endCostTimings();

		CommonService.currentNativeSourcePageInfo = null;

		// 关闭SDK UI设定GameConfig的sdkMode为false
		GameConfig.sdkMode = false;

		h5EntryKey = null;
	}

	/**
	 * Every key is optional; a missing "topBar", "topBarBtnBackPage" or "topBarBtnBackGame" leaves
	 * that part unchanged.
	 */
	public void setUIStyle(JSONObject paramObj) {

		if (paramObj.has("topBar")) {
			JSONObject topBarConfig = paramObj.optJSONObject("topBar");

			if (topBarConfig.has("visible")) {
				boolean topBarVisibile = topBarConfig.optBoolean("visible");
				if (topBarVisibile) {
					topBarView.setVisibility(View.VISIBLE);
				} else {
					topBarView.setVisibility(View.GONE);
				}
			}

			if (topBarConfig.has("text")) {
				String topBarTitle = topBarConfig.optString("text", "");
				titleView.setText(topBarTitle);
			}

			if (topBarConfig.has("backgroundColor")) {
				String topBarbackGroundColor = topBarConfig.optString(
						"backgroundColor", "");
				// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
				topBarView.setBackgroundColor(Color
						.parseColor(topBarbackGroundColor));
			}
		}

		if (paramObj.has("topBarBtnBackPage")) {
			JSONObject backPageConfig = paramObj.optJSONObject("topBarBtnBackPage");
			backButton.applyJson(backPageConfig);

			if (backPageConfig.has("visible")) {
				// Read after applyJson, so the enabled state reflects whatever the JSON just
				// applied to the button.
				boolean backEnabled = backButton.isEnabled();
				super.setBackHistroyEnable(backEnabled);

				if (backPageConfig.has("visiblePersist")) {
					super.setKeyboardBackExitEnable(backEnabled);
					// Once this is true, onUpdateWebviewHistory returns early and stops changing
					// the back button.
					persistBackHistory = backPageConfig.optBoolean("visiblePersist");
				}
			}
		}

		if (paramObj.has("topBarBtnBackGame")) {
			JSONObject backGameConfig = paramObj.optJSONObject("topBarBtnBackGame");
			gameBackButton.applyJson(backGameConfig);
		}
	}

	@Override
	public void onPageFinished(String url) {
		// Every page reaches super.onPageFinished; only the forget_pwd entry may clear the history.
		if (url != null && "forget_pwd".equals(h5EntryKey)) {
			// 找回密码首页（url不含#）加载完成时清空历史记录
			if (url.startsWith("http:") && url.indexOf("findPasswd.html") >= 0
					&& url.indexOf("#") < 0) {
				// Only the entry page, plain http with no fragment, clears the history, so back
				// cannot go to pages loaded before it.
				clearBridgeHistory();
			}
		}
		super.onPageFinished(url);
	}

	/* (non-Javadoc)
	 * @see cn.uc.gamesdk.bridge.WebBridge#topBar()
	 */
	@Override
	protected View topBar() {

		int color = Color.parseColor("#2C2C2C");
		// Example: at density 2.0 this gives 56 px, and the back button's fixed height below is 46
		// px, since 10 is subtracted in pixels, not dp.
		final int buttonHeight = AppContext.dipToPx(28);
		final RelativeLayout topBarLayout = new RelativeLayout(this);
		topBarLayout.setBackgroundColor(color);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// API levels above 3 centre the button vertically; older ones use a fixed top margin.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

		// Build.VERSION.SDK is a string, so it is parsed before the comparison.
		if (Integer.valueOf(Build.VERSION.SDK) > 3) {
			layoutParams.setMargins(13, 0, 0, 0);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		} else {
			layoutParams.setMargins(13, 9, 0, 0);
		}

		// 后退
		backButton = new StyledButton(this);
		backButton.setText("后退");
		backButton.setHeight(buttonHeight);
		// Starts disabled; onUpdateWebviewHistory enables it once the web view has history.
		backButton.setEnabled(false);
		backButton.setFixedHeight(buttonHeight - 10);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 页面关闭
				UCLogger.endPageTimings();

				backHistory();
			}

		});

		// Posted so it runs after the bar has been laid out; touches inside a 100×35 dp area at
		// the bar's top-left are forwarded to backButton, enlarging its tap target.
		topBarLayout.post(new Runnable() {

			@Override
			public void run() {
				Rect extendArea = new Rect(0, 0, AppContext.dipToPx(100),
						AppContext.dipToPx(35));
				topBarLayout.setTouchDelegate(new TouchDelegate(extendArea,
						backButton));
			}

		});

		topBarLayout.addView(backButton, layoutParams);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		if (Integer.parseInt(Build.VERSION.SDK) > 3) {
			layoutParams.setMargins(0, 0, 13, 0);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		} else {
			layoutParams.setMargins(0, 5, 13, 0);
		}

		gameBackButton = new StyledButton(this);
		gameBackButton.setText("返回游戏");

		JSONObject sourcePageInfo = CommonService.currentNativeSourcePageInfo;

		if (sourcePageInfo != null) {
			// Names the page the SDK was opened from when source page info is present, otherwise
			// the default label stays.
			gameBackButton.setText("返回" + sourcePageInfo.optString("pageTitle"));
		}

		gameBackButton.setHeight(buttonHeight);
		topBarLayout.addView(gameBackButton, layoutParams);

		gameBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 页面关闭
				UCLogger.endPageTimings();

				// If the login view handles the back action, the click is consumed and the
				// activity stays open.
				if (LoginView.handleBack()) {
					return;
				}

				finish();
			}

		});

		int padding = AppContext.dipToPx(3);

		titleView = new TextView(this);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setText("示例平台");
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
		titleView.setPadding(0, padding, 0, padding);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		if (Integer.parseInt(Build.VERSION.SDK) > 3) {
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		} else {
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			layoutParams.setMargins(0, 5, 0, 0);
		}
		// Added in both branches, so the title is centred in the bar on every API level.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		topBarLayout.addView(titleView, layoutParams);

		topBarView = topBarLayout;

		return topBarView;
	}

	@Override
	/* (non-Javadoc)
	 * @see cn.uc.gamesdk.bridge.WebBridge#onUpdateWebviewHistory()
	 */
	public synchronized void onUpdateWebviewHistory() {

		// 界面是否创建好
		if (backButton == null) {
			// Calls that arrive before topBar() has built the bar are ignored.
			return;
		}

		// 若设置了visible persist的情况，不作处理
		if (persistBackHistory) {
			return;
		}

		final SdkWebActivity me = this;

		// May be called off the UI thread, so the history check and the button update are posted
		// to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// load有历史的情况检查
				boolean hasBackHistory = hasBackHistory();
				me.setBackHistroyEnable(hasBackHistory);
				if (hasBackHistory) {
					backButton.setEnabled(true);
				} else {
					backButton.setEnabled(false);
				}
			}
		});

	}

	@Deprecated
	public boolean isToWapPay(String url) {
		boolean result = false;
		// True only for a pay business, an http or https URL, a positive payment amount and the
		// WAP pay work type.
		if (url != null && uiBusiness.equals("pay")
				&& (url.startsWith("http:") || url.startsWith("https:"))) {
			PaymentInfo paymentInfo = GameConfig.paymentInfo;
			if (paymentInfo != null && paymentInfo.getAmount() > 0) { // 必须要有支付信息才能进行wap支付
				result = workType == ACTIVITY_WORK_TYPE_WEBVIEW_WAP_PAY; // 进入WAP支付的方法
			}
		}
		return result;
	}
	
	@Deprecated
	public void toLoadWapPay(Bundle bundle) {
		this.spinnerStart(STRING_LOADING, LoadingDialog.MASK_PLAIN);
		
		final SdkWebActivity me = this;
		// The order is created on a background thread; on success the pay URL is loaded and the
		// spinner is left running, while failure stops the spinner, closes the activity and shows
		// the server message or a default text.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				SdkResponse response = PayCtrl.createWapPayOrder(GameConfig.paymentInfo
						.getAmount());
				if (response.isSuccess()) {

					String payUrl = ((JSONObject) response.getData()).optString(
							"payUrl", null);
					if (payUrl != null) {

						me.loadUrl(payUrl);
						return;
					}
				}

				me.spinnerStop();
				me.finish();
				String errorMsg = response.getMsg();
				if (errorMsg == null) {
					errorMsg = "支付失败";
				}

				AppContext.showMessage(errorMsg);
			}
		});
		t.start();

	}
}
