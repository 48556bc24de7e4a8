/*
 * Calls the SDK's friend list, VIP and game-data entry points and checks both each callback's
 * Result and what the test server recorded. Accounts are registered and linked on the server
 * directly, and VIP data is put in its map, so each answer can be compared with known input.
 * Without login, or once the server drops the session, the SDK must answer NO_LOGIN. Before login
 * no request is sent at all.
 */
package cn.uc.gamesdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import cn.uc.gamesdk.SdkTestSupport;
import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.info.UCFriendList;
import cn.uc.gamesdk.info.VipInfo;
import cn.uc.gamesdk.stub.StubSocial;

/** Friends, VIP and game data, from the UCGameSDK entry points against the stand-in server. */
public class SocialTest extends SdkTestSupport {

	@Test
	public void friendListPageComesFromTheServer() throws Exception {
		initSdkOk();
		loginOk("alice", "secret1");
		// alice's ucid is read from the server after loginOk registered her.
		int alice = server.ucid.accounts.get("alice").ucid;
		server.social.befriend(alice, server.ucid.register("bob", "pw").ucid);
		int carol = server.ucid.register("carol", "pw").ucid;
		// bob is befriended first and carol second, the order the page check below relies on.
		server.social.befriend(alice, carol);

		Result<UCFriendList> result = new Result<UCFriendList>();
		// With 2, 1, 0 the answer holds only the second friend, carol, while the total still
		// counts both.
		sdk.getUCZoneFriendList(app, 2, 1, 0, result);
		assertEquals(UCGameSDKStatusCode.SUCCESS, result.await().code.intValue());
		assertEquals(2, result.data.getTotalCount());
		assertEquals(1, result.data.getEntityList().size());
		assertEquals(carol, result.data.getEntityList().get(0).getUcid());
		// The request carries the game's sid.
		assertEquals(GameConfig.sid, server.last("ucid.sns.getFriends").data().getString("sid"));
	}

	@Test
	public void vipIsWhatTheServerSet() throws Exception {
		initSdkOk();
		loginOk("alice", "secret1");
		Result<Boolean> before = new Result<Boolean>();
		sdk.isUCVip(app, before);
		assertEquals(UCGameSDKStatusCode.SUCCESS, before.await().code.intValue());
		// With no VIP record on the server yet, the call succeeds with false.
		assertFalse(before.data);

		Map<String, Integer> privileges = new LinkedHashMap<String, Integer>();
		// The LinkedHashMap keeps gift before discount, which the indexes below rely on.
		privileges.put("gift", 1);
		privileges.put("discount", 0);
		server.social.vips.put(server.ucid.accounts.get("alice").ucid,
				new StubSocial.Vip(3, "2024-01-01", "2024-12-31", privileges));
		Result<Boolean> after = new Result<Boolean>();
		// isVip reads the same server record as isUCVip.
		sdk.isVip(app, after);
		assertTrue(after.await().data);

		Result<VipInfo> info = new Result<VipInfo>();
		sdk.getVipInfo(app, info);
		assertEquals(UCGameSDKStatusCode.SUCCESS, info.await().code.intValue());
		// Status 1 for an account with a record; grade, validity and privileges are passed through
		// as set.
		assertEquals(1, info.data.getStatus());
		assertEquals(3, info.data.getGrade());
		assertEquals("2024-01-01", info.data.getValidFrom());
		assertEquals("2024-12-31", info.data.getValidTo());
		assertEquals(2, info.data.getPrivilegeList().size());
		assertEquals("gift", info.data.getPrivilegeList().get(0).getpId());
		assertEquals(1, info.data.getPrivilegeList().get(0).getEnjoy());
		assertEquals(0, info.data.getPrivilegeList().get(1).getEnjoy());
	}

	@Test
	public void friendsAndVipNeedLogin() throws Exception {
		initSdkOk();
		Result<UCFriendList> friends = new Result<UCFriendList>();
		sdk.getUCZoneFriendList(app, 1, 10, 0, friends);
		Result<Boolean> vip = new Result<Boolean>();
		sdk.isUCVip(app, vip);
		Result<VipInfo> info = new Result<VipInfo>();
		sdk.getUCVipInfo(app, info);
		assertEquals(UCGameSDKStatusCode.NO_LOGIN, friends.await().code.intValue());
		assertEquals(UCGameSDKStatusCode.NO_LOGIN, vip.await().code.intValue());
		assertEquals(UCGameSDKStatusCode.NO_LOGIN, info.await().code.intValue());
		// None of the three reached the server: the login check answered first.
		assertEquals(0, server.count("ucid.sns.getFriends") + server.count("ucid.vip.isVip") + server.count("ucid.vip.info"));
	}

	@Test
	public void serverFailuresAreMappedPerBusiness() throws Exception {
		initSdkOk();
		loginOk("alice", "secret1");
		Result<UCFriendList> badPage = new Result<UCFriendList>();
		// Page 0 ends in GETFRINDS_FAIL, the friend list's own failure code.
		sdk.getUCZoneFriendList(app, 0, 10, 0, badPage);
		assertEquals(UCGameSDKStatusCode.GETFRINDS_FAIL, badPage.await().code.intValue());

		// The server ends the session: it answers "login required" (11).
		server.ucid.sessions.clear();
		Result<UCFriendList> friends = new Result<UCFriendList>();
		sdk.getUCZoneFriendList(app, 1, 10, 0, friends);
		Result<Boolean> vip = new Result<Boolean>();
		sdk.isUCVip(app, vip);
		Result<VipInfo> info = new Result<VipInfo>();
		sdk.getUCVipInfo(app, info);
		// A lost session maps to NO_LOGIN for each call, not to that call's own failure code.
		assertEquals(UCGameSDKStatusCode.NO_LOGIN, friends.await().code.intValue());
		assertEquals(UCGameSDKStatusCode.NO_LOGIN, vip.await().code.intValue());
		// No data is delivered with the failure.
		assertNull(vip.data);
		assertEquals(UCGameSDKStatusCode.NO_LOGIN, info.await().code.intValue());
		assertNull(info.data);
	}

	@Test
	public void submittedGameDataReachesTheServer() throws Exception {
		// No login is needed to submit game data.
		initSdkOk();
		sdk.submitExtendData("loginGameRole", new JSONObject().put("roleId", "r1").put("roleLevel", 12));
		// The submission arrives in the background, so the test waits for the record.
		waitFor(() -> server.social.gameData.size() == 1);
		JSONObject arrived = server.social.gameData.get(0);
		assertEquals(119474, arrived.getInt("gameId"));
		// The category is the first argument, and the content is the JSON given.
		assertEquals("loginGameRole", arrived.getJSONObject("data").getString("category"));
		assertEquals(12, arrived.getJSONObject("data").getJSONObject("content").getInt("roleLevel"));
	}
}
