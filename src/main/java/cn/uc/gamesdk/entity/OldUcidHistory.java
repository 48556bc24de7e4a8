/*
 * Mutable holder for one 1.x UCID history entry as OldUcidDao reads and writes it. The password
 * here is plain text and is encrypted only when the DAO writes it.
 */
package cn.uc.gamesdk.entity;

/**
 * 一条1.x的UCID登录历史
 */
public class OldUcidHistory {
	private String account;
	private String password;
	/**
	 * OldUcidDao sorts by this value, newest first.
	 */
	private long lastLoginTime;
	/** 1:保存了密码，0:未保存密码 */
	private int type;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
