/*
 * Drives the SDK's pay flow from start to finish. A test logs in, calls pay() with a PaymentInfo,
 * opens the pay screen that results, and then makes the bridge calls the page itself would make.
 * It checks both what the page hears and what reaches the game's callback. The helpers server(),
 * createOrder() and queryAndNotify() build on each other: an order is created through the page,
 * queried, and its status handed back through payNotifyCp. The shared field paid collects every
 * callback. Setup clears the static certificate cache and teardown stops the cmcc service, so each
 * test starts from the same state.
 */
package cn.uc.gamesdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import android.Manifest;
import android.telephony.TelephonyManager;
import cn.uc.gamesdk.SdkTestSupport;
import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.control.SignCtrl;
import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.db.DaoFactory;
import cn.uc.gamesdk.http.HttpConnection;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.model.KulInfo;
import cn.uc.gamesdk.stub.StubAlipayPlugin;
import cn.uc.gamesdk.stub.StubPay;

/** Paying from UCGameSDK.pay through the pay page's bridge calls, against the stand-ins (which answer unpaid). */
public class PayTest extends SdkTestSupport {
	private static final String IMSI = "460001234567890";
	/**
	 * Receives every pay() callback in a test. A test expecting a second callback nulls code
	 * before awaiting again, and calls counts how many arrived in total.
	 */
	private Result<OrderInfo> paid = new Result<OrderInfo>();

	@Before
	public void forgetCerts() throws Exception {
		// The SDK keeps the server's certificate for the process; each test's stand-in makes a new one.
		Field certCache = SignCtrl.class.getDeclaredField("certCache");
		// The field is private, so access must be opened before it can be written.
		certCache.setAccessible(true);
		// A null target writes the static field; without this the certificate fetched from an
		// earlier test's server would be reused against a server holding a different one.
		certCache.set(null, null);
	}

	@After
	public void stopPlatform() {
		// Stops the cmcc part of the server after every test, including those that never used it.
		server.pay.cmcc.stop();
	}

	/** Logged in, pay() called with the game's payment info; the pay screen it opened. */
	private Page openPay() throws Exception {
		// Pay needs an initialized SDK and a logged-in account; payBeforeLoginGivesNoLogin shows
		// the NO_LOGIN answer otherwise.
		initSdkOk();
		loginOk("payer", "secret");
		PaymentInfo info = new PaymentInfo();
		// 12.5 matches the amount createOrder and queryAndNotify send, so the order, the
		// notification and the payment info agree.
		info.setAmount(12.5f);
		info.setRoleId("r1");
		info.setRoleName("hero");
		info.setGrade("7");
		info.setCustomInfo("cb-data");
		sdk.pay(app, info, paid);
		// pay() only starts the activity; openScreen builds it so the page can be driven.
		return openScreen();
	}

	/** The SIM as the device reports it; a null number is one the SIM doesn't give. */
	private void sim(String phone) {
		// Both permissions are granted so the SDK may read the subscriber id and the line number.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
		TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setSubscriberId(IMSI);
		// A null phone leaves the number unreadable, the case the last test needs; the fixed IMSI
		// lets that test find the stored KulInfo.
		shadowOf(telephony).setLine1Number(phone);
	}

	private static JSONObject server(Page page, String service, JSONObject data) throws Exception {
		// Every server request goes through the page's callSdkServer bridge call with the service
		// name and its data; only the message part of the answer is returned.
		return page.call("SdkServerService", "callSdkServer", new JSONObject().put("service", service).put("data", data))
				.getJSONObject("message");
	}

	private JSONObject createOrder(Page page, int payWay) throws Exception {
		JSONObject order = server(page, "pay.charge.up.pay", new JSONObject().put("payWay", payWay).put("amount", 12.5));
		// The whole message is the failure text, so a failed order shows the server's reply.
		assertTrue(order.toString(), order.getBoolean("success"));
		// The data holds at least orderId and payInfo, which later steps read.
		return order.getJSONObject("data");
	}

	/** What the page does once a payment way answered: asks the order's state and hands it to the game. */
	private void queryAndNotify(Page page, String orderId) throws Exception {
		JSONObject state = server(page, "pay.order.query", new JSONObject().put("orderId", orderId));
		// The code handed to the game is the server's orderStatus as is: unpaid gives FAIL, after
		// markPaid it gives SUCCESS. The pay way is always PAY_WAY_ALIPAY, even for the cmcc
		// order.
		page.call("PayService", "payNotifyCp", new JSONObject().put("orderId", orderId).put("orderAmount", 12.5)
				.put("payWay", StubPay.PAY_WAY_ALIPAY).put("payWayName", "支付宝")
				.put("code", state.getJSONObject("data").getInt("orderStatus")));
	}

