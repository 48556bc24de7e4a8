/*
 * Checks what initSDK leaves behind when it runs against the stub server. That covers the status
 * code, the UI project copied under the app's files directory, and the per-scope host URLs. It
 * also covers the si the server issued and SdkPreference now keeps. Other tests cover init with
 * the server stopped, a repeated init, and a new copy of the UI project when the stored pack time
 * no longer matches.
 */
package cn.uc.gamesdk.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import cn.uc.gamesdk.SdkTestSupport;
import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.db.DaoFactory;
import cn.uc.gamesdk.network.HostConfig;
import cn.uc.gamesdk.rex.RexPathHelper;
import cn.uc.gamesdk.rex.UiRexController;
import cn.uc.gamesdk.storage.SdkPreference;
import cn.uc.gamesdk.stub.StubSdkServer;

public class InitTest extends SdkTestSupport {

	@Test
	public void initSucceedsWithScopesAndInstallsTheUiProject() throws Exception {
		assertEquals(UCGameSDKStatusCode.SUCCESS, initSdk().code.intValue());
		// SUCCESS comes once the first install is done and the entries point at it
		assertTrue(UiRexController.isRexInitialized());
		assertTrue(RexPathHelper.getUiHtmlEntry("login").startsWith("file://" + app.getFilesDir()));
		assertTrue(GameConfig.initialized);
		// Each scope's URL must resolve to the stub server's own path for that scope.
		assertEquals(server.url("/cs/data/ucid/"), HostConfig.getUrlForScope("ucid"));
		assertEquals(server.url("/cs/data/pay/"), HostConfig.getUrlForScope("pay"));
		// The kept si must be one the stub issued, and the apply request must have gone to
		// SI_PATH.
		assertTrue(server.issuedSi.contains(SdkPreference.getSi()));
		assertEquals(StubSdkServer.SI_PATH, server.last("si.apply").path);

		assertTrue(DaoFactory.getRexProjDao().getValidRexProj(false) != null);
		assertTrue(RexPathHelper.getUiHtmlEntry("login").startsWith("file://" + app.getFilesDir()));
	}

	@Test
	public void serverDownGivesInitFail() throws Exception {
		// With the server stopped, init reports INIT_FAIL and GameConfig stays uninitialised.
		server.stop();
		assertEquals(UCGameSDKStatusCode.INIT_FAIL, initSdk().code.intValue());
		assertFalse(GameConfig.initialized);
	}

	@Test
	public void secondInitDoesNotApplyForSiAgain() throws Exception {
		initSdkOk();
		initSdkOk();
		// The si is applied for once and then reused from preferences, while system.config is
		// fetched on every init.
		assertEquals(1, server.count("si.apply"));
		assertEquals(2, server.count("system.config"));
	}

	@Test
	public void changedPackTimeCopiesTheUiProjectAgain() throws Exception {
		initSdkOk();
		// Deleting the stored login page and changing the saved pack time forces the next init to
		// copy the project again. That copy may end after init's result, hence the wait for the
		// page.
		new File(RexPathHelper.getUiHtmlEntry("login").substring("file://".length())).delete();
		SdkPreference.setRexDefaultPackageLastPackTime("an older package");
		initSdkOk();
		waitFor(() -> pageStored("login"));
		// Once the copy is done, the saved pack time equals the default project's pack time.
		assertEquals(RexPathHelper.getDefaultRexProj().getPackTime(), SdkPreference.getRexDefaultPackageLastPackTime());
	}

}
