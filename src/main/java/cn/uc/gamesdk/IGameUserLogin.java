package cn.uc.gamesdk;

/**
 * 游戏老账号登录接口，由游戏实现
 */
public interface IGameUserLogin {
	/**
	 * 验证游戏自己的账号
	 * 
	 * @param account
	 *            游戏账号
	 * @param password
	 *            密码
	 * @return 登录结果
	 */
	GameUserLoginResult process(String account, String password);
}
