/*
 * Public entry point of the SDK: one shared object that checks arguments, stores the caller's
 * context and listener in static state held by GameConfig and CallbackDispatcher, then either
 * hands the request to a controller or view or reports a status code through the dispatcher.
 * initSDK must run first: it stores the application context, debug flag, game params and channel
 * id, registers the init listener and calls SdkStarter.start. Every other gated call reports
 * NO_INIT until GameConfig.initialized is true, and this class never sets that flag itself. Login,
 * pay and user-center calls open LoginView in a named mode. Pay, friend-list, VIP and user-center
 * calls also require GameConfig.loggedIn.
 */
package cn.uc.gamesdk;

import android.content.Context;

import cn.uc.gamesdk.core.CallbackDispatcher;
import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.control.ExternalDataController;
import cn.uc.gamesdk.control.SdkStarter;
import cn.uc.gamesdk.control.SnsCtrl;
import cn.uc.gamesdk.control.VipCtrl;
import cn.uc.gamesdk.rex.UiRexController;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.network.HostConfig;
import cn.uc.gamesdk.storage.PackParamReader;
import cn.uc.gamesdk.storage.SdkPreference;
import cn.uc.gamesdk.util.CommonUtil;
import cn.uc.gamesdk.util.StringUtils;
import cn.uc.gamesdk.view.LoginView;
import cn.uc.gamesdk.info.ExInfo;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.info.UCFriendList;
import cn.uc.gamesdk.info.VipInfo;

import org.json.JSONObject;

/**
 * The methods are instance methods on the single object from defaultSDK, but the state they read
 * and write lives in static fields of other classes, so all callers share it.
 */
public class UCGameSDK {

	private static final String TAG = "UCGameSDK";
	/**
	 * Private, so defaultSDK is the only way to get an instance.
	 */
	private UCGameSDK() {
	}

	/**
	 * 获取SDK对象实例
	 * 
	 * @return
	 */
	public static synchronized UCGameSDK defaultSDK() {
		// The check and the creation run inside a synchronized static method, so two threads
		// calling at once still get the same single instance.
		if (instance == null) {
			instance = new UCGameSDK();
		}
		return instance;
	}

	/**
	 * 设置SDK的日志级别
	 * 
	 * @param loglevel
	 *            日志级别
	 */
	public void setLogLevel(UCLogLevel loglevel) {
		// initSDK also sets the level from its own logLevel argument, so a level set here before
		// init is replaced by that call.
		UCLogger.setLevel(loglevel);
	}

	/**
	 * Null until the first defaultSDK call, then holds the one instance for the life of the class.
	 */
	private static UCGameSDK instance = null;

	/**
	 * 
	 * SDK界面样式。
	 * 
	 * @see cn.uc.gamesdk.UCUIStyle
	 * @param uiStyle
	 *            样式名称 UCUIStyle
	 */
	public void setUIStyle(UCUIStyle uiStyle) {
		GameConfig.uiStyle = uiStyle;
	}

	/**
	 * 设立定制的调试域名
	 * 
	 * @param domain
	 *            调试域名
	 */
	@Deprecated
	public void setAlternateDebugHost(String domain) {
		HostConfig.setCustomDomain(domain);
	}

	/**
	 * 获取会话SID
	 * 
	 * @return 会话
	 */
	public String getSid() {
		// Returns whatever GameConfig.sid holds; no method in this class writes it.
		return GameConfig.sid;
	}

	/**
	 * SDK的初始化 SDK的其他功能都要在本接口取得成功后才可以调用。
	 * 
	 * @see cn.uc.gamesdk.UCUIStyle
	 * @param ctx
	 *            --
	 * @param logLevel
	 *            调试级别
	 * @param debugMode
	 *            是否采用调试模式
	 * @param gameParams
	 *            游戏参数配置,参数列表可以通过GameParamInfo进行设置
	 * @param listener
	 *            游戏回调监听
	 * @throws UCCallbackListenerNullException
	 */

