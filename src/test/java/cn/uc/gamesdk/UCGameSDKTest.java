/*
 * Checks under Robolectric that initSDK, given a null callback listener, refuses to start and
 * throws UCCallbackListenerNullException.
 */
package cn.uc.gamesdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.uc.gamesdk.info.GameParamInfo;

@RunWith(RobolectricTestRunner.class)
public class UCGameSDKTest {

	@Test(expected = UCCallbackListenerNullException.class)
	public void initWithNullListenerThrows() throws Exception {
		UCGameSDK.defaultSDK().initSDK(RuntimeEnvironment.getApplication(), UCLogLevel.DEBUG, true,
				new GameParamInfo(), null);
	}
}
