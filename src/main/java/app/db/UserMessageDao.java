/*
 * Keeps a local list of Message2 records in the t_usermessage table. saveMessages appends a batch
 * in one transaction and stamps each row with cre_timems, the time of its insert. queryMessages
 * pages through the rows newest first by that stamp and maps them back with the mirror of the
 * write pairing. countMessages gives the total, and clearMessages empties the table. Rows are
 * never updated in place, so a record can only be replaced by clearing and saving again.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollelia.model.Message2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserMessageDao {
    /**
     * Shared helper from SmokingDbHelper.getInstance, opened per call.
     */
    SmokingDbHelper dbHelper;

    public UserMessageDao(Context context) {
        dbHelper = SmokingDbHelper.getInstance(context);
    }

    /**
     * A null where clause removes every stored message.
     */
    public void clearMessages() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("t_usermessage", null, null);
    }

    /**
     * Every item becomes a new row, with no check for a message already stored. The transaction
     * makes the batch all or nothing: an exception skips setTransactionSuccessful, endTransaction
     * rolls back, and the exception propagates. After a commit the result is true.
     */
    public boolean saveMessages(List messages) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
        Iterator i = messages.iterator();
        while(i.hasNext()) {
            Message2 message = (Message2) i.next();
            ContentValues values = new ContentValues();
            // Taken from the clock, not from the message, and queryMessages never copies it back
            // into Message2. Items in one batch inserted in the same millisecond share a value,
            // and their relative order then is not fixed by the order by.
            values.put("cre_timems", System.currentTimeMillis());

            // Getter-to-column pairing; queryMessages reads each column into the matching setter,
            // so both sides must change together.
            values.put("message_type", message.getTypeCode());
            values.put("message_date", message.getBody());
            values.put("message_user_id", message.getSequenceNo());
            values.put("message_user_name", message.getSenderName());
            values.put("message_user_sex", message.getViewCount());
            values.put("message_head_photo_url", message.getAvatarUrl());
            values.put("message_content_type", message.getLikeCount());
            values.put("message_content_id", message.getCreatedAt());
            values.put("message_content", message.getTitle());
            values.put("message_photo_url", message.getAuthor());
            values.put("message_photo_width", message.getSortWeight());
            values.put("message_photo_height", message.getStatus());
            values.put("message_meme_key", message.getSummary());
            values.put("message_reserve_int", message.getCommentCount());
            values.put("message_reserve_text", message.getLink());

            values.put("reply_content_type", message.getFlags());
            values.put("reply_content_id", message.getUpdatedAt());
            values.put("reply_content", message.getCategory());
            values.put("reply_photo_url", message.getExtra());
            values.put("reply_photo_width", message.getLevel());
            values.put("reply_photo_height", message.getRank());

            db.insert("t_usermessage", null, values);
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return true;
    }
    
    /**
     * With start above zero the query uses "limit start,length", which skips start rows; otherwise
     * it uses "limit length". For example (0, 20) returns the 20 newest messages and (20, 20)
     * returns the next 20, by cre_timems descending.
     */
    public List queryMessages(int start, int length) {
        StringBuilder sql = new StringBuilder();
        sql.append("select * from t_usermessage");
        sql.append(" order by ");
        sql.append(" cre_timems desc ");
        if (start > 0) {
            sql.append(" limit " + start + "," + length);
        } else {
            sql.append(" limit " + length);
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql.toString(), null);
        // Raw list of Message2; empty when the table is empty or start is past the end.
        List messages = new ArrayList();
        while (cursor.moveToNext()) {
            Message2 message = new Message2();
            
            message.setTypeCode(cursor.getInt(cursor.getColumnIndex("message_type")));
            message.setBody(cursor.getString(cursor.getColumnIndex("message_date")));
            message.setSequenceNo(cursor.getInt(cursor.getColumnIndex("message_user_id")));
            message.setSenderName(cursor.getString(cursor.getColumnIndex("message_user_name")));
            message.setViewCount(cursor.getInt(cursor.getColumnIndex("message_user_sex")));
            message.setAvatarUrl(cursor.getString(cursor.getColumnIndex("message_head_photo_url")));
            message.setLikeCount(cursor.getInt(cursor.getColumnIndex("message_content_type")));
            message.setCreatedAt(cursor.getLong(cursor.getColumnIndex("message_content_id")));
            message.setTitle(cursor.getString(cursor.getColumnIndex("message_content")));
            message.setAuthor(cursor.getString(cursor.getColumnIndex("message_photo_url")));
            message.setSortWeight(cursor.getInt(cursor.getColumnIndex("message_photo_width")));
            message.setStatus(cursor.getInt(cursor.getColumnIndex("message_photo_height")));
            message.setSummary(cursor.getString(cursor.getColumnIndex("message_meme_key")));
            message.setCommentCount(cursor.getInt(cursor.getColumnIndex("message_reserve_int")));
            message.setLink(cursor.getString(cursor.getColumnIndex("message_reserve_text")));

            message.setFlags(cursor.getInt(cursor.getColumnIndex("reply_content_type")));
            message.setUpdatedAt(cursor.getLong(cursor.getColumnIndex("reply_content_id")));
            message.setCategory(cursor.getString(cursor.getColumnIndex("reply_content")));
            message.setExtra(cursor.getString(cursor.getColumnIndex("reply_photo_url")));
            message.setLevel(cursor.getInt(cursor.getColumnIndex("reply_photo_width")));
            message.setRank(cursor.getInt(cursor.getColumnIndex("reply_photo_height")));

            messages.add(message);
        }
        cursor.close();
        return messages;
    }

    /**
     * count(*) always yields one row, so the loop reads it once; an empty table gives 0.
     */
    public int countMessages() {
        StringBuilder sql = new StringBuilder();
        sql.append("select count(*) from t_usermessage");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql.toString(), null);
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }
}