	public void initSDK(Context ctx, UCLogLevel logLevel, boolean debugMode,
			GameParamInfo gameParams, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		// 必须参数的检测
		if (listener == null) {
			// The listener is checked before ctx, so when both are null the listener message is
			// thrown; no shared state is touched until both checks pass.
			throw new UCCallbackListenerNullException("初始化回调侦听器（listener）为空！");
		}
		if (ctx == null) {
			throw new UCCallbackListenerNullException("应用上下文（ctx）不能为空！");
		}
		// The application context is kept rather than the passed one. Later calls overwrite
		// GameConfig.context with their own ctx, while appContext keeps this value.
		GameConfig.context = ctx.getApplicationContext();
		GameConfig.appContext = GameConfig.context;
		GameConfig.debugMode = debugMode;
		GameConfig.gameParams = gameParams;

		// A channel id cached in preferences wins. The package parameters are read only when the
		// cached value is empty, and the result is saved so later starts skip that read.
		String channelId = SdkPreference.getChannelId();

		UCLogger.debug(TAG, "initSDK", "首选项，channelId=" + channelId);
		if (StringUtils.isEmpty(channelId)) {
			// 如果无效,则读取包参数
			channelId = PackParamReader.getChannelId(ctx);
			SdkPreference.setChannelId(channelId);
		}
		// 设立渠道参数
		GameConfig.channelId = channelId;
		// 调试日志设置
		UCLogger.setLevel(logLevel);

		UCLogger.recordStep("init", "enter", "");

		// 注册回调
		CallbackDispatcher.setGameUserLogin(null);
		// The line above clears any IGameUserLogin left by the four-argument login. The init
		// listener is registered before SdkStarter.start runs, so a result that start reports has
		// a receiver.
		CallbackDispatcher.setInitListener(listener);
		// 安装Crash处理器
		CommonUtil.installCrashHandler(GameConfig.context);
		// 启动初始化
		SdkStarter.start();
	}

	/**
	 * SDK的登录
	 * 
	 * @param ctx
	 *            --
	 * @param listener
	 *            --回调侦听器
	 * @throws UCCallbackListenerNullException
	 */
	public void login(Context ctx, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		// The step is recorded before the listener check, so even a call that then throws is
		// logged.
		UCLogger.recordStep("login", "enter", "");
		// 必须参数的检测
		if (listener == null) {
			throw new UCCallbackListenerNullException("登录回调侦听器（listener）为空！");
		}

		// The ctx is stored as passed, without conversion to the application context, and replaces
		// the one set by initSDK.
		GameConfig.context = ctx;

		// The listener is registered before the init check, so the NO_INIT result below reaches
		// it.
		CallbackDispatcher.setLoginListener(listener);

		// 必须在初始化成功后才可以进行登录
		if (!GameConfig.initialized) {
			UCLogger.warn(TAG, "login", "在未成功初始化的状态下调用 login 方法！");
			CallbackDispatcher.notifyLoginResult(UCGameSDKStatusCode.NO_INIT,
					"没有进行初始化，请在初始化成功再调用登录功能！");

			return;
		}

		// Clears a game-user login set by the four-argument overload, so it is not left registered
		// for this plain login.
		CallbackDispatcher.setGameUserLogin(null);

		// 获取服务器的登录地址
		String url = HostConfig.getUrlForScope("ucid");
		// A null or empty URL for scope "ucid" is reported with the same NO_INIT code as the
		// uninitialized case, but with a different message.
		if (url != null && url.length() > 0) {
			LoginView.show("login");
		}
		// 如果服务器的登录地址未知
		else {
			UCLogger.warn(TAG, "login",
					"登录调用时 SDK Server 登录服务的URL为空，需检查初始化是否存在问题！");
			CallbackDispatcher
					.notifyLoginResult(UCGameSDKStatusCode.NO_INIT,
							"初始化时获取的登录地址为空,需要检查SDK Server接口返回！");

			return;
		}
	}

