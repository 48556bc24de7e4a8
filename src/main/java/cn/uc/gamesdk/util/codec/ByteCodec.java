/*
 * Converts bytes to and from Base64 text with Android's Base64 and NO_WRAP, so the output never
 * contains line breaks.
 */
package cn.uc.gamesdk.util.codec;

import android.util.Base64;

/**
 * 字节与文本的互转：不换行的Base64，结果可放入JSON、数据库文本列和ini的一行
 */
public class ByteCodec {

	public static String encode(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * @throws IllegalArgumentException 文本不是Base64时
	 */
	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}
}
