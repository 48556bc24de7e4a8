/*
 * Stand-in for the SDK server's friend, VIP, game-data and log services (ucid.sns.getFriends,
 * ucid.vip.isVip, ucid.vip.info, ucid.game.gameData, system.sdklog): a plain stand-in, not the real
 * server. Friends and VIP grades are its own in-memory state, set only by a test's own calls; nobody
 * is VIP otherwise. Game data and log lines that arrive are kept so a test can read them.
 */
package cn.uc.gamesdk.stub;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.uc.gamesdk.util.ZipUtil;

public class StubSocial {
	/** A VIP membership as a test set it. */
	public static class Vip {
		public final int grade;
		public final String validFrom;
		public final String validTo;
		/** privilege id -> enjoy flag */
		public final Map<String, Integer> privileges;

		public Vip(int grade, String validFrom, String validTo, Map<String, Integer> privileges) {
			this.grade = grade;
			this.validFrom = validFrom;
			this.validTo = validTo;
			this.privileges = privileges;
		}
	}

	/** A log line that arrived through system.sdklog, with the log type it came under (1 error, 2 stat). */
	public static class LogLine {
		public final int logType;
		public final String line;

		LogLine(int logType, String line) {
			this.logType = logType;
			this.line = line;
		}
	}

	/** ucid -> ucids of its friends, in the order they were made friends. */
	public final Map<Integer, List<Integer>> friends = new ConcurrentHashMap<Integer, List<Integer>>();
	/** ucid -> its VIP membership; absent means not VIP. */
	public final Map<Integer, Vip> vips = new ConcurrentHashMap<Integer, Vip>();
	/** The data of each ucid.game.gameData request, as it arrived. */
	public final List<JSONObject> gameData = new CopyOnWriteArrayList<JSONObject>();
	public final List<LogLine> logLines = new CopyOnWriteArrayList<LogLine>();

	private final StubUcid ucid;

	StubSocial(StubSdkServer server) {
		ucid = server.ucid;
		server.register("ucid.sns.getFriends", (request, reply) -> {
			JSONObject data = request.data();
			Integer of = ucid.ucidOf(data.optString("sid", null));
			if (of == null) {
				return reply.fail(11, "login required");
			}
			int pageIndex = data.optInt("pageIndex");
			int pageSize = data.optInt("pageSize");
			if (pageIndex < 1 || pageSize < 1) {
				return reply.fail(2, "bad page");
			}
			List<Integer> all = friendsOf(of);
			JSONArray page = new JSONArray();
			for (int i = (pageIndex - 1) * pageSize; i < all.size() && i < pageIndex * pageSize; i++) {
				page.put(all.get(i).intValue());
			}
			return new JSONObject().put("sid", data.optString("sid")).put("timeout", StubUcid.TIMEOUT)
					.put("ucid", page).put("totalCount", all.size());
		});
		server.register("ucid.vip.isVip", (request, reply) -> {
			Integer of = ucid.ucidOf(request.data().optString("sid", null));
			if (of == null) {
				return reply.fail(11, "login required");
			}
			return new JSONObject().put("status", vips.containsKey(of) ? 1 : 0);
		});
		server.register("ucid.vip.info", (request, reply) -> {
			Integer of = ucid.ucidOf(request.data().optString("sid", null));
			if (of == null) {
				return reply.fail(11, "login required");
			}
			Vip vip = vips.get(of);
			if (vip == null) {
				return new JSONObject().put("status", 0);
			}
			JSONArray privs = new JSONArray();
			for (Map.Entry<String, Integer> priv : vip.privileges.entrySet()) {
				privs.put(new JSONObject().put("pId", priv.getKey()).put("enjoy", priv.getValue().intValue()));
			}
			return new JSONObject().put("status", 1).put("privs", privs).put("cmbInfo", new JSONObject()
					.put("grade", vip.grade).put("validFrom", vip.validFrom).put("validTo", vip.validTo));
		});
		server.register("ucid.game.gameData", (request, reply) -> {
			gameData.add(request.data());
			return new JSONObject();
		});
		server.register("system.sdklog", (request, reply) -> {
			JSONObject data = request.data();
			for (String line : ZipUtil.decompress(data.getString("content")).split("\r\n")) {
				if (!line.isEmpty()) {
					logLines.add(new LogLine(data.getInt("logType"), line));
				}
			}
			return new JSONObject();
		});
	}

	/** A test's own call: the two accounts become friends of each other. */
	public void befriend(int ucidA, int ucidB) {
		friendsOf(ucidA).add(ucidB);
		friendsOf(ucidB).add(ucidA);
	}

	private List<Integer> friendsOf(int of) {
		return friends.computeIfAbsent(of, k -> new CopyOnWriteArrayList<Integer>());
	}

	/** The log lines that arrived under this log type and contain the text. */
	public int logLinesWith(int logType, String text) {
		int n = 0;
		for (LogLine line : logLines) {
			if (line.logType == logType && line.line.contains(text)) {
				n++;
			}
		}
		return n;
	}
}
