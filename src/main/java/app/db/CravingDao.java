/*
 * Stores craving records in the t_craving table, where each row is identified in practice by its
 * craving_timems timestamp. A NumericRange carries the fields: minimum is the timestamp, maximum
 * the countdown seconds, count the intensity type and label the description. Rows written by
 * insertCraving get sync_flg 0. queryLatestUnsynced picks the newest of those, and markSynced
 * flips a timestamp's rows to 1. saveCravings stores a list of records with sync_flg 1 and skips
 * timestamps already present. queryCravings reads a time window newest first.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollelia.model.NumericRange;

import java.util.ArrayList;
import java.util.List;

public class CravingDao {
    /**
     * Shared helper from SmokingDbHelper.getInstance; each method asks it for a database handle on
     * every call rather than holding one open.
     */
    SmokingDbHelper dbHelper;

    public CravingDao(Context context) {
        dbHelper = SmokingDbHelper.getInstance(context);
    }

    /**
     * Takes the caller's handle so saveCravings checks against the same database it is inserting
     * into. count(*) yields exactly one row, so the loop reads that value once, and the result is
     * true when one or more rows hold the timestamp.
     */
    private boolean existsCraving(SQLiteDatabase db, long timestamp) {
        StringBuilder sql = new StringBuilder();
        sql.append("select count(*) from t_craving");
        sql.append(" where craving_timems = " + timestamp);
        Cursor cursor = db.rawQuery(sql.toString(), null);
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count > 0;
    }
    
    /**
     * A null where clause deletes every row, synced or not.
     */
    public void clearCravings() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("t_craving", null, null);
    }

    /**
     * Matches by exact timestamp, so every row sharing that timestamp is removed together.
     */
    public void deleteCraving(long timestamp) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("t_craving",
                "craving_timems=" + timestamp, null);
    }

    /**
     * sync_flg 0 makes the row a candidate for queryLatestUnsynced. There is no existence check
     * here, so calling this twice with one timestamp leaves two rows.
     */
    public void insertCraving(NumericRange craving) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("craving_timems", craving.getMinimum());
        values.put("countdown_seconds", craving.getMaximum());
        values.put("intensity_type", craving.getCount());
        values.put("craving_desc", craving.getLabel());
        values.put("sync_flg", 0);

        db.insert("t_craving", null, values);
    }

    /**
     * A value of zero or less for endMillis, beginMillis or count drops that condition, and "where
     * 1=1" lets each optional condition start with "and". For example (0, 1000, 5) builds "where
     * 1=1 and craving_timems >= 1000 order by craving_timems desc limit 5", giving the five newest
     * rows from 1000 on.
     */
    public List queryCravings(long endMillis, long beginMillis, int count) {
        StringBuilder sql = new StringBuilder();
        sql.append("select * from t_craving");
        sql.append(" where 1=1 ");
        if (endMillis > 0) {
            sql.append(" and craving_timems <= " + endMillis);
        }
        if (beginMillis > 0) {
            sql.append(" and craving_timems >= " + beginMillis);
        }
        sql.append(" order by ");
        sql.append("craving_timems desc ");
        if (count > 0) {
            sql.append(" limit " + count);
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql.toString(), null);
        // Raw list of NumericRange; empty, not null, when nothing matches.
        List cravings = new ArrayList();
        while (cursor.moveToNext()) {
            NumericRange craving = new NumericRange();
            craving.setMinimum(cursor.getLong(cursor.getColumnIndex(
                    "craving_timems")));
            craving.setMaximum(cursor.getLong(cursor.getColumnIndex(
                    "countdown_seconds")));
            craving.setCount(cursor.getInt(cursor.getColumnIndex(
                    "intensity_type")));
            craving.setLabel(cursor.getString(cursor.getColumnIndex(
                    "craving_desc")));
            cravings.add(craving);
        }
        cursor.close();
        return cravings;
    }

    /**
     * Returns the newest row with sync_flg 0, or null when every row is synced or the table is
     * empty. Because of "limit 1" the loop body runs at most once.
     */
    public NumericRange queryLatestUnsynced() {
        StringBuilder sql = new StringBuilder();
        sql.append("select * from t_craving");
        sql.append(" where sync_flg = 0 ");
        sql.append(" order by ");
        sql.append("craving_timems desc");
        sql.append(" limit 1 ");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql.toString(), null);
        NumericRange craving = null;
        while (cursor.moveToNext()) {
            craving = new NumericRange();
            craving.setMinimum(cursor.getLong(cursor.getColumnIndex(
                    "craving_timems")));
            craving.setMaximum(cursor.getLong(cursor.getColumnIndex(
                    "countdown_seconds")));
            craving.setCount(cursor.getInt(cursor.getColumnIndex(
                    "intensity_type")));
            craving.setLabel(cursor.getString(cursor.getColumnIndex(
                    "craving_desc")));
        }
        cursor.close();
        return craving;
    }

    /**
     * Each item is inserted only when no row already holds its timestamp. Because the check reads
     * the database after earlier inserts in this loop, a second item in the same list with the
     * same timestamp is skipped too. sync_flg 1 keeps these rows out of queryLatestUnsynced.
     */
    public void saveCravings(List cravings) {
        if (cravings == null || cravings.size() == 0) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int i = 0;
        while (i < cravings.size()) {
            NumericRange craving = (NumericRange) cravings.get(i);
            if (!existsCraving(db, craving.getMinimum())) {
                ContentValues values = new ContentValues();
                values.put("craving_timems", craving.getMinimum());
                values.put("countdown_seconds", craving.getMaximum());
                values.put("intensity_type", craving.getCount());
                values.put("craving_desc", craving.getLabel());
                values.put("sync_flg", 1);
                db.insert("t_craving", null, values);
            }
            i++;
        }
    }

    /**
     * Sets sync_flg 1 on every row with that timestamp. Returns false when no row matched, so the
     * caller can tell an unknown timestamp apart.
     */
    public boolean markSynced(long timestamp) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sync_flg", 1);
        int count = db.update("t_craving", values,
                "craving_timems = " + timestamp, null);
        return count > 0;
    }
}
