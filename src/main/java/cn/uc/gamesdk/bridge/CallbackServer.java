/*
 * A synchronized FIFO of JavaScript statements: worker threads add to it with sendJavascript, and
 * getJavascript drains it into a single string.
 */
package cn.uc.gamesdk.bridge;

import java.util.LinkedList;

/**
 * 原生回调页面的js语句队列：sendJavascript放入，页面经NativeBridge.poll取走执行
 */
public class CallbackServer {

	private final LinkedList<String> javascript = new LinkedList<String>();

	public synchronized void sendJavascript(String statement) {
		javascript.add(statement);
	}

	/**
	 * 取出并清空队列中的全部语句，没有时返回空串
	 */
	public synchronized String getJavascript() {
		StringBuilder sb = new StringBuilder();
		while (!javascript.isEmpty()) {
			// Each statement is followed by a newline, so queued "a" and "b" come back as
			// "a\nb\n".
			sb.append(javascript.removeFirst()).append('\n');
		}
		return sb.toString();
	}
}
