/*
 * The base for services that pages call. NativeBridge sets ctx and runs execute on a worker thread
 * unless isSynch returns true for the action, and by default every action is asynchronous.
 */
package cn.uc.gamesdk.bridge.api;

import org.json.JSONObject;

/**
 * 页面可调用的混合服务，由NativeBridge按服务名分发
 */
public abstract class BridgeService {

	/** 宿主界面，由NativeBridge设置 */
	public BridgeInterface ctx;

	public void setContext(BridgeInterface ctx) {
		this.ctx = ctx;
	}

	/**
	 * 执行action，未知action返回null
	 */
	public abstract BridgeResult execute(String action, JSONObject paramObj, String callbackId);

	/**
	 * 为true时在调用线程立即执行并直接返回结果，否则在工作线程执行后回调页面
	 */
	public boolean isSynch(String action) {
		return false;
	}
}
