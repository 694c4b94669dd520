/*
 * Reads one page of rows from the t_attention table, optionally limited to one attentiontype. Rows
 * are sorted by username under SQLite's LOCALIZED collation, and each row is mapped onto a
 * com.sollelia.model.SyncTask.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollelia.model.SyncTask;

import java.util.ArrayList;
import java.util.List;

public class AttentionDao {
    SmokingDbHelper dbHelper;

    public AttentionDao(Context context) {
		dbHelper = SmokingDbHelper.getInstance(context);
	}
    /**
     * A negative attentiontype drops the filter and pages over all rows. For example, offset 20
     * with pageSize 10 returns the 21st to 30th rows of the sorted result.
     */
    public List getAttentions(int attentiontype, int offset,int pageSize) {
        List attentions = new ArrayList();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append("t_attention");
        if(attentiontype >= 0) {
            sb.append(" where " + "attentiontype" + " = " + attentiontype);
        }

        // LOCALIZED is the collation that Android's SQLite provides for sorting text by the device
        // locale.
        sb.append(" order by " + "username" + " COLLATE LOCALIZED ");
        // SQLite reads "limit a,b" as offset a, count b.
        sb.append(" limit " + offset + "," + pageSize);
        Cursor cursor = db.rawQuery(sb.toString(), null);

        while (cursor.moveToNext()) {
            SyncTask attention = new SyncTask();
            // The userid column goes to retryCount, username to url, usersex to progress,
            // userlevel to priority, headphotofilename to checksum, headphotourl to filePath,
            // synctimems to timestamp and usertype to status.
            attention.setRetryCount( cursor.getInt( cursor.getColumnIndex("userid") ));
            attention.setUrl( cursor.getString( cursor.getColumnIndex("username") ) );
            attention.setProgress( cursor.getInt( cursor.getColumnIndex("usersex") ));
            attention.setPriority( cursor.getInt( cursor.getColumnIndex("userlevel") ) );
            attention.setChecksum( cursor.getString( cursor.getColumnIndex("headphotofilename") ));
            attention.setFilePath( cursor.getString( cursor.getColumnIndex("headphotourl") ));
            attention.setTimestamp(cursor.getLong( cursor.getColumnIndex("synctimems") ));
            attention.setStatus( cursor.getInt( cursor.getColumnIndex("usertype") ));

            attentions.add(attention);
        }
        cursor.close();

        return attentions;
    }

}
