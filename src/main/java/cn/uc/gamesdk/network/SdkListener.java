/*
 * Single-method callback that receives the SdkResponse once an asynchronous server request
 * finishes.
 */
package cn.uc.gamesdk.network;

/**
 * 异步请求SDK服务器的结果监听，在UI线程中回调
 */
public interface SdkListener {
	void onResponse(SdkResponse response);
}
