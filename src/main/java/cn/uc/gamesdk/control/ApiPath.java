/*
 * Holds the API method names that the control classes pass to SdkHttpWorker to pick a server
 * operation. Each value is a dot-separated path, grouped by area: login, recharge, friends,
 * value-added and system.
 */
package cn.uc.gamesdk.control;

public class ApiPath
{   
    // 登录相关    
    public static final String UCID_USER_LOGIN = "ucid.user.login";
    
    public static final String UCID_USER_REGISTER = "ucid.user.register";
    
    public static final String UCID_USER_VERIFY_ALPHA = "ucid.user.verifyAlpha";
    
    public static final String UCID_USER_CHANGE_PASSWORD = "ucid.user.changePassword";
    
    public static final String UCID_USER_HISTORY ="ucid.user.ucidHistory";
    
    public static final String SI_APPLY = "si.apply";
    
    public static final String UCID_USER_REFRESH_LOGIN = "ucid.user.refreshLogin";
    
    public static final String UCID_BIND_VERIFY = "ucid.bind.verify";

    // 充值相关
    public static final String PAY_CHARGE_CARD_PAY = "pay.charge.card.pay";

    public static final String PAY_CHARGE_CONFIG_PAYWAY = "pay.charge.config.payway";

    public static final String PAY_CHARGE_CONFIG_PAYWAY_USAGE = "pay.charge.config.paywayUsage";

    public static final String PAY_CHARGE_UP_PAY = "pay.charge.up.pay";

    public static final String PAY_ORDER_QUERY = "pay.order.query";

    /**
     * Used with the name as it stands; nothing in this code reads it.
     */
    public static final String PAY_UPIONT_QUERY_BALANCE = "pay.upiont.up.queryBalance";

    // 好友相关
    public static final String UCID_SNS_GET_FRIENDS = "ucid.sns.getFriends";

    // 增值相关
    public static final String UCID_VIP_IS_VIP = "ucid.vip.isVip";

    public static final String UCID_VIP_INFO = "ucid.vip.info";

    public static final String UPDATE_MATCH_CHECK = "update.match.check";

    public static final String UPDATE_PACKAGE_DOWN = "update.package.down";
    
    public static final String UCID_GAME_DATA = "ucid.game.gameData";
    
    public static final String SYSTEM_CONFIG = "system.config";
    
    /**
     * UploadLogCtrl.postLogs sends this to the host from HostConfig.getHostUrl rather than through
     * the default post.
     */
    public static final String SYSTEM_SDKLOG = "system.sdklog";
    
    public static final String SYSTEM_FEEDBACK = "system.feedback";

    public static final String PAY_CHARGE_CMCC_QUERY_KUL = "pay.charge.cmcc.queryKUL";
    
    public static final String PAY_CHARGE_CMCC_PAY = "pay.charge.cmcc.pay";

    /**
     * PayCtrl.createWapPayOrder posts to this path to create a fixed-amount WAP order.
     */
    public static final String PAY_PAGE_WAP_CREATE = "pay.page.wap.create";

	/**
	 * SignCtrl.fetchCert posts to this path to get the signing key for one domain and version
	 * pair.
	 */
	public static final String PAY_CHARGE_CONFIG_GET_RSA_CERT = "pay.charge.config.getRSACert";
    
}
