/*
 * Stand-in for the SDK server's sign-in services (ucid.*): a plain stand-in, not the real server.
 * Accounts, passwords, sessions (sid with its timeout), game-account bindings and the accounts each
 * phone signed in with are its own in-memory state, created through its own calls. The game's own
 * sign-in server, whose sids ucid.bind.verify checks, is stood in for by gameSid(account).
 */
package cn.uc.gamesdk.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubUcid {
	/** Seconds a session lives, as handed to the SDK. */
	public static final int TIMEOUT = 3600;
	/** The game's name, as the server knows it. */
	public static final String GAME_NAME = "stand-in game";
	/** State code of a reply to a call whose sid is unknown or expired: the SDK asks the player to log in. */
	public static final int LOGIN_REQUIRED = 11;
	/** State code of a reply to a wrong account or password. */
	public static final int WRONG_PASSWORD = 101;

	public static class Account {
		public final int ucid;
		public volatile String password;
		/** Set when the server made the password up for a bound game account; cleared by a change. */
		public volatile boolean randomPassword;

		Account(int ucid, String password) {
			this.ucid = ucid;
			this.password = password;
		}
	}

	public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	/** sid -> ucid of each session it issued. */
	public final Map<String, Integer> sessions = new ConcurrentHashMap<String, Integer>();
	/** sid -> when it expires (ms). */
	private final Map<String, Long> expiry = new ConcurrentHashMap<String, Long>();
	/** sids the game's own sign-in server issued -> the game account. */
	private final Map<String, String> gameSids = new ConcurrentHashMap<String, String>();
	/** game account -> the ucid it is bound to. */
	public final Map<String, Integer> bindings = new ConcurrentHashMap<String, Integer>();
	/** phone (the client's imei) -> the ucids that signed in on it, oldest first. */
	private final Map<String, List<Integer>> phones = new ConcurrentHashMap<String, List<Integer>>();
	private final AtomicInteger nextUcid = new AtomicInteger(100001);

	StubUcid(StubSdkServer server) {
		server.register("ucid.user.register", (request, reply) -> {
			JSONObject data = request.data();
			String account = data.optString("account");
			if (account.isEmpty() || accounts.containsKey(account)) {
				return reply.fail(102, "account taken or empty");
			}
			return session(request, account, register(account, data.optString("password")));
		});
		server.register("ucid.user.login", (request, reply) -> {
			JSONObject data = request.data();
			Account account = accounts.get(data.optString("account"));
			if (account == null || !account.password.equals(data.optString("password"))) {
				return reply.fail(WRONG_PASSWORD, "wrong account or password");
			}
			return session(request, data.optString("account"), account);
		});
		server.register("ucid.user.refreshLogin", (request, reply) -> {
			String sid = request.data().optString("sid");
			Integer ucid = ucidOf(sid);
			if (ucid == null) {
				return reply.fail(LOGIN_REQUIRED, "sid expired");
			}
			sessions.remove(sid);
			expiry.remove(sid);
			return new JSONObject().put("sid", newSid(ucid)).put("timeout", TIMEOUT);
		});
		server.register("ucid.user.changePassword", (request, reply) -> {
			JSONObject data = request.data();
			String sid = data.optString("sid");
			Integer ucid = ucidOf(sid);
			if (ucid == null) {
				return reply.fail(LOGIN_REQUIRED, "sid expired");
			}
			Account account = accountOf(ucid);
			if (!account.password.equals(data.optString("oldPassword"))) {
				return reply.fail(WRONG_PASSWORD, "wrong old password");
			}
			if (data.optString("newPassword").isEmpty()) {
				return reply.fail(103, "empty new password");
			}
			account.password = data.optString("newPassword");
			account.randomPassword = false;
			sessions.remove(sid);
			expiry.remove(sid);
			return new JSONObject().put("sid", newSid(ucid)).put("timeout", TIMEOUT);
		});
		server.register("ucid.user.ucidHistory", (request, reply) -> {
			JSONArray uids = new JSONArray();
			List<Integer> signedIn = phones.get(phoneOf(request));
			if (signedIn != null) {
				for (Integer ucid : signedIn) {
					Account account = accountOf(ucid);
					uids.put(new JSONObject().put("ucid", ucid).put("password",
							account.randomPassword ? account.password : ""));
				}
			}
			return new JSONObject().put("uids", uids);
		});
		server.register("ucid.bind.verify", (request, reply) -> {
			String gameAccount = gameSids.get(request.data().optString("sid"));
			if (gameAccount == null) {
				return reply.fail(LOGIN_REQUIRED, "game sid not valid");
			}
			String randomPassword = "";
			Integer ucid = bindings.get(gameAccount);
			if (ucid == null) {
				// A game account seen for the first time gets a platform account named by its ucid.
				randomPassword = UUID.randomUUID().toString().substring(0, 8);
				Account created = new Account(nextUcid.getAndIncrement(), randomPassword);
				created.randomPassword = true;
				accounts.put(String.valueOf(created.ucid), created);
				ucid = created.ucid;
				bindings.put(gameAccount, ucid);
			}
			signedIn(request, ucid);
			return new JSONObject().put("sid", newSid(ucid)).put("timeout", TIMEOUT).put("gameName", GAME_NAME)
					.put("ucid", ucid.intValue()).put("password", randomPassword);
		});
	}

	/** A test's own call: an account that already exists on the server. */
	public Account register(String account, String password) {
		Account created = new Account(nextUcid.getAndIncrement(), password);
		accounts.put(account, created);
		return created;
	}

	/** A test's own call, standing in for the game's own sign-in server: a sid it issued for this game account. */
	public String gameSid(String gameAccount) {
		String sid = "game-" + UUID.randomUUID();
		gameSids.put(sid, gameAccount);
		return sid;
	}

	/** A test's own call: the session ends as if its timeout had passed. */
	public void expire(String sid) {
		expiry.put(sid, 0L);
	}

	/** The ucid of a live session, or null. */
	public Integer ucidOf(String sid) {
		Long ends = sid == null ? null : expiry.get(sid);
		return ends == null || ends < System.currentTimeMillis() ? null : sessions.get(sid);
	}

	JSONObject session(StubSdkServer.Request request, String account, Account of) throws Exception {
		signedIn(request, of.ucid);
		return new JSONObject().put("ucid", of.ucid).put("sid", newSid(of.ucid)).put("timeout", TIMEOUT)
				.put("gameName", GAME_NAME).put("nickName", account).put("isAlpha", 0);
	}

	private String newSid(int ucid) {
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, ucid);
		expiry.put(sid, System.currentTimeMillis() + TIMEOUT * 1000L);
		return sid;
	}

	private Account accountOf(int ucid) {
		for (Account account : accounts.values()) {
			if (account.ucid == ucid) {
				return account;
			}
		}
		return null;
	}

	private synchronized void signedIn(StubSdkServer.Request request, int ucid) {
		List<Integer> signedIn = phones.get(phoneOf(request));
		if (signedIn == null) {
			signedIn = new ArrayList<Integer>();
			phones.put(phoneOf(request), signedIn);
		}
		if (!signedIn.contains(ucid)) {
			signedIn.add(ucid);
		}
	}

	/** The phone a request came from: the imei in the client's device parameters ("imei:...|imsi:...|..."). */
	private static String phoneOf(StubSdkServer.Request request) {
		JSONObject client = request.json.optJSONObject("client");
		String ex = client == null ? "" : client.optString("ex");
		for (String part : ex.split("\\|")) {
			if (part.startsWith("imei:")) {
				return part.substring("imei:".length());
			}
		}
		return "";
	}
}
