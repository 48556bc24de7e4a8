/*
 * Stand-in for the SDK server's UI resource update services (update.match.check at the update scope,
 * update.package.down at the host path): a plain stand-in, not the real server. The project version
 * it serves is what a test hands it (publish); it compares the nodes and versions the SDK sends with
 * that version, answers the project's nodes, and serves a node's zip by its file name and download key.
 */
package cn.uc.gamesdk.stub;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubUpdate {
	/** State code of a check for a project the server has no version of. */
	public static final int NO_PROJECT = 404;

	/** One node of the project version a test handed in. */
	public static class Node {
		public final String nbr, ver, entry, file, downKey;
		public final byte[] zip;

		Node(String nbr, String ver, String entry, byte[] zip) {
			this.nbr = nbr;
			this.ver = ver;
			this.entry = entry;
			this.zip = zip;
			file = nbr + "-" + ver + ".zip";
			downKey = UUID.randomUUID().toString();
		}

		JSONObject toJson() throws Exception {
			return new JSONObject().put("nbr", nbr).put("ver", ver).put("entry", entry).put("file", file)
					.put("downKey", downKey);
		}
	}

	/** The project the handed nodes belong to; null until a test publishes one. */
	public volatile String projectNbr;
	public final Map<String, Node> nodes = new ConcurrentHashMap<String, Node>();

	StubUpdate(StubSdkServer server) {
		server.register("update.match.check", (request, reply) -> {
			reply.updateFreq = server.updateFreq;
			JSONObject data = request.data();
			String asked = data.optString("projectNbr");
			JSONArray sent = data.optJSONArray("nodes");
			boolean sameProject = sent != null && (projectNbr == null || projectNbr.equals(asked));
			if (!sameProject && projectNbr == null) {
				return reply.fail(NO_PROJECT, "no project");
			}
			// The project as the server has it: for the SDK's own project, its nodes with the handed
			// ones in their place; for another project (a full package), the handed nodes only.
			JSONArray answer = new JSONArray();
			for (int i = 0; sameProject && i < sent.length(); i++) {
				JSONObject node = sent.getJSONObject(i);
				if (!nodes.containsKey(node.getString("nbr"))) {
					answer.put(new JSONObject().put("nbr", node.getString("nbr")).put("ver", node.getString("ver"))
							.put("entry", "").put("file", ""));
				}
			}
			for (Node node : nodes.values()) {
				answer.put(node.toJson());
			}
			return new JSONObject().put("projectNbr", sameProject ? asked : projectNbr).put("nodes", answer);
		});
		server.register("update.package.down", (request, reply) -> {
			if (!request.path.equals(StubSdkServer.HOST_PATH)) {
				return reply.fail(-1, "not at the host path");
			}
			JSONObject data = request.data();
			for (Node node : nodes.values()) {
				if (node.file.equals(data.optString("file")) && node.downKey.equals(data.optString("downKey"))) {
					return node.zip;
				}
			}
			return reply.fail(NO_PROJECT, "no such file");
		});
	}

	/** Hands the server a node of a newer project version: its version, page entry and zip. */
	public void publish(String projectNbr, String nbr, String ver, String entry, byte[] zip) {
		this.projectNbr = projectNbr;
		nodes.put(nbr, new Node(nbr, ver, entry, zip));
	}
}
