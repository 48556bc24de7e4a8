/*
 * Stores update tasks for a project's nodes in the SQLite table rex_node_Task, one row per pair of
 * node number and project id, using the writable and readable handles inherited from
 * PrivateDatabase. saveNodeTask inserts or updates a task and writes the row id back into it.
 * cursorToNodeTask turns a row into a RexNodeTask for both read methods. The delete methods either
 * remove one node and project pair or clear the table. Each method runs its own query and closes
 * the cursor through closeCursor before returning.
 */
package cn.uc.gamesdk.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cn.uc.gamesdk.db.PrivateDatabase;
import cn.uc.gamesdk.model.RexNodeTask;
import cn.uc.gamesdk.model.RexProj;

import java.util.ArrayList;

public class NodeTaskDao extends PrivateDatabase {
    public static final String TAG = "NodeTaskDao";
    public static final String TABLE_NAME = "rex_node_Task";

    /**
     * Projection used by both read methods; cursorToNodeTask looks columns up by name, so order
     * here does not matter, but every column it reads must be listed.
     */
    public static String[] COLUMNS = {
            Columns._ID,
            Columns.PROJ_ID,
            Columns.OPER,
            Columns.NODE_NBR,
            Columns.NEW_VER,
            Columns.ENTRY,
            Columns.DOWN_PATH,
            Columns.IS_VALID
    };

    public static final class Columns implements BaseColumns {
        public static final String PROJ_ID = "rex_proj_id";
        public static final String NODE_NBR = "rex_node_nbr";
        public static final String OPER = "oper";
        public static final String ENTRY = "entry";
        public static final String NEW_VER = "new_ver";
        public static final String DOWN_PATH = "down_path";
        public static final String IS_VALID = "is_valid";

        private Columns() {
        }
    }

    /**
     * Identifies a task by node number first, then project id; the selectionArgs in saveNodeTask
     * and deleteNodeTask give the values in that same order.
     */
    public static String WHERE_NODE_AND_PROJ = Columns.NODE_NBR + "= ? and "
        + Columns.PROJ_ID + "= ?";

    /**
     * Inserts the task when no row has its node and project pair, otherwise updates the matching
     * rows; either way the resulting row id is set on rexNodeTask. For node "N1" in project 5 the
     * arguments become {"N1", "5"}.
     */
    public boolean saveNodeTask(RexNodeTask rexNodeTask) {
        SQLiteDatabase db = getWritableDb();
        boolean isSaveSucc = false;
        String[] selectionArgs = {String.valueOf(rexNodeTask.getNodeNbr()),
            String.valueOf(rexNodeTask.getProjId())};

        // The lookup runs before any write so that its row count decides between insert and
        // update.
        Cursor cursor = db.query(TABLE_NAME,
            new String[] {Columns._ID},
            WHERE_NODE_AND_PROJ,
            selectionArgs,
            null,
            null,
            null);

        ContentValues values = new ContentValues(11);
        // 编号
        values.put(Columns.PROJ_ID, rexNodeTask.getProjId());
        // 要更新节点的编号
        values.put(Columns.NODE_NBR, rexNodeTask.getNodeNbr());
        // 要更新操作
        values.put(Columns.OPER, rexNodeTask.getOper());
        // 节点的入口
        values.put(Columns.ENTRY, rexNodeTask.getEntry());
        // 要更新的版本号
        values.put(Columns.NEW_VER, rexNodeTask.getNewVer());
        // 节点是否有效
        values.put(Columns.IS_VALID, rexNodeTask.isValid());
        // 待更新的下载路径
        values.put(Columns.DOWN_PATH, rexNodeTask.getDownPath());

        Long rexNodeTaskId = -1L;
        if (0 == cursor.getCount()) {
            // db.insert returns -1 if the insert fails, and that value is then stored as the task
            // id.
            rexNodeTaskId = db.insert(TABLE_NAME, null, values);
            isSaveSucc = true;
        } else {
            db.update(TABLE_NAME, values, WHERE_NODE_AND_PROJ, selectionArgs);
            // Moves to the first matching row; if several rows share the pair, all of them are
            // updated but only the first _id is kept.
            cursor.moveToNext();
            rexNodeTaskId = cursor.getLong(cursor.getColumnIndex(Columns._ID));
            isSaveSucc = true;
        }

        rexNodeTask.setNodeTaskId(rexNodeTaskId);
        closeCursor(cursor);
        return isSaveSucc;
    }

    /**
     * Returns every task of the given project, or an empty list if none; the project must already
     * carry its database id, since a null id fails when it is unboxed into a long.
     */
    public ArrayList<RexNodeTask> getNodeTasksByProj(RexProj rexProj) {

        SQLiteDatabase db = getWritableDb();

        long rexProjId = rexProj.getRexProjId();
        String[] selectionArgs = {String.valueOf(rexProjId)};
        String selection = Columns.PROJ_ID + " = ? ";
        ArrayList<RexNodeTask> retList = new ArrayList<RexNodeTask>();

        Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            retList.add(cursorToNodeTask(cursor));
        }

        closeCursor(cursor);
        return retList;
    }


    public ArrayList<RexNodeTask> getAllNodeTasks() {
        SQLiteDatabase db = getReadableDb();
        ArrayList<RexNodeTask> retList = new ArrayList<RexNodeTask>();
        Cursor cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
        while (cursor.moveToNext()) {
            retList.add(cursorToNodeTask(cursor));
        }
        closeCursor(cursor);
        return retList;
    }

    /**
     * Deletes by node and project pair and returns the number of rows removed, 0 when none
     * matched.
     */
    public int deleteNodeTask(RexNodeTask rexNodeTask) {
        SQLiteDatabase db = getWritableDb();
        String[] selectionArgs = {String.valueOf(rexNodeTask.getNodeNbr()),
                String.valueOf(rexNodeTask.getProjId())};
        int count = db.delete(TABLE_NAME, WHERE_NODE_AND_PROJ, selectionArgs);
        return count;
    }

    /**
     * Builds a task from the cursor's current row; is_valid reads as true only for the stored
     * integer 1, the form a boolean true takes when put into ContentValues.
     */
    private RexNodeTask cursorToNodeTask(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex(Columns._ID));
        Long rexProjId = cursor.getLong(cursor.getColumnIndex(Columns.PROJ_ID));
        String oper = cursor.getString(cursor.getColumnIndex(Columns.OPER));
        String downPath = cursor.getString(cursor.getColumnIndex(Columns.DOWN_PATH));
        String newVer = cursor.getString(cursor.getColumnIndex(Columns.NEW_VER));
        String rexNodeNbr = cursor.getString(cursor.getColumnIndex(Columns.NODE_NBR));
        String entry = cursor.getString(cursor.getColumnIndex(Columns.ENTRY));
        boolean isValid = cursor.getInt(cursor.getColumnIndex(Columns.IS_VALID)) == 1 ? true
                : false;

        RexNodeTask rexNodeTask = new RexNodeTask();
        rexNodeTask.setNodeTaskId(id);
        rexNodeTask.setProjId(rexProjId);
        rexNodeTask.setDownPath(downPath);
        rexNodeTask.setNewVer(newVer);
        rexNodeTask.setNodeNbr(rexNodeNbr);
        rexNodeTask.setOper(oper);
        rexNodeTask.setValid(isValid);
        rexNodeTask.setEntry(entry);
        return rexNodeTask;
    }

    /**
     * Clears the whole table and returns how many rows were removed.
     */
    public int deleteAll() {
        SQLiteDatabase db = getWritableDb();
        int linesCount = db.delete(TABLE_NAME, null, null);
        return linesCount;
    }
}
