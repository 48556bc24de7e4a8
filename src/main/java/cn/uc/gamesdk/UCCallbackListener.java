package cn.uc.gamesdk;

/**
 * 游戏回调侦听器
 * 
 * @param <T>
 *            回调数据的类型
 */
public interface UCCallbackListener<T> {
	/**
	 * @param statusCode
	 *            状态码，见 UCGameSDKStatusCode
	 * @param data
	 *            回调数据
	 */
	void callback(int statusCode, T data);
}
