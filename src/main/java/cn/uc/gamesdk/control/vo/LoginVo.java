/*
 * Mutable holder for the login form with no validation. Each field starts at its Java default, so
 * an unset accountType is 0 and both flags are false.
 */
package cn.uc.gamesdk.control.vo;

/**
 * 登录表单：accountType 0为UC账号，1为游戏老账号
 */
public class LoginVo {

	private String account;
	private String password;
	/**
	 * Only 0 and 1 are described for this value, but any int is accepted and stored as given.
	 */
	private int accountType;
	private boolean rememberPassword;
	private boolean autoLogin;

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

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public boolean isRememberPassword() {
		return rememberPassword;
	}

	public void setRememberPassword(boolean rememberPassword) {
		this.rememberPassword = rememberPassword;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
}
