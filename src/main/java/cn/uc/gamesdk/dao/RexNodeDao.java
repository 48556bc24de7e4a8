/*
 * Persists RexNode records in the rex_node table, where a node is identified by its project id
 * together with its node number. save looks up the row id by that pair, inserts a new row or
 * updates the matching one, and then stores the id on the node; getVersion, findByProjAndNbr and
 * delete use the same pair. Reads map rows through fromCursor, which looks columns up by name and
 * so needs the COLUMNS projection. Project-level reads come in two forms: one keeps only rows
 * whose is_valid equals 1, the other returns them all. Deletes work per node, per list of project
 * ids, or on the whole table.
 */
package cn.uc.gamesdk.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cn.uc.gamesdk.db.PrivateDatabase;
import cn.uc.gamesdk.model.RexNode;
import cn.uc.gamesdk.model.RexProj;
import cn.uc.gamesdk.util.StringUtils;

import java.util.ArrayList;

/**
 * 
 * 资源节点DAO类
 */
public class RexNodeDao extends PrivateDatabase {
	public static final String TAG = "RexNodeDao";
	
	public static final String TABLE_NAME = "rex_node";
	public static final int DEFAULT_CAPACITY = 5;

	// 字段属性
	public static final class RexNodeColumns implements BaseColumns {
		private RexNodeColumns() {
		}

		public static final String isValid = "is_valid";
		public static final String lastModified = "last_modified";
		public static final String downPath = "down_path";
		public static final String rexProjId = "rex_proj_id";
		public static final String rexNodeNbr = "rex_node_nbr";
		public static final String entry = "entry";
		public static final String version = "version";
	}

	/**
	 * Projection passed to every query that feeds fromCursor; each name here is looked up there.
	 */
	public static String[] COLUMNS = { 
			BaseColumns._ID,
			RexNodeColumns.isValid,
			RexNodeColumns.rexProjId,
			RexNodeColumns.lastModified,
			RexNodeColumns.rexNodeNbr,
			RexNodeColumns.entry, 
			RexNodeColumns.version, };

	// 唯一性索引所使用到的字段的属性
	public final static String UNIQUE_SELECTION = RexNodeColumns.rexProjId
			+ " = ? and " + RexNodeColumns.rexNodeNbr + " = ?";

	/**
	 * 根据节点进行唯一的判断，获取版本信息
	 * 
	 * @param rexNode
	 * @return 找不到时返回字符串"null"
	 */
	public String getVersion(RexNode rexNode) {
		SQLiteDatabase db = getWritableDb();

		long rexProjId = rexNode.getRexProjId();
		String[] uniqueKeySelection = { 
				String.valueOf(rexProjId), 
				rexNode.getRexNodeNbr(),
				};

		// Uses the full projection because fromCursor needs every column, even though only the
		// version is returned.
		Cursor cursor = db.query(TABLE_NAME, COLUMNS, UNIQUE_SELECTION,
				uniqueKeySelection, null, null, null);

		// Only the first matching row is read, and the cursor is closed on both exit paths before
		// the method returns.
		if (cursor.moveToNext()) {
			RexNode rn = fromCursor(cursor);
			if (rn != null) {
				closeCursor(cursor);
				return rn.getVersion();
			}
		}

		closeCursor(cursor);
		return "null";
	}

