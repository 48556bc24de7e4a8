/*
 * Mutable holder for one UC account login history row. toJson builds the matching item for the
 * login page list.
 */
package cn.uc.gamesdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条UC账号登录历史（ucid_history表的一行）
 */
public class UcidHistory {
	private String account;
	private String password;
	private long lastLoginTime;
	/**
	 * Written to JSON under the key isRandomPassword.
	 */
	private boolean randomPassword;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public boolean isRandomPassword() {
		return randomPassword;
	}

	public void setRandomPassword(boolean randomPassword) {
		this.randomPassword = randomPassword;
	}

	/**
	 * 登录页面的账号历史列表中的一项
	 */
	public JSONObject toJson() {
		// A null account or password drops its key, because JSONObject.put removes null values.
		// The long and boolean fields are always present.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("account", account);
			jsonObj.put("password", password);
			jsonObj.put("lastLoginTime", lastLoginTime);
			jsonObj.put("isRandomPassword", randomPassword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
}
