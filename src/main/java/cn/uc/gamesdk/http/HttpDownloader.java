/*
 * Downloads by POSTing a body and streaming the response into a file, with progress reported to an
 * optional Handler. It relies on context, proxy, statusCode and createClient from HttpConnection,
 * and leaves the HTTP status or the no-network status in statusCode for the caller. Every call
 * ends with one MSG_SUCCESS or MSG_ERROR, sent after the client has been shut down.
 */
package cn.uc.gamesdk.http;

import android.os.Handler;
import android.os.Message;

import cn.uc.gamesdk.log.UCLogger;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载文件到本地<br>
 * 进度通过Handler通知：what=MSG_START（obj为Long，文件大小，未知时-1），MSG_PROGRESS（obj为Long，已下载字节数），
 * MSG_SUCCESS，MSG_ERROR
 */
public class HttpDownloader extends HttpConnection {
	private static final String TAG = "HttpDownloader";

	public static final int MSG_START = 0;
	public static final int MSG_ERROR = 1;
	public static final int MSG_PROGRESS = 2;
	public static final int MSG_SUCCESS = 3;

	/**
	 * POST请求内容并把响应保存为文件
	 * @param url 地址
	 * @param postBody 请求内容
	 * @param handler 接收进度消息
	 * @param dir 保存目录，不存在时创建
	 * @param fileName 保存的文件名
	 * @return 下载成功返回true；失败时删除未写完的文件
	 */
	public boolean downloadFile(String url, byte[] postBody, Handler handler, String dir, String fileName) {
		// When offline, no request is made and no file is touched.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			statusCode = STATUS_NO_NETWORK;
			send(handler, MSG_ERROR, null);
			return false;
		}
		File file = new File(dir, fileName);
		DefaultHttpClient httpClient = null;
		InputStream in = null;
		OutputStream out = null;
		boolean success = false;
		try {
			httpClient = createClient();
			if (proxy != null) {
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
			HttpPost post = new HttpPost(url);
			post.setEntity(new ByteArrayEntity(postBody));
			HttpResponse response = httpClient.execute(post);
			statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			// A non-200 status or a missing entity counts as failure before any file is opened.
			if (statusCode != HttpStatus.SC_OK || entity == null) {
				UCLogger.error(TAG, "downloadFile", "specific interface network problem", "url=" + url + ",status=" + statusCode);
			} else {
				// The length is -1 when the server sends none, which is the unknown size described
				// above.
				send(handler, MSG_START, Long.valueOf(entity.getContentLength()));
				// The directory is created only after a good response. If mkdirs fails,
				// FileOutputStream throws and the download fails.
				new File(dir).mkdirs();
				in = entity.getContent();
				out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				long done = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					// One message is sent per read, so a 1,048,576-byte file read in 8192-byte
					// chunks sends at least 128 progress messages.
					send(handler, MSG_PROGRESS, Long.valueOf(done));
				}
				// The explicit close must succeed before success is set, and nulling out stops the
				// finally block from closing it again.
				out.close();
				out = null;
				success = true;
			}
		} catch (Exception e) {
			UCLogger.errorWithException(TAG, "downloadFile", "specific interface network problem", "url=" + url + "," + e.getMessage(), e);
		} finally {
			close(in);
			close(out);
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		if (success) {
			send(handler, MSG_SUCCESS, null);
		} else {
			// This runs on every failure after the network check, so a file already at this path
			// is removed even if nothing was written.
			file.delete();
			send(handler, MSG_ERROR, null);
		}
		return success;
	}

	private static void send(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message.obtain(handler, what, obj).sendToTarget();
		}
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
