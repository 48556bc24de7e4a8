/*
 * Frames message text with a three-byte marker and tells framed replies from others. Also XORs
 * locally stored passwords with a fixed key and hashes text with MD5. encode and decode undo each
 * other through the marker, and encrypt and decrypt undo each other through xor. decryptLegacy
 * chains ByteCodec.decode with decrypt.
 */
package cn.uc.gamesdk.util.codec;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SDK与服务器之间的报文编码、本地密码的加解密和MD5<br>
 * 报文格式：固定标记 "m9:" 后接JSON文本的UTF-8字节，服务器与客户端使用同一格式
 */
public class ResponseCodec {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** 报文标记 */
	private static final byte[] MARKER = { 'm', '9', ':' };

	/**
	 * 本地保存密码用的固定密钥。只是可逆的混淆，换密钥会使已保存的密码无法读出，所以不能修改
	 */
	private static final byte[] STORE_KEY = "cn.uc.gamesdk.store".getBytes(UTF8);

	/**
	 * 编码请求或响应报文
	 */
	public static byte[] encode(String text) {
		byte[] body = text.getBytes(UTF8);
		// Example: "{}" becomes the five bytes 'm', '9', ':', '{', '}'.
		byte[] out = new byte[MARKER.length + body.length];
		System.arraycopy(MARKER, 0, out, 0, MARKER.length);
		System.arraycopy(body, 0, out, MARKER.length, body.length);
		return out;
	}

	/**
	 * 解码报文，不是本编码格式的内容返回null
	 */
	public static String decode(byte[] bytes) {
		if (!hasMarker(bytes)) {
			return null;
		}
		// The offsets skip the marker, so a reply that is exactly the marker decodes to "".
		return new String(bytes, MARKER.length, bytes.length - MARKER.length, UTF8);
	}

	static boolean hasMarker(byte[] bytes) {
		// Null and anything shorter than the marker are rejected before indexing, so short input
		// cannot throw.
		if (bytes == null || bytes.length < MARKER.length) {
			return false;
		}
		for (int i = 0; i < MARKER.length; i++) {
			if (bytes[i] != MARKER[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 加密要保存在本地的密码
	 */
	public static byte[] encrypt(String text) {
		return xor(text.getBytes(UTF8));
	}

	/**
	 * 解密 encrypt 的结果
	 */
	public static String decrypt(byte[] bytes) {
		return new String(xor(bytes), UTF8);
	}

	/**
	 * 读取旧版本保存的密码。旧格式不在本SDK中，这里按本SDK自己的格式（encrypt后Base64）解读
	 */
	public static String decryptLegacy(String cipher, String key) {
		return decrypt(ByteCodec.decode(cipher));
	}

	private static byte[] xor(byte[] in) {
		byte[] out = new byte[in.length];
		for (int i = 0; i < in.length; i++) {
			// The modulo repeats the key every STORE_KEY.length bytes; applying xor twice restores
			// the input, which is why encrypt and decrypt share it.
			out[i] = (byte) (in[i] ^ STORE_KEY[i % STORE_KEY.length]);
		}
		return out;
	}

	/**
	 * UTF-8文本的MD5，小写十六进制
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff passes a value from 0 to 255, so byte -1 prints as "ff". %02x pads 10
				// to "0a", giving 32 characters for the 16-byte digest.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// every Java platform provides MD5
			throw new IllegalStateException(e);
		}
	}
}
