/*
 * Caches content items and their photos in t_uscontent and t_uscontent_photo, linked by uc_id.
 * saveContentsAndPhotos gives each batch descending cre_timems values. loadContents sorts by that
 * column, newest first, so it returns a batch in the order it was given, and loadPhotos then
 * fetches the photos for the loaded items. deleteOlderThanPosition trims the cache to a number of
 * newest rows and removes photos whose content is gone. migratePhotosToTable moves photo data kept
 * in the content rows' own columns into the photo table.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollelia.model.ExtendedRankedItem;
import com.sollelia.model.WeatherReading;

import java.util.ArrayList;
import java.util.List;

public class UserContentStore {
    SmokingDbHelper dbHelper;

    public UserContentStore(Context context){
        dbHelper = SmokingDbHelper.getInstance(context);
    }

    // Creation time of the row at the given 1-based position, newest first; 0 if there is none.
    private long getTimestampAtPosition(int position)
    {
        // The limit offset is position - 1, so position 1 reads the newest row and position 20
        // runs limit 19,1 to read the twentieth. A position past the last row returns no rows, and
        // rtn stays 0.
        String sql = "select * from t_uscontent" + " order by cre_timems desc ";
        long rtn = 0;
        sql += " limit " + (position - 1) + ",1";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql,null);
        while (cursor.moveToNext())
        {
            rtn = cursor.getLong(cursor.getColumnIndex("cre_timems"));
        }
        cursor.close();
        return rtn;
    }

    /**
     * Only cre_timems is written. The result is true when at least one row matched the uc_id.
     */
    private boolean updateTimestamp(int ucId,long timestamp, SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put("cre_timems", timestamp);
        int count = db.update( "t_uscontent",
                values,
                "uc_id = " + ucId,
                null);
        return count > 0;
    }

    public boolean saveContentsAndPhotos(List<WeatherReading> contents,List<ExtendedRankedItem> photos){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // One base time is shared by the whole batch; with three items the rows get T, T-1 and T-2
        // ms.
        long timestamp = System.currentTimeMillis();
        for (int i = 0; i < contents.size(); i++) {
            WeatherReading uc = contents.get(i);
            // Each following item gets a slightly older time so the list order is kept.
            long cre_timems = timestamp - i;
            // The update doubles as the existence test. A full insert happens only when no row
            // with this uc_id was found, so an item already stored keeps its other columns
            // unchanged.
            if(!updateTimestamp(uc.getWindSpeed(), cre_timems, db))
            {
                ContentValues values = new ContentValues();
                // Getter names differ from column names; each value goes to the column named on
                // its line. loadContents reads the same columns back through the matching setters,
                // so the two mappings must change together.
                values.put("uc_id", uc.getWindSpeed());
                values.put("content_type", uc.getWindDirection());
                values.put("content_id", uc.getDewPoint());
                values.put("user_id", uc.getVisibility());
                values.put("user_name", uc.getCloudCover());
                values.put("user_sex", uc.getPrecipitation());
                values.put("user_type", uc.getUvIndex());
                values.put("head_photo_url", uc.getStation());
                values.put("user_training_level", uc.getPressure());
                values.put("user_traiing_data", uc.getTimestamp());
                values.put("content_cre_date", uc.getSummary());
                values.put("content_brif", uc.getIcon());
                values.put("photo_num", uc.getMaxTemperature());
                values.put("attitude_qty", uc.getMinTemperature());
                values.put("comment_qty", uc.getHumidity());
                values.put("reserve_int", uc.getFeelsLike());
                values.put("reserve_text", uc.getConditionCode());
                values.put("parent_content_type", uc.getGustSpeed());
                values.put("parent_content_id", uc.getRainChance());
                values.put("parent_content_brif", uc.getDescription());
                values.put("cre_timems", cre_timems);
                db.insert("t_uscontent", null, values);
            }
        }

        // Each photo replaces any stored row with the same uc_id and row_no, so saving the same
        // photos again keeps a single copy.
        for (ExtendedRankedItem up:photos) {
            db.delete("t_uscontent_photo", "uc_id = " + up.getBonus() + " and row_no = " + up.getRank(), null);
            ContentValues values = new ContentValues();
            values.put("uc_id", up.getBonus());
            values.put("row_no", up.getRank());
            values.put("photo_url", up.getTitle());
            values.put("thumbnail_photo_url", up.getCode());
            values.put("photo_width", up.getWeight());
            values.put("photo_height", up.getLevel());
            db.insert("t_uscontent_photo", null, values);
        }
        // Always returns true; no insert, update or delete result is checked.
        return true;
    }

    // Copies the single photo stored on each content row into the photo table, then clears it on the row.
    public void migratePhotosToTable() {
        // Each copied photo gets row_no 1, because a content row holds only one photo in its own
        // columns.
        StringBuilder sql = new StringBuilder();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        sql.append("insert into ");
        sql.append("t_uscontent_photo");
        sql.append("(");
        sql.append("uc_id");

        sql.append(",");
        sql.append("row_no");

        sql.append(",");
        sql.append("photo_url");

        sql.append(",");
        sql.append("thumbnail_photo_url");

        sql.append(",");
        sql.append("photo_width");

        sql.append(",");
        sql.append("photo_height");
        sql.append(" ) ");
        sql.append("select ");
        sql.append("uc_id");
        sql.append(",1,");
        sql.append("photo_url");
        sql.append(",");
        sql.append("thumbnail_photo_url");
        sql.append(",");
        sql.append("photo_width");
        sql.append(",");
        sql.append("photo_height");
        sql.append(" from ");
        sql.append("t_uscontent");
        sql.append(" where ");
        sql.append("photo_width");
        sql.append(" > 0");
        // The copy has to run before the update below. The update zeroes photo_width, and both
        // statements pick rows by photo_width > 0, so a second call finds no rows and copies
        // nothing again.
        db.execSQL(sql.toString());

        sql.setLength(0);
        // photo_num is set to 1 so that loadPhotos, which queries only items with photo_num above
        // 0, still looks up the moved photo.
        sql.append("update ");
        sql.append("t_uscontent");
        sql.append("   set ");
        sql.append("photo_num");
        sql.append(" = 1");

        sql.append("      ,");
        sql.append("photo_url");
        sql.append(" = ''");

        sql.append("      ,");
        sql.append("thumbnail_photo_url");
        sql.append(" = ''");

        sql.append("      ,");
        sql.append("photo_width");
        sql.append(" = 0");

        sql.append("      ,");
        sql.append("photo_height");
        sql.append(" = 0");
        sql.append(" where ");
        sql.append("photo_width");
        sql.append(" > 0");
        db.execSQL(sql.toString());

    }

    // Keeps only the newest rows up to the given position and drops photos left without content.
    public boolean deleteOlderThanPosition(int position)
    {
        // If the table holds fewer rows than position, the timestamp is 0 and nothing is deleted.
        // Only strictly older rows are removed, so rows tied with the boundary time stay; position
        // 100 keeps the 100 newest rows plus any ties.
        long timestamp = getTimestampAtPosition(position);
        if(timestamp > 0)
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String selection = "cre_timems < " + timestamp;
            db.delete("t_uscontent", selection, null);
            // This runs after the content delete, so it clears the photos of the rows just removed
            // along with any other photo that has no content row.
            String sql = "delete from t_uscontent_photo where uc_id not in ( select uc_id from t_uscontent ) ";
            db.execSQL(sql);
        }

        return true;
    }

    public List<WeatherReading> loadContents(int skip,int take){
        String sql = "select * from t_uscontent" + " order by cre_timems desc ";
        if(skip > 0){
            // With skip 20 and take 10 this builds limit 20,10, which returns rows 21 to 30,
            // newest first. With skip 0 only take is used, and a take of 0 returns no rows.
            sql += " limit " + skip + "," + take;
        }else{
            sql += " limit " + take;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql,null);
        List<WeatherReading> rtn = new ArrayList<WeatherReading>();
        while (cursor.moveToNext()){
            WeatherReading uc = new WeatherReading();

            // Each column goes back into the property that saveContentsAndPhotos wrote it from.
            // cre_timems is not read back.
            uc.setWindSpeed(cursor.getInt(cursor.getColumnIndex("uc_id")));
            uc.setWindDirection(cursor.getInt(cursor.getColumnIndex("content_type")));
            uc.setDewPoint(cursor.getInt(cursor.getColumnIndex("content_id")));
            uc.setVisibility(cursor.getInt(cursor.getColumnIndex("user_id")));
            uc.setCloudCover(cursor.getString(cursor.getColumnIndex("user_name")));
            uc.setPrecipitation(cursor.getInt(cursor.getColumnIndex("user_sex")));
            uc.setUvIndex(cursor.getInt(cursor.getColumnIndex("user_type")));
            uc.setStation(cursor.getString(cursor.getColumnIndex("head_photo_url")));
            uc.setPressure(cursor.getInt(cursor.getColumnIndex("user_training_level")));
            uc.setTimestamp(cursor.getLong(cursor.getColumnIndex("user_traiing_data")));
            uc.setSummary(cursor.getString(cursor.getColumnIndex("content_cre_date")));
            uc.setIcon(cursor.getString(cursor.getColumnIndex("content_brif")));
            uc.setMaxTemperature(cursor.getInt(cursor.getColumnIndex("photo_num")));
            uc.setMinTemperature(cursor.getInt(cursor.getColumnIndex("attitude_qty")));
            uc.setHumidity(cursor.getInt(cursor.getColumnIndex("comment_qty")));
            uc.setFeelsLike(cursor.getInt(cursor.getColumnIndex("reserve_int")));
            uc.setConditionCode(cursor.getString(cursor.getColumnIndex("reserve_text")));
            uc.setGustSpeed(cursor.getInt(cursor.getColumnIndex("parent_content_type")));
            uc.setRainChance(cursor.getInt(cursor.getColumnIndex("parent_content_id")));
            uc.setDescription(cursor.getString(cursor.getColumnIndex("parent_content_brif")));

            rtn.add(uc);
        }
        cursor.close();
        return rtn;
    }

    public List<ExtendedRankedItem> loadPhotos(List<WeatherReading> contents){
        // Only items whose photo_num value (getMaxTemperature) is above 0 add their uc_id. For
        // example, items 7 and 9 with photos give "uc_id in (7,9)".
        StringBuilder ids = new StringBuilder();
        for (WeatherReading uc:contents) {
            if(uc.getMaxTemperature() > 0){
                if(ids.length() > 0){
                    ids.append(",");
                }
                ids.append(uc.getWindSpeed());
            }
        }
        // The early return runs no query when no item has photos, which includes an empty contents
        // list.
        if(ids.length() == 0){
            return new ArrayList<>();
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // There is no order by, so photos come back in whatever order SQLite returns them. Each
        // photo carries uc_id and row_no for matching it to its item.
        String sql = "select * from t_uscontent_photo where uc_id in (" + ids.toString() + ") ";
        Cursor cursor = db.rawQuery(sql,null);
        List<ExtendedRankedItem> rtn = new ArrayList<ExtendedRankedItem>();
        while (cursor.moveToNext()) {
            ExtendedRankedItem up = new ExtendedRankedItem();
            up.setBonus(cursor.getInt(cursor.getColumnIndex("uc_id")));
            up.setRank(cursor.getInt(cursor.getColumnIndex("row_no")));
            up.setTitle(cursor.getString(cursor.getColumnIndex("photo_url")));
            up.setCode(cursor.getString(cursor.getColumnIndex("thumbnail_photo_url")));
            up.setWeight(cursor.getInt(cursor.getColumnIndex("photo_width")));
            up.setLevel(cursor.getInt(cursor.getColumnIndex("photo_height")));
            rtn.add(up);
        }
        cursor.close();
        return rtn;
    }

}
