/*
 * Base class for the SDK's DAOs. It resolves the database file path, rebuilds tables when the
 * stored version differs, and opens connections through DatabaseManager. Every connection getter
 * calls prepare first, so each open checks the version and may drop tables. Insert and update
 * helpers pick the database by dbType, while delete always uses the primary one.
 */
package cn.uc.gamesdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.uc.gamesdk.core.AppContext;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 数据库基类：按表结构列表建表/升级，通过DatabaseManager打开数据库文件，并提供DAO的通用操作。
 * 文件路径为 根目录 + dirPath + 文件名；主库的根目录是可写的存储卡，存储卡不可用时是应用的files目录，
 * 副库（dbType 0）总在应用的files目录。
 */
public class CipherUtil {
	private String name;
	private ArrayList<TableSchema> tableSchemas;
	private int version;
	private String fileName;
	private String dirPath;
	private boolean debug;

	/**
	 * @param key
	 *            数据库密钥；当前为空，数据按原文存储（密码由DAO自行加密）
	 */
	public CipherUtil(String name, ArrayList<TableSchema> tableSchemas,
			int version, String fileName, String dirPath, byte[] key,
			boolean debug) {
		this.name = name;
		this.tableSchemas = tableSchemas;
		this.version = version;
		this.fileName = fileName;
		this.dirPath = dirPath;
		this.debug = debug;
	}

	public CipherUtil(String name, ArrayList<TableSchema> tableSchemas,
			int version, String fileName, String dirPath, byte[] key) {
		this(name, tableSchemas, version, fileName, dirPath, key, false);
	}

	public SQLiteDatabase getWritableDb() {
		return DatabaseManager.openWritable(prepare(true));
	}

	public SQLiteDatabase getReadableDb() {
		// prepare has already opened this file for writing to check its version before the read
		// connection is opened.
		return DatabaseManager.openReadable(prepare(true));
	}

	/**
	 * 应用内部存储中的同一数据库（可写）
	 */
	public SQLiteDatabase getSecondaryDb() {
		return DatabaseManager.openWritable(prepare(false));
	}

	public void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	public boolean insertValues(ContentValues values, String table) {
		return insertValues(values, table, 1);
	}

	/**
	 * @param dbType
	 *            0:内部存储的副库，其他:主库
	 */
	public boolean insertValues(ContentValues values, String table, int dbType) {
		// SQLiteDatabase.insert returns -1 on failure, so true means a row was added.
		return getDb(dbType).insert(table, null, values) != -1;
	}

	public int updateValues(ContentValues values, String where, String table) {
		return updateValues(values, where, table, 1);
	}

	public int updateValues(ContentValues values, String where, String table,
			int dbType) {
		return getDb(dbType).update(table, values, where, null);
	}

	public int deleteValues(String where, String table) {
		return getWritableDb().delete(table, where, null);
	}

	/**
	 * 存储卡已挂载、可写，且能在其上建立数据库目录
	 */
	public boolean isSdCardAvailable() {
		return getSdDir() != null;
	}

	/**
	 * 转义单引号，使账号可放在SQL的单引号字面量中
	 */
	public static String encode(String value) {
		// Quotes are doubled, so O'Neil becomes O''Neil.
		return value.replace("'", "''");
	}

	/**
	 * 账号的存储形式：数据库密钥为空，账号按原文存储
	 */
	public static String encrypt(String account) {
		return account;
	}

	protected SQLiteDatabase getDb(int dbType) {
		return dbType == 0 ? getSecondaryDb() : getWritableDb();
	}

	private File getSdDir() {
		String sdPath = CommonUtil.getExternalStoragePath();
		// An empty path means external storage is not usable, and prepare then falls back to the
		// files directory.
		if (sdPath.length() == 0) {
			return null;
		}
		File dir = new File(sdPath + dirPath);
		// mkdirs runs only when the directory is missing; if it fails, this returns null.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		return dir;
	}

	/**
	 * 建立目录，版本不同时按表结构重建各表（删表后重建属于当前版本的表），返回数据库文件路径
	 */
	private String prepare(boolean primary) {
		File dir = primary ? getSdDir() : null;
		if (dir == null) {
			dir = new File(AppContext.getContext().getFilesDir().getAbsolutePath() + dirPath);
			dir.mkdirs();
		}
		String path = new File(dir, fileName).getAbsolutePath();
		// The class lock serializes the version check and rebuild across all instances and
		// threads, so two callers cannot both see the old version and rebuild.
		synchronized (CipherUtil.class) {
			SQLiteDatabase db = DatabaseManager.openWritable(path);
			// Any difference, up or down, drops every listed table and loses its rows. Example:
			// stored version 2, wanted 3. A schema with range 1..2 is dropped and not recreated,
			// while one with range 3..-1 is dropped and created.
			if (db.getVersion() != version) {
				if (debug) {
					UCLogger.debug(name, "prepare", path + ": " + db.getVersion() + " -> " + version);
				}
				// If a statement fails, the transaction is not marked successful, so the drops and
				// the new version roll back and the rebuild is tried again on the next open.
				db.beginTransaction();
				try {
					for (TableSchema schema : tableSchemas) {
						db.execSQL(schema.getDropSql());
						if (schema.isInVersion(version)) {
							db.execSQL(schema.getCreateSql());
						}
					}
					db.setVersion(version);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}
		return path;
	}
}
