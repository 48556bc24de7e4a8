package cn.uc.gamesdk.service;

import org.json.JSONObject;

/**
 * 公共服务数据
 */
public class CommonService {

	/**
	 * 打开当前web页面的原生页面信息（如 {"pageTitle":"登录"}），从原生页面进入web页面时设置，为null表示不是从原生页面进入
	 */
	public static JSONObject currentNativeSourcePageInfo = null;
}
