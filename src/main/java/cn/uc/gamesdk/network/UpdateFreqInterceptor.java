/*
 * Single-method hook that receives the int updateFreq value after each server response.
 */
package cn.uc.gamesdk.network;

/**
 * 每次服务器响应后收到 state.updateFreq 的钩子
 */
public interface UpdateFreqInterceptor {
	void onUpdateFreq(int freq);
}
