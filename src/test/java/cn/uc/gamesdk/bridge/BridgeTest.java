/*
 * Drives the SDK's page bridge end to end under Robolectric, using the sdk, app and stub server
 * from SdkTestSupport. sdk.login starts SdkWebActivity in web-view mode with a business name.
 * openScreen gives a Page holding that screen's controller, its URL and its bridge. Page.call, or
 * Page.bridge.exec, invokes a service action the way the page's script would. A result returns
 * either as exec's return value or as script text that poll hands out. Each Result records the
 * code the SDK's listener received, and await blocks until that code is set.
 */
package cn.uc.gamesdk.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import cn.uc.gamesdk.SdkTestSupport;
import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.bridge.api.BridgeResult;
import cn.uc.gamesdk.rex.UiRexController;
import cn.uc.gamesdk.view.SdkWebActivity;
import cn.uc.gamesdk.view.StyledButton;

public class BridgeTest extends SdkTestSupport {

	@Test
	public void loginOpensTheLoginPageAndClosingGivesLoginExit() throws Exception {
		// The SDK must be initialised first; the next test shows that login before init opens
		// nothing.
		initSdkOk();
		Result<String> result = new Result<String>();
		sdk.login(app, result);

		// peekNextStartedActivity leaves the intent in the shadow's queue, unlike
		// getNextStartedActivity, which removes it.
		Intent intent = shadowOf(app).peekNextStartedActivity();
		assertEquals(SdkWebActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(SdkWebActivity.ACTIVITY_WORK_TYPE_WEBVIEW, intent.getIntExtra(SdkWebActivity.ACTIVITY_WORK_TYPE, 0));
		assertEquals("login", intent.getStringExtra("uiBusiness"));
		assertTrue("started from the application, so in a new task", (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		Page page = openScreen();
		// The URL is only known once the web view has started loading, so the test polls for it
		// instead of reading it at once.
		waitFor(() -> page.url() != null);
		String url = page.url();
		assertEquals(UiRexController.getUiHtmlEntry("login"), url);
		// the page's bridge library lies where the page's <script src="../common/bridge.js"> finds it
		File pageFile = new File(url.substring("file://".length()));
		// Two getParentFile calls climb from the page file past its own folder, the level that
		// ../common resolves against.
		assertTrue(new File(pageFile.getParentFile().getParentFile(), "common/bridge.js").exists());
		// Opening and showing the page must not call the listener; only closing or logging in
		// does.
		assertNull(result.code);
		// the top bar's buttons, enabled and not pressed, show their normal background (the first entry)
		for (StyledButton button : find(page.controller.get().getWindow().getDecorView(), StyledButton.class)) {
			StateListDrawable background = (StateListDrawable) button.getBackground();
			assertEquals(button.getText().toString(), 0, background.findStateDrawableIndex(button.getDrawableState()));
		}

		page.controller.get().finish();
		// Finishing the screen is what reports LOGIN_EXIT to the listener; await blocks until that
		// call arrives.
		assertEquals(UCGameSDKStatusCode.LOGIN_EXIT, result.await().code.intValue());
	}

	@Test
	public void loginBeforeInitGivesNoInitAndOpensNothing() throws Exception {
		Result<String> result = new Result<String>();
		sdk.login(app, result);
		// With no init the listener gets NO_INIT straight away, and no activity is queued, so
		// getNextStartedActivity returns null.
		assertEquals(UCGameSDKStatusCode.NO_INIT, result.await().code.intValue());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void untrustedAddressAfterTheNativePageIsRefused() throws Exception {
		initSdkOk();
		sdk.login(app, new Result<String>());
		Page page = openScreen();
		waitFor(() -> page.url() != null);
		// the native login page takes the same screen, which drops its web view
		page.controller.newIntent(new Intent(app, SdkWebActivity.class)
				.putExtra(SdkWebActivity.ACTIVITY_WORK_TYPE, SdkWebActivity.ACTIVITY_WORK_TYPE_NATIVE_UI)
				.putExtra("nativePageId", 1).putExtra("uiBusiness", "login"));
		// A load from an outside http address must be refused with a toast, and it must not close
		// the screen.
		page.controller.get().loadUrl("http://untrusted.example/page.html");
		// String.valueOf turns a missing toast (null) into text, so the loop keeps waiting. Only
		// the end of the message is matched.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("访问被禁止"));
		assertFalse(page.controller.get().isFinishing());
	}

	@Test
	public void unknownServiceOrActionGetsNotFound() throws Exception {
		initSdkOk();
		sdk.login(app, new Result<String>());
		Page page = openScreen();

		// An unknown service, and an unknown action on a known service, must both give the same
		// shape of answer.
		for (String[] call : new String[][] { { "NoSuchService", "login" }, { "LoginService", "noSuchAction" } }) {
			JSONObject r = page.call(call[0], call[1], new JSONObject());
			// The bridge call itself reports status OK; the failure lies inside message, as
			// success false with a msg naming the service and the action.
			assertEquals(BridgeResult.Status.OK.ordinal(), r.getInt("status"));
			JSONObject message = r.getJSONObject("message");
			assertFalse(message.getBoolean("success"));
			assertEquals("Service=" + call[0] + ",Action=" + call[1] + " not found", message.getString("msg"));
		}
	}

	@Test
	public void asyncResultReachesThePageThroughTheCallbackQueue() throws Exception {
		initSdkOk();
		sdk.login(app, new Result<String>());
		Page page = openScreen();

		// getLoginHistory is not isSynch: exec answers at once with nothing, the result comes as a queued callback
		String returned = page.bridge.exec("LoginService", "getLoginHistory", "cb7", "{\"accountType\":0}");
		assertEquals("", returned);
		StringBuilder js = new StringBuilder();
		// poll gives an empty string until the background result is queued; appending each poll
		// keeps whatever arrived, and the loop stops at the first non-empty chunk.
		waitFor(() -> js.append(page.bridge.poll()).length() > 0);
		String head = "bridge.callbackFromNative(\"cb7\",";
		assertTrue(js.toString(), js.toString().startsWith(head) && js.toString().endsWith(");\n"));
		// Cuts the callback head and the trailing ");\n" (three characters) to leave only the
		// JSON, e.g. bridge.callbackFromNative("cb7",{…});\n gives {…}.
		JSONObject r = new JSONObject(js.substring(head.length(), js.length() - 3));
		assertEquals(BridgeResult.Status.OK.ordinal(), r.getInt("status"));
		assertFalse(r.getBoolean("keepCallback"));
		assertTrue(r.getJSONObject("message").getBoolean("success"));
		// The data array is empty because this test saved no account for type 0.
		assertEquals(0, r.getJSONObject("message").getJSONArray("data").length());
		// A second poll returns empty, so each queued callback is handed out exactly once.
		assertEquals("taken once", "", page.bridge.poll());
	}
}
