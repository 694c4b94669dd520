/*
 * Keeps a table of keywords, t_forbidkeys, with one row per id holding the keyword text and a
 * processtype number. An Alert carries the row's fields: priority is the id, text is the value and
 * repeatCount is the processtype. saveKeywords applies a batch of changes in one transaction. Each
 * item whose isDismissed is true is updated or inserted by id, and every other item deletes that
 * id. queryKeywords reads back all keywords of one processtype.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollelia.model.Alert;

import java.util.ArrayList;
import java.util.List;

public class ForbiddenKeywordDao {
    SmokingDbHelper dbHelper;

    public ForbiddenKeywordDao(Context context) {
        dbHelper = SmokingDbHelper.getInstance(context);
    }

    /**
     * Deletes by id; an id with no row changes nothing.
     */
    private void deleteKeyword(SQLiteDatabase db, int keyId) {
        String selection = "id" + "=" + keyId;
        db.delete("t_forbidkeys", selection, null);
    }

    /**
     * Writes the id explicitly; saveKeywords calls this only after keywordExists found no row with
     * it.
     */
    private void insertKeyword(SQLiteDatabase db,
            int keyId, String keyword, int pt) {
        ContentValues values = new ContentValues();
        values.put("id", keyId);
        values.put("value", keyword);
        values.put("processtype", pt);
        db.insert("t_forbidkeys", null, values);
    }

    /**
     * Returns true when the count(*) row reports at least one row with the id.
     */
    private boolean keywordExists(SQLiteDatabase db, int keyId) {
        String sql = "select count(*) from t_forbidkeys"
                        + " where id=" + keyId;
        Cursor cursor = db.rawQuery(sql, null);
        boolean exists = false;
        while (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                exists = true;
            }
        }
        cursor.close();
        return exists;
    }

    /**
     * Maps each row of the given processtype into an Alert with the same field pairing that
     * saveKeywords reads; the list is empty when none match.
     */
    public List queryKeywords(int pt) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from t_forbidkeys" +
                " where processtype = " + pt;
        Cursor cursor = db.rawQuery(sql, null);
        List keywords = new ArrayList();
        while (cursor.moveToNext()) {
            Alert keyword = new Alert();
            keyword.setPriority(cursor.getInt(cursor.getColumnIndex("id")));
            keyword.setText(cursor.getString(cursor.getColumnIndex(
                    "value")));
            keyword.setRepeatCount(cursor.getInt(cursor.getColumnIndex(
                    "processtype")));
            keywords.add(keyword);
        }
        cursor.close();
        return keywords;
    }

    /**
     * A null or empty list returns false before the database is opened; otherwise the result is
     * true. setTransactionSuccessful is reached only when the whole loop finishes, so an exception
     * on any item makes endTransaction roll back every earlier change. For example, id 3 marked
     * dismissed and id 5 not would update or insert row 3 and delete row 5.
     */
    public boolean saveKeywords(List keywords) {
        if (keywords == null || keywords.size() == 0) {
            return false;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
        int i = 0;
        while (i < keywords.size()) {
            Alert keyword = (Alert) keywords.get(i);
            if (keyword.isDismissed()) {
                // The check-then-write keeps this path from adding a second row for an id that
                // already exists.
                if (keywordExists(db, keyword.getPriority())) {
                    updateKeyword(db, keyword.getPriority(), keyword.getText(), 
                            keyword.getRepeatCount());
                } else {
                    insertKeyword(db, keyword.getPriority(), keyword.getText(),
                            keyword.getRepeatCount());
                }
            } else {
                deleteKeyword(db, keyword.getPriority());
            }
            i++;
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Replaces the text and processtype in place and leaves the id untouched.
     */
    private void updateKeyword(SQLiteDatabase db, int keyId, String keyword, int pt) {
        ContentValues values = new ContentValues();
        values.put("value", keyword);
        values.put("processtype", pt);
        String selection = "id" + "=" + keyId;
        db.update("t_forbidkeys", values, selection, null);
    }
}
