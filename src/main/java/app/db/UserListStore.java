/*
 * Stores a list of users in t_userlist, keyed by userid, through the shared SmokingDbHelper.
 * insertUser, updateUser and deleteUser add, change or remove single rows. saveUsers writes a
 * whole SyncTask list in one transaction and can skip users already present. loadUsers returns
 * rows with the newest synctimems first, mapping the columns back onto SyncTask with the same
 * pairing saveUsers used to write them.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollelia.model.SyncTask;

import java.util.ArrayList;
import java.util.List;

public class UserListStore {

    SmokingDbHelper dbHelper;

    public UserListStore(Context context){
        dbHelper = SmokingDbHelper.getInstance(context);
    }

    /**
     * Takes the caller's db so that saveUsers can run the check on its own transaction and see
     * rows it has just inserted.
     */
    private boolean existsUser(SQLiteDatabase db,int userId){
        String sql = "select count(*) from t_userlist where userid=" + userId ;
        Cursor cursor = db.rawQuery(sql,null);
        boolean result = false;
        while (cursor.moveToNext()){
            int count = cursor.getInt(0);
            if(count > 0){
                result = true;
            }
        }
        cursor.close();
        return result;
    }

    public boolean hasUser(int userId){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return existsUser(db,userId);
    }

    /**
     * A null selection makes delete remove every row in the table.
     */
    public void clearUsers(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Define 'where' part of query.
        String selection = null;
        // Specify arguments in placeholder order.
        String[] selectionArgs = null;
        // Issue SQL statement.
        db.delete("t_userlist", selection, selectionArgs);
    }

    public void deleteUser(int userId){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Define 'where' part of query.
        String selection = "userid=" + userId ;
        // Specify arguments in placeholder order.
        String[] selectionArgs = null;
        // Issue SQL statement.
        db.delete("t_userlist", selection, selectionArgs);
    }

    /**
     * Returns the new row id, or -1 if the insert fails. No check for an existing userid is made
     * here.
     */
    public long insertUser(int userId, String userName, int userSex
            , int userTrainingLevel, String headPhotoFileName
            , String headPhotoUrl, long lastSynctimems, int userType){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userid", userId);
        values.put("username", userName);
        values.put("usersex", userSex);
        values.put("userlevel", userTrainingLevel);
        values.put("headphotofilename", headPhotoFileName);
        values.put("headphotourl", headPhotoUrl);
        values.put("synctimems", lastSynctimems);
        values.put("usertype", userType);
        long newRowId = db.insert("t_userlist", null, values);
        return newRowId;
    }

    public boolean saveUsers(List<SyncTask> users, boolean checkExists) {
        if(users == null || users.size() == 0){
            return false;
        }
        // One transaction covers the whole list. If any step throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every insert from this call.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try{
            // Walks the list from last to first, so the last element is inserted first. With
            // checkExists set, a userid repeated in the list is inserted only for its last
            // occurrence, because existsUser sees the earlier insert inside the transaction.
            for (int i = users.size() - 1; i >=0; i--) {
                SyncTask u = users.get(i);
                if(checkExists && existsUser(db,u.getRetryCount())){
                    continue;
                }
                ContentValues values = new ContentValues();
                // SyncTask getters carry the user fields, for example getRetryCount holds the
                // userid. loadUsers sets them back through the matching setters.
                values.put("userid", u.getRetryCount());
                values.put("username", u.getUrl());
                values.put("usersex", u.getProgress());
                values.put("userlevel", u.getPriority());
                values.put("headphotofilename", u.getChecksum());
                values.put("headphotourl", u.getFilePath());
                values.put("synctimems", u.getTimestamp());
                values.put("usertype", u.getStatus());
                db.insert("t_userlist", null, values);
            }
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
        // Returns true when the loop finishes, whether or not any row was inserted; only a null or
        // empty list gives false.
        return true;
    }

    public List<SyncTask> loadUsers(int take) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();


        StringBuilder sql = new StringBuilder();
        sql.append("select * from t_userlist");
        sql.append(" order by synctimems desc ");

        // A take of 0 or less adds no limit and returns every user.
        if(take > 0){
            sql.append(" limit " + take);
        }

        Cursor cursor = db.rawQuery(sql.toString(),null);
        List<SyncTask> rtn = new ArrayList<>();
        while (cursor.moveToNext()){
            SyncTask u = new SyncTask();
            u.setRetryCount(cursor.getInt(cursor.getColumnIndex("userid")));
            u.setUrl(cursor.getString(cursor.getColumnIndex("username")));
            u.setProgress(cursor.getInt(cursor.getColumnIndex("usersex")));
            u.setPriority(cursor.getInt(cursor.getColumnIndex("userlevel")));
            u.setChecksum(cursor.getString(cursor.getColumnIndex("headphotofilename")));
            u.setFilePath(cursor.getString(cursor.getColumnIndex("headphotourl")));
            u.setTimestamp(cursor.getLong(cursor.getColumnIndex("synctimems")));
            u.setStatus(cursor.getInt(cursor.getColumnIndex("usertype")));
            rtn.add(u);
        }
        cursor.close();
        return rtn;
    }

    /**
     * Sets every column except userid, so null strings overwrite the stored name and photo fields.
     * Returns the number of rows changed, which is 0 when no row has this userid.
     */
    public long updateUser(int userId, String userName, int userSex
            , int userTrainingLevel, String headPhotoFileName
            , String headPhotoUrl, long lastSynctimems, int userType){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("username", userName);
        values.put("usersex", userSex);
        values.put("userlevel", userTrainingLevel);
        values.put("headphotofilename", headPhotoFileName);
        values.put("headphotourl", headPhotoUrl);
        values.put("synctimems", lastSynctimems);
        values.put("usertype", userType);
        long newRowId = db.update("t_userlist",
                values,
                "userid=" +  userId ,
                null);
        return newRowId;

    }

}
