/*
 * A checked exception, so every caller of a method that declares it must catch it or rethrow it.
 */
package cn.uc.gamesdk;

/**
 * 回调侦听器（或其他必须参数）为空时抛出
 */
public class UCCallbackListenerNullException extends Exception {
	private static final long serialVersionUID = 1L;

	public UCCallbackListenerNullException(String msg) {
		super(msg);
	}
}
