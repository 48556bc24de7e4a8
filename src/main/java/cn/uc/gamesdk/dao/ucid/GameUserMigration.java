/*
 * Moves game account records from a legacy database file into GameUserHistoryDao, and records for
 * each bound UCID whether its password was random. LegacyDbBase.migrate calls migrateFrom once for
 * the sd card file and once for the internal file. The current history is read first so that
 * legacy accounts already present, compared without regard to case, are skipped. The schema
 * version picks the query: version 1 is read only from the internal file, and version 2 is
 * filtered by the current game id. Any other case returns false, so the old file is kept.
 */
package cn.uc.gamesdk.dao.ucid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.db.DaoFactory;
import cn.uc.gamesdk.entity.GameUserHistory;
import cn.uc.gamesdk.entity.UcidHistory;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.util.codec.ResponseCodec;

import java.util.ArrayList;

/**
 * 游戏老账号数据迁移类
 */
public class GameUserMigration extends LegacyDbBase {

	public static final class Columns implements BaseColumns {
		private Columns() {
		}

		public static final String USERNAME = "username";
		public static final String PASSWORD = "password";
		public static final String LASTLOGIN = "lastlogin";
		public static final String AUTOLOGIN = "autologin";
		public static final String BINDEDUCID = "bindeducid";
		public static final String UPDATEPWDFLAG = "updatepwdflag";
		public static final String GAMEID = "gameid";
	}

	private static final String TAG = "MigrationGameUser";
	private static final String TABLE_NAME = "ucgamesdkgameaacount";
	/**
	 * The version 1 schema has no updatepwdflag or gameid column, so only these columns are
	 * requested.
	 */
	private static final String[] PROJECTION_V1 = { "",
			Columns.USERNAME, Columns.PASSWORD, Columns.LASTLOGIN,
			Columns.AUTOLOGIN, Columns.BINDEDUCID };
	private static final String[] PROJECTION_V2 = { "",
			Columns.USERNAME, Columns.PASSWORD, Columns.LASTLOGIN,
			Columns.AUTOLOGIN, Columns.BINDEDUCID, Columns.UPDATEPWDFLAG,
			Columns.GAMEID };

	public GameUserMigration(Context context) {
		// The name is passed to LegacyDbBase, which builds both the sd card path and the internal
		// path from it.
		super("ucgamesdkgameaccount", context);
	}

	@Override
	public boolean migrateFrom(int type) {
		boolean result = false;
		if (exists(type)) {
			SQLiteDatabase db = null;
			Cursor resultCursor = null;
			GameUserHistoryDao gameUserDao = DaoFactory.getGameUserHistoryDao();
			UcidHistoryDao ucidDao = DaoFactory.getUcidHistoryDao();
			// The snapshot is taken once, before copying starts; accounts inserted by this loop
			// are not added to it.
			ArrayList<GameUserHistory> gameUserHistories = gameUserDao.getAll();
			try {
				db = open(type);
				if (db != null) {
					SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
					qb.setTables(TABLE_NAME);
					// type 1 is TYPE_INTERNAL, so a version 1 file on the sd card falls to the
					// else branch and is not migrated.
					if (db.getVersion() == 1 && type == 1) {
						resultCursor = qb.query(db, PROJECTION_V1, null, null,
								null, null, null);
					} else if (db.getVersion() == 2) {
						// The game id is concatenated unquoted into the selection, so only rows
						// for the running game are copied from a version 2 file.
						resultCursor = qb.query(db, PROJECTION_V2,
								Columns.GAMEID + "="
										+ GameConfig.gameParams.getGameId(), null, null,
								null, null);
					} else {
						// The finally block still runs on this early return; the cursor is still
						// null, and false keeps the old file from being deleted.
						return result;
					}
					while (resultCursor.moveToNext()) {
						String account = resultCursor
								.getString(resultCursor
										.getColumnIndex(GameUserMigration.Columns.USERNAME));
						if (containsAccount(gameUserHistories, account)) {
							continue;
						}
						// 将老的登陆账号迁移过来
						GameUserHistory gameUserHistory = new GameUserHistory();
						gameUserHistory.setAccount(account);
						String password = resultCursor
								.getString(resultCursor
										.getColumnIndex(GameUserMigration.Columns.PASSWORD));
						if (password == null) {
							password = "";
						}
						// insert stores the password encrypted itself, so the legacy one is only decrypted
						if (db.getVersion() == 1) {
							// Only version 1 stores passwords in the legacy encoding; version 2
							// values are passed on as read, and insert then encrypts them in the
							// new format.
							password = ResponseCodec.decryptLegacy(password,
									"");
						}
						gameUserHistory.setPassword(password);
						long lastLogin = resultCursor
								.getLong(resultCursor
										.getColumnIndex(GameUserMigration.Columns.LASTLOGIN));
						gameUserHistory.setLastLoginTime(lastLogin);
						String bindedUcid = resultCursor
								.getString(resultCursor
										.getColumnIndex(GameUserMigration.Columns.BINDEDUCID));
						gameUserHistory.setBindedUcid(bindedUcid);
						gameUserDao.insert(gameUserHistory);
						// 更新UCID历史中绑定UCID的随机密码标记
						UcidHistory ucidHistory = new UcidHistory();
						// A record that carries only the bound UCID as its account, a null
						// password and time 0 is handed to updateRandomPassword together with the
						// flag.
						ucidHistory.setAccount(bindedUcid);
						ucidHistory.setPassword(null);
						ucidHistory.setLastLoginTime(0);
						// Version 1 has no flag column, so its UCIDs are treated as having random
						// passwords. In version 2 a flag such as 1 means the password was changed
						// (not random), while 0 keeps true.
						boolean isRandomPwd = true;
						if (db.getVersion() == 2) {
							int updatePwdInt = resultCursor
									.getInt(resultCursor
											.getColumnIndex(GameUserMigration.Columns.UPDATEPWDFLAG));
							if (updatePwdInt > 0) {
								isRandomPwd = false;
							}
						}
						ucidDao.updateRandomPassword(ucidHistory, isRandomPwd);
					}
					// Reached only after the whole cursor is read, including when it had no rows;
					// this is what lets migrate delete the old file.
					result = true;
				}
			} catch (Exception e) {
				// Any failure leaves result false, so the legacy file is kept; rows inserted
				// before the failure stay inserted.
				UCLogger.error(TAG, "DbMigrate", "DB operation problem",
						"迁移游戏老账号操作异常");
				e.printStackTrace();
			} finally {
				if (resultCursor != null) {
					resultCursor.close();
				}
			}
		}
		return result;
	}

	/**
	 * Linear, case-insensitive scan; "Bob" matches "bob". A null value never matches because
	 * equalsIgnoreCase(null) is false.
	 */
	private boolean containsAccount(
			ArrayList<GameUserHistory> gameUserHistories, String value) {
		for (int i = 0; i < gameUserHistories.size(); i++) {
			if (gameUserHistories.get(i).getAccount().equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}
}
