/*
 * Stand-in for the SDK server's sign-in services (ucid.*): a plain stand-in, not the real server.
 * Accounts, passwords and sessions are its own in-memory state, created through its own calls.
 */
package cn.uc.gamesdk.stub;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class StubUcid {
	/** Seconds a session lives, as handed to the SDK. */
	public static final int TIMEOUT = 3600;
	/** The game's name, as the server knows it. */
	public static final String GAME_NAME = "stand-in game";

	public static class Account {
		public final int ucid;
		public volatile String password;

		Account(int ucid, String password) {
			this.ucid = ucid;
			this.password = password;
		}
	}

	public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	/** sid -> ucid of each session it issued. */
	public final Map<String, Integer> sessions = new ConcurrentHashMap<String, Integer>();
	private final AtomicInteger nextUcid = new AtomicInteger(100001);

	StubUcid(StubSdkServer server) {
		server.register("ucid.user.register", (request, reply) -> {
			JSONObject data = request.data();
			String account = data.optString("account");
			if (account.isEmpty() || accounts.containsKey(account)) {
				return reply.fail(102, "account taken or empty");
			}
			return session(account, register(account, data.optString("password")));
		});
		server.register("ucid.user.login", (request, reply) -> {
			JSONObject data = request.data();
			Account account = accounts.get(data.optString("account"));
			if (account == null || !account.password.equals(data.optString("password"))) {
				return reply.fail(101, "wrong account or password");
			}
			return session(data.optString("account"), account);
		});
	}

	/** A test's own call: an account that already exists on the server. */
	public Account register(String account, String password) {
		Account created = new Account(nextUcid.getAndIncrement(), password);
		accounts.put(account, created);
		return created;
	}

	/** The ucid of a live session, or null. */
	public Integer ucidOf(String sid) {
		return sid == null ? null : sessions.get(sid);
	}

	JSONObject session(String account, Account of) throws Exception {
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, of.ucid);
		return new JSONObject().put("ucid", of.ucid).put("sid", sid).put("timeout", TIMEOUT)
				.put("gameName", GAME_NAME).put("nickName", account).put("isAlpha", 0);
	}
}
