/*
 * A mutable holder returned by IGameUserLogin.process; the code starts at 0 and the sid at null
 * until they are set.
 */
package cn.uc.gamesdk;

/**
 * 游戏老账号登录结果。loginResult: 0 成功，-201 账号或密码错误，-202 网络错误，其他为其他失败。
 */
public class GameUserLoginResult {
	private int loginResult;
	private String sid;

	public int getLoginResult() {
		return loginResult;
	}

	public void setLoginResult(int loginResult) {
		this.loginResult = loginResult;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