	/**
	 * 游戏SDK的登录
	 * 
	 * @param ctx
	 *            --
	 * @param listener
	 *            --回调侦听器
	 * @param gameUserLogin
	 *            --游戏登录接口的实现
	 * @param gameAccountTitle
	 *            --用于显示游戏账号名字
	 * @throws UCCallbackListenerNullException
	 */
	public void login(Context ctx, UCCallbackListener<String> listener,
			IGameUserLogin gameUserLogin, String gameAccountTitle)
			throws UCCallbackListenerNullException {
		UCLogger.recordStep("login", "enter", "");
		// 必须参数的检测
		if (listener == null) {
			throw new UCCallbackListenerNullException("登录回调侦听器（listener）为空！");
		}
		// Both required arguments are checked before any shared state changes.
		if (gameUserLogin == null) {
			throw new UCCallbackListenerNullException("游戏帐户登录接口为空！");
		}

		GameConfig.context = ctx;

		CallbackDispatcher.setLoginListener(listener);
		// Unlike the listener-only form, this implementation stays registered even when the init
		// check below fails.
		CallbackDispatcher.setGameUserLogin(gameUserLogin);

		// 必须在初始化成功后才可以进行登录
		if (!GameConfig.initialized) {
			UCLogger.warn(TAG, "login(gameuser)", "在未成功初始化的状态下调用 login 方法！");
			CallbackDispatcher.notifyLoginResult(UCGameSDKStatusCode.NO_INIT,
					"没有进行初始化，请在初始化成功再调用登录功能！");
			return;
		}
		// 获取服务器的登录地址
		String url = HostConfig.getUrlForScope("ucid");
		if (url != null && url.length() > 0) {
			// 游戏登陆
			GameConfig.gameAccountTitle = gameAccountTitle;
			LoginView.show("login");
		}
		// 如果服务器的登录地址未知
		else {
			UCLogger.warn(TAG, "login(gameuser)",
					"登录调用时 SDK Server 登录服务的URL为空，需检查初始化是否存在问题！");
			CallbackDispatcher
					.notifyLoginResult(UCGameSDKStatusCode.NO_INIT,
							"初始化时获取的登录地址为空，需要检查SDK Server接口返回！");

			return;
		}
	}

	/**
	 * 充值接口
	 * 
	 * @param ctx
	 * @param payInfo
	 * @param listener
	 * @throws UCCallbackListenerNullException
	 */
	public void pay(Context ctx, PaymentInfo payInfo,
			UCCallbackListener<OrderInfo> listener)
			throws UCCallbackListenerNullException {

		UCLogger.recordStep("pay", "enter", "");
		// 必须参数的检测
		if (listener == null) {
			throw new UCCallbackListenerNullException("充值回调侦听器（listener）为空！");
		}
		// Order of checks: initialized, then loggedIn, then the pay URL. Each failure reports its
		// code with null order info and returns.
		GameConfig.context = ctx;
		CallbackDispatcher.setPayListener(listener);
		// 必须在初始化成功后才可以进行充值
		if (!GameConfig.initialized) {
			UCLogger.warn(TAG, "pay", "在未成功初始化的状态下调用 pay 方法！");
			CallbackDispatcher.notifyPayResult(UCGameSDKStatusCode.NO_INIT,
					null);
			return;
		}
		// 必须在登录成功后才可以进行充值
		if (!GameConfig.loggedIn) {
			UCLogger.warn(TAG, "pay", "在未成功登录的状态下调用 pay 方法！");
			CallbackDispatcher.notifyPayResult(UCGameSDKStatusCode.NO_LOGIN,
					null);
			return;
		}
		// 获取服务器的支付地址
		String url = HostConfig.getUrlForScope("pay");
		if (url != null && url.length() > 0) {
			// payInfo is stored only once the pay URL is known. A null payInfo is still stored and
			// the pay view still opens.
			GameConfig.paymentInfo = payInfo;
			if (GameConfig.paymentInfo != null && GameConfig.gameParams != null) {
				// 如果有充值服区ID
				if (GameConfig.paymentInfo.getServerId() != 0) {
					// A zero server id is treated as unset. For example, payInfo with server id 12
					// replaces the game params value with 12, while 0 keeps the value initSDK was
					// given.
					GameConfig.gameParams.setServerId(GameConfig.paymentInfo
							.getServerId());
				}
			}
			LoginView.show("pay");
		}
		// 如果服务器的支付地址未知
		else {
			UCLogger.warn(TAG, "pay",
					"充值调用时 SDK Server 支付服务的URL为空，需检查初始化是否存在问题！");
			// A missing pay URL is also reported as NO_INIT, again with no order info.
			CallbackDispatcher.notifyPayResult(UCGameSDKStatusCode.NO_INIT,
					null);

			return;
		}

	}

