package cn.uc.gamesdk;

/**
 * Result codes passed to callbacks. SUCCESS is 0 and failures are negative, grouped by hundreds
 * per feature: -100 init, -200 login, -300 friends, -400 VIP, -500 pay, -600 login exit.
 */
public class UCGameSDKStatusCode {
	
	public static final int SUCCESS = 0;			// 通用返回：操作成功
	public static final int FAIL = -2;			// 通用返回：操作失败
	
	public static final int NO_INIT = -10;			// 通用错误码：没有初始化
	public static final int NO_LOGIN = -11;			// 通用错误码：没有登录
	public static final int NO_NETWORK = -12;			// 通用错误码：没有网络

	public static final int INIT_FAIL = -100;			// 初始化：初始化失败
	
	@Deprecated
	public static final int LOGIN_FAIL = -200;		// 登录：登录失败
	@Deprecated
	public static final int LOGIN_ALPHA_CODE_MISSING = -201;	// 登录：初始化请求缺少内测码
	
	/**
	 * -201 is also the value of the deprecated LOGIN_ALPHA_CODE_MISSING, so a received -201 equals
	 * both constants.
	 */
	public static final int LOGIN_GAME_USER_AUTH_FAIL = -201;	// 登录/游戏帐户登录：游戏用户验证失败
	public static final int LOGIN_GAME_USER_NETWORK_FAIL = -202;	// 登录/游戏帐户登录：网络访问错误
	public static final int LOGIN_GAME_USER_OTHER_FAIL = -203;	// 登录/游戏帐户登录： 其他游戏帐号登录失败
	
	public static final int GETFRINDS_FAIL = -300;		// 好友关系：获取好友失败
	
	public static final int VIP_FAIL = -400;					// 会员判断： 会员判断
	public static final int VIPINFO_FAIL = -401;			// 会员： 	获取会员信息
	
	public static final int PAY_USER_EXIT = -500;			// 充值： 	用户退出充值界面
	public static final int LOGIN_EXIT = -600;			// 登录： 	用户退出登录界面
	
}