	/**
	 * 实现保存逻辑， 如果已经保存过则修改， 否则新增
	 * 
	 * @param rexNode
	 * @return 资源节点的id
	 */
	public Long save(RexNode rexNode) {
		SQLiteDatabase db = getWritableDb();

		// 判断依据：根据proId，找到要改动的记录的id.
		long rexProjId = rexNode.getRexProjId();
		// Arguments follow UNIQUE_SELECTION's order: project 3 and node number "n1" become {"3",
		// "n1"}.
		String[] uniqueKeySelection = { 
				String.valueOf(rexProjId), 
				rexNode.getRexNodeNbr(),
				};

		// Projects only _ID, because this cursor just decides between insert and update and
		// supplies the existing id.
		Cursor cursor = db.query(TABLE_NAME, new String[] { BaseColumns._ID },
				UNIQUE_SELECTION, uniqueKeySelection, null, null, null);

		// 需要更新的数据
		ContentValues values = new ContentValues(11);
		// isValid() goes into is_valid; fromCursor and findByProj treat only 1 as valid.
		values.put(RexNodeColumns.isValid, rexNode.isValid());
		values.put(RexNodeColumns.lastModified, rexNode.getLastModified());
		values.put(RexNodeColumns.rexProjId, rexProjId);
		values.put(RexNodeColumns.rexNodeNbr, rexNode.getRexNodeNbr());
		values.put(RexNodeColumns.entry, rexNode.getEntry());
		values.put(RexNodeColumns.version, rexNode.getVersion());

		// Both branches overwrite this value; on the insert path SQLiteDatabase.insert returns -1
		// when the row could not be added, and that value is then stored on the node.
		Long rexNodeId = -1L;
		if (cursor.getCount() == 0) {// 不存在

			rexNodeId = db.insert(TABLE_NAME, null, values);
		} else {
			// Rows are matched by the key pair, not by _ID; the id read next comes from the first
			// row of the lookup made before the update.
			db.update(TABLE_NAME, values, UNIQUE_SELECTION, uniqueKeySelection);
			cursor.moveToNext();
			rexNodeId = cursor.getLong(cursor
					.getColumnIndex(RexNodeColumns._ID));
		}
		// After save the node carries the same id that is returned.
		rexNode.setRexNodeId(rexNodeId);
		
		closeCursor(cursor);
		return rexNodeId;
	}

	/**
	 * 查找所有的资源节点
	 * 
	 * @return
	 */
	public ArrayList<RexNode> findAll() {

		SQLiteDatabase db = getReadableDb();
		ArrayList<RexNode> retList = new ArrayList<RexNode>();

		Cursor cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null,
				null);

		while (cursor.moveToNext()) {
			retList.add(fromCursor(cursor));
		}

		closeCursor(cursor);

