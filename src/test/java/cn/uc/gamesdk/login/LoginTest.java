/*
 * Drives login, registration, game-account binding, saved accounts, password change, logout and
 * sid refresh through the LoginService actions the pages call, against StubUcid on the stub
 * server. A test initialises the SDK, waiting for every UI page, then opens a screen with
 * sdk.login or enterUserCenter and calls actions with Page.call. The listener's Result and
 * sdk.getSid show what the game sees, and server.ucid shows what the server recorded. game answers
 * as the game's own login would, accepting only hero with sword and otherwise returning the code
 * held in refusal. The history load flag is reset before each test.
 */
package cn.uc.gamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import cn.uc.gamesdk.GameUserLoginResult;
import cn.uc.gamesdk.IGameUserLogin;
import cn.uc.gamesdk.SdkTestSupport;
import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.control.LoginController;
import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.info.ExInfo;
import cn.uc.gamesdk.service.LoginService;
import cn.uc.gamesdk.stub.StubUcid;
import cn.uc.gamesdk.view.ClearableEditText;
import cn.uc.gamesdk.view.SdkWebActivity;
import cn.uc.gamesdk.view.StyledButton;

public class LoginTest extends SdkTestSupport {
	/**
	 * Empty parameters for actions that take none.
	 */
	private static final JSONObject NONE = new JSONObject();

	/** The game's own accounts: "hero" with password "sword"; its refusal code otherwise. */
	private int refusal = UCGameSDKStatusCode.LOGIN_GAME_USER_AUTH_FAIL;
	/**
	 * On success the sid is one the stub issued for that game account; on refusal the sid is null
	 * and the code is whatever refusal holds at that moment.
	 */
	private final IGameUserLogin game = (account, password) -> {
		GameUserLoginResult r = new GameUserLoginResult();
		boolean ok = account.equals("hero") && password.equals("sword");
		r.setLoginResult(ok ? UCGameSDKStatusCode.SUCCESS : refusal);
		r.setSid(ok ? server.ucid.gameSid(account) : null);
		return r;
	};

	@Before
	public void freshHistorySync() throws Exception {
		// ucidHistoryLoaded is static in LoginService and set back to false, so each test can
		// again see the one-time fill from the server.
		Field loaded = LoginService.class.getDeclaredField("ucidHistoryLoaded");
		loaded.setAccessible(true);
		loaded.set(null, false);
	}

	/** Also waits until every page of the install is stored, not only the login page. */
	@Override
	protected void initSdkOk() throws Exception {
		super.initSdkOk();
		waitFor(() -> pageStored("userCenter") && pageStored("forget_pwd"));
	}

	/**
	 * accountType 0 is a platform account and 1 a game account, as the history lists below show;
	 * rememberPassword is always true so that the password is saved.
	 */
	private static JSONObject login(String account, String password, int accountType) throws Exception {
		return new JSONObject().put("account", account).put("password", password).put("accountType", accountType)
				.put("rememberPassword", true);
	}

	private static JSONObject message(JSONObject result) throws Exception {
		return result.getJSONObject("message");
	}

	/**
	 * Reads one account type's saved list through getLoginHistory, as the page does.
	 */
	private static JSONArray history(Page page, int accountType) throws Exception {
		return message(page.call("LoginService", "getLoginHistory", new JSONObject().put("accountType", accountType)))
				.getJSONArray("data");
	}

	private static List<String> accounts(JSONArray history) throws Exception {
		List<String> accounts = new ArrayList<String>();
		for (int i = 0; i < history.length(); i++) {
			accounts.add(history.getJSONObject(i).getString("account"));
		}
		return accounts;
	}

	private int ucidOf(String account) {
		// The stub's ucid for a registered or server-made account name.
		return server.ucid.accounts.get(account).ucid;
	}

