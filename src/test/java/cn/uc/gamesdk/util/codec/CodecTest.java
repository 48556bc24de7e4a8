package cn.uc.gamesdk.util.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.uc.gamesdk.util.ZipUtil;

@RunWith(RobolectricTestRunner.class)
public class CodecTest {

	@Test
	public void wireBodyRoundTripsAndOnlyEncodedBytesAreValid() throws Exception {
		String json = "{\"id\":1,\"service\":\"ucid.user.login\",\"data\":{\"account\":\"玩家\"}}";
		byte[] body = ResponseCodec.encode(json);
		assertTrue(ResponseCheck.isValid(body));
		assertEquals(json, ResponseCodec.decode(body));

		assertFalse(ResponseCheck.isValid(null));
		assertFalse(ResponseCheck.isValid(new byte[0]));
		assertFalse(ResponseCheck.isValid("<html>502 Bad Gateway</html>".getBytes("UTF-8")));
	}

	@Test
	public void storedPasswordComesBackAndIsNotPlain() {
		String stored = ByteCodec.encode(ResponseCodec.encrypt("secret密码"));
		assertFalse(stored.contains("secret"));
		assertEquals("secret密码", ResponseCodec.decrypt(ByteCodec.decode(stored)));
	}

	@Test
	public void byteCodecStaysOnOneLine() {
		byte[] bytes = new byte[300];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		String text = ByteCodec.encode(bytes);
		assertFalse(text.contains("\n"));
		assertEquals(bytes.length, ByteCodec.decode(text).length);
		assertEquals("channelId=JY_9", ByteDecoder.decode(ByteCodec.decode(ByteCodec.encode("channelId=JY_9".getBytes()))));
	}

	@Test
	public void logContentSurvivesCompression() throws Exception {
		String log = "2026-12-16 00:00:00.123 ERROR 网络错误\n";
		assertEquals(log, ZipUtil.decompress(ZipUtil.compress(log)));
	}

	@Test
	public void md5IsRealMd5() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", ResponseCodec.md5("abc"));
	}
}
