/*
 * Exercises the account-history DAOs from DaoFactory against real SQLite databases under
 * Robolectric. StorageTest.setUpStorage prepares storage before each test, and every database is
 * closed after it. The uc and game helpers build records with an account, a password and a login
 * time. storedPassword reads the raw column, to see what lies on disk rather than what a DAO
 * returns.
 */
package cn.uc.gamesdk.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cn.uc.gamesdk.dao.ucid.GameUserHistoryDao;
import cn.uc.gamesdk.dao.ucid.GameUserSync;
import cn.uc.gamesdk.dao.ucid.UcidHistoryDao;
import cn.uc.gamesdk.db.DaoFactory;
import cn.uc.gamesdk.db.DatabaseManager;
import cn.uc.gamesdk.db.StorageTest;
import cn.uc.gamesdk.entity.GameUserHistory;
import cn.uc.gamesdk.entity.OldUcidHistory;
import cn.uc.gamesdk.entity.UcidHistory;

import java.util.ArrayList;

/**
 * Saved accounts (UC accounts and game accounts) as login, getLoginHistory and deleteLoginHistory
 * use them, and GameUserSync keeping the two UC account stores in step.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountHistoryTest {

	@Before
	public void setUp() throws Exception {
		StorageTest.setUpStorage();
	}

	@After
	public void tearDown() {
		DatabaseManager.closeAll(null);
	}

	private static UcidHistory uc(String account, String password, long time) {
		UcidHistory h = new UcidHistory();
		h.setAccount(account);
		h.setPassword(password);
		h.setLastLoginTime(time);
		return h;
	}

	private static GameUserHistory game(String account, String password, long time) {
		GameUserHistory h = new GameUserHistory();
		h.setAccount(account);
		h.setPassword(password);
		h.setLastLoginTime(time);
		// Every game record is bound to the same ucid, "900", which the first test reads back.
		h.setBindedUcid("900");
		return h;
	}

	private static String storedPassword(SQLiteDatabase db, String table, String account) {
		// The account is a bound argument. getString would fail on an empty cursor, so callers
		// only ask for accounts they inserted.
		Cursor c = db.rawQuery("SELECT password FROM " + table + " WHERE account=?", new String[] { account });
		c.moveToFirst();
		String pwd = c.getString(0);
		c.close();
		return pwd;
	}

	@Test
	public void accountSavedWithPasswordReadsBackAndIsStoredEncrypted() {
		UcidHistoryDao ucDao = DaoFactory.getUcidHistoryDao();
		assertTrue(ucDao.insert(uc("player", "secret1", 10)));
		assertEquals("secret1", ucDao.findByAccount("player").getPassword());
		String stored = storedPassword(ucDao.getReadableDb(), "ucid_history", "player");
		// The column must be non-empty and must not contain the plain password, while the DAO
		// returns the plain text. So the DAO encodes on write and decodes on read.
		assertFalse(stored.isEmpty() || stored.contains("secret1"));

		GameUserHistoryDao gameDao = DaoFactory.getGameUserHistoryDao();
		assertTrue(gameDao.insert(game("hero", "secret2", 10)));
		GameUserHistory read = gameDao.getAll().get(0);
		assertEquals("secret2", read.getPassword());
		assertEquals("900", read.getBindedUcid());
		stored = storedPassword(gameDao.getReadableDb(), "gameuser_history", "hero");
		assertFalse(stored.isEmpty() || stored.contains("secret2"));
	}

	@Test
	public void updateAndDeleteByAccount() {
		UcidHistoryDao ucDao = DaoFactory.getUcidHistoryDao();
		// An apostrophe in the account name must not break matching in update and delete.
		ucDao.insert(uc("o'brien", "old", 10));
		ucDao.insert(uc("other", "pwd", 5));
		// update and delete return the number of rows changed, 1 here; delete matches by account
		// alone, with password null and time 0.
		assertEquals(1, ucDao.update(uc("o'brien", "new", 20)));
		assertEquals("new", ucDao.findByAccount("o'brien").getPassword());
		assertEquals(1, ucDao.delete(uc("o'brien", null, 0)));
		assertNull(ucDao.findByAccount("o'brien"));
		assertEquals(1, ucDao.findAll().size());

		// Records in the old UC account store are removed by account name.
		OldUcidHistory old = new OldUcidHistory();
		old.setAccount("other");
		DaoFactory.getOldUcidDao().insert(old);
		assertEquals(1, DaoFactory.getOldUcidDao().deleteByAccount("other"));
		assertEquals(0, DaoFactory.getOldUcidDao().findAll().size());

		GameUserHistoryDao gameDao = DaoFactory.getGameUserHistoryDao();
		gameDao.insert(game("d'artagnan", "old", 10));
		assertEquals(1, gameDao.update(game("d'artagnan", "new", 20)));
		assertEquals("new", gameDao.getAll().get(0).getPassword());
		assertEquals(1, gameDao.delete(game("d'artagnan", null, 0)));
		assertEquals(0, gameDao.getAll().size());
	}

	@Test
	public void newestLoginFirst() {
		UcidHistoryDao ucDao = DaoFactory.getUcidHistoryDao();
		// The inserts run out of order (100, 300, 200), so findAll's order can only come from
		// lastLoginTime descending: latest, middle, first.
		ucDao.insert(uc("first", "p", 100));
		ucDao.insert(uc("latest", "p", 300));
		ucDao.insert(uc("middle", "p", 200));
		ArrayList<UcidHistory> ucList = ucDao.findAll();
		assertEquals("latest", ucList.get(0).getAccount());
		assertEquals("middle", ucList.get(1).getAccount());
		assertEquals("first", ucList.get(2).getAccount());

		GameUserHistoryDao gameDao = DaoFactory.getGameUserHistoryDao();
		gameDao.insert(game("first", "p", 100));
		gameDao.insert(game("latest", "p", 300));
		assertEquals("latest", gameDao.getAll().get(0).getAccount());
	}

	@Test
	public void gameUserSyncCopiesRecordsBetweenStores() {
		// The second account store lies on external storage, so the shadow marks it mounted and
		// its directory is created first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		UcidHistoryDao dao = DaoFactory.getUcidHistoryDao();
		// The second argument picks the store, 1 for the card and 0 for internal, matching
		// findAll(dbType) below.
		dao.insert(uc("onCard", "p1", 10), 1);
		dao.insert(uc("internal", "p2", 20), 0);
		// "both" is in each store with different passwords and times; the newer record (time 40,
		// password fresh) must win in both stores.
		dao.insert(uc("both", "stale", 30), 0);
		dao.insert(uc("both", "fresh", 40), 1);

		// sync copies records between the stores so that each ends with the union of accounts.
		new GameUserSync(RuntimeEnvironment.getApplication()).sync();

		// Each store must hold three accounts, newest first: both at 40, internal at 20, onCard at
		// 10.
		for (int dbType = 0; dbType <= 1; dbType++) {
			ArrayList<UcidHistory> list = dao.findAll(dbType);
			assertEquals(3, list.size());
			assertEquals("both", list.get(0).getAccount());
			assertEquals("fresh", list.get(0).getPassword());
			assertEquals("internal", list.get(1).getAccount());
			assertEquals("p2", list.get(1).getPassword());
			assertEquals("onCard", list.get(2).getAccount());
		}
	}
}
