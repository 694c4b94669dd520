/*
 * Reads rows from the t_timeline table and converts each one into a TextStyle whose fields line up
 * with the columns TimelineDao writes to t_timeline1. buildTimeline does the conversion. It
 * chooses a new type code from the old timeline_type and the plan type, fills only the fields that
 * code uses, and returns null when it finds no code. getAllTimelines passes every row through
 * buildTimeline and keeps only the non-null results. clearTimelines empties t_timeline.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollelia.model.TextStyle;

import java.util.ArrayList;
import java.util.List;

public class LegacyTimelineDao {
    SmokingDbHelper dbHelper;

    public LegacyTimelineDao(Context context) {
		dbHelper = SmokingDbHelper.getInstance(context);
	}
    /**
     * 将旧表的timeline类型转换为新类型，无法转换时返回null
     */
    public static TextStyle buildTimeline(long timelineId,String timelineString,
                                               int timelineType, long timelineTimeCd,
                                               int taisuTrainLevel, int taisuTrainDays,
                                               int taisuJieyanDays, String taisuLastSmokingTime,
                                               int zhuanzhuPlanType, int zhuanzhuStartCount,
                                               int zhuanzhuPlanDays, int zhuanzhuStepCount,int margin,int isVisible) {
        // -1 means no mapping. Worked cases: old type 0 gives 10 when zhuanzhuPlanType is 0 and 20
        // otherwise. Old type 1 gives 11 only when taisuTrainLevel is above 1, so level 1 or lower
        // returns null. Old type 3 gives 12, old 10 or 11 gives 21, and old 12 gives 13. Every
        // other old type returns null.
        int type = -1;
        if(timelineType == 0) {
            if(zhuanzhuPlanType == 0) {
                type= 10;
            }
            else {
                type = 20;
            }
        }
        else if(timelineType == 1 && taisuTrainLevel > 1) {
            type = 11;
        }
        else if(timelineType == 3) {
            type = 12;
        }
        else if(timelineType == 10
                || timelineType == 11) {
            type = 21;
        }
        else if(timelineType == 12) {
            type = 13;
        }

        if(type >= 0 ) {
            TextStyle timeline = new TextStyle();
            timeline.setStartTime( timelineId );
            timeline.setLabel( timelineString );
            timeline.setWidth( type );

            // Types 20 and 21 store an end time of 0. All other types keep timelineTimeCd.
            if(type == 20 || type == 21) {
                timeline.setEndTime( 0);
            }
            else {
                timeline.setEndTime( timelineTimeCd );
            }

            // Only types 10, 11 and 12 receive the training values, with depth forced to 0. Types
            // 13 and 21 receive neither these values nor the plan values.
            if(type == 10
                    || type == 11
                    || type == 12) {
                timeline.setOffsetX( taisuTrainLevel );
                timeline.setOffsetY( taisuTrainDays );
                timeline.setAlpha( taisuJieyanDays );
                timeline.setDepth( 0 );
                timeline.setText( taisuLastSmokingTime );

            }

            // Type 20 is reached only with a non-zero zhuanzhuPlanType. Plan type 10 becomes font
            // size 2, 11 becomes 3, and any other value, for example 5, becomes 1.
            if(type == 20) {
                if(zhuanzhuPlanType == 10) {
                    timeline.setFontSize( 2 );
                }
                else if(zhuanzhuPlanType == 11) {
                    timeline.setFontSize( 3 );
                }
                else {
                    timeline.setFontSize( 1 );
                }

                timeline.setLineCount( zhuanzhuStartCount );
                timeline.setHeight( zhuanzhuPlanDays );
                timeline.setPadding( zhuanzhuStepCount );
            }

            timeline.setMargin(margin);
            // Only 1 counts as visible; any other value gives false.
            timeline.setVisible(isVisible==1);

            return timeline;
        }
        else {

            return null;
        }

    }
    public void clearTimelines() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("t_timeline", null, null);
    }

    public List getAllTimelines() {

        SQLiteDatabase db  = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from t_timeline", null);

        List timelines = new ArrayList();
        while (cursor.moveToNext()) {

            // Margin and isVisible are passed as 0, so each migrated timeline has margin 0 and is
            // not visible.
            TextStyle timeline = buildTimeline(cursor.getLong(cursor.getColumnIndex("timeline_time_ms")),
                    cursor.getString(cursor.getColumnIndex("timeline_time_str")),
                    cursor.getInt(cursor.getColumnIndex("timeline_type")),
                    cursor.getLong(cursor.getColumnIndex("cd_second")),
                    cursor.getInt(cursor.getColumnIndex("user_level")),
                    cursor.getInt(cursor.getColumnIndex("level_insist_daynum")),
                    cursor.getInt(cursor.getColumnIndex("success_nosmoking_daynumber")),
                    cursor.getString(cursor.getColumnIndex("last_smoking_time")),
                    cursor.getInt(cursor.getColumnIndex("plan_type")),
                    cursor.getInt(cursor.getColumnIndex("cur_plan_qty")),
                    cursor.getInt(cursor.getColumnIndex("plan_level_day")),
                    cursor.getInt(cursor.getColumnIndex("level_change_qty")),0,0);

            // Rows that buildTimeline cannot map are skipped, so the list can be shorter than the
            // table.
            if(timeline != null)
                timelines.add(timeline);
        }

        cursor.close();

        return timelines;
    }


}
