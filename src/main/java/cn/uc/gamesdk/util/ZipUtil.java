/*
 * Gzips strings and turns the compressed bytes into text with ByteCodec, and decompress reverses
 * both steps, so the two are meant to be used as a pair.
 */
package cn.uc.gamesdk.util;

import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.util.codec.ByteCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 压缩工具<br/>
 * 目前只是提供一个gzip格式的压缩功能<br/>
 */
public class ZipUtil {
	private static final String TAG = "ZipUtil";

	// 压缩传递的参数
	public static String compress(String str) {
		// Inputs that StringUtils.isEmpty accepts come back unchanged.
		if (StringUtils.isEmpty(str)) {
			return str;
		}
		String strRet = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			// getBytes uses the platform default charset, as does out.toString in decompress, so
			// both ends must share it.
			gzip.write(str.getBytes());
			// Closing the gzip stream writes its trailer, so it must come before toByteArray.
			gzip.close();
			strRet = ByteCodec.encode(out.toByteArray());
			out.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			UCLogger.errorWithException(TAG, "compress", "unknown error", e1.getMessage(), e1);
		}
		return strRet;
	}

	// 解压缩传递的参数
	public static String decompress(String str) throws IOException {
		if (null == str || str.length() == 0) {
			return str;
		}
        String strRet = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = null;
        // Although the method is declared to throw IOException, every failure is caught here and
        // turns into a null result.
        try {
			in = new ByteArrayInputStream(ByteCodec
					.decode(str));
			GZIPInputStream gunzip = new GZIPInputStream(in);
			byte[] buffer = new byte[256];
			int n;
			while ((n = gunzip.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
			strRet = out.toString();
		
		}  catch (Exception e1) {
			e1.printStackTrace();
			UCLogger.errorWithException(TAG, "compress", "unknown error", e1.getMessage(), e1);
		}
		return strRet;
	}
}
