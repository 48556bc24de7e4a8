/*
 * Stores account login history in the ucid_history table of the SDK database. Writes go through
 * toContentValues, which encrypts the password with ResponseCodec and then encodes it with
 * ByteCodec, stores 0 for a non-positive login time, and stores 1 or 0 for the random-password
 * flag. The inherited insertValues, updateValues and deleteValues helpers perform the writes.
 * Reads go through query, which chooses the database from dbType, holds the dbKey lock while
 * reading, and reverses the password encoding for each row. The insert, update and findAll
 * overloads without dbType pass 1, which query treats as the readable database; only 0 selects the
 * secondary one.
 */
package cn.uc.gamesdk.dao.ucid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import cn.uc.gamesdk.db.CipherUtil;
import cn.uc.gamesdk.db.SdkDatabase;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.entity.UcidHistory;
import cn.uc.gamesdk.util.codec.ByteCodec;
import cn.uc.gamesdk.util.codec.ResponseCodec;

import java.util.ArrayList;

public class UcidHistoryDao extends SdkDatabase {
	private static final String TAG = "UcidHistoryDao";

	// 数据库表名
	private static final String TABLE_NAME = "ucid_history";

	// 字段属性
	public static final class UcidHistoryColumns implements BaseColumns {
		private UcidHistoryColumns() {
		}

		public static final String account = "account";
		public static final String password = "password";
		public static final String lastLoginTime = "last_login_time";
		public static final String isRandomPassword = "is_random_password";
	}

	/**
	 * Projection for every read; _ID is not listed, so query never reads a row id.
	 */
	private static String[] COLUMNS = { UcidHistoryColumns.account,
			UcidHistoryColumns.password, UcidHistoryColumns.lastLoginTime,
			UcidHistoryColumns.isRandomPassword, };

	/**
	 * 插入一条UCID的历史记录
	 * @param ucidHistory
	 * @param dbType
	 *            数据库类型
	 * @return true：插入成功，false：插入失败
	 */
	public boolean insert(UcidHistory ucidHistory, int dbType) {
		// Values come from toContentValues, so the password is stored encoded and the random flag
		// as 1 or 0.
		ContentValues values = toContentValues(ucidHistory);
		
		return insertValues(values, TABLE_NAME, dbType);
	}
	
	/**
	 * 插入一条UCID的历史记录
	 * @param ucidHistory
	 * @return true：插入成功，false：插入失败
	 */
	public boolean insert(UcidHistory ucidHistory) {
		return insert(ucidHistory, 1);
	}

	/**
	 * 插入一条UCID的历史记录，并按记录设置随机密码登录标记
	 * @param ucidHistory
	 *            需要插入的ucid历史记录
	 */
	public void insertWithRandomFlag(UcidHistory ucidHistory) {
		ContentValues values = toContentValues(ucidHistory);
		if (ucidHistory.isRandomPassword()) {
			// 设置为随机密码标志
			values.put(UcidHistoryColumns.isRandomPassword, 1);
		} else {
			values.put(UcidHistoryColumns.isRandomPassword, 0);
		}
		
		// Calls the insertValues overload that takes no database type, unlike insert.
		insertValues(values, TABLE_NAME);
	}

	/**
	 * 更新一条UCID帐号的历史记录
	 * @param ucidHistory
	 *            需要更新的帐号
	 * @param dbType
	 *            更新的数据库
	 * @return 更新成功的帐号条数
	 */
	public int update(UcidHistory ucidHistory, int dbType) {
		String account = ucidHistory.getAccount();

		// A null or empty account makes the method return 0 without touching the database.
		if (account == null || account.length() == 0)
			return 0;
		ContentValues values = toContentValues(ucidHistory);
		// The where clause compares account with CipherUtil.encode of the account, quoted as a
		// string literal.
		String where = UcidHistoryColumns.account + "='"
				+ CipherUtil.encode(ucidHistory.getAccount()) + "'";
		return updateValues(values, where, TABLE_NAME, dbType);
	}

