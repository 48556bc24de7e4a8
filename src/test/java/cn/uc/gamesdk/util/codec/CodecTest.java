package cn.uc.gamesdk.util.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
