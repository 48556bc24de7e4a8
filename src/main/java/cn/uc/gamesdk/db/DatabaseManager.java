/*
 * Keeps one open SQLite handle per file path in each of two static maps, one filled by
 * openWritable and one by openReadable, so repeated opens of a path reuse the handle. Both open
 * methods create the file when needed. When opening throws, they delete the file and open a fresh
 * one. closeAll closes every cached handle and empties both maps, so the next open call opens the
 * file again.
 */
package cn.uc.gamesdk.db;

import android.database.sqlite.SQLiteDatabase;

import cn.uc.gamesdk.util.FileUtil;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 缓存并管理已打开的数据库
 * 
 */
public class DatabaseManager {
	/**
	 * Keyed by database file path; both maps are only touched inside synchronized static methods,
	 * so they share the class lock.
	 */
	private static final HashMap<String, SQLiteDatabase> writableDbs = new HashMap<String, SQLiteDatabase>(
			2);
	private static final HashMap<String, SQLiteDatabase> readableDbs = new HashMap<String, SQLiteDatabase>(
			2);

	public static synchronized SQLiteDatabase openWritable(String dbPath) {
		SQLiteDatabase db = null;
		if (writableDbs.containsKey(dbPath)) {
			db = writableDbs.get(dbPath);
		} else {
			try {
				db = SQLiteDatabase.openDatabase(dbPath, null,
						SQLiteDatabase.CREATE_IF_NECESSARY
								| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				writableDbs.put(dbPath, db);
			} catch (Exception e) {
				// broken database file: delete it and create it again
				FileUtil.deleteFile(dbPath);
				// If this second open also throws, the exception leaves the method and nothing is
				// stored for the path.
				db = SQLiteDatabase.openDatabase(dbPath, null,
						SQLiteDatabase.CREATE_IF_NECESSARY
								| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				writableDbs.put(dbPath, db);
			}
		}
		
		return db;
	}

	public static synchronized SQLiteDatabase openReadable(String dbPath) {
		SQLiteDatabase db = null;
		if (readableDbs.containsKey(dbPath)) {
			db = readableDbs.get(dbPath);
		} else {
			try {
				db = SQLiteDatabase.openDatabase(dbPath, null,
						SQLiteDatabase.CREATE_IF_NECESSARY
								| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				readableDbs.put(dbPath, db);
			} catch (Exception e) {
				// not existed readable. create it.
				FileUtil.deleteFile(dbPath);
				db = SQLiteDatabase.openDatabase(dbPath, null,
						SQLiteDatabase.CREATE_IF_NECESSARY
								| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				readableDbs.put(dbPath, db);
			}
		}

		return db;
	}

	/**
	 * Closes only a non-null handle that is still open, so passing null or an already closed
	 * handle does nothing.
	 */
	public static void closeDatabase(SQLiteDatabase db) {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	public static synchronized void closeAll(SQLiteDatabase db) {
		closeCache(writableDbs);
		closeCache(readableDbs);
	}

	private static void closeCache(HashMap<String, SQLiteDatabase> dbCache) {
		if (dbCache == null) {
			return;
		}

		SQLiteDatabase db = null;
		Iterator<String> keyIter = dbCache.keySet().iterator();
		while (keyIter.hasNext()) {
			db = dbCache.get(keyIter.next());
			if (db == null) {
				continue;
			}
			// Null entries are skipped above; after every other handle is closed the map is
			// cleared, so a later open does not return a closed handle.
			db.close();
		}
		// clear all
		dbCache.clear();
	}
}