	@Test
	public void platformLoginGivesTheServersSidAndSavesTheAccount() throws Exception {
		initSdkOk();
		Result<String> result = new Result<String>();
		sdk.login(app, result);
		Page page = openScreen();
		// The account is registered on the stub after the screen opens; only the server needs it
		// before the login call.
		server.ucid.register("player1", "secret1");
		JSONObject r = message(page.call("LoginService", "login", login("player1", "secret1", 0)));
		assertTrue(r.toString(), r.getBoolean("success"));
		assertEquals(UCGameSDKStatusCode.SUCCESS, result.await().code.intValue());

		// The sid given to the page equals the SDK's, and the stub maps it to player1's ucid,
		// which GameConfig also holds.
		assertEquals(r.getJSONObject("data").getString("sid"), sdk.getSid());
		assertEquals(Integer.valueOf(ucidOf("player1")), server.ucid.ucidOf(sdk.getSid()));
		assertEquals(ucidOf("player1"), GameConfig.ucid);
		assertTrue(GameConfig.loggedIn);
		// The saved entry returns the password in plain form.
		JSONObject saved = history(page, 0).getJSONObject(0);
		assertEquals("player1", saved.getString("account"));
		assertEquals("secret1", saved.getString("password"));
	}

	@Test
	public void wrongPasswordReachesThePageOnly() throws Exception {
		initSdkOk();
		server.ucid.register("player1", "secret1");
		Result<String> result = new Result<String>();
		sdk.login(app, result);
		Page page = openScreen();
		JSONObject r = message(page.call("LoginService", "login", login("player1", "wrong", 0)));
		assertFalse(r.getBoolean("success"));
		// The stub's own error code reaches the page. The listener is not called, no sid is set
		// and nothing is saved.
		assertEquals(StubUcid.WRONG_PASSWORD, r.getInt("code"));
		assertNull(result.code);
		assertNull(sdk.getSid());
		assertEquals(0, history(page, 0).length());
	}

	@Test
	public void registerCreatesTheAccountAndLogsIn() throws Exception {
		initSdkOk();
		Result<String> result = new Result<String>();
		sdk.login(app, result);
		Page page = openScreen();
		JSONObject r = message(page.call("LoginService", "register", new JSONObject().put("name", "newbie")
				.put("nickName", "newbie").put("password", "pw123").put("email", "").put("mobile", "")));
		assertTrue(r.toString(), r.getBoolean("success"));
		// The stub received the password as given. Registering alone does not log in.
		assertEquals("pw123", server.ucid.accounts.get("newbie").password);
		assertNull("logged in only when the page asks", result.code);

		// doLoginForRegister logs in with the account just registered, and the history then lists
		// it under its ucid rather than its name.
		page.call("LoginService", "doLoginForRegister", NONE);
		assertEquals(UCGameSDKStatusCode.SUCCESS, result.await().code.intValue());
		assertEquals(Integer.valueOf(ucidOf("newbie")), server.ucid.ucidOf(sdk.getSid()));
		assertEquals(String.valueOf(ucidOf("newbie")), history(page, 0).getJSONObject(0).getString("account"));
	}

	@Test
	public void gameAccountIsAskedAndBound() throws Exception {
		initSdkOk();
		Result<String> result = new Result<String>();
		sdk.login(app, result, game, "Hero account");
		Page page = openScreen();
		// getLoginConfig reports the game login and the title passed to sdk.login.
		JSONObject config = message(page.call("LoginService", "getLoginConfig", NONE)).getJSONObject("data");
		assertTrue(config.getBoolean("allowGameLogin"));
		assertEquals("Hero account", config.getString("gameAccountTitle"));

		JSONObject r = message(page.call("LoginService", "login", login("hero", "sword", 1)));
		assertTrue(r.toString(), r.getBoolean("success"));
		assertEquals(UCGameSDKStatusCode.SUCCESS, result.await().code.intValue());
		// Binding made a platform account on the server, and the SDK's sid belongs to that
		// account's ucid.
		int ucid = server.ucid.bindings.get("hero");
		assertEquals(Integer.valueOf(ucid), server.ucid.ucidOf(sdk.getSid()));
		JSONObject saved = history(page, 1).getJSONObject(0);
		assertEquals("hero", saved.getString("account"));
		assertEquals(String.valueOf(ucid), saved.getString("bindedUcid"));
		// the platform account the server made for it, with the password it made up
		JSONObject platform = history(page, 0).getJSONObject(0);
		assertEquals(String.valueOf(ucid), platform.getString("account"));
		assertEquals(server.ucid.accounts.get(String.valueOf(ucid)).password, platform.getString("password"));
		assertTrue(platform.getBoolean("isRandomPassword"));
	}

