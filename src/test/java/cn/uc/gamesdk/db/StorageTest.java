/*
 * Tests the database layer under Robolectric. It checks where DaoFactory's databases are created,
 * both without a card and with external storage mounted. It checks recovery when a database path
 * cannot be opened. It also covers the DAOs for UI projects, their nodes and phone-bill records.
 * setUpStorage is public and static so that AccountHistoryTest can share the same GameConfig
 * setup. Every open database is closed after each test.
 */
package cn.uc.gamesdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cn.uc.gamesdk.SdkTestSupport;
import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.dao.RexNodeDao;
import cn.uc.gamesdk.dao.RexProjDao;
import cn.uc.gamesdk.db.dao.UserInfoDao;
import cn.uc.gamesdk.entity.UcidHistory;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.model.KulInfo;
import cn.uc.gamesdk.model.RexNode;
import cn.uc.gamesdk.model.RexProj;

import java.io.File;
import java.util.ArrayList;

/**
 * The database base (file paths, DatabaseManager's retry) and the DAOs of the UI project and
 * phone-bill records, used through DaoFactory as the program uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	/** As init would. DaoFactory's DAOs of an earlier test are dropped so the private ones take game id 123. */
	public static void setUpStorage() throws Exception {
		GameParamInfo params = new GameParamInfo();
		// Game id 123 names the private database's folder, ucgamesdk/db/123, as checked below.
		params.setGameId(123);
		GameConfig.gameParams = params;
		GameConfig.context = RuntimeEnvironment.getApplication();
		GameConfig.appContext = RuntimeEnvironment.getApplication();
		SdkTestSupport.forgetStatics(DaoFactory.class);
	}

	@Before
	public void setUp() throws Exception {
		setUpStorage();
	}

	@After
	public void tearDown() {
		DatabaseManager.closeAll(null);
	}

	private static File filesDir() {
		return RuntimeEnvironment.getApplication().getFilesDir();
	}

	private static UcidHistory account(String name) {
		UcidHistory h = new UcidHistory();
		h.setAccount(name);
		return h;
	}

	@Test
	public void databasesLiveInFilesDirWithoutCardAndOnCardWhenMounted() {
		// Reading projects creates the per-game private database, and inserting an account creates
		// the shared one; without a card both lie under the files directory.
		DaoFactory.getRexProjDao().getAllRexProjs();
		DaoFactory.getUcidHistoryDao().insert(account("a"));
		assertTrue(new File(filesDir(), "ucgamesdk/db/123/ucgame_private.db").isFile());
		assertTrue(new File(filesDir(), "ucgamesdk/db/ucgame_sdk.db").isFile());

		// Once the card is mounted, accounts go to the card's database: findAll sees only b, while
		// findAll(0) still reads a from the internal one.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		DaoFactory.getUcidHistoryDao().insert(account("b"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ucgamesdk/db/ucgame_sdk.db").isFile());
		assertEquals("b", DaoFactory.getUcidHistoryDao().findAll().get(0).getAccount());
		assertEquals(1, DaoFactory.getUcidHistoryDao().findAll().size());
		assertEquals("a", DaoFactory.getUcidHistoryDao().findAll(0).get(0).getAccount());
	}

	@Test
	public void unopenableDatabaseFileIsReplaced() {
		// Android replaces a corrupt file itself; a path it cannot open at all goes through
		// DatabaseManager's delete-and-retry.
		assertTrue(new File(filesDir(), "ucgamesdk/db/ucgame_sdk.db").mkdirs());
		// Insert returning true and the row reading back show that the retry produced a usable
		// database where a directory stood.
		assertTrue(DaoFactory.getUcidHistoryDao().insert(account("a")));
		assertEquals("a", DaoFactory.getUcidHistoryDao().findAll().get(0).getAccount());
	}

	@Test
	public void rexProjDaoSavesAndFindsTheValidProject() {
		// Two valid projects are saved and only p2 is marked active; getValidRexProj(false) and
		// getActiveRexProj must both return p2.
		RexProj old = new RexProj();
		old.setRexProjNbr("p1");
		old.setValid(true);
		DaoFactory.getRexProjDao().saveRexProj(old);
		RexProj proj = new RexProj();
		proj.setRexProjNbr("p2");
		proj.setValid(true);
		proj.setState(RexProj.STATE_ACTIVE);
		long id = DaoFactory.getRexProjDao().saveRexProj(proj);

		RexProj found = DaoFactory.getRexProjDao().getValidRexProj(false);
		assertEquals("p2", found.getRexProjNbr());
		// saveRexProj returns the new row id, and the project read back carries it.
		assertEquals(id, found.getRexProjId().longValue());
		assertEquals("p2", DaoFactory.getRexProjDao().getActiveRexProj().getRexProjNbr());
		// A DAO built directly, not through DaoFactory, sees the same two rows.
		assertEquals(2, new RexProjDao().getAllRexProjs().size());
	}

	@Test
	public void rexNodeDaoSavesAndFindsByProject() {
		RexProj proj = new RexProj();
		proj.setRexProjId(7L);
		RexNode node = new RexNode();
		node.setRexProjId(7);
		node.setRexNodeNbr("login");
		node.setVersion("1.0");
		node.setValid(true);
		RexNodeDao dao = DaoFactory.getRexNodeDao();
		// Saving the same node twice, with version 1.0 and then 1.1, leaves one row for project 7
		// and login with the later version. The second save returns that row's id.
		dao.save(node);
		node.setVersion("1.1");
		long id = dao.save(node);

		ArrayList<RexNode> nodes = dao.findByProj(proj);
		assertEquals(1, nodes.size());
		assertEquals(id, nodes.get(0).getRexNodeId());
		assertEquals("1.1", dao.getVersion(node));
		assertEquals("1.1", dao.findByProjAndNbr(7, "login").getVersion());
	}

	@Test
	public void userInfoDaoKeepsPhoneBillRecordsByImsi() {
		UserInfoDao dao = DaoFactory.getUserInfoDao();
		// findByImsi gives null for an IMSI with no record.
		assertNull(dao.findByImsi("460001"));
		KulInfo info = new KulInfo();
		info.setImsi("460001");
		info.setPhoneNumber("13800000000");
		info.setDelayLogin(3);
		dao.insert(info);
		// update after insert must store the new key and keep the phone number and delay-login
		// values from the insert.
		info.setCmccLoginKey("key");
		dao.update(info);

		KulInfo found = dao.findByImsi("460001");
		assertEquals("13800000000", found.getPhoneNumber());
		assertEquals("key", found.getCmccLoginKey());
		assertEquals(3, found.getDelayLogin());
	}
}
