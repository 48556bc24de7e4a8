/*
 * Builds the ucid.user.register body from account, password, email, mobile and captcha. A field
 * left null is absent from the object, because put removes null values, so the optional contact
 * fields can simply stay unset.
 */
package cn.uc.gamesdk.network.request;

import cn.uc.gamesdk.core.JsonSerializable;
import cn.uc.gamesdk.log.UCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ucid.user.register 请求数据，null字段不输出
 */
public class RegisterData implements JsonSerializable {

	private static final String TAG = "RegisterData";
	private String account;
	private String password;
	private String email;
	private String mobile;
	private String captcha;

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * This is the only getter; the other fields can be set but not read back.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("account", account);
			jsonObj.put("password", password);
			jsonObj.put("email", email);
			jsonObj.put("mobile", mobile);
			jsonObj.put("captcha", captcha);
		} catch (JSONException e) {
			UCLogger.warnWithException(TAG, "toJsonObject", "", e);
		}
		return jsonObj;
	}
}
