/*
 * Keeps a like flag and a float score per attitude id and type in t_attitude, each row stamped
 * with create_ms. setLike and setScore read the current value through getLikeState or getScore,
 * then pick an insert, update or delete. For types given a positive window by windowDaysFor, the
 * like read, the update and the delete only match rows created within that many days, so older
 * rows act as absent. migrateLegacyTypes renumbers rows of the old types 0 and 1.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AttitudeStore {
    SmokingDbHelper databaseHelper;
    final float windowDays2;
    final float windowDays3;
    final float windowDays4;
    /**
     * Window read for types 31 to 34: 180 days × 8.64E7 ms per day = 1.5552E10 ms.
     */
    final float windowDays1;
    final float score40 = 0.5f;

    public AttitudeStore(Context context) {
        windowDays1 = 180.0f;
        windowDays2 = 180.0f;
        windowDays3 = 180.0f;
        windowDays4 = 180.0f;
        databaseHelper = SmokingDbHelper.getInstance(context);
    }

    private void deleteAttitude(int attitudeId, int attitudeType) {
        // Windowed types add create_ms > now − days × 8.64E7, computed as a float; type 40 gives
        // 0.5 × 8.64E7 = 4.32E7 ms, twelve hours. Older rows for the same key are not deleted.
        databaseHelper.getWritableDatabase().delete("t_attitude",
                "attitude_id = " + attitudeId + " and " +
                        "attitude_type = " + attitudeType + (windowDaysFor(attitudeType) > 0.0f ? " and create_ms > " + (System.currentTimeMillis() - (windowDaysFor(attitudeType) * 8.64E7f)) : ""), null);
    }

    // Number of days an attitude of the given type stays valid; 0 means no limit.
    private float windowDaysFor(int i) {
        // Any type not listed, such as 10, 11 or 20, gets 0 and is never filtered by age.
        switch (i) {
            case 31:
            case 32:
            case 33:
            case 34:
                return windowDays1;
            case 40:
                return 0.5f;
            default:
                return 0.0f;
        }
    }

    private long insertAttitude(int attitudeId, int attitudeType, boolean like, float score) {
        SQLiteDatabase writableDatabase = databaseHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("attitude_id", Integer.valueOf(attitudeId));
        contentValues.put("attitude_type", Integer.valueOf(attitudeType));
        contentValues.put("attitude_like", Integer.valueOf(like ? 1 : 0));
        // Scores are stored as strings and parsed back by getScore; create_ms = now starts the
        // row's window.
        contentValues.put("attitude_score", String.valueOf(score));
        contentValues.put("create_ms", Long.valueOf(System.currentTimeMillis()));
        return writableDatabase.insert("t_attitude", null, contentValues);
    }

    private long updateAttitude(int attitudeId, int attitudeType, boolean like, float score) {
        SQLiteDatabase writableDatabase = databaseHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("attitude_like", Integer.valueOf(like ? 1 : 0));
        contentValues.put("attitude_score", String.valueOf(score));
        contentValues.put("create_ms", Long.valueOf(System.currentTimeMillis()));
        // Rewriting create_ms restarts the window; rows older than it are not matched, so 0 is
        // returned.
        return writableDatabase.update("t_attitude", contentValues,
                "attitude_id = " + attitudeId + " and " +
                        "attitude_type = " + attitudeType + (windowDaysFor(attitudeType) > 0.0f ? " and create_ms > " + (System.currentTimeMillis() - (windowDaysFor(attitudeType) * 8.64E7f)) : ""), null);
    }

    public void migrateLegacyTypes() {
        SQLiteDatabase writableDatabase = this.databaseHelper.getWritableDatabase();
        // Copies each type 0 row as type 11, keeping id and create_ms; this must run before type 0
        // is renamed to 10, or it would copy nothing.
        String str = new StringBuilder().append("insert into t_attitude(").append("attitude_id,attitude_type,create_ms").toString() + ") select attitude_id,11,create_ms";
        String str2 = str + " from t_attitude";
        writableDatabase.execSQL(str2 + " where attitude_type = 0 ");
        writableDatabase.execSQL(new StringBuilder().append("update t_attitude set ").append("attitude_type = 10").toString() + " where attitude_type = 0 ");
        writableDatabase.execSQL(new StringBuilder().append("update t_attitude set ").append("attitude_type = 20").toString() + " where attitude_type = 1 ");
    }

    public boolean isLiked(int i, int type) {
        return getLikeState(i, type) == 1;
    }

    public int getLikeState(int i, int type) {
        SQLiteDatabase readableDatabase = databaseHelper.getReadableDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("select");
        stringBuilder.append(" attitude_like");
        stringBuilder.append("  from t_attitude");
        stringBuilder.append(" where attitude_id = " + i);
        stringBuilder.append("   and attitude_type = " + type);
        if (windowDaysFor(type) > 0.0f) {
            stringBuilder.append("   and create_ms > " + (System.currentTimeMillis() - (windowDaysFor(type) * 8.64E7f)));
        }
        Cursor rawQuery = readableDatabase.rawQuery(stringBuilder.toString(), null);
        int i4 = -1;
        // With no ORDER BY, the last matching row read wins; -1 means none matched.
        while (rawQuery.moveToNext()) {
            i4 = rawQuery.getInt(0);
        }
        rawQuery.close();
        return i4;
    }

    public float getScore(int i, int type) {
        SQLiteDatabase readableDatabase = databaseHelper.getReadableDatabase();
        String str = " where attitude_id = " + i;
        String str2 = "   and attitude_type = " + type;
        // No create_ms condition here, so rows of any age are read.
        Cursor rawQuery = readableDatabase.rawQuery(new StringBuilder().append(new StringBuilder().append(new StringBuilder().append("select attitude_score").toString() + "  from t_attitude").toString() + str).toString() + str2, null);
        float f = -1.0f;
        while (rawQuery.moveToNext()) {
            // NULL scores are skipped; -1 stays when no non-null score exists.
            if (!rawQuery.isNull(0)) {
                f = Float.valueOf(rawQuery.getString(0));
            }
        }
        rawQuery.close();
        return f;
    }

    public void setLike(int i, int type, boolean z, boolean allowDelete) {
        int likeState = getLikeState(i, type);
        if (likeState == -1) {
            // With no row, false with allowDelete true stores nothing; otherwise a row is
            // inserted, with score 0.0.
            if (z || !allowDelete) {
                insertAttitude(i, type, z, 0.0f);
                return;
            }
            return;
        }
        if (likeState == (z ? 1 : 0)) {
            return;
        }
        // State 1 with z false deletes the row when allowDelete is true and stores 0 otherwise.
        if (z || !allowDelete) {
            updateAttitude(i, type, z, 0.0f);
        } else {
            deleteAttitude(i, type);
        }
    }

    public void setScore(int i, int type, float f) {
        float score = getScore(i, type);
        if (score < 0.0f) {
            insertAttitude(i, type, false, f);
        } else {
            if (score == f) {
                return;
            }
            // For a windowed type with only old rows, getScore still finds a score but the update
            // matches none, so a new row is inserted.
            if (updateAttitude(i, type, false, f) == 0) {
                insertAttitude(i, type, false, f);
            }
        }
    }
}
