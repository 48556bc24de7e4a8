/*
 * Persists RexFile records in the rex_file table of the private database, where each row is
 * identified by its node id together with its path. Both save variants first look up the row id by
 * that pair and then either insert or update, so saving the same pair twice rewrites the row
 * instead of adding a second one. saveAll runs the variant that takes a database handle inside one
 * transaction. Reads map rows back into RexFile objects through fromCursor, which looks each
 * column up by name, so every query feeding it projects COLUMNS. Deletes work by the key pair, by
 * one node id, by several node ids, or on the whole table.
 */
package cn.uc.gamesdk.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cn.uc.gamesdk.db.PrivateDatabase;
import cn.uc.gamesdk.model.RexFile;
import cn.uc.gamesdk.model.RexNode;
import cn.uc.gamesdk.util.StringUtils;

import java.util.ArrayList;

/**
 * 
 * 资源文件DAO类
 */
public class RexFileDao extends PrivateDatabase {
	public static final String TAG = "RexFileDao";
	
	public static final String TABLE_NAME = "rex_file";
	
	// 字段属性
	public static final class RexFileColumns implements BaseColumns{
		private RexFileColumns(){}

		public static final String rexNodeId = "rex_node_id";
		public static final String rexFileName = "rex_file_name";
		public static final String path = "path";
		public static final String state = "state";
		public static final String lastModified = "last_modified";
	}

	/**
	 * Full projection for every read that goes through fromCursor, which looks up each of these
	 * names, so they must all be present.
	 */
	public static String[] COLUMNS = {
			BaseColumns._ID,
			RexFileColumns.rexNodeId,
			RexFileColumns.rexFileName,
			RexFileColumns.path,
			RexFileColumns.state,
			RexFileColumns.lastModified,
		};
	
	// 唯一性索引所使用到的字段的属性
	public static final String UNIQUE_SELECTION = RexFileColumns.rexNodeId
	+ " = ? and " + RexFileColumns.path + " = ?";
	
	/**
	 * 保存资源文件，已存在则更新，否则新增
	 * 
	 * @param rexFile
	 * @return 资源文件的id
	 */
	public Long save(RexFile rexFile) {

		SQLiteDatabase db = getWritableDb();

		// 判断依据：根据rex资源文件的唯一性索引:rex_node_id, path
		long rexNodeId = rexFile.getRexNodeId();
		// Binds the key pair in the order of UNIQUE_SELECTION's placeholders: node id 7 and path
		// "res/a.png" become {"7", "res/a.png"}.
		String[] uniqueKeySelection = {
				String.valueOf(rexNodeId),
				rexFile.getPath()
			};
		
		// Only _ID is projected, because this cursor just decides between insert and update and
		// supplies the existing id.
		Cursor cursor = db.query(
				TABLE_NAME,
				new String[]{BaseColumns._ID},
				UNIQUE_SELECTION,
				uniqueKeySelection,
				null,
				null,
				null);
		
		// 需要更新的数据
		ContentValues values = new ContentValues(5);
		values.put(RexFileColumns.rexNodeId, rexNodeId);
		values.put(RexFileColumns.rexFileName, rexFile.getRexFileName());
		values.put(RexFileColumns.path, rexFile.getPath());
		// isValid() is stored in the state column; fromCursor and findValidByNode treat only the
		// value 1 as valid.
		values.put(RexFileColumns.state, rexFile.isValid());
		values.put(RexFileColumns.lastModified, rexFile.getLastModified());
		// Both branches overwrite this initial value; on the insert path SQLiteDatabase.insert
		// returns -1 when the row could not be added, so callers then receive -1.
		Long rexFileId = -1L;
		
		// No row for the key pair means a new record; otherwise the existing row is rewritten with
		// all five columns.
		if (cursor.getCount() == 0) {
			rexFileId = db.insert(TABLE_NAME,
					null,
					values);
		}
		else {
			// The update matches rows by the key pair rather than by _ID, so it rewrites every row
			// that shares the pair.
			db.update(TABLE_NAME,
					values,
					UNIQUE_SELECTION,
					uniqueKeySelection);			
			// Moves to the first matching row, whose _ID becomes the returned id.
			cursor.moveToNext();			
			rexFileId = cursor.getLong(cursor.getColumnIndex(RexFileColumns._ID));
		}
		// Writes the resulting id back into the caller's object, so after save the model carries
		// the same id that is returned.
		rexFile.setFileId(rexFileId);
		
		// The cursor is closed only after the existing id has been read from it.
		closeCursor(cursor);
		return rexFileId;
	}
	
