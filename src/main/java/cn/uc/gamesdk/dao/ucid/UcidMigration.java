/*
 * Copies accounts from a legacy UCID table into UcidHistoryDao. The existing histories are read
 * first, and legacy accounts already present, compared without regard to case, are skipped. Each
 * remaining row has its password decoded with ResponseCodec.decryptLegacy, is marked as not using
 * a random password, and is inserted. Returning true after the whole table is read lets
 * LegacyDbBase.migrate delete the old file.
 */
package cn.uc.gamesdk.dao.ucid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import cn.uc.gamesdk.db.DaoFactory;
import cn.uc.gamesdk.entity.UcidHistory;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.util.codec.ResponseCodec;

import java.util.ArrayList;

/**
 * Ucid老数据迁移类
 */
public class UcidMigration extends LegacyDbBase {

	public static final class Columns implements BaseColumns {
		public static final String USERNAME = "username";
		public static final String PASSWORD = "password";
		public static final String LASTLOGIN = "lastlogin";
	}

	private static final String TAG = "MigrationUcid";
	private static final String TABLE_NAME = "ucgamesdktableuser";
	public static final String[] PROJECTION = { "",
			Columns.USERNAME, Columns.PASSWORD, Columns.LASTLOGIN };

	public UcidMigration(Context context) {
		super("", context);
	}

	@Override
	public boolean migrateFrom(int type) {
		boolean result = false;
		if (exists(type)) {
			SQLiteDatabase db = null;
			Cursor resultCursor = null;
			UcidHistoryDao dao = DaoFactory.getUcidHistoryDao();
			// Snapshot taken before copying; rows inserted by this loop are not added to it.
			ArrayList<UcidHistory> ucidHistories = dao.findAll();
			try {
				db = open(type);
				if (db != null) {
					// 迁移老UCID数据至新的存储空间中
					SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
					qb.setTables(TABLE_NAME);
					// No schema version is checked here; every row of the table is read with the
					// same columns.
					resultCursor = qb
							.query(db, PROJECTION, null, null, null, null, null);
					while (resultCursor.moveToNext()) {
						String account = resultCursor
								.getString(resultCursor
										.getColumnIndex(UcidMigration.Columns.USERNAME));
						if (containsUcid(ucidHistories, account)) {
							continue;
						}
						// 填充历史UCID对象
						UcidHistory ucidHistory = new UcidHistory();
						ucidHistory.setAccount(account);
						String password = resultCursor
								.getString(resultCursor
										.getColumnIndex(UcidMigration.Columns.PASSWORD));
						// A null password becomes "" so that decryptLegacy always gets a string.
						if (password == null) {
							password = "";
						}
						password = ResponseCodec
								.decryptLegacy(password, "");
						ucidHistory.setPassword(password);
						long lastLogin = resultCursor
								.getLong(resultCursor
										.getColumnIndex(UcidMigration.Columns.LASTLOGIN));
						ucidHistory.setLastLoginTime(lastLogin);
						// Migrated UCIDs are recorded as having user-set passwords.
						ucidHistory.setRandomPassword(false);

						// 插入老数据至新的存储空间中
						dao.insert(ucidHistory);
					}
					// Set only after all rows are processed, even if there were none; any
					// exception leaves it false so the old file is kept.
					result = true;
				}
			} catch (Exception e) {
				UCLogger.error(TAG, "DbMigrate", "DB operation problem",
						"迁移UCID操作异常");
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
	 * Linear, case-insensitive scan; a null value never matches.
	 */
	private boolean containsUcid(ArrayList<UcidHistory> ucidHistories,
			String value) {
		for (int i = 0; i < ucidHistories.size(); i++) {
			if (ucidHistories.get(i).getAccount().equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}
}
