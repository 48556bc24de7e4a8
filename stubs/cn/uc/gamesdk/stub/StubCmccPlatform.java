/*
 * Stand-in for the operator's phone-bill (game billing) platform: a plain stand-in, not the real
 * platform. Its descriptor download, login and pay URL run on 127.0.0.1 with a free port (started when
 * the stand-in SDK server first hands its URLs out). Billing can't be had here: every pay request is
 * answered unpaid, after the request's signature is checked with the stand-in server's public key.
 */
package cn.uc.gamesdk.stub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubCmccPlatform {
	/** The key the stand-in server's certificate pairs with. */
	public interface KeySource {
		PublicKey get() throws Exception;
	}

	private final KeySource signKey;
	private HttpServer server;
	/** login key -> phone number it was issued for. */
	public final Map<String, String> loginKeys = new ConcurrentHashMap<String, String>();
	/** Login tickets the stand-in server handed out in a login URL, each good for one login of the phone it comes with. */
	public final Map<String, Boolean> tickets = new ConcurrentHashMap<String, Boolean>();
	/** cmccUserId -> login key of a live login. */
	public final Map<String, String> logins = new ConcurrentHashMap<String, String>();
	/** The last pay request as it arrived, and whether its signature checked out. */
	public volatile Map<String, String> lastPay;
	public volatile boolean lastSignValid;
	private final AtomicInteger next = new AtomicInteger(1);

	StubCmccPlatform(KeySource signKey) {
		this.signKey = signKey;
	}

	public synchronized String url(String path) {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			server.createContext("/", this::serve);
			server.start();
		}
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	String issueLoginKey(String phone) {
		String key = "key" + next.getAndIncrement();
		loginKeys.put(key, phone);
		return key;
	}

	String issueTicket() {
		String ticket = "ticket" + next.getAndIncrement();
		tickets.put(ticket, Boolean.TRUE);
		return ticket;
	}

	boolean isLoggedIn(String cmccUserId, String loginKey) {
		return loginKey != null && loginKey.equals(logins.get(cmccUserId));
	}

	private void serve(HttpExchange exchange) throws IOException {
		Map<String, String> query = new TreeMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String body;
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/down")) {
				// The operator's gateway would tell the SIM; the stand-in gives each download a number of its own.
				String phone = "1380000" + String.format("%04d", next.get());
				body = "MIDlet-Name: stand-in\r\nPhone-Number: " + phone + "\r\nLogin-Key: " + issueLoginKey(phone) + "\r\n";
			} else if (path.equals("/login")) {
				String key = query.get("cmccLoginKey");
				String phone = key == null ? null : loginKeys.get(key);
				String ticket = query.get("ticket");
				if ((phone == null || !phone.equals(query.get("phone"))) && ticket != null
						&& query.get("phone") != null && !query.get("phone").isEmpty() && tickets.remove(ticket) != null) {
					phone = query.get("phone");
					key = issueLoginKey(phone);
				}
				if (phone == null || !phone.equals(query.get("phone"))) {
					body = new JSONObject().put("status", 2).put("code", "INVALID_LOGIN_KEY").toString();
				} else {
					String userId = "cmccuser" + next.getAndIncrement();
					logins.put(userId, key);
					body = new JSONObject().put("status", 0).put("cmccUserId", userId).put("cmccLoginKey", key).toString();
				}
			} else if (path.equals("/pay")) {
				lastPay = query;
				lastSignValid = checkSign(query);
				String code = !lastSignValid ? "INVALID_SIGN"
						: !isLoggedIn(query.get("cmccUserId"), query.get("cmccLoginKey")) ? "USER_NOT_LOGIN" : "NOT_PAID";
				body = new JSONObject().put("status", 2).put("code", code)
						.put("msg", "stand-in platform: billing cannot be had, not paid").toString();
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
		} catch (Exception e) {
			body = "stand-in platform error: " + e;
		}
		byte[] answer = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		exchange.close();
	}

	/** The signature over every other parameter, sorted by name, as k=v joined by &. */
	private boolean checkSign(Map<String, String> query) throws Exception {
		StringBuilder data = new StringBuilder();
		for (Map.Entry<String, String> entry : query.entrySet()) {
			if (!entry.getKey().equals("sign")) {
				data.append(data.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
			}
		}
		String sign = query.get("sign");
		if (sign == null) {
			return false;
		}
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(signKey.get());
		verifier.update(data.toString().getBytes("UTF-8"));
		try {
			return verifier.verify(Base64.getDecoder().decode(sign));
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
