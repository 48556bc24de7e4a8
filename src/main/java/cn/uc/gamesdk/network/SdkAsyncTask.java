/*
 * Runs one SDK request off the main thread with AsyncTask. doInBackground calls
 * SdkHttpWorker.postSync with the stored url, service and data, and onPostExecute hands the result
 * to the listener on the main thread. Execution parameters are ignored.
 */
package cn.uc.gamesdk.network;

import android.os.AsyncTask;

import cn.uc.gamesdk.core.JsonSerializable;

/**
 * 请求服务器的异步执行器<br>
 */
public class SdkAsyncTask extends AsyncTask<Object, Object, SdkResponse> {
	private String url;
	private String service;
	private SdkListener listener;
	private JsonSerializable data;

	public SdkAsyncTask(SdkListener sdkListener, String url, String service, JsonSerializable data) {
		this.listener = sdkListener;
		this.url = url;
		this.service = service;
		this.data = data;
	}

	// 同步请求网络并返回结果
	protected SdkResponse requestResponse(Object... params) {
		// A null url makes the worker look the address up from the service name.
		return SdkHttpWorker.postSync(url, service, data);
	}

	// 将返回结果送达给Listener监听
	protected void deliverResponse(SdkResponse response) {
		super.onPostExecute(response);

		listener.onResponse(response);
	}

	@Override
	protected void onPostExecute(SdkResponse response) {
		deliverResponse(response);
	}

	@Override
	protected SdkResponse doInBackground(Object... params) {
		return requestResponse(params);
	}
}
