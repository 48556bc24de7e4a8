/*
 * Runs the example game end to end in a Robolectric test. It registers an account on the test
 * server, starts the activity pointed at that server, and then, for login and pay, opens the SDK's
 * screen and calls bridge services on it as the page script would. waitFor polls shared flags or
 * server request counts. Idling the main looper runs the work that was posted there before the
 * next step reads its effects. The pay part is chained: the charge result supplies payInfo and
 * orderId, and the order query supplies the status passed to payNotifyCp.
 */
package cn.uc.gamesdk.example;

import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import cn.uc.gamesdk.SdkTestSupport;
import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.stub.StubAlipayPlugin;
import cn.uc.gamesdk.stub.StubPay;

/**
 * Runs the example game under Robolectric against the stand-in SDK server (stubs/), playing the
 * part that the SDK's web pages would play in a WebView. Start: see README.
 */
public class ExampleMain extends SdkTestSupport {

	@Test
	public void run() throws Exception {
		// The account must exist on the server before the login call below, or that call cannot
		// succeed.
		server.ucid.register("player", "secret");
		// The server's host goes in as the debug-host extra, which the activity hands to the SDK
		// before initialization.
		ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class,
				new Intent().putExtra(ExampleGameActivity.EXTRA_DEBUG_HOST, server.host())).setup().get();
		// SdkStarter sets GameConfig.initialized only on a successful finish, so this wait passes
		// only when init succeeds.
		waitFor(() -> GameConfig.initialized);

		game.login();
		Page login = openScreen();
		System.out.println("login page: " + login.url());
		// Calls LoginService.login through the page with the account registered above; exitSdk
		// then closes the SDK screen.
		login.call("LoginService", "login", new JSONObject().put("account", "player").put("password", "secret")
				.put("accountType", 0).put("rememberPassword", true));
		login.call("LoginService", "exitSdk", new JSONObject());
		waitFor(() -> GameConfig.loggedIn);
		// Runs the messages pending on the game's main looper, so work posted there by login is
		// done before sid is read.
		shadowOf(game.getMainLooper()).idle();
		System.out.println("sid: " + game.sid());

		game.playerServices();
		// The player-service calls are asynchronous, so this waits until the server has seen
		// exactly one game-data request and one VIP-info request.
		waitFor(() -> server.count("ucid.game.gameData") == 1 && server.count("ucid.vip.info") == 1);
		shadowOf(game.getMainLooper()).idle();

		// The pay page, with the payment plug-in app (stand-in) on the device.
		StubAlipayPlugin.install(game.getApplication());
		game.pay();
		Page pay = openScreen();
		System.out.println("pay page: " + pay.url());
		System.out.println("payment: " + pay.call("PayService", "getPaymentInfo", new JSONObject()));
		// The charge reply's message.data holds the orderId and payInfo that the next two calls
		// use.
		JSONObject order = pay.call("SdkServerService", "callSdkServer", new JSONObject().put("service", "pay.charge.up.pay")
				.put("data", new JSONObject().put("payWay", StubPay.PAY_WAY_ALIPAY).put("amount", 6)))
				.getJSONObject("message").getJSONObject("data");
		System.out.println("plug-in: " + pay.call("PayService", "alixPay", new JSONObject().put("payInfo",
				order.getString("payInfo"))));
		// Queries the order so that its orderStatus can be passed as the code in payNotifyCp.
		JSONObject state = pay.call("SdkServerService", "callSdkServer", new JSONObject().put("service", "pay.order.query")
				.put("data", new JSONObject().put("orderId", order.getString("orderId"))));
		pay.call("PayService", "payNotifyCp", new JSONObject().put("orderId", order.getString("orderId"))
				.put("orderAmount", 6).put("payWay", StubPay.PAY_WAY_ALIPAY).put("payWayName", "支付宝")
				.put("code", state.getJSONObject("message").getJSONObject("data").getInt("orderStatus")));
		pay.call("PayService", "exitSdk", new JSONObject());
		// Lets the pay listener posted to the main looper print before the test ends.
		shadowOf(game.getMainLooper()).idle();
	}
}