	/**
	 * 获取U Zone 好友的列表
	 * 
	 * @param ctx
	 * @param pageIndex
	 * @param pageSize
	 * @param type
	 * @param listener
	 * @throws UCCallbackListenerNullException
	 */
	public void getUCZoneFriendList(Context ctx, int pageIndex, int pageSize, int type,
			UCCallbackListener<UCFriendList> listener)
			throws UCCallbackListenerNullException {
		UCLogger.recordStep("getUCZoneFriendList", "enter", "");
		// 必须参数的检测
		if (listener == null) {
			throw new UCCallbackListenerNullException("好友关系回调侦听器（listener）为空！");
		}

		GameConfig.context = ctx;
		CallbackDispatcher.setFriendListListener(listener);

		// 必须在初始化成功后才可以进行好友列表操作
		if (!GameConfig.initialized) {
			UCLogger.warn(TAG, "getUCZoneFriendList",
					"在未成功初始化的状态下调用 getUCZoneFriendList 方法！");
			CallbackDispatcher.onFriendListResult(UCGameSDKStatusCode.NO_INIT,
					null);
			return;
		}
		// 必须在登录成功后才可以进行好友列表操作
		if (!GameConfig.loggedIn) {
			UCLogger.warn(TAG, "getUCZoneFriendList",
					"在未成功登录的状态下调用 getUCZoneFriendList 方法！");
			CallbackDispatcher.onFriendListResult(UCGameSDKStatusCode.NO_LOGIN,
					null);
			return;
		}

		// pageIndex, pageSize and type are passed through without range checks.
		SnsCtrl.getFriendList(ctx, pageIndex, pageSize, type);

	}

	/**
	 * U Zone的VIP判断
	 * 
	 * @param ctx
	 * @param listener
	 * @throws UCCallbackListenerNullException
	 */
	public void isUCVip(Context ctx, UCCallbackListener<Boolean> listener)
			throws UCCallbackListenerNullException {

		UCLogger.recordStep("isUCVip", "enter", "");
		// 必须参数的检测
		if (listener == null) {
			throw new UCCallbackListenerNullException("是否会员接口回调侦听器（listener）为空！");
		}
		GameConfig.context = ctx;

		CallbackDispatcher.setVipListener(listener);

		// 必须在初始化成功后才可以进行会员判断操作
		if (!GameConfig.initialized) {
			UCLogger.warn(TAG, "isUCVip", "在未成功初始化的状态下调用 isUCVip 方法！");
			// Failures pass false together with the status code, so false alone does not mean the
			// user is not a VIP; the listener must read the code.
			CallbackDispatcher.onVipCheckResult(UCGameSDKStatusCode.NO_INIT, false);
			return;
		}
		// 必须在登录成功后才可以进行会员判断操作
		if (!GameConfig.loggedIn) {
			UCLogger.warn(TAG, "isUCVip", "在未成功登录的状态下调用 isUCVip 方法！");
			CallbackDispatcher.onVipCheckResult(UCGameSDKStatusCode.NO_LOGIN, false);
			return;
		}

		VipCtrl.checkVip(ctx);

	}

	/**
	 * U Zone的VIP信息
	 * 
	 * @param ctx
	 * @param listener
	 * @throws UCCallbackListenerNullException
	 */
	public void getUCVipInfo(Context ctx, UCCallbackListener<VipInfo> listener)
			throws UCCallbackListenerNullException {

		UCLogger.recordStep("getUCVipInfo", "enter", "");
		// 必须参数的检测
		if (listener == null) {
			throw new UCCallbackListenerNullException("是否会员接口回调侦听器（listener）为空！");
		}
		GameConfig.context = ctx;

		CallbackDispatcher.setVipInfoListener(listener);

		// 必须在初始化成功后才可以进行会员信息操作
		if (!GameConfig.initialized) {
			UCLogger.warn(TAG, "getUCVipInfo", "在未成功初始化的状态下调用 getUCVipInfo 方法！");
			CallbackDispatcher.onVipInfoResult(UCGameSDKStatusCode.NO_INIT,
					null);
			return;
		}
		// 必须在登录成功后才可以进行会员信息操作
		if (!GameConfig.loggedIn) {
			UCLogger.warn(TAG, "getUCVipInfo", "在未成功登录的状态下调用 getUCVipInfo 方法！");
			CallbackDispatcher.onVipInfoResult(UCGameSDKStatusCode.NO_LOGIN,
					null);
			return;
		}

		// Reached only when both the initialized and loggedIn flags are true.
		VipCtrl.queryVipInfo(ctx);

	}

