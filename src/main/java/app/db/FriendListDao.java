/*
 * Maintains the t_friendlist table of friend user IDs: single and batch inserts, deletes, counts,
 * and a paged join with t_userlist that returns friends' details inside SyncTask objects. The
 * batch insert reads each user ID from a SyncTask's retryCount, the same field the paged query
 * fills with userid, so a list from queryFriends can be passed back to addFriends.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollelia.model.SyncTask;

import java.util.ArrayList;
import java.util.List;

public class FriendListDao {

	SmokingDbHelper dbHelper;
	
	public FriendListDao(Context context){
		dbHelper = SmokingDbHelper.getInstance(context);
	}
	
	/**
	 * 全部削除
	 */
	public void clearFriends(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("t_friendlist", null, null);
	}

	/**
	 * 删除用户ID的记录
	 */
	public void removeFriend(int uid){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The uid is concatenated into the WHERE clause; an ID not present removes no rows and
		// raises no error.
		db.delete("t_friendlist", "userid=" + uid, null);
	}
	
	/**
	 * 新增一条记录
	 * @return 新记录的rowid，失败时为-1
	 */
	public long addFriend(int uid){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("userid", uid); 
		// insert returns -1 instead of throwing when the row cannot be written, so this return
		// value is the only failure signal.
		long tmpres = db.insert("t_friendlist", null, values);
		return tmpres;
	}
		
	/**
	 * 新增多篇记录
	 * @return true 新增成功，false 列表为空
	 */
	public boolean addFriends(List l){
	
		// Null or empty input returns false before any database handle or transaction is opened.
		if(l == null || l.size() == 0)
			return false;
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();		
		// All inserts share one transaction, so the batch commits once, and if an exception
		// escapes the loop, endTransaction runs without setTransactionSuccessful and every insert
		// in the batch is rolled back.
		db.beginTransaction();
		
		try{
			// The list is walked from last to first, so rows are inserted in reverse list order;
			// insert's -1 result is not checked, so a row that fails does not stop the batch or
			// change the true result.
			for(int i = l.size() - 1; i >= 0; i--){
				SyncTask st = (SyncTask)l.get(i);

				ContentValues values = new ContentValues();
				values.put("userid", st.getRetryCount()); 
	
				db.insert("t_friendlist", null, values);
			}
			
	    	db.setTransactionSuccessful();
	    	
		} finally {
			db.endTransaction();
		}

		return true;
	}
	
	/**
	 * 查询出全部注册在好友列表中的用户
	 * @return list of SyncTask
	 */
	public List queryFriends(int pageNo, int pageSize){
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// pageNo is the SQLite OFFSET in rows: pageNo 0 with pageSize 20 gives the first 20
		// friends, pageNo 20 the next 20.
		String pagesql = " limit " + pageNo + "," + pageSize;

		StringBuilder builder = new StringBuilder();		
		builder.append("select  a.userid");
		builder.append("       ,a.username");
		builder.append("       ,a.usersex");
		builder.append("       ,a.userlevel");
		builder.append("       ,a.headphotofilename");
		builder.append("       ,a.headphotourl");
		builder.append("       ,a.synctimems");
		builder.append("       ,a.usertype");
		builder.append("  from  t_userlist a ");
		builder.append("       ,t_friendlist b ");
		builder.append(" where  a.userid      = b.userid");
		builder.append(" order by a.username COLLATE LOCALIZED ");		//按名前升序排序
		builder.append(pagesql);
		
		Cursor cursor = db.rawQuery(builder.toString(), null);
    	
		List l = new ArrayList(); //storage of data of resultset
		// Positional reads must follow the select list: userid goes to retryCount, username to
		// url, synctimems to timestamp, usertype to status.
		while (cursor.moveToNext()) {
			SyncTask t = new SyncTask();
   			t.setRetryCount(cursor.getInt(0));
   			t.setUrl(cursor.getString(1));
   			t.setProgress(cursor.getInt(2));
   			t.setPriority(cursor.getInt(3));
   			t.setChecksum(cursor.getString(4));
   			t.setFilePath(cursor.getString(5));
   			t.setTimestamp(cursor.getLong(6));
   			t.setStatus(cursor.getInt(7));
   			l.add(t);
		}		

		cursor.close();
		return l;
	}
	
	/**
	 * 统计好友列表中的记录数（userid大于0时只统计该用户）
	 * @return int 记录数
	 */
	public int countFriends(int userid){
		
		StringBuilder builder = new StringBuilder();		
		
		// A positive userid counts only that user's rows, which works as a friendship check; zero
		// or a negative value counts every row.
		if(userid > 0){
			builder.append("select count(*) from t_friendlist where userid=");
			builder.append(userid);
		}else
			builder.append("select count(*) from t_friendlist");

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(builder.toString(), null);
		
		int count = 0;
		// count(*) always yields a single row, so this loop assigns exactly once.
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}		

		cursor.close();
		return count;
	}
	
}
