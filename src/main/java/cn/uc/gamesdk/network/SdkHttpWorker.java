/*
 * Sends SDK requests and turns the server's answer into an SdkResponse. The public post methods
 * wrap the service and data in RequestParams and pass the serialized body to syncPostInternal.
 * That method resolves the URL, logs the body with passwords masked, encodes and posts it, and
 * decodes a valid reply. postAsync runs the same path on an SdkAsyncTask. Every failure path ends
 * in SdkResponse.forService, so callers always receive a non-null response.
 */
package cn.uc.gamesdk.network;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

import cn.uc.gamesdk.core.JsonSerializable;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.util.StringUtils;
import cn.uc.gamesdk.util.codec.ResponseCheck;
import cn.uc.gamesdk.util.codec.ResponseCodec;
import cn.uc.gamesdk.http.HttpConnection;

/**
 * 请求SDK服务器<br>
 * 包装了请求和响应<br>
 * 异步请求在独立的线程中执行<br>
 * <br>
 * 内部组件：<br>
 * 1. {@link RequestParams} 用包装请求参数<br>
 * 2. {@link SdkResponse} 用包装请求返回结果<br>
 * 3. {@link ClientParams}
 * 4. {@link GameParams}
 * 5. {@link HttpConnection} 平台相关的网络请求实现<br>
 */
public class SdkHttpWorker {
	private static final String TAG = "SdkHttpWorker";

	public static SdkResponse postSync(String url, String service, JsonSerializable data)
	{
		RequestParams params = new RequestParams(service);
		params.setData(data);

		return syncPostInternal(url, params.toString(), service);
	}

	public static SdkResponse postSyncDefault(String service, JsonSerializable data){
		RequestParams params = new RequestParams(service);
		params.setData(data);

		// A null url makes syncPostInternal derive the address from the service's scope.
		return syncPostInternal(null, params.toString(), service);
	}

	public static SdkResponse postSyncRaw(String url, String service, String dataJsonStr) {
		RequestParams params = new RequestParams(service);
		params.setDataJsonStr(dataJsonStr);

		return syncPostInternal(url, params.toString(), service);
	}

	/**
	 * json数据网络请求，url为空时按service取对应地址
	 */
	private static SdkResponse syncPostInternal(String url, String body, String service) {
		// recordCost logs "enter" here and "cost" at both exits, so the pair brackets the request
		// time.
		UCLogger.recordCost(TAG, "syncPostInternal", "enter", "");
		String result = null;
		SdkResponse rsp = null;
		byte[] rspBytes = null;
		HttpConnection httpConn = new HttpConnection();
		if(StringUtils.isEmpty(url)){
			// HostConfig returns null for an empty service and may substitute the proxy URL for
			// any non-update scope.
			url = HostConfig.getUrlForService(service);
		}
		final String logCommStr = " url="+url+",service="+service;
		final String logCommErrorStr = logCommStr+",errorMsg=";
		if(StringUtils.isEmpty(url)){
			UCLogger.error(TAG, "syncPostInternal", "specific interface network problem", "error:"+logCommErrorStr+",请求sdkserver的url为空!!! ");
			UCLogger.recordCost(TAG, "syncPostInternal", "cost", "Service:"+service+",请求sdkserver的url为空!");
			return SdkResponse.forService(service);
		}
		// 日志中隐藏密码
		String msgContent = null;
		// The non-greedy pattern replaces each quoted password value for logging only, so
		// "password":"abc" logs as "password":"*"; the body that is encoded and sent is unchanged.
		if(body.contains("\"password\":\""))
			msgContent = body.replaceAll("\"password\":\".*?\"", "\"password\":\"*\"");
		else
			msgContent = body;
		UCLogger.debug(TAG, "syncPostInternal", "request:"+logCommStr+",content="+msgContent);
		byte[] encodedSendBytes = ResponseCodec.encode(body);

		try {
			rspBytes = httpConn.postBytes(url, encodedSendBytes);

			// Only bytes accepted by ResponseCheck are decoded; otherwise the HTTP status is
			// logged and the response carries no body.
			if(ResponseCheck.isValid(rspBytes)) {
				result = ResponseCodec.decode(rspBytes);
				String msgResultContent = null;
				if(result.contains("\"password\":\""))
					msgResultContent = result.replaceAll("\"password\":\".*?\"", "\"password\":\"*\"");
				else
					msgResultContent = result;

				UCLogger.debug(TAG, "syncPostInternal", "response:"+logCommStr+",content="+msgResultContent);
				// Parsing here may also post the login view or notify the update-frequency
				// interceptor.
				rsp = new SdkResponse(service, result);
			} else {
				int statusCode = httpConn.getStatusCode();
				String errorMsg = "";
				switch (statusCode) {
					case HttpConnection.STATUS_NO_NETWORK:
						errorMsg = "client not network";
						break;
					default:
						errorMsg = "response m9decode failed";
						break;
				}
				UCLogger.error(TAG, "syncPostInternal", "parse json or int problem", logCommErrorStr + errorMsg + ",content=" + ( rspBytes != null ? new String(rspBytes) : null ));
				rsp = SdkResponse.forService(service);
			}
		} catch (ConnectTimeoutException e) {
			UCLogger.warn(TAG, "syncPostInternal", logCommErrorStr+e.getMessage());
		} catch (ClientProtocolException e) {
			UCLogger.warn(TAG, "syncPostInternal", logCommErrorStr+e.getMessage());
		} catch (IOException e) {
			UCLogger.warn(TAG, "syncPostInternal", logCommErrorStr+e.getMessage());
		} catch (IllegalStateException e) {
			UCLogger.errorWithException(TAG, "syncPostInternal", "specific interface network problem", logCommErrorStr+e.getMessage(), e);
		} catch (Exception e) {
			UCLogger.errorWithException(TAG, "syncPostInternal", "specific interface network problem", logCommErrorStr+e.getMessage(), e);
		}
		// Exceptions leave rsp null, and this fallback maps them to a failure code from network
		// and initialization state.
		if(rsp == null){
			rsp = SdkResponse.forService(service);
		}
		UCLogger.recordCost(TAG, "syncPostInternal", "cost", "Service:"+service);
		return rsp;
	}

	public static void postAsync(String service, JsonSerializable data,
								 SdkListener sdkListener) {
			SdkAsyncTask asyncWorker = new SdkAsyncTask(sdkListener, null,
					service, data);
			// SdkAsyncTask never reads these execute arguments.
			asyncWorker.execute(null, null);
	}
}