	/** alixPay: the page first hears NO_RESULT (kept), then the plug-in's answer. */
	private static JSONObject alixPay(Page page, String payInfo) throws Exception {
		return page.call("PayService", "alixPay", new JSONObject().put("payInfo", payInfo)).getJSONObject("message");
	}

	@Test
	public void payBeforeLoginGivesNoLogin() throws Exception {
		initSdkOk();
		sdk.pay(app, new PaymentInfo(), paid);
		assertEquals(UCGameSDKStatusCode.NO_LOGIN, paid.await().code.intValue());
		// Besides NO_LOGIN, no pay screen was started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void payPageGivesTheGameTheServersOrderState() throws Exception {
		Page page = openPay();
		assertTrue(page.url(), page.url().endsWith("/pay/index.html"));
		JSONObject payment = page.call("PayService", "getPaymentInfo", new JSONObject()).getJSONObject("message")
				.getJSONObject("data");
		assertEquals(12.5, payment.getDouble("amount"), 0);
		assertEquals("hero", payment.getString("roleName"));
		// The game's customInfo reaches the page under the name callbackInfo.
		assertEquals("cb-data", payment.getString("callbackInfo"));
		String orderId = createOrder(page, StubPay.PAY_WAY_ALIPAY).getString("orderId");
		// The order is created for the logged-in account's ucid as the server knows it for this
		// sid.
		assertEquals(server.ucid.ucidOf(GameConfig.sid).intValue(), server.pay.orders.get(orderId).ucid);

		queryAndNotify(page, orderId);
		assertEquals(UCGameSDKStatusCode.FAIL, paid.await().code.intValue());
		assertEquals(orderId, paid.data.getOrderId());

		// Without clearing code the next await would see the first callback's FAIL again.
		paid.code = null;
		// Marking the order paid on the server changes only what the next query answers.
		server.pay.markPaid(orderId);
		queryAndNotify(page, orderId);
		assertEquals(UCGameSDKStatusCode.SUCCESS, paid.await().code.intValue());
		assertEquals(StubPay.PAY_WAY_ALIPAY, paid.data.getPayType());

		page.controller.get().finish();
		waitFor(() -> page.controller.get().isFinishing());
		// Two notifications, two callbacks: finishing the screen after a result was given adds no
		// further one.
		assertEquals(2, paid.calls);
	}

	@Test
	public void closingWithoutResultGivesPayUserExit() throws Exception {
		Page page = openPay();
		page.call("PayService", "exitSdk", new JSONObject());
		// exitSdk before any notification gives PAY_USER_EXIT.
		assertEquals(UCGameSDKStatusCode.PAY_USER_EXIT, paid.await().code.intValue());
	}

	@Test
	public void pluginAbsentThePageHearsItMustBeInstalled() throws Exception {
		Page page = openPay();
		// No plug-in is installed in this test, unlike the next one.
		JSONObject result = alixPay(page, createOrder(page, StubPay.PAY_WAY_ALIPAY).getString("payInfo"));
		assertFalse(result.getBoolean("success"));
		// -9 is the code the page gets when the plug-in is absent.
		assertEquals(-9, result.getInt("code"));
	}

	@Test
	public void pluginAnswersUnpaidToThePage() throws Exception {
		StubAlipayPlugin.install(app);
		Page page = openPay();
		String payInfo = createOrder(page, StubPay.PAY_WAY_ALIPAY).getString("payInfo");
		JSONObject result = alixPay(page, payInfo);
		// The plug-in received exactly the payInfo the server put in the order.
		assertEquals(payInfo, StubAlipayPlugin.received.get(0));
		JSONObject data = result.getJSONObject("data");
		assertEquals("4000", data.getString("resultStatus"));
		assertTrue(data.getString("result").startsWith(payInfo));
		// The page gets the plug-in's 4000 status alone, a result text starting with the payInfo,
		// and the raw answer.
		assertTrue(data.getString("rawResult").startsWith("resultStatus={4000};"));
	}

	@Test
	public void cmccPayCreatesAnUnpaidOrderThePageReports() throws Exception {
		sim("13800138000");
		Page page = openPay();
		// 13 differs from the 12.5 in the payment info, so the amount check below shows the order
		// takes payAmount from this call.
		JSONObject result = page.call("PayService", "cmccPay", new JSONObject().put("payAmount", 13))
				.getJSONObject("message");
		assertTrue(result.toString(), result.getBoolean("success"));
		String orderId = result.getJSONObject("data").getString("orderId");
		assertEquals(13, server.pay.orders.get(orderId).amount, 0);
		// The phone the SIM reports is sent with the cmcc order.
		assertEquals("13800138000", server.last("pay.charge.cmcc.pay").data().getString("phone"));

		queryAndNotify(page, orderId);
		assertEquals(UCGameSDKStatusCode.FAIL, paid.await().code.intValue());
		assertEquals(orderId, paid.data.getOrderId());
	}

