/*
 * Reads and writes old UCID history rows as OldUcidHistory objects. Passwords are encrypted with
 * ResponseCodec and then encoded with ByteCodec on write, and go through the reverse steps on
 * read. A null or empty password is stored as empty text and read back as empty. Inserts and
 * updates can target either database through dbType, while deletes always use the primary.
 */
package cn.uc.gamesdk.db.legacy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.uc.gamesdk.db.DatabaseSchema.OldUcidHistoryTable;
import cn.uc.gamesdk.db.SdkDatabase;
import cn.uc.gamesdk.entity.OldUcidHistory;
import cn.uc.gamesdk.util.codec.ByteCodec;
import cn.uc.gamesdk.util.codec.ResponseCodec;

import java.util.ArrayList;

/**
 * 1.x的UCID登录历史，存于SDK数据库的old_ucid_history表。dbType 0:内部存储的副库，其他:主库
 */
public class OldUcidDao extends SdkDatabase {
	private static final String TABLE_NAME = OldUcidHistoryTable.tableName;
	private static final String ACCOUNT = "account";
	private static final String PASSWORD = "password";
	private static final String LAST_LOGIN_TIME = "last_login_time";
	private static final String TYPE = "type";

	public ArrayList<OldUcidHistory> findAll() {
		return findAll(1);
	}

	/**
	 * 按最近登录时间倒序返回所有记录
	 */
	public ArrayList<OldUcidHistory> findAll(int dbType) {
		// dbType 0 opens the secondary database through its writable connection; any other value
		// uses the primary read connection.
		SQLiteDatabase db = dbType == 0 ? getSecondaryDb() : getReadableDb();
		ArrayList<OldUcidHistory> list = new ArrayList<OldUcidHistory>();
		Cursor cursor = db.query(TABLE_NAME, new String[] { ACCOUNT, PASSWORD,
				LAST_LOGIN_TIME, TYPE }, null, null, null, null,
				LAST_LOGIN_TIME + " DESC");
		while (cursor.moveToNext()) {
			OldUcidHistory history = new OldUcidHistory();
			history.setAccount(cursor.getString(0));
			String pwd = cursor.getString(1);
			if (pwd != null && pwd.length() > 0) {
				pwd = ResponseCodec.decrypt(ByteCodec.decode(pwd));
			}
			history.setPassword(pwd);
			history.setLastLoginTime(cursor.getLong(2));
			history.setType(cursor.getInt(3));
			list.add(history);
		}
		closeCursor(cursor);
		return list;
	}

	public boolean insert(OldUcidHistory history) {
		return insert(history, 1);
	}

	public boolean insert(OldUcidHistory history, int dbType) {
		return insertValues(toContentValues(history), TABLE_NAME, dbType);
	}

	public boolean update(OldUcidHistory history) {
		return update(history, 1);
	}

	/**
	 * 按账号更新，返回是否有记录被更新
	 */
	public boolean update(OldUcidHistory history, int dbType) {
		// The account is passed as a bound argument, so quotes need no escaping. The account
		// column is also rewritten with the same value.
		return getDb(dbType).update(TABLE_NAME, toContentValues(history), ACCOUNT + "=?",
				new String[] { history.getAccount() }) > 0;
	}

	/**
	 * 删除账号的记录，没有记录时什么也不做
	 */
	public int deleteByAccount(String account) {
		return getWritableDb().delete(TABLE_NAME, ACCOUNT + "=?",
				new String[] { account });
	}

	private ContentValues toContentValues(OldUcidHistory history) {
		ContentValues values = new ContentValues();
		values.put(ACCOUNT, history.getAccount());
		String pwd = history.getPassword();
		if (pwd != null && pwd.length() > 0) {
			pwd = ByteCodec.encode(ResponseCodec.encrypt(pwd));
		}
		// Null becomes empty text, so this DAO never writes NULL into the column.
		values.put(PASSWORD, pwd == null ? "" : pwd);
		values.put(LAST_LOGIN_TIME, history.getLastLoginTime());
		values.put(TYPE, history.getType());
		return values;
	}
}
