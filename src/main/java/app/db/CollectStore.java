/*
 * Keeps a list of collected content ids in t_collect, with single and batch insertion, lookups,
 * counts and deletion. Every method asks SmokingDbHelper for a readable or writable database on
 * each call.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CollectStore {
    SmokingDbHelper databaseHelper;

    public CollectStore(Context context) {
        this.databaseHelper = SmokingDbHelper.getInstance(context);
    }

    public void deleteAll() {
        databaseHelper.getWritableDatabase().delete("t_collect", null, null);
    }

    public void deleteByContentId(int i) {
        databaseHelper.getWritableDatabase().delete("t_collect", "contentid=" + i, null);
    }

    public boolean isCollected(int i) {
        // count(*) always returns one row; several rows for the same id still give true.
        Cursor rawQuery = databaseHelper.getReadableDatabase().rawQuery("select count(*) from t_collect where contentid = " + i, null);
        int i2 = 0;
        while (rawQuery.moveToNext()) {
            i2 = rawQuery.getInt(0);
        }
        rawQuery.close();
        return i2 > 0;
    }

    public void addContentId(int i) {
        SQLiteDatabase writableDatabase = databaseHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("contentid", Integer.valueOf(i));
        // No check for an existing row is made before inserting.
        writableDatabase.insert("t_collect", null, contentValues);
    }

    public boolean addAllContentIds(List list) {
        if (list == null || list.size() == 0) {
            return false;
        }
        SQLiteDatabase writableDatabase = databaseHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            // Inserts walk the list from last to first inside one transaction; an exception rolls
            // back the whole batch because setTransactionSuccessful is then skipped.
            for (int size = list.size() - 1; size >= 0; size--) {
                ContentValues contentValues = new ContentValues();
                // Each element must be an Integer; any other type throws ClassCastException.
                contentValues.put("contentid", (Integer) list.get(size));
                writableDatabase.insert("t_collect", null, contentValues);
            }
            writableDatabase.setTransactionSuccessful();
            // Insert results are not checked, so true means the loop finished, not that each row
            // was stored; null or empty input returns false without touching the database.
            return true;
        } finally {
            writableDatabase.endTransaction();
        }
    }

    public List listContentIds(int i) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("select");
        stringBuilder.append(" ");
        stringBuilder.append("contentid");
        stringBuilder.append(" ");
        stringBuilder.append("from");
        stringBuilder.append(" ");
        stringBuilder.append("t_collect");
        // A limit of 0 or below returns every row; 5 gives select contentid from t_collect limit
        // 5. No ORDER BY is given, so row order is whatever SQLite returns.
        if (i > 0) {
            stringBuilder.append(" ");
            stringBuilder.append("limit");
            stringBuilder.append(" ");
            stringBuilder.append(i);
        }
        Cursor rawQuery = databaseHelper.getReadableDatabase().rawQuery(stringBuilder.toString(), null);
        List arrayList = new ArrayList();
        while (rawQuery.moveToNext()) {
            arrayList.add(Integer.valueOf(rawQuery.getInt(0)));
        }
        rawQuery.close();
        return arrayList;
    }

    public int countCollected() {
        Cursor rawQuery = databaseHelper.getReadableDatabase().rawQuery("select count(*) from t_collect", null);
        int i = 0;
        while (rawQuery.moveToNext()) {
            i = rawQuery.getInt(0);
        }
        rawQuery.close();
        return i;
    }
}
