/*
 * Locates an old database file of a given name in two places, external storage and the app's data
 * directory, and drives its migration. Subclasses implement migrateFrom for one location. migrate
 * runs the sd card file first and then the internal one, deleting a file only when its migration
 * returned true and the caller asked for deletion. Both paths are fixed in the constructor; a
 * location that could not be resolved stays null, and exists, delete and open then report false or
 * null for it.
 */
package cn.uc.gamesdk.dao.ucid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import cn.uc.gamesdk.db.DatabaseManager;

import java.io.File;

/**
 * 老的DB处理基类
 */
public abstract class LegacyDbBase {
	private File sdDbFile;
	private File internalDbFile;
	protected Context context;
	/**
	 * Location codes passed to migrateFrom, exists, delete and open; any other value matches
	 * neither file.
	 */
	protected static final int TYPE_SD = 0;
	protected static final int TYPE_INTERNAL = 1;
	private static String PATH_SEPARATOR = "" + File.separator + "";
	/**
	 * Static, so every instance of every subclass shares it and only one migration runs at a time.
	 */
	private static byte[] LOCK = new byte[0];

	public abstract boolean migrateFrom(int type);

	public LegacyDbBase(String dbName, Context context) {
		this.context = context;
		String sdDbPath = sdDbPath(dbName);
		if (sdDbPath != null) {
			sdDbFile = new File(sdDbPath);
		}
		String internalDbPath = internalDbPath(dbName);
		if (internalDbPath != null) {
			internalDbFile = new File(internalDbPath);
		}
	}

	/**
	 * 迁移老的数据库到新的数据库，按标记删除迁移成功的老数据库文件
	 */
	public void migrate(boolean delOldDbFlag) {
		synchronized (LOCK) {
			// Short-circuiting means migrateFrom is never called for a missing file, and a file is
			// deleted only after a successful migration.
			if (exists(TYPE_SD) && migrateFrom(TYPE_SD) && delOldDbFlag) {
				delete(TYPE_SD);
			}
			if (exists(TYPE_INTERNAL) && migrateFrom(TYPE_INTERNAL) && delOldDbFlag) {
				delete(TYPE_INTERNAL);
			}
		}
	}

	protected boolean exists(int type) {
		if (type == TYPE_SD && sdDbFile != null) {
			return sdDbFile.exists();
		}
		if (type == TYPE_INTERNAL && internalDbFile != null) {
			return internalDbFile.exists();
		}
		return false;
	}

	protected boolean delete(int type) {
		if (type == TYPE_SD && sdDbFile != null) {
			return sdDbFile.delete();
		}
		if (type == TYPE_INTERNAL && internalDbFile != null) {
			return internalDbFile.delete();
		}
		return false;
	}

	protected SQLiteDatabase open(int type){
		String path = null;
		// An unknown type, or a file that is gone, leaves path null, and the method returns null
		// instead of opening anything.
		if (type == TYPE_SD && sdDbFile != null && sdDbFile.exists()) {
			path = sdDbFile.getAbsolutePath();
		}
		if (type == TYPE_INTERNAL && internalDbFile != null && internalDbFile.exists()) {
			path = internalDbFile.getAbsolutePath();
		}
		if (path != null) {
			return DatabaseManager.openWritable(path);
		}
		return null;
	}

	private String sdDbPath(String dbName) {
		// 存放存储卡中的数据库文件路径
		File sdcard = Environment.getExternalStorageDirectory();
		if (sdcard != null) {
			// Built from the external storage root, separators and PATH_SEPARATOR, ending in
			// dbName.
			String path = sdcard.getAbsolutePath() + File.separator
					+ PATH_SEPARATOR + File.separator + dbName + "";
			return path;
		}
		return null;
	}

	private String internalDbPath(String dbName) {
		// 存放手机中的数据库文件路径
		if (context != null) {
			// getFilesDir().getParent() is the app's data directory; dbName is appended directly
			// to it.
			return context.getFilesDir().getParent() + ""
					+ dbName + "";
		}
		return null;
	}
}
