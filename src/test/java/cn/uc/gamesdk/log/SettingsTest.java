/*
 * Tests where the channel id comes from and the debug settings. gameWithConfig builds a small
 * package whose assets hold an encoded UCGameConfig.ini, and returns a context that serves those
 * assets. Each test starts and ends with the reader's cache cleared and both UI switches on, so no
 * package or debug config carries into the next test.
 */
package cn.uc.gamesdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import cn.uc.gamesdk.SdkTestSupport;
import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.storage.PackParamReader;
import cn.uc.gamesdk.stub.StubSdkServer;
import cn.uc.gamesdk.util.codec.ByteCodec;

/** The channel id from the game's package, and the debug settings. */
public class SettingsTest extends SdkTestSupport {

	@Before
	@After
	public void forgetPackParams() throws Exception {
		// The reader keeps what it read for the life of the process; a test run is many game starts.
		Field cache = PackParamReader.class.getDeclaredField("paramCache");
		cache.setAccessible(true);
		cache.set(null, null);
		// Install and update both switched on is the state the other tests rely on.
		sdk.setDebugConfig(new JSONObject().put("rexInitEnable", true).put("rexUpdateEnable", true));
	}

	/** The game's context, whose assets are the game's package holding these UCGameConfig.ini lines. */
	private ContextWrapper gameWithConfig(String... lines) throws Exception {
		File apk = new File(app.getCacheDir(), "game.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/UCGameConfig.ini"));
			for (String line : lines) {
				// Each line is encoded with ByteCodec and ended by a newline, one encoded line per
				// ini entry.
				zip.write((ByteCodec.encode(line.getBytes("UTF-8")) + "\n").getBytes("UTF-8"));
			}
			zip.closeEntry();
		}
		// The AssetManager is created and given the zip through reflection, so getAssets reads the
		// ini from that package.
		final AssetManager assets = AssetManager.class.getConstructor().newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
		return new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
	}

	private void assertEveryRequestCarriesChannel(String channelId) throws Exception {
		// At least two requests, so that the check covers more than init's first call.
		assertTrue(server.received.size() >= 2);
		for (StubSdkServer.Request request : server.received) {
			// Every request's game.channelId must equal the expected id; the service name serves
			// as the failure message.
			assertEquals(request.service(), channelId, request.json.getJSONObject("game").getString("channelId"));
		}
	}

	@Test
	public void channelIdFromTheGamesPackageInEveryRequest() throws Exception {
		Result<String> result = new Result<String>();
		// initSDK is called directly with the game's context; the alternate debug host points its
		// requests at the stub server.
		sdk.setAlternateDebugHost(server.host());
		// With two channelId lines, the first, CH_77, is the one used.
		sdk.initSDK(gameWithConfig("channelId=CH_77", "channelId=CH_LATER"), UCLogLevel.DEBUG, true,
				gameParams(), result);
		assertEquals(UCGameSDKStatusCode.SUCCESS, result.await().code.intValue());
		// loginOk needs the login page to be stored first.
		waitFor(() -> pageStored("login"));
		loginOk("alice", "secret1");
		assertEveryRequestCarriesChannel("CH_77");
	}

	@Test
	public void defaultChannelIdWithoutConfig() throws Exception {
		initSdkOk();
		// Without a config file in the package, every request carries JY_2.
		assertEveryRequestCarriesChannel("JY_2");
	}

	@Test
	public void debugConfigTurnsOffUiInstallAndUpdate() throws Exception {
		// With rexInitEnable false, init still reports SUCCESS but no login page is stored.
		sdk.setDebugConfig(new JSONObject().put("rexInitEnable", false));
		assertEquals(UCGameSDKStatusCode.SUCCESS, initSdk().code.intValue());
		assertFalse(pageStored("login"));

		// Installed now; with an update due at each start, the next start would check for one in the background.
		sdk.setDebugConfig(new JSONObject().put("rexInitEnable", true).put("rexUpdateEnable", false));
		initSdkOk();
		server.updateFreq = 1;
		initSdkOk();
		// With rexUpdateEnable false, no update check is made even though one is due.
		assertEquals(0, server.count("update.match.check"));
	}
}
