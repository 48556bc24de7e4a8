/*
 * Keeps the login history of game accounts in the gameuser_history table of the private database
 * that PrivateDatabase provides. Every write goes through buildValues, which adds only non-empty
 * fields and always writes a password column. A password is encrypted with ResponseCodec and then
 * encoded with ByteCodec before it is stored, and query undoes both steps in reverse order when
 * reading. getAll returns every row, newest login first. A read failure is logged, and the caller
 * gets whatever rows were collected before it.
 */
package cn.uc.gamesdk.dao.ucid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import cn.uc.gamesdk.db.CipherUtil;
import cn.uc.gamesdk.db.PrivateDatabase;
import cn.uc.gamesdk.entity.GameUserHistory;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.util.codec.ByteCodec;
import cn.uc.gamesdk.util.codec.ResponseCodec;

import java.util.ArrayList;

public class GameUserHistoryDao extends PrivateDatabase {
	public static final class Columns implements BaseColumns {
		private Columns() {
		}

		public static final String ACCOUNT = "account";
		public static final String PASSWORD = "password";
		public static final String LAST_LOGIN_TIME = "last_login_time";
		public static final String BINDED_UCID = "binded_ucid";
	}

	private static final String TAG = "GameUserHistoryDao";
	/**
	 * Columns read back by query; their order does not matter because each value is looked up by
	 * name with getColumnIndex.
	 */
	private static String[] PROJECTION = { Columns.ACCOUNT, Columns.PASSWORD,
			Columns.LAST_LOGIN_TIME,Columns.BINDED_UCID };
	private static final String TABLE_NAME = "gameuser_history";

	/**
	 * 创建用户登录历史
	 */
	public boolean insert(GameUserHistory gameUserHistory){
		// Fields that buildValues skips (empty account, non-positive time, empty UCID) are left
		// out of the row values entirely, so the table decides what those columns hold.
		ContentValues values = buildValues(gameUserHistory);
		return insertValues(values, TABLE_NAME);
	}

	/**
	 * 更新用户登录历史
	 */
	public int update(GameUserHistory gameUserHistory) {
		String account = gameUserHistory.getAccount();
		// A null or empty account updates nothing and reports 0 rows without touching the
		// database.
		if (account == null || account.length() == 0) {
			return 0;
		}
		// buildValues writes an empty password when none is set, so an update that carries no
		// password overwrites the stored one with an empty string.
		ContentValues values = buildValues(gameUserHistory);
		// sqlEscapeString wraps the encrypted account in quotes and doubles any quote inside it,
		// so the value stays one SQL literal.
		String where = Columns.ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(CipherUtil.encrypt(gameUserHistory.getAccount()));
		return updateValues(values, where, TABLE_NAME);
	}

	/**
	 * 删除用户登录历史
	 */
	public int delete(GameUserHistory gameUserHistory) {
		// A null or empty account deletes nothing and returns 0.
		if (gameUserHistory.getAccount() == null || gameUserHistory.getAccount().length() == 0) {
			return 0;
		}
		// 转义单引号，避免账号内容破坏SQL条件
		String where = Columns.ACCOUNT + "='" + gameUserHistory.getAccount().replace("'", "''") + "'";
		return deleteValues(where, TABLE_NAME);
	}

	/**
	 * 返回所有用户登录历史，按最近登录时间倒序
	 */
	public ArrayList<GameUserHistory> getAll() {
		// Descending order puts the largest last_login_time first, e.g. 300 comes before 200.
		String orderBy = Columns.LAST_LOGIN_TIME + " DESC";
		return query(PROJECTION, orderBy);
	}

	/**
	 * 构建ContentValues对象
	 */
	private ContentValues buildValues(GameUserHistory gameUserHistory) {
		ContentValues values = new ContentValues();
		// An empty account is left out of the row values rather than stored as an empty string.
		if (gameUserHistory.getAccount() != null && gameUserHistory.getAccount().length() > 0) {
			values.put(GameUserHistoryDao.Columns.ACCOUNT, gameUserHistory.getAccount());
		}
		if (gameUserHistory.getPassword() != null && gameUserHistory.getPassword().length() > 0) {
			String pwd = gameUserHistory.getPassword();
			// Encrypt first, then encode to text; query reverses this as decode then decrypt, and
			// changing either side alone would make stored passwords unreadable.
			pwd = ByteCodec.encode(ResponseCodec.encrypt(pwd));
			values.put(GameUserHistoryDao.Columns.PASSWORD, pwd);
		} else {
			values.put(GameUserHistoryDao.Columns.PASSWORD, "");
		}
		// Zero or negative times are not written, so callers that have no login time do not
		// overwrite an existing one on update.
		if (gameUserHistory.getLastLoginTime() > 0) {
			values.put(GameUserHistoryDao.Columns.LAST_LOGIN_TIME, gameUserHistory.getLastLoginTime());
		}
		if (gameUserHistory.getBindedUcid() != null && gameUserHistory.getBindedUcid().length() > 0) {
			values.put(GameUserHistoryDao.Columns.BINDED_UCID, gameUserHistory.getBindedUcid());
		}
		return values;
	}

	/**
	 * Reads every row of the table (no selection) with the given columns and sort order, and turns
	 * each row into a GameUserHistory.
	 */
	private ArrayList<GameUserHistory> query(String[] projection,
			String orderBy) {
		SQLiteDatabase db = null;
		Cursor resultCursor = null;
		ArrayList<GameUserHistory> accountList = new ArrayList<GameUserHistory>();
		try {
			db = getReadableDb();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(TABLE_NAME);
			resultCursor = qb.query(db, projection, null, null, null,
					null, orderBy);
			while (resultCursor.moveToNext()) {
				GameUserHistory gameUserHistory = new GameUserHistory();
				gameUserHistory.setAccount(resultCursor.getString(resultCursor
						.getColumnIndex(GameUserHistoryDao.Columns.ACCOUNT)));
				String pwd = resultCursor.getString(resultCursor
						.getColumnIndex(GameUserHistoryDao.Columns.PASSWORD));
				// An empty stored password maps back to "" without decoding, which matches the
				// empty value that buildValues writes.
				if (pwd != null && pwd.length() > 0) {
					gameUserHistory.setPassword(ResponseCodec.decrypt(ByteCodec
							.decode(pwd)));
				} else {
					gameUserHistory.setPassword("");
				}
				gameUserHistory.setLastLoginTime(resultCursor
						.getLong(resultCursor
								.getColumnIndex(GameUserHistoryDao.Columns.LAST_LOGIN_TIME)));
				gameUserHistory.setBindedUcid(resultCursor.getString(resultCursor
						.getColumnIndex(GameUserHistoryDao.Columns.BINDED_UCID)));
				accountList.add(gameUserHistory);
				UCLogger.debug(TAG, "query", gameUserHistory.getAccount() + ":"
						+ gameUserHistory.getLastLoginTime());
			}
		} catch (Exception e) {
			// The exception is swallowed, so callers cannot tell a failed read from a short table;
			// the list built so far is still returned.
			UCLogger.errorWithException(TAG, "query", "DB operation problem",
					"查询操作异常", e);
			e.printStackTrace();
		} finally {
			if (resultCursor != null) {
				resultCursor.close();
			}
		}
		// Never null; an empty table or an early failure gives an empty list.
		return accountList;
	}
}
