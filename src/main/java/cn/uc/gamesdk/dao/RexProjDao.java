/*
 * Persists resource projects in the SQLite table rex_proj, where a project is identified by its
 * number together with its SD-card flag. Before saving a valid project, saveRexProj clears the
 * valid flag on every other project with the same flag, so that getValidRexProj finds a single
 * row. After each save it asks WebBridge to drop its web view RAM cache. Reads build RexProj
 * objects through cursorToRexProj, and drainRexProjs reads and then deletes all projects on one
 * storage side. Boolean columns are queried with "1" or "0" and read back with 1 meaning true.
 */
package cn.uc.gamesdk.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cn.uc.gamesdk.bridge.WebBridge;
import cn.uc.gamesdk.db.PrivateDatabase;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model.RexProj;

import java.util.ArrayList;

public class RexProjDao extends PrivateDatabase {

    public static final String TAG = "RexProjDao";
    public static final String TABLE_NAME = "rex_proj";

    public static String[] COLUMNS = {
            Columns._ID,
            Columns.PROJ_NBR,
            Columns.USING_SD,
            Columns.STATE,
            Columns.IS_VALID,
            Columns.LAST_MODIFIED
    };

    /**
     * Key for one project: the number first, then using_sd as "1" or "0"; every caller passes its
     * arguments in that order.
     */
    public static final String UNIQUE_SELECTION = Columns.PROJ_NBR + " = ? and "
        + Columns.USING_SD + " = ?";

    public static final class Columns implements BaseColumns {
        public static final String PROJ_NBR = "rex_proj_nbr";
        public static final String USING_SD = "using_sd";
        public static final String IS_VALID = "is_valid";
        public static final String STATE = "state";
        public static final String LAST_MODIFIED = "last_modified";

        private Columns() {
        }
    }

    /**
     * Returns the new row id or, for an existing project, the first matching _id, and also stores
     * that id on rexProj.
     */
    public Long saveRexProj(RexProj rexProj) {

        SQLiteDatabase db = getWritableDb();
        String[] uniqueSelection = {rexProj.getRexProjNbr(), rexProj.isUsingSD() ? "1" : "0"};
        // The existence check runs before invalidateRexProj; invalidation only changes is_valid,
        // so it cannot change this count.
        Cursor cursor = db.query(TABLE_NAME,
            new String[] {Columns._ID},
            UNIQUE_SELECTION,
            uniqueSelection,
            null,
            null,
            null);

        // 如果内容有效, 先将已经存在的内容设为无效，然后保存
        if (rexProj.isValid()) {
            // If the stored row for this project was valid, it is cleared here too and then set
            // valid again by the update below.
            invalidateRexProj(rexProj);
        }

        ContentValues values = new ContentValues(4);

        values.put(Columns.PROJ_NBR, rexProj.getRexProjNbr());
        values.put(Columns.USING_SD, rexProj.isUsingSD());
        values.put(Columns.STATE, rexProj.getState());
        values.put(Columns.IS_VALID, rexProj.isValid());
        values.put(Columns.LAST_MODIFIED, rexProj.getLastModified());

        long rexProjId = -1;
        // Insert yields -1 on failure, and that value is then both returned and set on rexProj.
        if (0 == cursor.getCount()) {
            rexProjId = db.insert(TABLE_NAME, null, values);
        } else {
            db.update(TABLE_NAME, values, UNIQUE_SELECTION,
                new String[]{rexProj.getRexProjNbr(), rexProj.isUsingSD() ? "1" : "0"});
            cursor.moveToNext();
            rexProjId = cursor.getLong(cursor.getColumnIndex(Columns._ID));
        }

        rexProj.setRexProjId(rexProjId);
        closeCursor(cursor);
        // 保存成功后需要通知使用之前内存缓存的相应的cache
        WebBridge.toClearWebviewRAMCacheOnce();

        return rexProjId;
    }

    public ArrayList<RexProj> getAllRexProjs() {
        SQLiteDatabase db = getReadableDb();
        ArrayList<RexProj> retList = new ArrayList<RexProj>();
        Cursor cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
        while (cursor.moveToNext()) {
            retList.add(cursorToRexProj(cursor));
        }
        closeCursor(cursor);
        return retList;
    }