		return retList;
	}

	/**
	 * 查找项目下有效的资源节点
	 * 
	 * @param rexProj
	 * @return
	 */
	public ArrayList<RexNode> findByProj(RexProj rexProj) {
		// Only nodes whose is_valid is 1. rexProj.getRexProjId() must not be null because toString is
		// called on it.
		SQLiteDatabase db = getReadableDb();

		// The validity test is literal SQL and only the project id is bound, so project 3 gives
		// is_valid = 1 and rex_proj_id = ? with args {"3"}.
		String selection = RexNodeColumns.isValid + " = 1 and "
				+ RexNodeColumns.rexProjId + " = ?";
		String[] selectionArgs = { rexProj.getRexProjId().toString() };

		Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs,
				null, null, null);

		ArrayList<RexNode> retList = new ArrayList<RexNode>();

		// A project with no valid nodes yields an empty list, never null.
		while (cursor.moveToNext()) {
			RexNode rexNode = fromCursor(rexProj, cursor);
			retList.add(rexNode);
		}

		closeCursor(cursor);

		return retList;
	}

	/**
	 * 根据项目id和节点编号查找资源节点
	 * 
	 * @param rexProjId
	 * @param rexNodeNbr
	 * @return 找不到时返回null
	 */
	public RexNode findByProjAndNbr(long rexProjId, String rexNodeNbr) {
		SQLiteDatabase db = getReadableDb();

		String selection = RexNodeColumns.rexProjId + " = ? and "
				+ RexNodeColumns.rexNodeNbr + " = ?";
		String[] selectionArgs = {
				String.valueOf(rexProjId), 
				rexNodeNbr,
				};

		Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs,
				null, null, null);

		RexNode rexNode = null;
		// Null when no row matches; with several matches only the first is mapped.
		if (cursor.moveToNext()) {
			rexNode = fromCursor(cursor);
		}

		closeCursor(cursor);

		return rexNode;
	}

	/**
	 * 查找项目下所有的资源节点
	 * 
	 * @param rexProj
	 * @return ArrayList<RexNode>
	 */
	public ArrayList<RexNode> findAllByProj(RexProj rexProj) {
		SQLiteDatabase db = getReadableDb();

		String selection = RexNodeColumns.rexProjId + " = ?";
		// Unlike findByProj, there is no validity filter here, so nodes whose is_valid is not 1
		// are included.
		String[] selectionArgs = { rexProj.getRexProjId().toString() };

		Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs,
				null, null, null);

		ArrayList<RexNode> retList = new ArrayList<RexNode>();

		while (cursor.moveToNext()) {
			RexNode rexNode = fromCursor(rexProj, cursor);
			retList.add(rexNode);
		}

		closeCursor(cursor);
		return retList;
	}


	/**
	 * 删除一个资源节点
	 * 
	 * @return 删除的条数
	 */
	public int delete(RexNode rexNode) {
		SQLiteDatabase db = getWritableDb();

		long rexProjId = rexNode.getRexProjId();
		String[] uniqueKeySelection = { 
				String.valueOf(rexProjId), 
				rexNode.getRexNodeNbr(),
				};

		// Deletes by the same pair that save uses, so the node's stored id is not consulted;
		// returns the rows removed, 0 if none.
		int count = db.delete(TABLE_NAME, UNIQUE_SELECTION, uniqueKeySelection);

		return count;
	}

	/**
	 * 从cursor对象中转换成对象
	 * 
	 * @param cursor
	 * @return RexNode
	 */
	private RexNode fromCursor(Cursor cursor) {
		// Delegates with no project, so the row is mapped from cursor columns alone.
		return fromCursor(null, cursor);

	}

	/**
	 * Builds a RexNode from the current row; the caller must have positioned the cursor on a row
	 * and projected COLUMNS.
	 */
	private RexNode fromCursor(RexProj belongRexProj, Cursor cursor) {
		long id = cursor.getLong(cursor.getColumnIndex(RexNodeColumns._ID));

		boolean isValid = false;
		// Any is_valid value other than 1 maps to false.
		if (cursor.getInt(cursor.getColumnIndex(RexNodeColumns.isValid)) == 1) {
			isValid = true;
		}

		long lastModified = cursor.getLong(cursor
				.getColumnIndex(RexNodeColumns.lastModified));
		int rexProjId = cursor.getInt(cursor
				.getColumnIndex(RexNodeColumns.rexProjId));

		String rexNodeNbr = cursor.getString(cursor
				.getColumnIndex(RexNodeColumns.rexNodeNbr));
		String entry = cursor.getString(cursor
				.getColumnIndex(RexNodeColumns.entry));
		String version = cursor.getString(cursor
				.getColumnIndex(RexNodeColumns.version));		
				
		RexNode rexNode = new RexNode();

		rexNode.setRexNodeId(id);
		rexNode.setValid(isValid);
		rexNode.setLastModified(lastModified);

		rexNode.setRexNodeNbr(rexNodeNbr);
		rexNode.setEntry(entry);		
		rexNode.setVersion(version);		
		rexNode.setRexProjId(rexProjId);

		return rexNode;
	}

	/**
	 * 删除所有的资源节点
	 * 
	 * @return int
	 */
	public int deleteAll() {
		SQLiteDatabase db = getWritableDb();

		// A null where clause removes every row and returns how many were deleted.
		int linesCount = db.delete(TABLE_NAME, null, null);

		return linesCount;
	}

	/**
	 * 根据项目ID来删除资源节点
	 * 
	 * @return int
	 */
	public int deleteByProjIds(ArrayList<Long> rexProjIds) {
		SQLiteDatabase db = getWritableDb();

		// The ids are joined by StringUtils.join with commas and concatenated into an in (...)
		// clause, so delete receives no bound arguments.
		String condition = " in (" + StringUtils.join(rexProjIds, ",") + ")";

		String selection = RexNodeColumns.rexProjId + condition;

		int linesCount = db.delete(TABLE_NAME, selection, null);

		return linesCount;
	}

}
