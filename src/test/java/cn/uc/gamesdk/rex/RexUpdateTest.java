/*
 * Checks that the SDK's UI projects are updated from the server. A test publishes a zipped node
 * version and sets the server's updateFreq. It then restarts the SDK as a fresh process would and
 * reads the database, the files on disk and the page the login screen opens. restartGame first
 * waits for the earlier init to finish, then clears the static state a new process would not have,
 * so the two runs don't overlap. The zip helper builds packages in memory, including a truncated
 * one for the broken case.
 */
package cn.uc.gamesdk.rex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.uc.gamesdk.SdkTestSupport;
import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.db.DaoFactory;
import cn.uc.gamesdk.model.RexNode;
import cn.uc.gamesdk.network.SdkResponse;
import cn.uc.gamesdk.stub.StubUpdate;
import cn.uc.gamesdk.view.SdkWebActivity;

/** Job 15: a newer UI project version on the server, checked for by the server's updateFreq, is what the screen loads. */
public class RexUpdateTest extends SdkTestSupport {
	private static final String LOGIN_V2 = "<html><body>login v2</body></html>";
	/**
	 * A node.json listing ./index.html with action D; after the update that file must be gone.
	 */
	private static final String DELETE_INDEX = "{\"files\":[{\"file\":\"./index.html\",\"action\":\"D\"}]}";

	@Before
	public void nothingHearsAnswersYet() {
		// The interceptor is static and outlives a test; clearing it makes restartGame's first
		// wait depend on this test's own init.
		SdkResponse.setUpdateFreqInterceptor(null);
	}

	@Test
	public void newPageVersionOnTheServerIsWhatTheScreenLoads() throws Exception {
		initSdkOk();
		// Version 2 of node login, entry main.html, ships the new page and the delete list.
		server.update.publish("sdkui", "login", "2", "main.html", zip("main.html", LOGIN_V2, "node.json", DELETE_INDEX));
		// Unlike 0 in the next test, 1 runs the check without an update screen, so the test waits
		// for a valid project instead.
		server.updateFreq = 1;
		assertEquals(UCGameSDKStatusCode.SUCCESS, restartGame().await().code.intValue());
		waitFor(() -> UiRexController.hasValidProject(false));

		JSONObject check = server.last("update.match.check").data();
		assertEquals("sdkui", check.getString("projectNbr"));
		// The check reports the installed login node at version 1.
		assertTrue(check.getJSONArray("nodes").toString().contains("{\"nbr\":\"login\",\"ver\":\"1\"}"));
		StubUpdate.Node login = server.update.nodes.get("login");
		JSONObject down = server.last("update.package.down").data();
		assertEquals(login.file, down.getString("file"));
		// The download asks for the file and downKey the server published for the node.
		assertEquals(login.downKey, down.getString("downKey"));

		sdk.login(app, new Result<String>());
		Page page = openScreen();
		waitFor(() -> page.url() != null);
		assertTrue(page.url(), page.url().endsWith("/sdkui/login/main.html"));
		File pageFile = new File(page.url().substring("file://".length()));
		assertEquals(LOGIN_V2, read(pageFile));
		assertFalse("the node's delete list", new File(pageFile.getParentFile(), "index.html").exists());
		// The database now records version 2.
		assertEquals("2", loginNode().getVersion());
	}

	@Test
	public void updateFreqZeroAtInitRunsTheUpdateScreenAndInitStillReports() throws Exception {
		initSdkOk();
		server.update.publish("sdkui", "login", "2", "main.html", zip("main.html", LOGIN_V2));
		// With 0, init opens the update screen itself.
		server.updateFreq = 0;
		Result<String> init = restartGame();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The screen is built from the intent init started, as the system would.
		ActivityController<SdkWebActivity> screen = Robolectric.buildActivity(SdkWebActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();

		// init still reports SUCCESS while the update screen runs.
		assertEquals(UCGameSDKStatusCode.SUCCESS, init.await().code.intValue());
		waitFor(() -> screen.get().isFinishing());
		// The new entry is returned without opening the login screen.
		String url = UiRexController.getUiHtmlEntry("login");
		assertTrue(url, url.endsWith("/sdkui/login/main.html"));
		assertEquals(LOGIN_V2, read(new File(url.substring("file://".length()))));
	}

	@Test
	public void versionAlreadyCurrentDownloadsNothing() throws Exception {
		initSdkOk();
		// Version 1 is what is installed, so nothing should be fetched.
		server.update.publish("sdkui", "login", "1", "index.html", zip("index.html", LOGIN_V2));
		server.updateFreq = 1;
		restartGame().await();
		// updating false after at least one check means the checker is done; only then can the
		// counts be trusted.
		waitFor(() -> server.count("update.match.check") >= 1 && !RexUpdateChecker.updating);

		assertEquals(0, server.count("update.package.down"));
		// No project came from the server, so hasValidProject(false) stays false.
		assertFalse(UiRexController.hasValidProject(false));
		assertEquals("1", loginNode().getVersion());
	}

	@Test
	public void brokenZipLeavesTheOldProjectInUse() throws Exception {
		initSdkOk();
		String entry = UiRexController.getUiHtmlEntry("login");
		String oldPage = read(new File(entry.substring("file://".length())));
		char[] text = new char[8000];
		// Seed 1 gives the same text every run; 8000 random letters keep the compressed entry
		// large enough for the cut below to fall inside it.
		Random random = new Random(1);
		for (int i = 0; i < text.length; i++) {
			text[i] = (char) ('a' + random.nextInt(26));
		}
		byte[] whole = zip("index.html", new String(text));
		// Only the first half of the zip is published, so unpacking it fails.
		server.update.publish("sdkui", "login", "2", "index.html", Arrays.copyOf(whole, whole.length / 2));
		server.updateFreq = 1;
		restartGame().await();
		waitFor(() -> UiRexController.hasValidProject(false));

		sdk.login(app, new Result<String>());
		Page page = openScreen();
		waitFor(() -> page.url() != null);
		// The login screen opens the same entry as before, with the file unchanged and the version
		// still 1.
		assertEquals(entry, page.url());
		assertEquals(oldPage, read(new File(entry.substring("file://".length()))));
		assertEquals("1", loginNode().getVersion());
	}

	/**
	 * The game starts again, as a new process would: nothing in memory hears the server's answers or holds entries.
	 * The first install ends by listening to the answers; only then has the first process done its work.
	 */
	private Result<String> restartGame() throws Exception {
		// The earlier init ends by setting the interceptor; waiting for it means its work is done
		// before state is reset.
		waitFor(() -> SdkResponse.getUpdateFreqInterceptor() != null);
		SdkResponse.setUpdateFreqInterceptor(null);
		RexPathHelper.reset();
		// Clearing the interceptor, cached paths and this flag makes initSDK run fully again.
		GameConfig.initialized = false;
		Result<String> result = new Result<String>();
		sdk.initSDK(app, UCLogLevel.DEBUG, true, gameParams(), result);
		return result;
	}

	private static RexNode loginNode() {
		// Looks only in the project getValidRexProj(false) returns; null when it has no login
		// node.
		for (RexNode node : DaoFactory.getRexNodeDao().findByProj(DaoFactory.getRexProjDao().getValidRexProj(false))) {
			if ("login".equals(node.getRexNodeNbr())) {
				return node;
			}
		}
		return null;
	}

	private static byte[] zip(String... namesAndTexts) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// Arguments come as name, text pairs; an odd count throws on the missing text.
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
			zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		// Closing writes the zip's central directory, so the bytes are only complete after it.
		zip.close();
		return bytes.toByteArray();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
