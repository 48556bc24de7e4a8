package cn.uc.gamesdk.example;

import android.app.Activity;
import android.os.Bundle;
import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.info.GameParamInfo;

/**
 * An example game: the game's part of using the SDK. Each callback prints its code and data.
 */
public class ExampleGameActivity extends Activity {
	/** The SDK server to use in debug mode, host:port. */
	public static final String EXTRA_DEBUG_HOST = "debugHost";

	private final UCGameSDK sdk = UCGameSDK.defaultSDK();

	/** A listener that prints what the SDK answers. */
	public static <T> UCCallbackListener<T> printer(final String job) {
		return new UCCallbackListener<T>() {
			@Override
			public void callback(int statusCode, T data) {
				System.out.println(job + ": code=" + statusCode + ", data=" + data);
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameParamInfo params = new GameParamInfo();
		params.setCpId(20);
		params.setGameId(119474);
		params.setServerId(1);
		try {
			sdk.setAlternateDebugHost(getIntent().getStringExtra(EXTRA_DEBUG_HOST));
			sdk.initSDK(this, UCLogLevel.DEBUG, true, params, printer("init"));
		} catch (Exception e) {
			System.out.println("init: " + e);
		}
	}

	public String sid() {
		return sdk.getSid();
	}

	public void login() throws Exception {
		sdk.login(this, printer("login"));
	}
}