    /**
     * Returns the valid project for the given storage side, or null if none; when several are
     * valid it logs an error and returns the first row. cursorToRexProj never returns null, so the
     * loop stops after one row.
     */
    public RexProj getValidRexProj(boolean beUsingSDCard) {

        SQLiteDatabase db = getReadableDb();

        Cursor cursor = db.query(TABLE_NAME, COLUMNS,
                Columns.USING_SD + " =? and " + Columns.IS_VALID + " = 1", new String[] {
            beUsingSDCard ? "1" : "0"}, null, null, null);

        RexProj tmpRexProj = null;
        if (cursor.getCount() > 1) {
            UCLogger.error(TAG, "findCurValidRexProj", "DB operation problem", "存在多个有效的资源项目");
        }
        while (cursor.moveToNext()) {
            tmpRexProj = cursorToRexProj(cursor);
            if (tmpRexProj != null) {
                break;
            }
        }
        closeCursor(cursor);
        return tmpRexProj;
    }

    /**
     * Returns the first project whose state equals STATE_ACTIVE, on either storage side, or null
     * if none.
     */
    public RexProj getActiveRexProj() {
        SQLiteDatabase db = getReadableDb();
        Cursor cursor = db.query(TABLE_NAME, COLUMNS, Columns.STATE + " = ? ", new String[] {
                String.valueOf(RexProj.STATE_ACTIVE)}, null, null, null);
        RexProj tmpRexProj = null;
        while (cursor.moveToNext()) {
            tmpRexProj = cursorToRexProj(cursor);
            if (tmpRexProj != null) {
                break;
            }
        }
        closeCursor(cursor);
        return tmpRexProj;
    }

    /**
     * Deletes by number and SD flag and returns the number of rows removed.
     */
    public int deleteRexProj(RexProj rexProj) {
        SQLiteDatabase db = getWritableDb();
        int count = db.delete(TABLE_NAME, UNIQUE_SELECTION,
                new String[]{rexProj.getRexProjNbr(), rexProj.isUsingSD() ? "1" : "0"});
        return count;
    }

    public int deleteAllRexProjs() {
        SQLiteDatabase db = getWritableDb();
        int linesCount = db.delete(TABLE_NAME, null, null);
        return linesCount;
    }

    /**
     * Returns all projects for one storage side and removes them from the table. The cursor is
     * read fully into the list before the delete with the same selection runs, so the list holds
     * what was stored at query time.
     */
    public ArrayList<RexProj> drainRexProjs(boolean usingSDCard) {
        SQLiteDatabase db = getWritableDb();

        String selection = Columns.USING_SD + "= ?";
        String[] selectionArgs = {usingSDCard ? "1" : "0"};
        Cursor cursor = db.query(TABLE_NAME,
            COLUMNS,
            selection,
            selectionArgs,
            null,
            null,
            null);

        ArrayList<RexProj> list = new ArrayList<RexProj>(cursor.getCount());
        while (cursor.moveToNext()) {
            RexProj rexProj = cursorToRexProj(cursor);
            list.add(rexProj);
        }

        db.delete(TABLE_NAME, selection, selectionArgs);
        closeCursor(cursor);
        return list;
    }

    /**
     * Sets is_valid to 0 on every valid project that shares rexProj's SD flag, whatever its
     * number, and returns how many rows changed.
     */
    private int invalidateRexProj(RexProj rexProj) {
        SQLiteDatabase db = getWritableDb();
        ContentValues values = new ContentValues();
        values.put(Columns.IS_VALID, 0);
        int count = db.update(TABLE_NAME,
            values,
            Columns.IS_VALID + " = ? and " + Columns.USING_SD + " = ? ",
            new String[] {"1", rexProj.isUsingSD() ? "1" : "0"});

        return count;
    }

    /**
     * Maps the current row to a RexProj; fields the table does not hold, such as the node list,
     * pack time and client API map, stay null.
     */
    private RexProj cursorToRexProj(Cursor cursor) {

        long id = cursor.getLong(cursor.getColumnIndex(Columns._ID));
        String rexNbr = cursor.getString(cursor.getColumnIndex(Columns.PROJ_NBR));
        boolean isValid = cursor.getInt(cursor.getColumnIndex(Columns.IS_VALID)) == 1 ? true : false;
        boolean usingSDCard =
                cursor.getInt(cursor.getColumnIndex(Columns.USING_SD)) == 1 ? true : false;
        long lastModified = cursor.getLong(cursor.getColumnIndex(Columns.LAST_MODIFIED));
        int state = cursor.getInt(cursor.getColumnIndex(Columns.STATE));

        RexProj rexProj = new RexProj();
        rexProj.setLastModified(lastModified);
        rexProj.setUsingSD(usingSDCard);
        rexProj.setState(state);
        rexProj.setValid(isValid);
        rexProj.setRexProjNbr(rexNbr);
        rexProj.setRexProjId(id);

        return rexProj;
    }
}
