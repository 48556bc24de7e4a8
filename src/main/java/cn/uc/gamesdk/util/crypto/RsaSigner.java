/*
 * Signs text with an RSA private key given as Base64 PKCS#8 and returns the SHA1withRSA signature
 * as Base64.
 */
package cn.uc.gamesdk.util.crypto;

import cn.uc.gamesdk.util.codec.ByteCodec;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA签名：私钥为 Base64 编码的 PKCS#8，签名算法 SHA1withRSA，结果为 Base64 文本
 */
public class RsaSigner {
	private static final String SIGN_ALGORITHM = "SHA1withRSA";

	public String sign(String data, String privateKey) throws Exception {
		// Key text that is not Base64 makes ByteCodec.decode throw IllegalArgumentException, and
		// bytes that are not a PKCS#8 RSA key make generatePrivate throw; both reach the caller.
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(ByteCodec.decode(privateKey));
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
		Signature signature = Signature.getInstance(SIGN_ALGORITHM);
		signature.initSign(key);
		// The data is signed as UTF-8 bytes, so the verifier must hash the same encoding.
		signature.update(data.getBytes("UTF-8"));
		return ByteCodec.encode(signature.sign());
	}
}