	@Test
	public void gamesRefusalReachesThePageWithoutBinding() throws Exception {
		initSdkOk();
		Result<String> result = new Result<String>();
		sdk.login(app, result, game, "Hero account");
		Page page = openScreen();
		String[] said = { "账号或密码错误，请重新输入", "网络错误，请稍后再试", "网络没有响应，请稍后再试" };
		int[] codes = { UCGameSDKStatusCode.LOGIN_GAME_USER_AUTH_FAIL, UCGameSDKStatusCode.LOGIN_GAME_USER_NETWORK_FAIL,
				UCGameSDKStatusCode.LOGIN_GAME_USER_OTHER_FAIL };
		// Each game refusal code gives code -5 on the page with its own message; for example,
		// LOGIN_GAME_USER_NETWORK_FAIL gives the second text.
		for (int i = 0; i < codes.length; i++) {
			refusal = codes[i];
			JSONObject r = message(page.call("LoginService", "login", login("hero", "wrong", 1)));
			assertFalse(r.getBoolean("success"));
			assertEquals(-5, r.getInt("code"));
			assertEquals(said[i], r.getString("msg"));
		}
		// When the game refuses, no bind request is made, the listener is not called and no sid is
		// set.
		assertEquals(0, server.count("ucid.bind.verify"));
		assertNull(result.code);
		assertNull(sdk.getSid());
	}

