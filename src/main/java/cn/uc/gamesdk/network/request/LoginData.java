/*
 * Builds {account, password} for ucid.user.login. put removes any key whose value is null, and
 * that is how null fields are left out. A String value never makes put throw.
 */
package cn.uc.gamesdk.network.request;

import cn.uc.gamesdk.core.JsonSerializable;
import cn.uc.gamesdk.log.UCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ucid.user.login 请求数据，null字段不输出
 */
public class LoginData implements JsonSerializable {

	private static final String TAG = "LoginData";
	private String account;
	private String password;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("account", account);
			jsonObj.put("password", password);
		} catch (JSONException e) {
			UCLogger.warnWithException(TAG, "toJsonObject", "", e);
		}
		return jsonObj;
	}
}