	/**
	 * 更新一条UCID帐号的历史记录
	 * @param ucidHistory
	 *            需要更新的帐号
	 * @return 更新成功的帐号条数
	 */
	public int update(UcidHistory ucidHistory) {
		return update(ucidHistory, 1);
	}

	/**
	 * 在UCID历史中根据帐号的id查找历史帐号
	 * @param account
	 *            需要查找的帐号id
	 * @return 查找到的帐号的历史记录
	 */
	public UcidHistory findByAccount(String account) {
		// 转义单引号
		String where = UcidHistoryColumns.account + "='"
				+ (account == null ? null : account.replace("'", "''")) + "'";
		// dbType 1 selects the readable database and no order is given; for account O'Neil the
		// clause reads account='O''Neil', and only the first row found is returned, or null when
		// there is none.
		ArrayList<UcidHistory> ucidHistoryList = query(COLUMNS, where, null, 1);
		if (ucidHistoryList.size() > 0) {
			return ucidHistoryList.get(0);
		} else {
			return null;
		}
	}

	/**
	 * 更新一个ucid帐号的随机密码标志
	 * @param ucidHistory
	 *            需要更新的帐号
	 * @param is_randompwd
	 *            随机密码标志
	 * @return 更新成功的帐号条数
	 */
	public int updateRandomPassword(UcidHistory ucidHistory, boolean is_randompwd) {
		String account = ucidHistory.getAccount();
		// Same empty-account guard as update: returns 0 with no write.
		if (account == null || account.length() == 0)
			return 0;
		ContentValues values = toContentValues(ucidHistory);
		if (is_randompwd) {
			// 设置为随机密码标志
			values.put(UcidHistoryColumns.isRandomPassword, 1);
		} else {
			values.put(UcidHistoryColumns.isRandomPassword, 0);
		}
		String where = UcidHistoryColumns.account + "='"
				+ CipherUtil.encode(ucidHistory.getAccount()) + "'";
		// Unlike update, this calls updateValues without a database type.
		return updateValues(values, where, TABLE_NAME);
	}

	/**
	 * 删除一个帐号的历史记录
	 * @param ucidHistory
	 *            需要删除的帐号历史记录
	 * @return 成功删除的帐号历史记录的数目
	 */
	public int delete(UcidHistory ucidHistory) {
		// A null or empty account returns 0 before any delete is attempted.
		if (ucidHistory.getAccount() == null || ucidHistory.getAccount().length() == 0)
			return 0;
		// 根据account查找帐号的历史记录表，并转义单引号
		String where = UcidHistoryColumns.account + "='"
				+ ucidHistory.getAccount().replace("'", "''") + "'";
		// Returns the number of removed rows as reported by deleteValues.
		return deleteValues(where, TABLE_NAME);
	}

	/**
	 * 查找所有帐号的历史记录
	 * @param dbType
	 *            所选择的数据库
	 * @return ArrayList<UcidHistory> 所有帐号的历史记录
	 */
	public ArrayList<UcidHistory> findAll(int dbType) {
		// Most recent login first; rows stored with time 0 sort after any positive time.
		String orderBy = UcidHistoryColumns.lastLoginTime + " DESC";
		return queryAll(COLUMNS, orderBy, dbType);
	}

	/**
	 * 查找所有帐号的历史记录
	 * @return ArrayList<UcidHistory> 所有帐号的历史记录
	 */
	public ArrayList<UcidHistory> findAll() {
		return findAll(1);
	}

