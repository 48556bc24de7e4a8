/*
 * Stand-in for the SDK server's pay services (pay.*): a plain stand-in, not the real billing server.
 * Billing can't be had here: every order it creates stays unpaid, and only a test's own call (markPaid)
 * marks an order paid. Orders, the signing key pair (generated at run time, none committed) and the
 * stand-in phone-bill platform it hands out (StubCmccPlatform, on 127.0.0.1) are its own in-memory state.
 */
package cn.uc.gamesdk.stub;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubPay {
	public static final int PAY_WAY_ALIPAY = 1;
	public static final int PAY_WAY_CMCC = 1021;
	public static final int PAY_WAY_CMCC_GAME = 1022;
	/** The key version the pay page hands to cmccGamePay and the cert service. */
	public static final String KEY_VERSION = "1";

	public static class Order {
		public final String orderId;
		public final int ucid;
		public final double amount;
		public final int payWay;
		public volatile boolean paid;

		Order(String orderId, int ucid, double amount, int payWay) {
			this.orderId = orderId;
			this.ucid = ucid;
			this.amount = amount;
			this.payWay = payWay;
		}
	}

	public final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
	/** The pair whose private half getRSACert hands out and whose public half the phone-bill platform checks with. */
	private KeyPair signingKeys;
	public final StubCmccPlatform cmcc;
	private final StubSdkServer server;
	private final AtomicInteger nextOrder = new AtomicInteger(1);

	StubPay(StubSdkServer server) {
		this.server = server;
		cmcc = new StubCmccPlatform(() -> signingKeys().getPublic());

		server.register("pay.charge.config.payway", (request, reply) -> {
			if (ucid(request) == null) {
				return reply.fail(11, "not logged in");
			}
			return new JSONObject().put("payways", new JSONArray()
					.put(new JSONObject().put("payWay", PAY_WAY_ALIPAY).put("payWayName", "支付宝").put("type", "alipay"))
					.put(new JSONObject().put("payWay", PAY_WAY_CMCC).put("payWayName", "手机话费充值").put("type", "cmcc"))
					.put(new JSONObject().put("payWay", PAY_WAY_CMCC_GAME).put("payWayName", "移动游戏话费支付")
							.put("type", "cmccGame")));
		});
		server.register("pay.charge.up.pay", (request, reply) -> {
			Integer ucid = ucid(request);
			if (ucid == null) {
				return reply.fail(11, "not logged in");
			}
			JSONObject data = request.data();
			Order order = create(ucid, data.optDouble("amount"), data.optInt("payWay"));
			JSONObject answer = new JSONObject().put("orderId", order.orderId);
			if (order.payWay == PAY_WAY_CMCC_GAME) {
				// What cmccGamePay needs: the platform's URLs on loopback, a token for this order, the key version.
				answer.put("token", "token-" + order.orderId).put("type", 0).put("loginUrl", cmcc.url("/login?ticket=" + cmcc.issueTicket() + "&amp;from=stand-in"))
						.put("downUrl", cmcc.url("/down")).put("referUrl", server.url("/")).put("ua", "stand-in")
						.put("delayDown", 0).put("delayLogin", 0).put("payKey", "paykey-" + order.orderId)
						.put("payUrl", cmcc.url("/pay")).put("ver", KEY_VERSION).put("tradeId", order.orderId)
						.put("orderAmount", (int) order.amount);
			} else {
				answer.put("payInfo", "out_trade_no=\"" + order.orderId + "\"&total_fee=\"" + order.amount + "\"");
			}
			return answer;
		});
		server.register("pay.order.query", (request, reply) -> {
			Integer ucid = ucid(request);
			if (ucid == null) {
				return reply.fail(11, "not logged in");
			}
			Order order = orders.get(request.data().optString("orderId"));
			if (order == null || order.ucid != ucid.intValue()) {
				return reply.fail(-2, "no such order");
			}
			// 1 = paid, 0 = not paid.
			return new JSONObject().put("orderId", order.orderId).put("orderStatus", order.paid ? 1 : 0);
		});
		server.register("pay.page.wap.create", (request, reply) -> {
			JSONObject data = request.data();
			Order order = create(0, data.optDouble("amount"), data.optInt("payWay"));
			return new JSONObject().put("orderId", order.orderId).put("payUrl", server.url("/wap/pay?orderId=" + order.orderId));
		});
		server.register("pay.charge.cmcc.queryKUL", (request, reply) -> {
			JSONObject data = request.data();
			String phone = data.optString("phone");
			JSONObject kul = new JSONObject().put("appId", "stand-in-app").put("appKey", "stand-in-key")
					.put("loginUrl", cmcc.url("/login")).put("downUrl", cmcc.url("/down")).put("referUrl", server.url("/"))
					.put("ua", "stand-in").put("delayDown", 0).put("delayLogin", 0);
			// Without the phone number only the download through the operator's gateway can tell the SIM.
			if (phone.isEmpty()) {
				return kul.put("needDownload", true);
			}
			return kul.put("needDownload", false).put("phone", phone).put("cmccLoginKey", cmcc.issueLoginKey(phone));
		});
		server.register("pay.charge.cmcc.pay", (request, reply) -> {
			JSONObject data = request.data();
			Integer ucid = ucid(request);
			if (ucid == null) {
				return reply.fail(11, "not logged in");
			}
			if (!cmcc.isLoggedIn(data.optString("cmccUserId"), data.optString("cmccLoginKey"))) {
				return reply.fail(-2, "phone-bill platform login unknown");
			}
			return new JSONObject().put("orderId", create(ucid, data.optDouble("amount"), PAY_WAY_CMCC).orderId);
		});
		server.register("pay.charge.config.getRSACert", (request, reply) -> {
			// The SDK drops the first two characters of certData.
			return new JSONObject().put("certData",
					"01" + Base64.getEncoder().encodeToString(signingKeys().getPrivate().getEncoded()));
		});
	}

	/** Made at the first use, so that stand-ins without paying don't pay for it. */
	public synchronized KeyPair signingKeys() throws Exception {
		if (signingKeys == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			signingKeys = generator.generateKeyPair();
		}
		return signingKeys;
	}

	/** A test's own call: the order is paid. */
	public void markPaid(String orderId) {
		orders.get(orderId).paid = true;
	}

	private Order create(int ucid, double amount, int payWay) {
		Order order = new Order("order" + nextOrder.getAndIncrement(), ucid, amount, payWay);
		orders.put(order.orderId, order);
		return order;
	}

	private Integer ucid(StubSdkServer.Request request) {
		return server.ucid.ucidOf(request.data().optString("sid", null));
	}
}
