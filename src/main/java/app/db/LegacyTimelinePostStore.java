/*
 * Reads every row of t_timeline_post and turns each into a TextStyle through
 * LegacyTimelineDao.buildTimeline, and can clear that table. Rows for which buildTimeline returns
 * null are left out of the result.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;

import com.sollelia.model.TextStyle;

import java.util.ArrayList;
import java.util.List;

public class LegacyTimelinePostStore {
    SmokingDbHelper databaseHelper;

    public LegacyTimelinePostStore(Context context) {
        databaseHelper = SmokingDbHelper.getInstance(context);
    }

    public void deleteAll() {
        // Removes all rows; findAll then returns an empty list.
        databaseHelper.getWritableDatabase().delete("t_timeline_post", null, null);
    }

    public List findAll() {
        // select * with no ORDER BY, so the list follows SQLite's row order; an empty table gives
        // an empty list.
        Cursor rawQuery = databaseHelper.getReadableDatabase().rawQuery("select * from t_timeline_post", null);
        List arrayList = new ArrayList();
        while (rawQuery.moveToNext()) {
            // Fourteen columns are passed by position, so their order must match buildTimeline's
            // parameters; getColumnIndex looks each name up again on every row.
            TextStyle buildTimeline = LegacyTimelineDao.buildTimeline(rawQuery.getLong(rawQuery.getColumnIndex("timeline_time_ms")),
                    rawQuery.getString(rawQuery.getColumnIndex("timeline_time_str")),
                    rawQuery.getInt(rawQuery.getColumnIndex("timeline_type")),
                    rawQuery.getLong(rawQuery.getColumnIndex("cd_second")),
                    rawQuery.getInt(rawQuery.getColumnIndex("user_level")),
                    rawQuery.getInt(rawQuery.getColumnIndex("level_insist_daynum")),
                    rawQuery.getInt(rawQuery.getColumnIndex("success_nosmoking_daynumber")),
                    rawQuery.getString(rawQuery.getColumnIndex("last_smoking_time")),
                    rawQuery.getInt(rawQuery.getColumnIndex("plan_type")),
                    rawQuery.getInt(rawQuery.getColumnIndex("cur_plan_qty")),
                    rawQuery.getInt(rawQuery.getColumnIndex("plan_level_day")),
                    rawQuery.getInt(rawQuery.getColumnIndex("level_change_qty")),
                    rawQuery.getInt(rawQuery.getColumnIndex("post_status")),
                    rawQuery.getInt(rawQuery.getColumnIndex("delete_flg")));
            if (buildTimeline != null) {
                arrayList.add(buildTimeline);
            }
        }
        rawQuery.close();
        return arrayList;
    }
}