	@Test
	public void gameLoginBeforeInitGivesNoInit() throws Exception {
		Result<String> result = new Result<String>();
		sdk.login(app, result, game, "Hero account");
		assertEquals(UCGameSDKStatusCode.NO_INIT, result.await().code.intValue());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void savedAccountsOfBothTypesAreListedAndDeleted() throws Exception {
		initSdkOk();
		// Two platform logins, each closed with exitSdk, then a game login whose binding adds a
		// third platform account.
		loginOk("player1", "secret1").call("LoginService", "exitSdk", NONE);
		loginOk("player2", "secret2").call("LoginService", "exitSdk", NONE);
		sdk.login(app, new Result<String>(), game, "Hero account");
		Page page = openScreen();
		page.call("LoginService", "login", login("hero", "sword", 1));
		// The server-made account is listed under its ucid as text.
		String bound = String.valueOf(server.ucid.bindings.get("hero"));
		// latest first
		assertEquals("[" + bound + ", player2, player1]", accounts(history(page, 0)).toString());
		assertEquals("[hero]", accounts(history(page, 1)).toString());

		// Deleting by type and account removes only that entry from that type's list.
		page.call("LoginService", "deleteLoginHistory", new JSONObject().put("accountType", 0).put("account", "player1"));
		page.call("LoginService", "deleteLoginHistory", new JSONObject().put("accountType", 1).put("account", "hero"));
		assertEquals("[" + bound + ", player2]", accounts(history(page, 0)).toString());
		assertEquals(0, history(page, 1).length());
	}

	@Test
	public void emptySavedListIsFilledOnceFromTheServer() throws Exception {
		initSdkOk();
		Page page = loginOk("player1", "secret1");
		// Deleting the only saved account empties the list, so getLoginHistory fills it once from
		// ucid.user.ucidHistory, which lists the account by its ucid.
		page.call("LoginService", "deleteLoginHistory", new JSONObject().put("accountType", 0).put("account", "player1"));
		assertEquals("[" + ucidOf("player1") + "]", accounts(history(page, 0)).toString());
		assertEquals(1, server.count("ucid.user.ucidHistory"));

		// Emptying the list again makes no second server call, since the load flag stays set.
		page.call("LoginService", "deleteLoginHistory",
				new JSONObject().put("accountType", 0).put("account", String.valueOf(ucidOf("player1"))));
		assertEquals(0, history(page, 0).length());
		assertEquals(1, server.count("ucid.user.ucidHistory"));
	}

	@Test
	public void changedPasswordWorksAndTheOldOneIsRefused() throws Exception {
		initSdkOk();
		loginOk("player1", "secret1").call("LoginService", "exitSdk", NONE);
		// exitSdk closed the screen but kept the session; oldSid is compared after the change.
		String oldSid = sdk.getSid();
		sdk.enterUserCenter(app, new Result<String>());
		Page center = openScreen();
		JSONObject r = message(center.call("LoginService", "changePassword",
				new JSONObject().put("oldPassword", "secret1").put("password", "secret2")));
		assertTrue(r.toString(), r.getBoolean("success"));
		// changePassword gives a new sid for the same ucid and updates the saved password.
		assertNotEquals(oldSid, sdk.getSid());
		assertEquals(Integer.valueOf(ucidOf("player1")), server.ucid.ucidOf(sdk.getSid()));
		assertEquals("secret2", history(center, 0).getJSONObject(0).getString("password"));
		center.call("LoginService", "exitSdk", NONE);

		sdk.login(app, new Result<String>());
		Page page = openScreen();
		// After the change, the old password gets WRONG_PASSWORD and the new one logs in.
		assertEquals(StubUcid.WRONG_PASSWORD, message(page.call("LoginService", "login", login("player1", "secret1", 0))).getInt("code"));
		assertTrue(message(page.call("LoginService", "login", login("player1", "secret2", 0))).getBoolean("success"));
	}

	@Test
	public void logoutClearsTheSession() throws Exception {
		initSdkOk();
		loginOk("player1", "secret1").call("LoginService", "exitSdk", NONE);
		Result<String> closed = new Result<String>();
		sdk.enterUserCenter(app, closed);
		openScreen().call("LoginService", "logout", NONE);
		// logout leaves an empty sid, not null, and clears loggedIn; the user center then refuses
		// with NO_LOGIN.
		assertEquals("", sdk.getSid());
		assertFalse(GameConfig.loggedIn);

		Result<String> refused = new Result<String>();
		sdk.enterUserCenter(app, refused);
		assertEquals(UCGameSDKStatusCode.NO_LOGIN, refused.await().code.intValue());
	}

	@Test
	public void sidRefreshKeepsTheSessionAndLogsInAgainWhenItExpired() throws Exception {
		initSdkOk();
		loginOk("player1", "secret1").call("LoginService", "exitSdk", NONE);
		String first = sdk.getSid();
		// what the 60-second timer set up by scheduleSidRefresh calls once the sid is near its timeout
		Method refresh = LoginController.class.getDeclaredMethod("refreshLogin");
		refresh.setAccessible(true);

		// refreshLogin is static and returns true on success. The first call sends the current sid
		// to ucid.user.refreshLogin and gets a new one for the same ucid.
		assertTrue((Boolean) refresh.invoke(null));
		assertEquals(first, server.last("ucid.user.refreshLogin").data().getString("sid"));
		String second = sdk.getSid();
		assertNotEquals(first, second);
		assertEquals(Integer.valueOf(ucidOf("player1")), server.ucid.ucidOf(second));

		// With the sid expired on the stub, refresh falls back to a second ucid.user.login using
		// the saved form, still without starting a screen.
		server.ucid.expire(second);
		assertTrue("logged in again with the last form", (Boolean) refresh.invoke(null));
		assertEquals(2, server.count("ucid.user.login"));
		assertEquals(Integer.valueOf(ucidOf("player1")), server.ucid.ucidOf(sdk.getSid()));
		assertNull("no login page for a refused refresh", shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void expiredSidOpensTheLoginPage() throws Exception {
		initSdkOk();
		loginOk("player1", "secret1").call("LoginService", "exitSdk", NONE);
		sdk.enterUserCenter(app, new Result<String>());
		Page center = openScreen();
		// Expiring the sid makes the next action answer LOGIN_REQUIRED. The SDK then starts the
		// login page, recognised by its h5EntryKey extra.
		server.ucid.expire(sdk.getSid());
		JSONObject r = message(center.call("LoginService", "changePassword",
				new JSONObject().put("oldPassword", "secret1").put("password", "secret2")));
		assertEquals(StubUcid.LOGIN_REQUIRED, r.getInt("code"));
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("login", shadowOf(app).getNextStartedActivity().getStringExtra("h5EntryKey"));
	}

	@Test
	public void userCenterOpensAfterLoginAndClosingGivesZero() throws Exception {
		initSdkOk();
		loginOk("player1", "secret1").call("LoginService", "exitSdk", NONE);
		Result<String> first = new Result<String>();
		sdk.enterUserCenter(app, first);
		Page center = openScreen();
		waitFor(() -> center.url() != null);
		// The user center screen loads its index page.
		assertTrue(center.url(), center.url().endsWith("/userCenter/index.html"));
		// Closing by exitSdk and closing by finishing the screen both report SUCCESS.
		center.call("LoginService", "exitSdk", NONE);
		assertEquals(UCGameSDKStatusCode.SUCCESS, first.await().code.intValue());

		ExInfo exInfo = new ExInfo();
		Result<String> second = new Result<String>();
		// The ExInfo passed in is kept on the game params as the same object.
		sdk.enterUserCenter(app, second, exInfo);
		assertSame(exInfo, GameConfig.gameParams.getExInfo());
		Page again = openScreen();
		again.controller.get().finish();
		assertEquals(UCGameSDKStatusCode.SUCCESS, second.await().code.intValue());
	}

	@Test
	public void nativeLoginPageLogsInThroughLoginController() throws Exception {
		initSdkOk();
		server.ucid.register("player1", "secret1");
		Result<String> result = new Result<String>();
		sdk.login(app, result);
		// Takes the web intent sdk.login queued; the native screen is then built by hand in
		// NATIVE_UI mode with page id 1.
		shadowOf(app).getNextStartedActivity();
		Intent intent = new Intent(app, SdkWebActivity.class)
				.putExtra(SdkWebActivity.ACTIVITY_WORK_TYPE, SdkWebActivity.ACTIVITY_WORK_TYPE_NATIVE_UI)
				.putExtra("nativePageId", 1).putExtra("uiBusiness", "login");
		Activity screen = Robolectric.buildActivity(SdkWebActivity.class, intent).setup().get();
		View root = screen.getWindow().getDecorView();
		// Fills the first two input fields with account and password, then clicks the first
		// StyledButton to submit.
		List<ClearableEditText> fields = find(root, ClearableEditText.class);
		fields.get(0).getInputField().setText("player1");
		fields.get(1).getInputField().setText("secret1");
		find(root, StyledButton.class).get(0).performClick();

		assertEquals(UCGameSDKStatusCode.SUCCESS, result.await().code.intValue());
		assertEquals(Integer.valueOf(ucidOf("player1")), server.ucid.ucidOf(sdk.getSid()));
		waitFor(() -> screen.isFinishing());
		// The listener is called exactly once, even though the screen finishes afterwards.
		assertEquals(1, result.calls);
	}
}
