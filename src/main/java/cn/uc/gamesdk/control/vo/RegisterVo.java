/*
 * Plain mutable holder for the registration form. Every field starts null and nothing is validated
 * or trimmed here, so callers must check required values before sending them.
 */
package cn.uc.gamesdk.control.vo;

/**
 * 注册表单
 */
public class RegisterVo {

	private String account;
	private String password;
	private String email;
	private String mobile;
	private String nickName;
	private String captcha;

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getCaptcha() {
		return captcha;
	}
}
