/*
 * Turns decoded bytes back into text, always as UTF-8 whatever the platform default charset is.
 */
package cn.uc.gamesdk.util.codec;

import java.nio.charset.Charset;

/**
 * 把解码后的字节还原为UTF-8文本（用于打包参数文件的每一行）
 */
public class ByteDecoder {

	public static String decode(byte[] bytes) {
		return new String(bytes, Charset.forName("UTF-8"));
	}
}
