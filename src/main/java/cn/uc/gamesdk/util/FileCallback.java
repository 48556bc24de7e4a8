/*
 * Callback that the file helpers call once for each item they produce, such as each file written
 * by FileUtil.unzip.
 */
package cn.uc.gamesdk.util;

/**
 * 文件操作的回调，每复制或解压出一个文件调用一次
 */
public interface FileCallback<T> {
	void onResult(T item);
}
