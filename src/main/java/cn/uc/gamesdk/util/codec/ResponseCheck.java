/*
 * Tells whether a server reply carries the ResponseCodec marker, leaving the whole test to
 * ResponseCodec.hasMarker.
 */
package cn.uc.gamesdk.util.codec;

/**
 * 检查服务器的响应是否为 ResponseCodec 编码的报文
 */
public class ResponseCheck {

	/**
	 * null（没有网络）、空内容或不带报文标记的内容（如代理或HTML错误页）返回false
	 */
	public static boolean isValid(byte[] rsp) {
		return ResponseCodec.hasMarker(rsp);
	}
}