	/**
	 * 将UCID帐号的记录转换成ContentValues格式以便能插入到SQLITE中
	 * @param ucidHistory
	 *            帐号的历史记录
	 * @return
	 */
	private ContentValues toContentValues(UcidHistory ucidHistory) {
		// The account is added only when non-empty, so such a record leaves out that column
		// instead of storing an empty string.
		ContentValues values = new ContentValues();
		// 登陆帐号
		if (ucidHistory.getAccount() != null && ucidHistory.getAccount().length() > 0)
			values.put(UcidHistoryColumns.account, ucidHistory.getAccount());
		// 帐号密码
		if (ucidHistory.getPassword() == null || ucidHistory.getPassword().length() <= 0) {
			values.put(UcidHistoryColumns.password, "");
		} else {
			String pwd = ucidHistory.getPassword(); // 取密码明文
			// The plaintext is encrypted first and then byte-encoded; query undoes this in reverse
			// order, decoding and then decrypting.
			pwd = ByteCodec.encode(ResponseCodec.encrypt(pwd));
			values.put(UcidHistoryColumns.password, pwd);
		}
		// 最后一次登陆的时间
		if (ucidHistory.getLastLoginTime() <= 0) {
			// Zero and negative times are both stored as 0.
			values.put(UcidHistoryColumns.lastLoginTime, 0);
		} else {
			values.put(UcidHistoryColumns.lastLoginTime, ucidHistory.getLastLoginTime());
		}
		values.put(UcidHistoryColumns.isRandomPassword,
				(ucidHistory.isRandomPassword() ? 1 : 0));
		return values;
	}

	/**
	 * 从指定的数据库中查找帐号的历史记录
	 * @param projection
	 * @param orderBy
	 * @param dbType
	 *            指定的数据库
	 * @return ArrayList<UcidHistory> 所有帐号的历史记录
	 */
	private ArrayList<UcidHistory> queryAll(String[] projection,
			String orderBy, int dbType) {
		// A null where clause selects every row.
		return query(projection, null, orderBy, dbType);
	}

	/**
	 * 从指定数据库的ucid_history表中查找
	 * 
	 * @param projection
	 * @param where
	 * @param orderBy
	 * @param dbType
	 *            指定数据库
	 * @return ArrayList<UcidHistory> 帐号的历史记录
	 */
	private ArrayList<UcidHistory> query(String[] projection, String where,
			String orderBy, int dbType) {
		Cursor resultCursor = null;
		SQLiteDatabase db = null;
		ArrayList<UcidHistory> accountList = new ArrayList<UcidHistory>();
		// The read holds the shared dbKey lock for its whole duration, including the mapping of
		// every row.
		synchronized (dbKey) {
			try {
				// Only 0 selects the secondary database; every other value, including the 1 passed
				// by the default overloads, reads the readable one.
				if (dbType == 0) {
					db = getSecondaryDb();
				} else {
					db = getReadableDb();
				}
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables(TABLE_NAME);
				// No selection arguments are bound, so where must already be complete SQL with its
				// values quoted.
				resultCursor = qb.query(db, projection, where, null, null, null,
						orderBy);
				while (resultCursor.moveToNext()) {
					UcidHistory ucidHistory = new UcidHistory();
					// 帐号
					ucidHistory
							.setAccount(resultCursor.getString(resultCursor
									.getColumnIndex(UcidHistoryColumns.account)));
					// 密码
					String pwd = resultCursor.getString(resultCursor
							.getColumnIndex(UcidHistoryColumns.password));// 密文
					// A null or empty stored password becomes "" instead of being decoded.
					if (pwd != null && pwd.length() > 0) {
						ucidHistory
								.setPassword(ResponseCodec.decrypt(ByteCodec.decode(pwd)));// 转换成明文
					} else {
						ucidHistory.setPassword("");
					}
					// 最后一次登陆时间
					ucidHistory.setLastLoginTime(resultCursor.getLong(resultCursor
							.getColumnIndex(UcidHistoryColumns.lastLoginTime)));
					// 是否是随机密码
					boolean isRandomPwd = false;
					// Only a stored 1 maps to a random password.
					if (resultCursor
							.getInt(resultCursor
									.getColumnIndex(UcidHistoryColumns.isRandomPassword)) == 1) {
						isRandomPwd = true;
					}
					ucidHistory.setRandomPassword(isRandomPwd);
					accountList.add(ucidHistory);
				}
			} catch (Exception e) {
				// Any exception is logged and swallowed, so the caller gets the rows collected
				// before the failure, possibly none.
				UCLogger.errorWithException(TAG, "query", "DB operation problem", "查询操作异常@UcidHistoryDao", e);
				e.printStackTrace();
			} finally {
				// Closes the cursor whether or not the loop completed.
				if (resultCursor != null) {
					resultCursor.close();
				}
			}
		}
		return accountList;
	}
}