	@Test
	public void cmccGamePaySignsWithTheServersCertAndHearsUnpaid() throws Exception {
		sim("13800138000");
		Page page = openPay();
		JSONObject order = createOrder(page, StubPay.PAY_WAY_CMCC_GAME);
		// The order data from createOrder is passed as is as the call's argument.
		JSONObject result = page.call("PayService", "cmccGamePay", order).getJSONObject("message");
		JSONObject answer = result.getJSONObject("data");
		// Status 2 with NOT_PAID is the unpaid answer the page receives.
		assertEquals(2, answer.getInt("status"));
		assertEquals("NOT_PAID", answer.getString("code"));
		// The sign checks against the certificate the SDK fetched after forgetCerts cleared the
		// cached one.
		assertTrue(server.pay.cmcc.lastSignValid);
		assertEquals("localhost", server.last("pay.charge.config.getRSACert").data().getString("domain"));
		assertEquals(String.valueOf(server.ucid.ucidOf(GameConfig.sid)), server.pay.cmcc.lastPay.get("ucid"));
		// Nothing marks the order paid.
		assertFalse(server.pay.orders.get(order.getString("orderId")).paid);
	}

	/** The platform's pages are fetched following redirects: a loop of them ends, and a 3xx without Location is the answer. */
	@Test(timeout = 30000)
	public void redirectLoopsEndAndA3xxWithoutLocationIsTheAnswer() throws Exception {
		initSdkOk();
		// Port 0 lets the system pick a free port, read back on the next line.
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + web.getAddress().getPort();
		// The handler runs on the server's threads, hence the concurrent map and counters.
		Map<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();
		web.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
			// Each path names its partner: /loop1 gives /loop2 and back, /end1 gives /end2 and
			// /end2 gives /end1.
			String next = path.endsWith("1") ? path.replace('1', '2') : path.replace('2', '1');
			byte[] body = ("<wml><card ontimer=\"" + next + "\"/></wml>").getBytes("UTF-8");
			// wml paths answer 200 with a card whose ontimer names the partner, so they loop only
			// if the client follows ontimer.
			if (path.startsWith("/wml")) {
				exchange.getResponseHeaders().add("Content-Type", "text/vnd.wap.wml");
			} else if (!path.equals("/end2")) {
				// Every other path answers 302, and all but /end2 carry a Location to the partner.
				exchange.getResponseHeaders().add("Location", base + next);
			}
			exchange.sendResponseHeaders(path.startsWith("/wml") ? 200 : 302, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		web.start();
		try {
			new HttpConnection("").getStringWithRedirect(base + "/loop1", null);
			new HttpConnection("").getStringByGet(base + "/wml1", null);
			// Under 20 requests in total shows the loop was cut off; the test's timeout catches a
			// client that never stops.
			assertTrue(hits.toString(), hits.get("/loop1").get() + hits.get("/loop2").get() < 20);
			assertTrue(hits.toString(), hits.get("/wml1").get() + hits.get("/wml2").get() < 20);

			// /end1 redirects to /end2, whose 302 has no Location, so /end2's body, a card with
			// ontimer /end1, is the answer.
			assertTrue(new HttpConnection("").getStringWithRedirect(base + "/end1", null).contains("/end1"));
			// The missing Location ends the chain: /end2 is requested once.
			assertEquals(1, hits.get("/end2").get());
		} finally {
			// Stops with no delay, even when an assertion failed.
			web.stop(0);
		}
	}

	@Test
	public void cmccGamePayWithoutNumberDownloadsTheDescriptorAndStoresIt() throws Exception {
		sim(null);
		Page page = openPay();
		JSONObject result = page.call("PayService", "cmccGamePay", createOrder(page, StubPay.PAY_WAY_CMCC_GAME))
				.getJSONObject("message");
		// -7 is the code the page gets when the SIM gives no number.
		assertEquals(-7, result.getJSONObject("data").getInt("code"));
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("移动话费支付"));
		// The downloaded record is stored under the SIM's IMSI.
		KulInfo stored = DaoFactory.getUserInfoDao().findByImsi(IMSI);
		// The server maps the stored login key back to the phone it issued it for, so the stored
		// number is the server's.
		String phone = server.pay.cmcc.loginKeys.get(stored.getCmccLoginKey());
		assertEquals(phone, stored.getPhoneNumber());
		// The same number is then used for the pay request.
		assertEquals(phone, server.pay.cmcc.lastPay.get("phone"));
		assertTrue(server.pay.cmcc.lastSignValid);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("移动话费支付失败"));
	}
}
