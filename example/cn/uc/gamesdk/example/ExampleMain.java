package cn.uc.gamesdk.example;

import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import cn.uc.gamesdk.SdkTestSupport;
import cn.uc.gamesdk.core.GameConfig;

/**
 * Runs the example game under Robolectric against the stand-in SDK server (stubs/), playing the
 * part that the SDK's web pages would play in a WebView. Start: see README.
 */
public class ExampleMain extends SdkTestSupport {

	@Test
	public void run() throws Exception {
		server.ucid.register("player", "secret");
		ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class,
				new Intent().putExtra(ExampleGameActivity.EXTRA_DEBUG_HOST, server.host())).setup().get();
		waitFor(() -> GameConfig.initialized);

		game.login();
		Page login = openScreen();
		System.out.println("login page: " + login.url());
		login.call("LoginService", "login", new JSONObject().put("account", "player").put("password", "secret")
				.put("accountType", 0).put("rememberPassword", true));
		login.call("LoginService", "exitSdk", new JSONObject());
		waitFor(() -> GameConfig.loggedIn);
		shadowOf(game.getMainLooper()).idle();
		System.out.println("sid: " + game.sid());
	}
}
