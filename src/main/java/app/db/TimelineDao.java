/*
 * Reads and writes the t_timeline1 table, one row per TextStyle, with timeline_time_ms as the
 * lookup key. Each field maps to one column: startTime to timeline_time_ms, label to
 * timeline_time_str, width to timeline_type, endTime to cd_second, offsetX, offsetY, alpha, depth
 * and text to the training and jieyan columns, and fontSize, lineCount, height and padding to the
 * plan columns. insertTimelines sends single inserts through one transaction. queryTimelines and
 * countTimelines build the same filter, so a count matches a page query given the same bounds. The
 * later queries read rows of types 10, 11 and 12 by their last_smoking_datetime text.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollelia.model.TextStyle;

import java.util.ArrayList;
import java.util.List;

public class TimelineDao {


    /**
     * Every method here opens its database through this helper, taken from
     * SmokingDbHelper.getInstance.
     */
    SmokingDbHelper dbHelper;
    public TimelineDao(Context context) {
		dbHelper = SmokingDbHelper.getInstance(context);
	}
    /**
     * 清除所有
     */
    public void clearTimelines() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null where clause makes delete remove every row of t_timeline1.
        db.delete("t_timeline1", null, null);
    }

    /**
     * 删除指定的timelineMs
     */
    public void deleteTimeline(long timelineMs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every row with this timestamp; no error if none matches.
        db.delete("t_timeline1", "timeline_time_ms=?", new String[]{Long.toString(timelineMs)});
    }

    /**
     * 判断指定的timelineMs是否存在
     */
    public boolean existsTimeline(long timelineMs) {
        boolean result = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // count(*) always returns exactly one row, so the loop reads it once. The method gives
        // true when at least one row has the timestamp.
        Cursor cursor = db.rawQuery("select count(*) from t_timeline1 where timeline_time_ms = " + timelineMs,null);

        int count = 0;
        while (cursor.moveToNext()) {
            count =  cursor.getInt(0);
        }
        cursor.close();

        if(count > 0 ) {
            result = true;
        }

        return result;
    }

    /**
     * 批量插入timeline数据
     */
    public int insertTimelines(List lstTimeline) {

        // Counts only the inserts that produced a row id, so it can be below the list size.
        int nCount = 0;

        // 空集合
        if(lstTimeline == null || lstTimeline.size() == 0)
            return nCount;

        // 开始事务批量插入
        int nPerSize = lstTimeline.size();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
        // Walks the list from its last element to its first, so for a list [a, b, c] the rows go
        // in as c, b, a.
        for(int i = (nPerSize - 1) ; i >= 0 ; i--) {
            TextStyle per = (TextStyle) lstTimeline.get(i);
            // A failed single insert returns false instead of throwing, so the loop carries on.
            // The rows that did insert are still committed at the end, and nCount reports how many
            // there were.
            boolean ok = insertTimeline(per,db);
            if(ok) {
                nCount ++;
            }
        }
        // This mark must be set before endTransaction runs in the finally block. If anything
        // throws first, endTransaction rolls back the whole batch.
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return nCount;
    }

    /**
     * 单个插入timeline数据
     */
    public boolean insertTimeline(TextStyle timeline) {
        // Runs outside any explicit transaction, so each call commits on its own.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean bRet = insertTimeline(timeline,db);
        return bRet;
    }

    /**
     * 单个插入，供批量插入单个调用
     */
    private boolean insertTimeline(TextStyle timeline, SQLiteDatabase db){

        // Gives true only when insert returns a row id of 0 or more. A -1 from insert, or any
        // exception while reading the timeline (for example a null argument), leaves the result
        // false.
        boolean result = false;

        long nRet = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("timeline_time_ms", timeline.getStartTime());
            values.put("timeline_time_str", timeline.getLabel());
            values.put("timeline_type", timeline.getWidth());
            values.put("cd_second", timeline.getEndTime());

            values.put("training_level", timeline.getOffsetX());
            values.put("training_level_days", timeline.getOffsetY());
            values.put("signed_jieyan_days", timeline.getAlpha());
            values.put("point_jieyan_days", timeline.getDepth());
            values.put("last_smoking_datetime", timeline.getText());

            // The plan columns are written for every type. A TextStyle whose plan fields were
            // never set stores whatever values its getters return.
            values.put("plan_type", timeline.getFontSize());
            values.put("plan_start_num", timeline.getLineCount());
            values.put("plan_period_days", timeline.getHeight());
            values.put("plan_period_change_num", timeline.getPadding());


            nRet = db.insert("t_timeline1", null, values);

            if(nRet >= 0)
                result = true;
        }
        catch (Exception ex) {
        }

        return result;
    }

    /**
     * Returns null when no row has the timestamp. If several rows share it, each pass replaces the
     * object, so the last row the cursor returns wins.
     */
    public TextStyle getTimeline(long timelineMs) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String sql = "";
        sql += "select * from t_timeline1";

        sql += " where timeline_time_ms= " + timelineMs;

        Cursor cursor = db.rawQuery(sql,null);

        TextStyle timeline = null;
        while (cursor.moveToNext()) {
            timeline = new TextStyle();

            timeline.setStartTime( cursor.getLong( cursor.getColumnIndex("timeline_time_ms") ) );
            timeline.setLabel( cursor.getString( cursor.getColumnIndex("timeline_time_str") ) );
            timeline.setWidth( cursor.getInt( cursor.getColumnIndex("timeline_type") ) );
            timeline.setEndTime( cursor.getLong( cursor.getColumnIndex("cd_second") ) );

            timeline.setOffsetX( cursor.getInt( cursor.getColumnIndex("training_level") ) );
            timeline.setOffsetY( cursor.getInt( cursor.getColumnIndex("training_level_days") ) );
            timeline.setAlpha( cursor.getInt( cursor.getColumnIndex("signed_jieyan_days") ) );
            timeline.setDepth( cursor.getInt( cursor.getColumnIndex("point_jieyan_days") ) );
            timeline.setText( cursor.getString( cursor.getColumnIndex("last_smoking_datetime") ) );

            timeline.setFontSize( cursor.getInt( cursor.getColumnIndex("plan_type") ) );
            timeline.setLineCount( cursor.getInt( cursor.getColumnIndex("plan_start_num") ) );
            timeline.setHeight( cursor.getInt( cursor.getColumnIndex("plan_period_days") ) );
            timeline.setPadding( cursor.getInt( cursor.getColumnIndex("plan_period_change_num") ) );

        }
        cursor.close();

        return timeline;
    }



    /**
     * 按时间范围和类型获取一批timeline数据
     * 参数nMinTimeMs、nMaxTimeMs：大于0时作为时间戳下限、上限
     * 参数lstType：timeline的类型
     * 参数nLimit：大于0时限制获取的条数
     * 参数bReverse：true按时间倒序，false按时间正序
     */
    public List queryTimelines(long nMinTimeMs, long nMaxTimeMs, int[] lstType, int nLimit ,Boolean bReverse) {

        // A bound of 0 or less, a null or empty type array, and a limit of 0 or less each switch
        // off their filter. Calling with (0, 0, null, 0, false) returns the whole table in
        // ascending order.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String sql = "";

        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append(" * ");
        sb.append(" from ");
        sb.append("t_timeline1");
        // "1 = 1" lets every optional condition below begin with " and ", whether or not an
        // earlier one was added.
        sb.append(" where 1 = 1 ");

        // min
        if(nMinTimeMs > 0 ) {
            // Both bounds are strict. With min 1000 and max 2000, only timestamps from 1001 to
            // 1999 match.
            sb.append(" and ");
            sb.append("timeline_time_ms");
            sb.append(" > ");
            sb.append(nMinTimeMs);
        }

        // max
        if(nMaxTimeMs > 0 ) {
            sb.append(" and ");
            sb.append("timeline_time_ms");
            sb.append(" < ");
            sb.append(nMaxTimeMs);
        }

        // type
        int nTypeSize = 0;
        // The types are joined with "or" inside parentheses so they don't bind with the time
        // conditions. For {11, 12} the clause becomes "and ( timeline_type = 11 or timeline_type =
        // 12 )".
        if(lstType != null && lstType.length > 0) {
            nTypeSize = lstType.length;
            sb.append(" and ( ");
            sb.append("timeline_type");
            sb.append(" = ");
            sb.append(lstType[0]);
            for(int i = 1 ; i < nTypeSize; i++) {
                sb.append(" or ");
                sb.append("timeline_type");
                sb.append(" = ");
                sb.append(lstType[i]);
            }
            sb.append(" ) ");
        }

        // order by
        if(bReverse) {
            // bReverse is a Boolean that is unboxed here, so passing null throws
            // NullPointerException before any query runs.
            sb.append(" order by ");
            sb.append("timeline_time_ms");
            sb.append(" desc ");
        }
        else {
            sb.append(" order by ");
            sb.append("timeline_time_ms");
            sb.append(" asc ");
        }

        // limit
        if(nLimit > 0) {
            // The limit takes effect after ordering, so reverse order with limit 5 returns the
            // five newest matching rows.
            sb.append(" limit ");
            sb.append(nLimit);
        }

        sql = sb.toString();

        Cursor cursor = db.rawQuery(sql, null);
        List lstTimeline = new ArrayList();
        while (cursor.moveToNext()) {
            TextStyle timeline = new TextStyle();
            // Same column-to-field mapping as getTimeline and getLatestTimelineForDate, so a
            // column change has to be made in all three places and in insertTimeline.
            timeline.setStartTime( cursor.getLong( cursor.getColumnIndex("timeline_time_ms") ) );
            timeline.setLabel( cursor.getString( cursor.getColumnIndex("timeline_time_str") ) );
            timeline.setWidth( cursor.getInt( cursor.getColumnIndex("timeline_type") ) );
            timeline.setEndTime( cursor.getLong( cursor.getColumnIndex("cd_second") ) );

            timeline.setOffsetX( cursor.getInt( cursor.getColumnIndex("training_level") ) );
            timeline.setOffsetY( cursor.getInt( cursor.getColumnIndex("training_level_days") ) );
            timeline.setAlpha( cursor.getInt( cursor.getColumnIndex("signed_jieyan_days") ) );
            timeline.setDepth( cursor.getInt( cursor.getColumnIndex("point_jieyan_days") ) );
            timeline.setText( cursor.getString( cursor.getColumnIndex("last_smoking_datetime") ) );

            timeline.setFontSize( cursor.getInt( cursor.getColumnIndex("plan_type") ) );
            timeline.setLineCount( cursor.getInt( cursor.getColumnIndex("plan_start_num") ) );
            timeline.setHeight( cursor.getInt( cursor.getColumnIndex("plan_period_days") ) );
            timeline.setPadding( cursor.getInt( cursor.getColumnIndex("plan_period_change_num") ) );

            lstTimeline.add(timeline);
        }
        cursor.close();

        return lstTimeline;
    }

    /**
     * 批量查询时，获取符合条件的总条数
     */
    public int countTimelines(long nMinTimeMs, long nMaxTimeMs, int[] lstType) {

        // Builds the same time and type filter as queryTimelines but without ordering or limit, so
        // the count covers every matching row whatever nLimit a page query used.
        int nRet = 0;

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String sql = "";

        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append(" count(*) ");
        sb.append(" from ");
        sb.append("t_timeline1");
        sb.append(" where 1 = 1 ");

        // min
        if(nMinTimeMs > 0 ) {
            sb.append(" and ");
            sb.append("timeline_time_ms");
            sb.append(" > ");
            sb.append(nMinTimeMs);
        }

        // max
        if(nMaxTimeMs > 0 ) {
            sb.append(" and ");
            sb.append("timeline_time_ms");
            sb.append(" < ");
            sb.append(nMaxTimeMs);
        }

        // type
        int nTypeSize = 0;
        if(lstType != null && lstType.length > 0) {
            nTypeSize = lstType.length;
            sb.append(" and ( ");
            sb.append("timeline_type");
            sb.append(" = ");
            sb.append(lstType[0]);
            for(int i = 1 ; i < nTypeSize; i++) {
                sb.append(" or ");
                sb.append("timeline_type");
                sb.append(" = ");
                sb.append(lstType[i]);
            }
            sb.append(" ) ");
        }

        sql = sb.toString();

        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            // count(*) returns one row, so this reads the total once.
            nRet = cursor.getInt(0);
        }

        cursor.close();

        return nRet;
    }




    /**
     * 基于每天日期，获取最新的一条吸烟数据(时间戳)
     */
    public List getLatestTimelinePerSmokingDay() {

        // Considers only rows of type 10, 11 or 12. It returns one entry per distinct first ten
        // characters of last_smoking_datetime, holding the largest timeline_time_ms in that group.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("max(").append("timeline_time_ms").append(")");
        sb.append(", ");
        // substr(x,1,10) takes the first ten characters, which serve as the group key. Two values
        // that share those ten characters fall into one group.
        sb.append("substr(").append("last_smoking_datetime").append(",1,10)");
        sb.append(" ");
        sb.append(" from ");
        sb.append("t_timeline1");

        // 只取类型为11、10、12的记录
        sb.append(" where (");
        sb.append("timeline_type").append("=").append(11);
        sb.append(" or ");
        sb.append("timeline_type").append("=").append(10);
        sb.append(" or ");
        sb.append("timeline_type").append("=").append(12);
        sb.append(") ");

        sb.append(" and ");
        // Keeps only values longer than ten characters. Rows with a null, empty or exactly
        // ten-character last_smoking_datetime are left out of every group.
        sb.append("length(").append("last_smoking_datetime").append(")").append(" > 10");
        sb.append(" ");

        // No order by is given, so the order of the groups in the result is whatever SQLite
        // returns.
        sb.append(" group by ");
        sb.append("substr(").append("last_smoking_datetime").append(",1,10)");
        sb.append(" ");


        Cursor cursor = db.rawQuery(sb.toString(),null);
        List lstTimeline = new ArrayList();
        while (cursor.moveToNext()) {
            TextStyle timeline = new TextStyle();
            // The TextStyle carries only the group's largest timestamp as startTime and the
            // ten-character key as text; other fields keep their defaults.
            timeline.setStartTime( cursor.getLong(0) );
            timeline.setText( cursor.getString( 1 ) );
            lstTimeline.add(timeline);
        }

        cursor.close();

        return lstTimeline;
    }

    /**
     * 根据指定日期返回当天所有signed_jieyan_days, point_jieyan_days
     */
    public List getJieyanDaysForDate(String strDate) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String sql = "";
        // Matches type 11 rows whose last_smoking_datetime equals strDate as a whole string, not
        // by the ten-character prefix used in getLatestTimelinePerSmokingDay. distinct drops
        // repeated pairs.
        sql += "select distinct signed_jieyan_days,point_jieyan_days from t_timeline1 ";
        sql += " where timeline_type=11 ";
        sql += " and last_smoking_datetime = ? ";

        Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(strDate)});
        List lstTimeline = new ArrayList();
        while (cursor.moveToNext()) {
            TextStyle timeline = new TextStyle();
            // alpha holds signed_jieyan_days and depth holds point_jieyan_days; other fields keep
            // their defaults.
            timeline.setAlpha(cursor.getInt(0));
            timeline.setDepth( cursor.getInt( 1 ) );
            lstTimeline.add(timeline);
        }

        cursor.close();

        return lstTimeline;
    }

    /**
     * 根据指定日期表达式,返回某一天的最近的一条数据
     */
    public TextStyle getLatestTimelineForDate(String strDate,int nMaxJieyanDay) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String sql = "";
        sql += "select * from t_timeline1 ";
        sql += " where timeline_type=11 ";
        sql += " and last_smoking_datetime = ? ";
        // Among type 11 rows at exactly strDate with signed_jieyan_days at most nMaxJieyanDay, the
        // newest by timestamp wins. For example, with nMaxJieyanDay 3 and rows (signed 2, time
        // 500) and (signed 4, time 900), the row at 500 is returned.
        sql += " and signed_jieyan_days <= " + nMaxJieyanDay + " ";
        sql += " order by timeline_time_ms desc ";
        sql += " limit 1";

        Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(strDate)});

        // Stays null when no row passes the filter.
        TextStyle timeline = null;
        while (cursor.moveToNext()) {
            timeline = new TextStyle();

            timeline.setStartTime( cursor.getLong( cursor.getColumnIndex("timeline_time_ms") ) );
            timeline.setLabel( cursor.getString( cursor.getColumnIndex("timeline_time_str") ) );
            timeline.setWidth( cursor.getInt( cursor.getColumnIndex("timeline_type") ) );
            timeline.setEndTime( cursor.getLong( cursor.getColumnIndex("cd_second") ) );

            timeline.setOffsetX( cursor.getInt( cursor.getColumnIndex("training_level") ) );
            timeline.setOffsetY( cursor.getInt( cursor.getColumnIndex("training_level_days") ) );
            timeline.setAlpha( cursor.getInt( cursor.getColumnIndex("signed_jieyan_days") ) );
            timeline.setDepth( cursor.getInt( cursor.getColumnIndex("point_jieyan_days") ) );
            timeline.setText( cursor.getString( cursor.getColumnIndex("last_smoking_datetime") ) );

            timeline.setFontSize( cursor.getInt( cursor.getColumnIndex("plan_type") ) );
            timeline.setLineCount( cursor.getInt( cursor.getColumnIndex("plan_start_num") ) );
            timeline.setHeight( cursor.getInt( cursor.getColumnIndex("plan_period_days") ) );
            timeline.setPadding( cursor.getInt( cursor.getColumnIndex("plan_period_change_num") ) );

        }
        cursor.close();

        return timeline;
    }


    /**
     * 获取本地timeline最大毫秒时间戳
     */
    public long getMaxTimeMs() {

        // Stays 0 if the cursor yields no row. max() reads the whole table, so new rows move this
        // value only when their timestamp is larger.
        long nRet = 0;

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String sql = "";
        sql += "select max(timeline_time_ms) from t_timeline1";

        Cursor cursor = db.rawQuery(sql,null);

        while (cursor.moveToNext()) {
            nRet = cursor.getLong(0);
        }

        cursor.close();

        return nRet;
    }

    /**
     * Returns the smallest last_smoking_datetime among rows of type 10, 11 or 12 that are longer
     * than ten characters, using the same filter as getLatestTimelinePerSmokingDay. min compares
     * text, so it is the earliest date only when stored values sort by time as text. The empty
     * string stays only if the cursor yields no row.
     */
    public String getEarliestSmokingDate() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("min(").append("last_smoking_datetime").append(") ");
        sb.append(" ");
        sb.append("  from ");
        sb.append("t_timeline1");

        sb.append(" where (");
        sb.append("timeline_type").append("=").append(11);
        sb.append(" or ");
        sb.append("timeline_type").append("=").append(10);
        sb.append(" or ");
        sb.append("timeline_type").append("=").append(12);
        sb.append(") ");

        sb.append(" and ");
        sb.append("length(").append("last_smoking_datetime").append(")").append(" > 10");
        sb.append(" ");


        Cursor cursor = db.rawQuery(sb.toString(),null);

        String strRet = "";

        while (cursor.moveToNext()) {
            strRet = cursor.getString(0);
        }

        cursor.close();

        return strRet;
    }
}