	/**
	 * U Zone的VIP判断 已废弃，请使用 isUCVip() 代替
	 * 
	 * @param ctx
	 * @param listener
	 * @throws UCCallbackListenerNullException
	 */
	@Deprecated
	public void isVip(Context ctx, UCCallbackListener<Boolean> listener)
			throws UCCallbackListenerNullException {
		// Pure delegation, so the recorded step name and the messages are those of isUCVip.
		isUCVip(ctx, listener);
	}

	/**
	 * U Zone的VIP信息 已废弃，请使用 getUCVipInfo() 代替
	 * 
	 * @param ctx
	 * @param listener
	 * @throws UCCallbackListenerNullException
	 */
	@Deprecated
	public void getVipInfo(Context ctx, UCCallbackListener<VipInfo> listener)
			throws UCCallbackListenerNullException {
		getUCVipInfo(ctx, listener);
	}

	/**
	 * 进入个人中心
	 * 
	 * @param ctx
	 * @param listener --回调侦听器
	 * @throws UCCallbackListenerNullException
	 */
	public void enterUserCenter(Context ctx, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {

		// Recorded under the step name "userCenter", not the method name.
		UCLogger.recordStep("userCenter", "enter", "");
		// 必须参数的检测
		if (listener == null) {
			throw new UCCallbackListenerNullException("个人中心回调侦听器（listener）为空！");
		}

		GameConfig.context = ctx;

		// The listener is registered before the gates, so NO_INIT and NO_LOGIN results reach it.
		// LoginView opens in "userCenter" mode only after both gates pass.
		CallbackDispatcher.setUserCenterListener(listener);

		// 必须在初始化成功后才可以进行进出个人中心操作
		if (!GameConfig.initialized) {
			UCLogger.warn(TAG, "enterUserCenter",
					"在未成功初始化的状态下调用 enterUserCenter 方法！");
			CallbackDispatcher.userCenterCallback(
					UCGameSDKStatusCode.NO_INIT, "没有进登录，请在登录成功后再调用登录功能！");

			return;
		}
		// 必须在登录成功后才可以进出个人中心
		if (!GameConfig.loggedIn) {
			UCLogger.warn(TAG, "enterUserCenter",
					"在未成功登录的状态下调用 enterUserCenter 方法！");
			CallbackDispatcher.userCenterCallback(
					UCGameSDKStatusCode.NO_LOGIN, "没有进登录，请在登录成功后再调用个人中心功能！");
			return;
		}

		// 允许进行个人中心的访问
		LoginView.show("userCenter");

	}

	/**
	 * 提交扩展数据
	 * 
	 * @param type
	 * @param data
	 */
	public void submitExtendData(String type, JSONObject data) {
		// No init or login check; the type and data go straight to the controller.
		ExternalDataController.submitExternalData(type, data);
	}

	/**
	 * 进入个人中心
	 * 
	 * @param ctx
	 * @param listener
	 * @param exInfo
	 * @throws UCCallbackListenerNullException
	 */
	@Deprecated
	public void enterUserCenter(Context ctx,
			UCCallbackListener<String> listener, ExInfo exInfo)
			throws UCCallbackListenerNullException {
		// exInfo is written into the shared game params before delegating, so it persists whatever
		// the result of enterUserCenter. Without game params enterUserCenter reports NO_INIT.
		if (GameConfig.gameParams != null) {
			GameConfig.gameParams.setExInfo(exInfo);
		}
		enterUserCenter(ctx, listener);

	}

	/**
	 * 设置是否全屏，已不再生效
	 * 
	 * @param fullScreenFlag 全屏标记 true:全屏，false:非全屏
	 */
	@Deprecated
	public void setFullScreen(boolean fullScreenFlag) {
	}

	/**
	 * 设置登录界面横竖屏模式，已不再生效
	 * 
	 * @param ctx
	 * @param layoutMode 横竖屏标记
	 */
	@Deprecated
	public void setLoginLayoutMode(Context ctx, UCLayoutMode layoutMode) {
	}

	/**
	 * 设置调试配置信息
	 * 
	 * @param configJson 调试配置信息json
	 */
	@Deprecated
	public void setDebugConfig(JSONObject configJson) {
		// Hands the JSON to UiRexController without checking init state.
		UiRexController.loadConfig(configJson);
	}
}
