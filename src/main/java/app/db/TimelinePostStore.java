/*
 * Persists timeline posts in t_timeline1_post, carrying each post as a TextStyle whose fields map
 * one-to-one onto table columns. insertPost writes that mapping, and findByTimeMs and findPosts
 * read it back with the same pairing, so a column added or renamed must be changed in all three.
 * Lookup, single deletion and per-post status changes go by timeline_time_ms, while post_status
 * marks a post's state and is the filter for countPosts and findPosts. Batch insertion runs in one
 * transaction.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollelia.model.TextStyle;

import java.util.ArrayList;
import java.util.List;

public class TimelinePostStore {
    SmokingDbHelper databaseHelper;

    public TimelinePostStore(Context context) {
        this.databaseHelper = SmokingDbHelper.getInstance(context);
    }

    private boolean insertPost(TextStyle textStyle, SQLiteDatabase database) {
        ContentValues contentValues = new ContentValues();
        // Pairing: margin to post_status, visible to delete_flg (1 or 0), startTime to
        // timeline_time_ms, label to timeline_time_str, width to timeline_type, endTime to
        // cd_second, offsetX and offsetY to training_level and training_level_days, alpha to
        // signed_jieyan_days, depth to point_jieyan_days, text to last_smoking_datetime, and
        // fontSize, lineCount, height, padding to the four plan columns.
        contentValues.put("post_status", Integer.valueOf(textStyle.getMargin()));
        contentValues.put("delete_flg", Integer.valueOf(textStyle.isVisible() ? 1 : 0));
        contentValues.put("timeline_time_ms", Long.valueOf(textStyle.getStartTime()));
        contentValues.put("timeline_time_str", textStyle.getLabel());
        contentValues.put("timeline_type", Integer.valueOf(textStyle.getWidth()));
        contentValues.put("cd_second", Long.valueOf(textStyle.getEndTime()));
        contentValues.put("training_level", Integer.valueOf(textStyle.getOffsetX()));
        contentValues.put("training_level_days", Integer.valueOf(textStyle.getOffsetY()));
        contentValues.put("signed_jieyan_days", Integer.valueOf(textStyle.getAlpha()));
        contentValues.put("point_jieyan_days", Integer.valueOf(textStyle.getDepth()));
        contentValues.put("last_smoking_datetime", textStyle.getText());
        contentValues.put("plan_type", Integer.valueOf(textStyle.getFontSize()));
        contentValues.put("plan_start_num", Integer.valueOf(textStyle.getLineCount()));
        contentValues.put("plan_period_days", Integer.valueOf(textStyle.getHeight()));
        contentValues.put("plan_period_change_num", Integer.valueOf(textStyle.getPadding()));
        // insert returns the new row id or -1 on failure; any positive id counts as success.
        return database.insert("t_timeline1_post", null, contentValues) > 0;
    }

    public void deleteAll() {
        // Clears the table, after which getLatestTimeMs sees an empty table.
        this.databaseHelper.getWritableDatabase().delete("t_timeline1_post", null, null);
    }

    public void deleteByTimeMs(long j) {
        // The time is bound as a string argument; every row with that timeline_time_ms is removed.
        this.databaseHelper.getWritableDatabase().delete("t_timeline1_post", "timeline_time_ms=?", new String[]{Long.toString(j)});
    }

    public int insertAll(List list) {
        int i = 0;
        if (list != null && list.size() != 0) {
            SQLiteDatabase writableDatabase = this.databaseHelper.getWritableDatabase();
            writableDatabase.beginTransaction();
            try {
            // Walks the list from last to first in one transaction; the return is how many inserts
            // gave a positive id, and an exception rolls back all of them. Null or empty input
            // returns 0 without opening the database.
            for (int size = list.size() - 1; size >= 0; size--) {
                if (insertPost((TextStyle) list.get(size), writableDatabase)) {
                    i++;
                }
            }
            writableDatabase.setTransactionSuccessful();
            } finally {
                writableDatabase.endTransaction();
            }
        }
        return i;
    }

    public boolean insertPostWithFlag(TextStyle textStyle, boolean z) {
        // Changes the caller's object: post_status becomes 0 and delete_flg follows z, before the
        // row is written.
        textStyle.setMargin(0);
        textStyle.setVisible(z);
        return insertPost(textStyle, this.databaseHelper.getWritableDatabase());
    }

    // Values within each array are OR-ed; the status and type groups are AND-ed.
    public boolean countPosts(int[] statuses, int[] timelineTypes) {
        SQLiteDatabase readableDatabase = this.databaseHelper.getReadableDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("select count(*) from t_timeline1_post");
        // where 1 = 1 lets each optional group begin with and. Example: statuses {1, 2} and types
        // {3} give where 1 = 1 and ( post_status = 1 or post_status = 2 ) and ( timeline_type = 3
        // ); a null or empty array drops its group, and with both dropped the whole table is
        // counted.
        stringBuilder.append(" where 1 = 1 ");
        if (statuses != null && statuses.length > 0) {
            stringBuilder.append(" and ( ");
            stringBuilder.append("post_status");
            stringBuilder.append(" = ");
            stringBuilder.append(statuses[0]);
            for (int i2 = 1; i2 < statuses.length; i2++) {
                stringBuilder.append(" or ");
                stringBuilder.append("post_status");
                stringBuilder.append(" = ");
                stringBuilder.append(statuses[i2]);
            }
            stringBuilder.append(" ) ");
        }
        if (timelineTypes != null && timelineTypes.length > 0) {
            stringBuilder.append(" and ( ");
            stringBuilder.append("timeline_type");
            stringBuilder.append(" = ");
            stringBuilder.append(timelineTypes[0]);
            for (int i2 = 1; i2 < timelineTypes.length; i2++) {
                stringBuilder.append(" or ");
                stringBuilder.append("timeline_type");
                stringBuilder.append(" = ");
                stringBuilder.append(timelineTypes[i2]);
            }
            stringBuilder.append(" ) ");
        }
        Cursor rawQuery = readableDatabase.rawQuery(stringBuilder.toString(), null);
        int i = 0;
        while (rawQuery.moveToNext()) {
            i = rawQuery.getInt(0);
        }
        rawQuery.close();
        // Only whether the count is above 0 is returned, not the count itself.
        return i > 0;
    }

    public TextStyle findByTimeMs(long j) {
        TextStyle textStyle = null;
        // If no row matches, null is returned; if several share the time, the last one read
        // overwrites textStyle and wins.
        Cursor rawQuery = this.databaseHelper.getReadableDatabase().rawQuery("select * from t_timeline1_post where timeline_time_ms = " + j, null);
        while (rawQuery.moveToNext()) {
            textStyle = new TextStyle();
            textStyle.setMargin(rawQuery.getInt(rawQuery.getColumnIndex("post_status")));
            // visible is set only for delete_flg 1; for 0 it keeps whatever a new TextStyle starts
            // with.
            if (rawQuery.getInt(rawQuery.getColumnIndex("delete_flg")) == 1) {
                textStyle.setVisible(true);
            }
            textStyle.setStartTime(rawQuery.getLong(rawQuery.getColumnIndex("timeline_time_ms")));
            textStyle.setLabel(rawQuery.getString(rawQuery.getColumnIndex("timeline_time_str")));
            textStyle.setWidth(rawQuery.getInt(rawQuery.getColumnIndex("timeline_type")));
            textStyle.setEndTime(rawQuery.getLong(rawQuery.getColumnIndex("cd_second")));
            textStyle.setOffsetX(rawQuery.getInt(rawQuery.getColumnIndex("training_level")));
            textStyle.setOffsetY(rawQuery.getInt(rawQuery.getColumnIndex("training_level_days")));
            textStyle.setAlpha(rawQuery.getInt(rawQuery.getColumnIndex("signed_jieyan_days")));
            textStyle.setDepth(rawQuery.getInt(rawQuery.getColumnIndex("point_jieyan_days")));
            textStyle.setText(rawQuery.getString(rawQuery.getColumnIndex("last_smoking_datetime")));
            textStyle.setFontSize(rawQuery.getInt(rawQuery.getColumnIndex("plan_type")));
            textStyle.setLineCount(rawQuery.getInt(rawQuery.getColumnIndex("plan_start_num")));
            textStyle.setHeight(rawQuery.getInt(rawQuery.getColumnIndex("plan_period_days")));
            textStyle.setPadding(rawQuery.getInt(rawQuery.getColumnIndex("plan_period_change_num")));
        }
        rawQuery.close();
        return textStyle;
    }

    /**
     * statuses filter as in countPosts; results are sorted by timeline_time_ms ascending and cut
     * to i rows when i is above 0. Example: statuses {2} and i 10 give where 1=1 and ( post_status
     * = 2 ) order by timeline_time_ms asc limit 10.
     */
    public List findPosts(int[] statuses, int i) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("select");
        stringBuilder.append(" * ");
        stringBuilder.append("from");
        stringBuilder.append(" ");
        stringBuilder.append("t_timeline1_post");
        stringBuilder.append(" ");
        stringBuilder.append("where 1=1 ");
        if (statuses != null && statuses.length > 0) {
            stringBuilder.append(" and ( ");
            stringBuilder.append("post_status");
            stringBuilder.append(" = ");
            stringBuilder.append(statuses[0]);
            for (int i2 = 1; i2 < statuses.length; i2++) {
                stringBuilder.append(" or ");
                stringBuilder.append("post_status");
                stringBuilder.append(" = ");
                stringBuilder.append(statuses[i2]);
            }
            stringBuilder.append(" ) ");
        }
        stringBuilder.append(" order by ");
        stringBuilder.append("timeline_time_ms");
        stringBuilder.append(" asc ");
        if (i > 0) {
            stringBuilder.append(" limit ");
            stringBuilder.append(i);
        }
        Cursor rawQuery = this.databaseHelper.getReadableDatabase().rawQuery(stringBuilder.toString(), null);
        List arrayList = new ArrayList();
        while (rawQuery.moveToNext()) {
            TextStyle textStyle = new TextStyle();
            // Same column-to-field mapping as findByTimeMs; keep the two in step with insertPost.
            textStyle.setMargin(rawQuery.getInt(rawQuery.getColumnIndex("post_status")));
            if (rawQuery.getInt(rawQuery.getColumnIndex("delete_flg")) == 1) {
                textStyle.setVisible(true);
            }
            textStyle.setStartTime(rawQuery.getLong(rawQuery.getColumnIndex("timeline_time_ms")));
            textStyle.setLabel(rawQuery.getString(rawQuery.getColumnIndex("timeline_time_str")));
            textStyle.setWidth(rawQuery.getInt(rawQuery.getColumnIndex("timeline_type")));
            textStyle.setEndTime(rawQuery.getLong(rawQuery.getColumnIndex("cd_second")));
            textStyle.setOffsetX(rawQuery.getInt(rawQuery.getColumnIndex("training_level")));
            textStyle.setOffsetY(rawQuery.getInt(rawQuery.getColumnIndex("training_level_days")));
            textStyle.setAlpha(rawQuery.getInt(rawQuery.getColumnIndex("signed_jieyan_days")));
            textStyle.setDepth(rawQuery.getInt(rawQuery.getColumnIndex("point_jieyan_days")));
            textStyle.setText(rawQuery.getString(rawQuery.getColumnIndex("last_smoking_datetime")));
            textStyle.setFontSize(rawQuery.getInt(rawQuery.getColumnIndex("plan_type")));
            textStyle.setLineCount(rawQuery.getInt(rawQuery.getColumnIndex("plan_start_num")));
            textStyle.setHeight(rawQuery.getInt(rawQuery.getColumnIndex("plan_period_days")));
            textStyle.setPadding(rawQuery.getInt(rawQuery.getColumnIndex("plan_period_change_num")));
            arrayList.add(textStyle);
        }
        rawQuery.close();
        return arrayList;
    }

    public long getLatestTimeMs() {
        // For an empty table max() returns one row holding NULL, so the result then depends on how
        // the cursor's getLong reads NULL; otherwise it is the newest post time.
        Cursor rawQuery = this.databaseHelper.getReadableDatabase().rawQuery("select max(timeline_time_ms) from t_timeline1_post", null);
        long j = 0;
        while (rawQuery.moveToNext()) {
            j = rawQuery.getLong(0);
        }
        rawQuery.close();
        return j;
    }

    public void updateStatus(int i, int i2) {
        // Moves every post with status i to status i2; the old status is the first argument.
        this.databaseHelper.getWritableDatabase().execSQL("update t_timeline1_post   set post_status = " + i2 + "  where post_status = " + i);
    }

    public void updateStatusByTimeMs(long j, int i) {
        // Sets status i on every row whose timeline_time_ms equals j.
        this.databaseHelper.getWritableDatabase().execSQL("update t_timeline1_post   set post_status = " + i + "  where timeline_time_ms = " + j);
    }
}
