/*
 * A sample Activity that uses the SDK the way a game would. onCreate fills in the game parameters
 * and starts initialization. login, pay and playerServices each pass the SDK a listener that
 * prints the status code and a few fields of the returned data to standard output. All calls go
 * through the one SDK instance held in a field, and sid reads the session id back from that same
 * instance.
 */
package cn.uc.gamesdk.example;

import android.app.Activity;
import android.os.Bundle;
import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.info.UCFriendList;
import cn.uc.gamesdk.info.VipInfo;

import org.json.JSONObject;

/**
 * An example game: the game's part of using the SDK. Each callback prints its code and data.
 */
public class ExampleGameActivity extends Activity {
	/** The SDK server to use in debug mode, host:port. */
	public static final String EXTRA_DEBUG_HOST = "debugHost";

	/**
	 * Every method of this activity shares this instance, so sid returns whatever session the
	 * earlier login call left in it.
	 */
	private final UCGameSDK sdk = UCGameSDK.defaultSDK();

	/** A listener that prints what the SDK answers. */
	public static <T> UCCallbackListener<T> printer(final String job) {
		// T is inferred at each call site, so one factory serves listeners of any data type; data
		// is printed through its toString.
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
			// Set before initSDK, so the host from the launching Intent is already in place when
			// initialization starts; getStringExtra gives null when the extra is absent.
			sdk.setAlternateDebugHost(getIntent().getStringExtra(EXTRA_DEBUG_HOST));
			// Any exception from either call is caught and printed, so onCreate still completes
			// and the activity is created.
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

	public void pay() throws Exception {
		PaymentInfo info = new PaymentInfo();
		info.setAmount(6);
		info.setRoleId("r1");
		info.setRoleName("hero");
		info.setGrade("1");
		// order may be null, and then only the status code is printed.
		sdk.pay(this, info, new UCCallbackListener<OrderInfo>() {
			@Override
			public void callback(int statusCode, OrderInfo order) {
				System.out.println("pay: code=" + statusCode + (order == null ? "" : ", orderId=" + order.getOrderId()
						+ ", amount=" + order.getOrderAmount() + ", payWay=" + order.getPayWayName()));
			}
		});
	}

	/** Friends, VIP and game data, after login. */
	public void playerServices() throws Exception {
		// The friends listener also guards against null data, as the pay listener does.
		sdk.getUCZoneFriendList(this, 1, 10, 0, new UCCallbackListener<UCFriendList>() {
			@Override
			public void callback(int statusCode, UCFriendList friends) {
				System.out.println("friends: code=" + statusCode
						+ (friends == null ? "" : ", total=" + friends.getTotalCount()));
			}
		});
		sdk.isUCVip(this, printer("isUCVip"));
		sdk.getUCVipInfo(this, new UCCallbackListener<VipInfo>() {
			@Override
			public void callback(int statusCode, VipInfo vip) {
				System.out.println("vipInfo: code=" + statusCode + (vip == null ? "" : ", status=" + vip.getStatus()
						+ ", grade=" + vip.getGrade()));
			}
		});
		// JSONObject.put declares a checked JSONException, which is one reason this method is
		// declared to throw Exception.
		sdk.submitExtendData("loginGameRole", new JSONObject().put("roleId", "r1").put("roleName", "hero"));
	}
}
