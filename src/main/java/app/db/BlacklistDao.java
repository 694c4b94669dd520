/*
 * Maintains the t_blacklist table of user IDs through the helper from SmokingDbHelper.getInstance.
 * It offers single inserts and deletes, a full clear, counts, an ascending ID list, and a paged
 * join with t_userlist that returns each blacklisted user's details packed into SyncTask objects.
 * Each method gets its own database handle from the helper and closes any cursor it reads before
 * returning.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollelia.model.SyncTask;

import java.util.ArrayList;
import java.util.List;

public class BlacklistDao {

	SmokingDbHelper dbHelper;
	
	public BlacklistDao(Context context){
		dbHelper = SmokingDbHelper.getInstance(context);
	}
	
	/**
	 * 全部削除
	 */
	public void clearBlacklist(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("t_blacklist", null, null);
	}

	/**
	 * 删除用户ID的记录
	 */
	public void removeFromBlacklist(int uid){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The uid is concatenated into the WHERE clause; an ID that is not in the table matches no
		// rows, so nothing is deleted and no error is raised.
		db.delete("t_blacklist", "userid=" + uid, null);
	}
	
	/**
	 * 新增一条记录
	 * @return 新记录的rowid，失败时为-1
	 */
	public long addToBlacklist(int uid){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("userid", uid); 
		// SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so callers
		// learn of a failed insert only from this value.
		long tmpres = db.insert("t_blacklist", null, values);
		return tmpres;
	}
		
	/**
	 * 查询出全部注册在黑名单中的用户
	 * @return list of SyncTask
	 */
	public List queryBlacklistUsers(int pageNo, int pageSize){
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// pageNo is the SQLite OFFSET, a row count rather than a page index: pageNo 20 with
		// pageSize 10 returns the 21st to 30th rows of the sorted join.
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
		builder.append("       ,t_blacklist b ");
		builder.append(" where  a.userid      = b.userid");
		builder.append(" order by a.username COLLATE LOCALIZED ");		//按名前升序排序
		builder.append(pagesql);
		
		
		Cursor cursor = db.rawQuery(builder.toString(), null);
    	
		List l = new ArrayList(); //storage of data of resultset
		// Columns are read by position, so the select list order must match these setters: userid
		// goes to retryCount, username to url, usersex to progress, and so on down to usertype to
		// status.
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
	 * 统计黑名单中的记录数（userid大于0时只统计该用户）
	 * @return int 记录数
	 */
	public int countBlacklist(int userid){
		
		StringBuilder builder = new StringBuilder();		
		
		// A positive userid makes the count a membership test for that one user; zero or a
		// negative value counts the whole table.
		if(userid > 0){
			builder.append("select count(*) from t_blacklist where userid=");
			builder.append(userid);
		}else
			builder.append("select count(*) from t_blacklist");

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(builder.toString(), null);
		
		int count = 0;
		// count(*) returns exactly one row, so the loop assigns once and the 0 default is only a
		// fallback.
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}		

		cursor.close();
		return count;
	}
	
	/**
	 * Returns every blacklisted user ID as a boxed Integer in ascending order, or an empty list
	 * when the table is empty.
	 */
	public ArrayList blacklistIds(){

		StringBuilder builder = new StringBuilder();		
		
		builder.append("select  userid");
		builder.append("  from  t_blacklist");
		builder.append(" order by userid");
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(builder.toString(), null);
		
		ArrayList l = new ArrayList(); //storage of data of resultset
		int tmpvalue;
		while (cursor.moveToNext()) {
			tmpvalue = cursor.getInt(0);
			l.add(Integer.valueOf(tmpvalue));
		}

		cursor.close();
		return l;
	}
	
	
	
}
