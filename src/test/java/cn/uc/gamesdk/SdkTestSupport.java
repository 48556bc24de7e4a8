/*
 * Base class for Robolectric tests that drive the SDK end to end against StubSdkServer. Each test
 * starts a server and resets SDK statics in startServer, then stops the server in stopServer.
 * initSdk, loginOk and openScreen play the game's part. Page plays a web page's part by calling
 * NativeBridge.exec and reading the queued JavaScript callbacks through poll. waitFor runs the
 * main looper between checks, so posted work and callbacks run on the test thread.
 */
package cn.uc.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.os.Looper;
import cn.uc.gamesdk.bridge.api.NativeBridge;
import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.db.DaoFactory;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.network.HostConfig;
import cn.uc.gamesdk.rex.RexPathHelper;
import cn.uc.gamesdk.rex.UiRexController;
import cn.uc.gamesdk.storage.SdkPreference;
import cn.uc.gamesdk.stub.StubSdkServer;
import cn.uc.gamesdk.view.SdkWebActivity;

/** Runs the SDK against the stand-in server, as a game would, with a fresh SDK state per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {
	protected Application app;
	protected StubSdkServer server;
	protected UCGameSDK sdk = UCGameSDK.defaultSDK();

	/** A game's listener that a test can wait on. */
	public static class Result<T> implements UCCallbackListener<T> {
		/**
		 * The fields are volatile because the listener may run on another thread while the test
		 * thread polls in await; data is written before code, so once code is non-null, data is
		 * visible too.
		 */
		public volatile Integer code;
		public volatile T data;
		public volatile int calls;

		@Override
		public void callback(int statusCode, T data) {
			this.data = data;
			this.code = statusCode;
			// calls lets a test assert that the listener fired exactly once, while await returns
			// on the first call.
			calls++;
		}

		public Result<T> await() {
			// waitFor fails the test if the listener has not fired within 10 s.
			waitFor(() -> code != null);
			return this;
		}
	}

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StubSdkServer.start();
		// These resets run before the test body, so init state, login state and scoped URLs from
		// an earlier test cannot reach the next initSdk.
		forgetStatics(DaoFactory.class, SdkPreference.class);
		HostConfig.scopeUrls.clear();
		RexPathHelper.reset();
		GameConfig.initialized = false;
		GameConfig.loggedIn = false;
		GameConfig.sid = null;
	}

	/** Statics outlive a Robolectric test while the application and its files don't: drops these classes' caches. */
	public static void forgetStatics(Class<?>... caches) throws Exception {
		for (Class<?> cache : caches) {
			for (Field field : cache.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				// Only non-final, non-primitive statics are cleared: final fields cannot be set
				// this way and primitives cannot hold null, so a static int or a final TAG stays
				// as it was.
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected GameParamInfo gameParams() {
		GameParamInfo params = new GameParamInfo();
		params.setCpId(20);
		params.setGameId(119474);
		params.setServerId(1);
		return params;
	}

	/** initSDK against the stand-in, in debug mode, waiting for its listener. */
	protected Result<String> initSdk() throws Exception {
		Result<String> result = new Result<String>();
		// The host is set before initSDK, so the init requests go to StubSdkServer.
		sdk.setAlternateDebugHost(server.host());
		sdk.initSDK(app, UCLogLevel.DEBUG, true, gameParams(), result);
		return result.await();
	}

	/** initSDK that must succeed; waits for the UI project's first install too, so no test leaves it running. */
	protected void initSdkOk() throws Exception {
		assertEquals(UCGameSDKStatusCode.SUCCESS, initSdk().code.intValue());
		// pageStored("login") becomes true only after the login page has been written to storage,
		// so the next test's reset cannot race with that install.
		waitFor(() -> pageStored("login"));
	}

	/** Whether the page of this entry key is on storage, as the screen finds it after rebuilding the entries. */
	protected static boolean pageStored(String key) {
		// The entries are rebuilt before each lookup, so a repeated check sees files written since
		// the last call.
		UiRexController.initUiHtmlEntryConf();
		String url = RexPathHelper.getUiHtmlEntry(key);
		return url != null && url.startsWith("file:///") && !url.startsWith("file:///android_asset")
				&& new File(url.substring("file://".length())).exists();
	}

	/** Logs in as the login page does (an account the server already has), returning the page. */
	protected Page loginOk(String account, String password) throws Exception {
		if (!server.ucid.accounts.containsKey(account)) {
			// Only an unknown account is registered, so calling loginOk twice with the same
			// account reuses it.
			server.ucid.register(account, password);
		}
		Result<String> result = new Result<String>();
		sdk.login(app, result);
		// sdk.login is expected to start SdkWebActivity; openScreen takes that intent and fails
		// the test if none was started.
		Page page = openScreen();
		// The arguments mirror what UlvPageController puts into LoginVo: accountType 0 and
		// rememberPassword true.
		JSONObject login = page.call("LoginService", "login", new JSONObject().put("account", account)
				.put("password", password).put("accountType", 0).put("rememberPassword", true));
		// Using login.toString() as the message shows the page's reply whenever the game's
		// listener gets a non-success code.
		assertEquals(login.toString(), UCGameSDKStatusCode.SUCCESS, result.await().code.intValue());
		return page;
	}

	/** The screen that the SDK asked to start last, opened as Android would open it. */
	protected Page openScreen() {
		// getNextStartedActivity removes the intent from Robolectric's queue, so each started
		// screen can be opened only once.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		// setup runs the activity through creation and resume, so its WebView exists when Page
		// looks for it.
		return new Page(Robolectric.buildActivity(SdkWebActivity.class, intent).setup());
	}

	/** Plays a page's part: calls the object that the page's bridge.js calls, with the same arguments. */
	public static class Page {
		public final ActivityController<SdkWebActivity> controller;
		public final WebView webView;
		public final NativeBridge bridge;
		private int nextCallbackId;

		Page(ActivityController<SdkWebActivity> controller) {
			this.controller = controller;
			// Takes the first WebView in tree order as found by find.
			webView = find(controller.get().getWindow().getDecorView(), WebView.class).get(0);
			// The object registered under JS_OBJECT_NAME, the same one the page's script calls.
			bridge = (NativeBridge) shadowOf(webView).getJavascriptInterface(NativeBridge.JS_OBJECT_NAME);
		}

		public String url() {
			return shadowOf(webView).getLastLoadedUrl();
		}

		/** The final result ({status, message, keepCallback}) the page gets for one call, waiting for an async one. */
		public JSONObject call(String service, String action, JSONObject args) throws Exception {
			// The service name plus a per-Page counter makes each id unique within the page, such
			// as "LoginService0" and then "LoginService1".
			final String id = service + (nextCallbackId++);
			String result = bridge.exec(service, action, id, args.toString());
			// A non-empty return means the call finished synchronously; an empty one means the
			// result comes later through poll.
			if (!result.isEmpty()) {
				return new JSONObject(result);
			}
			final StringBuilder js = new StringBuilder();
			final String head = "bridge.callbackFromNative(\"" + id + "\",";
			final JSONObject[] last = new JSONObject[1];
			waitFor(() -> {
				js.append(bridge.poll());
				// Each pass parses every callback statement for this id, then deletes the text up
				// to its header so later passes do not read it again; callbacks for other ids are
				// skipped.
				for (int at; (at = js.indexOf(head)) >= 0; js.delete(0, at + head.length())) {
					String statement = js.substring(at + head.length());
					// The argument runs up to the first ");\n" after the header;
					// bridge.callbackFromNative("LoginService0",{"status":1});\n gives
					// {"status":1}.
					last[0] = new JSONObject(statement.substring(0, statement.indexOf(");\n")));
				}
				// Results with keepCallback true are recorded but do not end the wait; only a
				// result without it does, and that result is returned.
				return last[0] != null && !last[0].optBoolean("keepCallback");
			});
			return last[0];
		}
	}

	/** The views of this type in the tree below the view, in order. */
	public static <T> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			// A matching view is added without searching its children, so find(decor,
			// ViewGroup.class) returns only the decor view.
			found.add(type.cast(view));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				// idle runs tasks posted to the main looper, such as runOnUiThread bodies, which
				// would not otherwise run while the test thread waits.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				// The pause gives background threads time to make progress between checks.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// An exception from the condition, such as a JSON parse error, fails the test at once
			// instead of being retried.
			throw new AssertionError(e);
		}
		// Reached only when 10 s pass without the condition holding.
		fail("timed out");
	}
}