	/**
	 * 在指定的数据库中保存资源文件，已存在则更新，否则新增
	 * 
	 * @param db
	 * @param rexFile
	 * @return 资源文件的id
	 */
	public long save(SQLiteDatabase db, RexFile rexFile) {

		// 判断依据：根据rex资源文件的唯一性索引:rex_node_id, path
		long rexNodeId = rexFile.getRexNodeId();
		String[] uniqueKeySelection = {
				String.valueOf(rexNodeId),
				rexFile.getPath()
			};
		
		// Same lookup-then-write sequence as save(RexFile), but on the handle passed in, so
		// saveAll can keep every row inside its own transaction.
		Cursor cursor = db.query(
				TABLE_NAME,
				new String[]{BaseColumns._ID},
				UNIQUE_SELECTION,
				uniqueKeySelection,
				null,
				null,
				null);
		
		// 需要更新的数据
		ContentValues values = new ContentValues(5);
		values.put(RexFileColumns.rexNodeId, rexNodeId);
		values.put(RexFileColumns.rexFileName, rexFile.getRexFileName());
		values.put(RexFileColumns.path, rexFile.getPath());
		values.put(RexFileColumns.state, rexFile.isValid());
		values.put(RexFileColumns.lastModified, rexFile.getLastModified());
		Long rexFileId = -1L;
		
		if (cursor.getCount() == 0) {
			rexFileId = db.insert(TABLE_NAME,
					null,
					values);
		}
		else {
			db.update(TABLE_NAME,
					values,
					UNIQUE_SELECTION,
					uniqueKeySelection);			
			cursor.moveToNext();			
			rexFileId = cursor.getLong(cursor.getColumnIndex(RexFileColumns._ID));
		}
		
		// Unlike save(RexFile), this variant returns the id without setting it on rexFile.
		closeCursor(cursor);
		return rexFileId;
	}

	
	/**
	 * 在一个事务中保存所有资源文件
	 * 
	 * @param rexFileList
	 */
	public void saveAll(ArrayList<RexFile> rexFileList) {

		SQLiteDatabase db = getWritableDb();
		
		// All rows commit together at endTransaction. An empty list commits nothing; a save that
		// throws rolls them all back.
		db.beginTransaction();
		try {
			for (RexFile rexFile : rexFileList) {
				// Uses the variant that takes a handle, so each write joins this transaction
				// instead of fetching its own handle.
				save(db, rexFile);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}	
	
	/**
	 * 根据节点id和路径查找资源文件
	 * 
	 * @param rexNodeId
	 * @param path
	 * @return 找不到时返回null
	 */
	public RexFile findByNodeIdAndPath(long rexNodeId, String path) {
				
		SQLiteDatabase db = getWritableDb();
		
		String[] uniqueKeySelection = {
				String.valueOf(rexNodeId),
				path
			};		
		
		
		Cursor cursor = db.query(
				TABLE_NAME,
				COLUMNS,
				UNIQUE_SELECTION,
				uniqueKeySelection,
				null,
				null,
				null);
		
		// Stays null when no row matches; if several rows share the pair, only the first is
		// mapped.
		RexFile rexFile = null;
		if (cursor.moveToNext()) {
			rexFile = fromCursor(cursor);
		}
		
		closeCursor(cursor);
		
		return rexFile;
	}
	
	/**
	 * 查找所有资源文件
	 * 
	 * @return
	 */
	public ArrayList<RexFile> findAll() {
				
		SQLiteDatabase db = getReadableDb();
		ArrayList<RexFile> retList = new ArrayList<RexFile>();
		
		Cursor cursor = db.query(
				TABLE_NAME,
				COLUMNS,
				null, null, null, null, null);
		
		// An empty table yields an empty list, never null.
		while (cursor.moveToNext()) {
			retList.add(fromCursor(cursor));
		}
		
		closeCursor(cursor);
		
		return retList;
	}
	
	/**
	 * 查找节点下的所有资源文件
	 * 
	 * @param rexNode
	 * @return
	 */
	public ArrayList<RexFile> findByNode(RexNode rexNode) {
		SQLiteDatabase db = getReadableDb();
		
		long rexNodeId = rexNode.getRexNodeId();
		
		String selection = RexFileColumns.rexNodeId + " = ?";
		String[] selectionArgs = {
				String.valueOf(rexNodeId)
			};
		
		Cursor cursor = db.query(
				TABLE_NAME,
				COLUMNS,
				selection,
				selectionArgs,
				null, null, null);
		
		ArrayList<RexFile> retList = new ArrayList<RexFile>();
		
		while (cursor.moveToNext()) {
			RexFile rexFile = fromCursor(cursor);
			retList.add(rexFile);
		}
		
		closeCursor(cursor);
		
		return retList;
	}
	
	/**
	 * Works like findByNode but keeps only rows whose state column equals 1, the value fromCursor
	 * maps to valid.
	 */
	public ArrayList<RexFile> findValidByNode(RexNode rexNode) {
		SQLiteDatabase db = getReadableDb();
		
		long rexNodeId = rexNode.getRexNodeId();
		
		// The validity test is literal SQL and only the node id is bound, so node 7 gives
		// rex_node_id = ? and state = 1 with args {"7"}.
		String selection = RexFileColumns.rexNodeId + " = ? and "
			+ RexFileColumns.state + " = 1 ";
		String[] selectionArgs = {
				String.valueOf(rexNodeId)
			};
		
		Cursor cursor = db.query(
				TABLE_NAME,
				COLUMNS,
				selection,
				selectionArgs,
				null, null, null);
		
		ArrayList<RexFile> retList = new ArrayList<RexFile>();
		
		while (cursor.moveToNext()) {
			RexFile rexFile = fromCursor(cursor);
			retList.add(rexFile);
		}
		
		closeCursor(cursor);
		
		return retList;
	}	
	
	/**
	 * 删除一个资源文件
	 * 
	 * @return 删除的条数
	 */
	public int delete(RexFile rexFile) {
		
		System.out.println("rex file =" + rexFile);
		
		SQLiteDatabase db = getWritableDb();
		
		long rexNodeId = rexFile.getRexNodeId();
		String[] uniqueKeySelection = {
				String.valueOf(rexNodeId),
				rexFile.getPath()
			};		
		
		// Deletes by the same key pair that save uses, so the object's file id is not consulted;
		// returns the number of rows removed, 0 when none matched.
		int count = db.delete(TABLE_NAME, UNIQUE_SELECTION,
				uniqueKeySelection);
		
		return count;
	}

	
	
	/**
	 * Builds a RexFile from the cursor's current row; the caller must have moved the cursor onto a
	 * row and projected every name in COLUMNS.
	 */
	private RexFile fromCursor(Cursor cursor) {
		
		long id = cursor.getLong(cursor.getColumnIndex(RexFileColumns._ID));
		Long rexNodeId = cursor.getLong(cursor.getColumnIndex(
				RexFileColumns.rexNodeId));				
		String rexFileName = cursor.getString(cursor.getColumnIndex(RexFileColumns.rexFileName));
		String path = cursor.getString(cursor.getColumnIndex(RexFileColumns.path));
		
		boolean isValid = false;
		// Any state other than 1, including 0, maps to not valid.
		if (cursor.getInt(cursor.getColumnIndex(RexFileColumns.state)) == 1) {
			isValid = true;
		}						
		
		long lastModified = cursor.getLong(cursor.getColumnIndex(RexFileColumns.lastModified));
		
		RexFile rexFile = new RexFile();
		rexFile.setFileId(id);
		rexFile.setRexFileName(rexFileName);
		rexFile.setPath(path);
		rexFile.setValid(isValid);
		rexFile.setLastModified(lastModified);
		rexFile.setRexNodeId(rexNodeId);
		
		return rexFile;
	}	

	/**
	 * 删除所有的资源文件
	 * 
	 * @return 删除的条数
	 */
	public int deleteAll() {
		SQLiteDatabase db = getWritableDb();
		
		// A null where clause deletes every row; the returned count is the number of rows removed.
		int linesCount = db.delete(TABLE_NAME, 
				null,
				null);
		
		return linesCount;
	}
	
	/**
	 * 根据节点ID来删除资源文件
	 * 
	 * @return int
	 */
	public int deleteByNodeId(long rexNodeId) {
		SQLiteDatabase db = getWritableDb();
		
		String selection = RexFileColumns.rexNodeId + "= ?";
		String[] selectionArgs = {
				String.valueOf(rexNodeId)
			};
		
		int linesCount = db.delete(TABLE_NAME, 
				selection,
				selectionArgs);
		
		return linesCount;
	}
		
	/**
	 * 根据多个节点ID来删除资源文件
	 * 
	 * @return 删除的条数
	 */
	public int deleteByNodeIds(ArrayList<Long> rexNodeIds) {
		SQLiteDatabase db = getWritableDb();
		
		// The ids are joined by StringUtils.join with a comma and concatenated into an in (...)
		// clause, so delete receives no bound arguments.
		String selection = RexFileColumns.rexNodeId + " in ("
			+ StringUtils.join(rexNodeIds, ",") + ")";
		
		int linesCount = db.delete(TABLE_NAME, 
				selection,
				null);
		
		return linesCount;
	}
}
