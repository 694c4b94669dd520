/*
 * Stores and reads messages in t_friend_message, moving each row in and out of TrainingLog objects
 * whose setters serve as slots for message columns: userid travels in reps, messagecontent in
 * category, createtimems in startedAt, and so on. Message IDs are assigned locally as one more
 * than the current maximum, read before any row is written. Queries either join t_userlist, which
 * supplies sender details and drops senders missing from that list, or select only senders outside
 * it. Most int and long filter arguments switch their condition off when negative.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollelia.model.TrainingLog;

import java.util.ArrayList;
import java.util.List;

public class FriendMessageDao {

	SmokingDbHelper dbHelper;
	
	public FriendMessageDao(Context context){
		dbHelper = SmokingDbHelper.getInstance(context);
	}
	
	/**
	 * Reads max(messageid) and adds one. On an empty table max() yields NULL, which the cursor
	 * reads as 0, so the first ID is 1; with existing IDs 3 and 7 the next ID is 8.
	 */
	private int nextMessageId(){
        //求已有的最大messageid值，加1后作为新的messageid
		StringBuilder sbuf = new StringBuilder();
		sbuf.append("select  max(messageid) ");
		sbuf.append("  from  t_friend_message");	
        
		SQLiteDatabase db = dbHelper.getReadableDatabase();
    	Cursor cursor = db.rawQuery(sbuf.toString(), null);
    	
    	int maxid = 0;
		while (cursor.moveToNext()) {
   			maxid = cursor.getInt(0);
		}
		cursor.close();
		
		maxid++;
		
		return maxid;		
	}

	/**
	 * Each filter is added only when its argument is not negative; with all three negative only
	 * the 1 = 1 term remains and every message in the table is deleted.
	 */
	public void deleteMessages(int messageid, int targetuserid, int userlist){
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		//where条件  
		StringBuilder builder = new StringBuilder();		
		// The always-true term lets every optional condition begin with and, whichever subset is
		// present.
		builder.append(" 1 = 1 ");		//dummy
		if(targetuserid >= 0)
			builder.append(" and userid=" + targetuserid);
		if(messageid >= 0)
			builder.append(" and messageid=" + messageid);

		//加条件，该信息是不是用户列表中的用户的信息
		if(userlist >= 0){
			builder.append(" and userid");
			if(userlist == 0)
				builder.append(" in ");
			else
				builder.append(" not in ");
			builder.append(" ( select userid from t_userlist )");
		}

		//delete执行
		db.delete("t_friend_message", builder.toString(), null);	
		
	}
	
	/**
	 * 全部删除记录
	 */
	public void clearAll(){		
		// Removes every message whatever its sender, type or read state.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("t_friend_message", null, null);
	}
	
	/**
	 * 新增一条记录
	 * @return 新记录的messageid
	 */
	public int insertMessage(TrainingLog m){
		// The ID is computed before the insert and returned as is; it is not taken from insert's
		// row result.
		int newid = nextMessageId();
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Each column pairs with one TrainingLog getter, and insertMessages plus the read methods
		// use the same pairing, so changing one mapping means changing all of them.
		values.put("messageid", newid); 
		values.put("messagetype", m.getSets());
		values.put("userid", m.getReps());
		values.put("username", m.getExerciseName());
		values.put("usersex", m.getWeightKg());
		values.put("headphotourl", m.getNotes());
		values.put("messagecontent", m.getCategory());
		values.put("createtime", m.getTitle());
		values.put("createtimems", m.getStartedAt());
		values.put("readflg", m.getRestSeconds());
		values.put("headthumbnailphotourl", m.getComment());
		values.put("messagephotourl", m.getLocation());
		values.put("messagethumbnailphotourl", m.getImageUrl());
		values.put("messagephotowidth", m.getHeartRateAvg());
		values.put("messagephotoheight", m.getDurationMinutes());
		values.put("memekey", m.getSummary());
		values.put("servermessageid", m.getRating());
		db.insert("t_friend_message", null, values);
		
		return newid;
	}
		
	/**
	 * 新增多篇记录
	 * @return true 新增成功，false 列表为空
	 */
	public boolean insertMessages(List l){
	
		if(l == null || l.size() == 0)
			return false;
		
		// One ID is fetched before the transaction and bumped per row: three messages written when
		// the maximum is 7 get IDs 8, 9 and 10, with 8 going to the last list element because the
		// loop runs backwards.
		int newid = nextMessageId();

		SQLiteDatabase db = dbHelper.getWritableDatabase();	
		// The whole batch commits once; if an exception escapes the loop, endTransaction runs
		// without setTransactionSuccessful and all rows of the batch are discarded.
		db.beginTransaction();		
		try {
		
		for(int i = l.size() - 1; i >= 0; i--){
			TrainingLog m = (TrainingLog)l.get(i);
		
			ContentValues values = new ContentValues();
			values.put("messageid", newid); 
			values.put("messagetype", m.getSets());
			values.put("userid", m.getReps());
			values.put("username", m.getExerciseName());
			values.put("usersex", m.getWeightKg());
			values.put("headphotourl", m.getNotes());
			values.put("messagecontent", m.getCategory());
			values.put("createtime", m.getTitle());
			values.put("createtimems", m.getStartedAt());
			values.put("readflg", m.getRestSeconds());
			values.put("headthumbnailphotourl", m.getComment());
			values.put("messagephotourl", m.getLocation());
			values.put("messagethumbnailphotourl", m.getImageUrl());
			values.put("messagephotowidth", m.getHeartRateAvg());
			values.put("messagephotoheight", m.getDurationMinutes());
			values.put("memekey", m.getSummary());
			values.put("servermessageid", m.getRating());
			db.insert("t_friend_message", null, values);
		
			// Moves to the next consecutive ID after every row, whether or not that insert
			// succeeded.
			newid++;
		}
		
    	db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return true;
	}
	
	/**
	 * 根据条件查询用户列表中用户的消息，按照创建时间排序
	 * @return List of TrainingLog
	 */
	public List queryMessages(int messagetype, int targetuserid, int readflg, long lowerbound, long upperbound, int pageSize, int style){
		
		// Joins with t_userlist, so messages from senders missing there are never returned. Both
		// time bounds are strict: lowerbound 1000 and upperbound 2000 keep createtimems from 1001
		// to 1999.
		StringBuilder sbuf = new StringBuilder();
		
		sbuf.append("select  a.messageid");
		sbuf.append("       ,a.messagetype");
		sbuf.append("       ,a.userid");
		sbuf.append("       ,b.username");
		sbuf.append("       ,b.usersex");
		sbuf.append("       ,b.headphotourl");
		sbuf.append("       ,a.messagecontent");
		sbuf.append("       ,a.createtime");
		sbuf.append("       ,a.createtimems");
		sbuf.append("       ,a.readflg");
		// Column 10 repeats b.headphotourl, so the comment slot on the returned objects gets the
		// user table's photo URL, not the message row's headthumbnailphotourl.
		sbuf.append("       ,b.headphotourl");
		sbuf.append("       ,a.messagephotourl");
		sbuf.append("       ,a.messagethumbnailphotourl");
		sbuf.append("       ,a.messagephotowidth");
		sbuf.append("       ,a.messagephotoheight");
		sbuf.append("       ,a.memekey");
		sbuf.append("       ,a.servermessageid");
		sbuf.append("  from  t_friend_message a ");
		sbuf.append("       ,t_userlist b ");
		sbuf.append(" where  a.userid = ");
		sbuf.append("        b.userid");
		
		if(messagetype >= 0)
			sbuf.append(" and a.messagetype = " + messagetype);		
		
		// Unlike the other filters, targetuserid 0 also means no filter; only a positive ID
		// restricts the sender.
		if(targetuserid > 0)
			sbuf.append(" and a.userid = " + targetuserid);
		
		if(readflg >= 0)
			sbuf.append(" and a.readflg = " + readflg);

		if(lowerbound >= 0)
			sbuf.append(" and a.createtimems > " + lowerbound);
		
		if(upperbound >= 0)
			sbuf.append(" and a.createtimems < " + upperbound);

		//方式，sort condition
		if (style == 0)
			sbuf.append(" order by  a.createtimems asc ");
		else
			sbuf.append(" order by  a.createtimems desc ");
			
		//pageSize 
		sbuf.append(" limit " + pageSize);
		
        //数据库查询
		SQLiteDatabase db = dbHelper.getReadableDatabase();
    	Cursor cursor = db.rawQuery(sbuf.toString(), null);
    	
		List l = new ArrayList(); //storage of data of resultset
		// Values are read by position from the select list above, so reordering the selected
		// columns would shift every setter.
		while (cursor.moveToNext()) {
   			TrainingLog m = new TrainingLog();
   			m.setPlanId(cursor.getInt(0));
   			m.setSets(cursor.getInt(1));
   			m.setReps(cursor.getInt(2));
   			m.setExerciseName(cursor.getString(3));
   			m.setWeightKg(cursor.getInt(4));
   			m.setNotes(cursor.getString(5));
   			m.setCategory(cursor.getString(6));
   			m.setTitle(cursor.getString(7));
   			m.setStartedAt(cursor.getLong(8));
   			m.setRestSeconds(cursor.getInt(9));
   			m.setComment(cursor.getString(10));
   			m.setLocation(cursor.getString(11));
   			m.setImageUrl(cursor.getString(12));
   			m.setHeartRateAvg(cursor.getInt(13));
   			m.setDurationMinutes(cursor.getInt(14));
   			m.setSummary(cursor.getString(15));
   			m.setRating(cursor.getInt(16));
   			l.add(m);
		}		

		cursor.close();
		return l;
	}
	
	/**
	 * 查询某一条件下或某一用户列表中指定条件下的记录数
	 * @return int 记录数
	 */
	public int countMessages(int targetuserid, int messageid, int readflg, int messagetype, int userlist, boolean b){
		
		// Counts t_friend_message alone, with no join, so when userlist is negative, messages from
		// senders missing from t_userlist are counted too.
		StringBuilder sbuf = new StringBuilder();
		sbuf.append("select  count(*) ");
		sbuf.append("  from  ");
		sbuf.append("t_friend_message");	
		sbuf.append(" where 1 = 1");
		
		//where条件  
		if(targetuserid >= 0){
			sbuf.append(" and ");
			sbuf.append("userid");
			sbuf.append(" = ");
			sbuf.append(targetuserid);
		}
		if(messageid >= 0){
			sbuf.append(" and ");
			sbuf.append("messageid");
			sbuf.append(" = ");
			sbuf.append(messageid);
		}
		if(readflg >= 0){
			sbuf.append(" and ");
			sbuf.append("readflg");
			sbuf.append(" = ");
			sbuf.append(readflg);
		}
		if(messagetype >= 0){
			sbuf.append(" and ");
			sbuf.append("messagetype");
			sbuf.append(" = ");
			sbuf.append(messagetype);
		}
		// userlist 0 counts only senders in t_userlist, a positive value only senders outside it,
		// and a negative value ignores the user table.
		if(userlist >= 0){
			sbuf.append(" and ");
			sbuf.append("userid");
			if(userlist == 0)
				sbuf.append(" in ");
			else
				sbuf.append(" not in ");
			sbuf.append(" ( select ");
			sbuf.append("userid");
			sbuf.append(" from ");
			sbuf.append("t_userlist )");
		}
		// When b is true, messages from any user ID found in t_blacklist are left out of the
		// count.
		if(b){
			sbuf.append(" and ");
			sbuf.append("userid");
			sbuf.append(" not in ");
			sbuf.append(" ( select ");
			sbuf.append("userid");
			sbuf.append(" from ");
			sbuf.append("t_blacklist )");
		}
		
        //数据库查询
		SQLiteDatabase db = dbHelper.getReadableDatabase();
    	Cursor cursor = db.rawQuery(sbuf.toString(), null);

		int count = 0; //storage of data of resultset
		// count(*) yields one row, so count ends with that single value.
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}

		cursor.close();
		return count;
	}
	
	/**
	 * Works in two steps: first one row per sender present in t_userlist with that sender's newest
	 * createtimems, paged by fromno as an offset and recordstoget as a count; then, for each
	 * sender, a second query loads the message at that exact time along with the user details.
	 */
	public List queryLatestPerUser(int fromno, int recordstoget){
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List l = new ArrayList(); //storage of data of resultset
		
		StringBuilder sbuf = new StringBuilder();
		String sc = " limit " + fromno + "," + recordstoget;

		//1. 每个用户最新的消息时间，得出时间戳和用户ID
		sbuf.append("   select  a.userid          ,max(a.createtimems) as MAXTIMEMS      ");
		sbuf.append("from t_friend_message a          ,t_userlist b  ");
		sbuf.append("where  a.userid = b.userid");
		sbuf.append(" group by  a.userid");
		// Groups are sorted descending by createtimems before the limit applies the fromno offset
		// and the recordstoget count.
		sbuf.append(" order by  a.createtimems desc ");

		sbuf.append(sc);
		
		// The outer cursor stays open while an inner query runs for each of its rows; the outer
		// cursor is closed only after the loop ends.
		Cursor cursor0 = db.rawQuery(sbuf.toString(), null);
		
		//2. 读取这些用户的最新消息及用户信息
		while (cursor0.moveToNext()){		
			//0. user ID
			int usrid = cursor0.getInt(0);

			//1. timestamp
			long mms = cursor0.getLong(1);
		
			//2. user information
			StringBuilder sb1= new StringBuilder();		
			
			sb1.append("select  a.messageid");
			sb1.append("\t      ,a.messagetype");
			sb1.append("\t      ,a.userid");
			sb1.append("\t      ,b.username");
			sb1.append("\t      ,b.usersex");
			sb1.append("\t      ,b.headphotourl");
			sb1.append("\t      ,a.messagecontent");
			sb1.append("\t      ,a.createtime");
			sb1.append("\t      ,a.createtimems");
			sb1.append("\t      ,a.readflg");
			sb1.append("\t      ,b.headphotourl");
			sb1.append("\t      ,a.messagephotourl");
			sb1.append("\t      ,a.messagethumbnailphotourl");
			sb1.append("\t      ,a.messagephotowidth");
			sb1.append("\t      ,a.messagephotoheight");
			sb1.append("\t      ,a.memekey");
			sb1.append("\t      ,a.servermessageid");
			sb1.append("  from  t_friend_message a ");
			sb1.append("       ,t_userlist b ");
			sb1.append(" where  a.userid = b.userid");
			sb1.append("   and  a.userid = " + usrid);
			// Matching the exact newest timestamp, together with limit 1, gives at most one
			// message per sender, even when two messages share that time.
			sb1.append("   and  a.createtimems = " + mms);

			sb1.append(" limit 1 ");
		
			Cursor cursor1 = db.rawQuery(sb1.toString(), null);
			
			// Uses the same column positions as queryMessages, including the repeated
			// b.headphotourl in position 10.
			while (cursor1.moveToNext()){
				TrainingLog m = new TrainingLog();

				m.setPlanId(cursor1.getInt(0));
				m.setSets(cursor1.getInt(1));
				m.setReps(cursor1.getInt(2));
				m.setExerciseName(cursor1.getString(3));
				m.setWeightKg(cursor1.getInt(4));
				m.setNotes(cursor1.getString(5));
				m.setCategory(cursor1.getString(6));
				m.setTitle(cursor1.getString(7));
				m.setStartedAt(cursor1.getLong(8));
				m.setRestSeconds(cursor1.getInt(9));
				m.setComment(cursor1.getString(10));
				m.setLocation(cursor1.getString(11));
				m.setImageUrl(cursor1.getString(12));
				m.setHeartRateAvg(cursor1.getInt(13));
				m.setDurationMinutes(cursor1.getInt(14));
				m.setSummary(cursor1.getString(15));
				m.setRating(cursor1.getInt(16));
				
				l.add(m);
			}
			cursor1.close();

		}
		
		cursor0.close();

		return l;
	}
	
	/**
	 * 根据条件查询非用户列表中用户的消息，按照messageid的降序
	 * @return List of TrainingLog
	 */
	public List queryStrangerMessages(int lowerbound, int upperbound, int readflg, int pageSize){
		
		// Returns only messagetype 0 messages from senders absent from t_userlist. With no join,
		// the name, sex and photo come from the message row itself. Both bounds are strict and
		// apply to messageid, not time, and results run from highest ID down.
		StringBuilder sbuf = new StringBuilder();
		
		sbuf.append("select  * ");
		sbuf.append("  from  t_friend_message");
		sbuf.append(" where userid");
		sbuf.append(" not in ( select userid");
		sbuf.append("            from t_userlist");
		sbuf.append("        ) ");
		
		//陌生人信息，只查普通消息
		sbuf.append(" and messagetype = 0");
		
		if(lowerbound >= 0)
			sbuf.append(" and messageid > " + lowerbound);
		
		if(upperbound >= 0)
			sbuf.append(" and messageid < " + upperbound);
	
		if(readflg >= 0)
			sbuf.append(" and readflg = " + readflg);
	
		sbuf.append(" order by messageid desc ");
			
		//pageSize 
		sbuf.append(" limit " + pageSize);
		
        //数据库查询
		SQLiteDatabase db = dbHelper.getReadableDatabase();
    	Cursor cursor = db.rawQuery(sbuf.toString(), null);
    	
		List l = new ArrayList(); //storage of data of resultset
		while (cursor.moveToNext()) {
   			TrainingLog m = new TrainingLog();
   			// select * is read by column name, so the table's column order does not matter here,
   			// and comment receives the row's own headthumbnailphotourl.
   			m.setPlanId(cursor.getInt(cursor.getColumnIndex("messageid")));
   			m.setSets(cursor.getInt(cursor.getColumnIndex("messagetype")));
   			m.setReps(cursor.getInt(cursor.getColumnIndex("userid")));
   			m.setExerciseName(cursor.getString(cursor.getColumnIndex("username")));
   			m.setWeightKg(cursor.getInt(cursor.getColumnIndex("usersex")));
   			m.setNotes(cursor.getString(cursor.getColumnIndex("headphotourl")));
   			m.setCategory(cursor.getString(cursor.getColumnIndex("messagecontent")));
   			m.setTitle(cursor.getString(cursor.getColumnIndex("createtime")));
   			m.setStartedAt(cursor.getLong(cursor.getColumnIndex("createtimems")));
   			m.setRestSeconds(cursor.getInt(cursor.getColumnIndex("readflg")));
   			m.setComment(cursor.getString(cursor.getColumnIndex("headthumbnailphotourl")));
   			m.setLocation(cursor.getString(cursor.getColumnIndex("messagephotourl")));
   			m.setImageUrl(cursor.getString(cursor.getColumnIndex("messagethumbnailphotourl")));
   			m.setHeartRateAvg(cursor.getInt(cursor.getColumnIndex("messagephotowidth")));
   			m.setDurationMinutes(cursor.getInt(cursor.getColumnIndex("messagephotoheight")));
   			m.setSummary(cursor.getString(cursor.getColumnIndex("memekey")));
   			m.setRating(cursor.getInt(cursor.getColumnIndex("servermessageid")));
   			l.add(m);
		}		

		cursor.close();
		return l;
	}
	
	/**
	*	用messageid填充服务器的消息ID
	*/
	public void fillServerMessageIds(){
		StringBuilder sbuf = new StringBuilder();
		sbuf.append("update t_friend_message");
		sbuf.append(" set servermessageid");
		sbuf.append(" = messageid");
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(sbuf.toString());
	}
		
	/**
	 * 把该用户的相关update到已读状态
	 * @return 更新的记录数
	 */
	public long markAsRead(int targetuserid, int messageid, int userlist){
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("readflg", 1); 
		
		//where条件  
		StringBuilder builder = new StringBuilder();		
		builder.append("readflg = 0");					//未読所有记录的readflg为0 --> 1 
		builder.append(" and messagetype = 0");			//只有普通（私信）记录的未読标记才变为1

		if(targetuserid >= 0)
			builder.append(" and userid=" + targetuserid);
		if(messageid >= 0)
			builder.append(" and messageid=" + messageid);
		
		//加条件，该信息是不是用户列表中的用户的信息
		if(userlist >= 0){
			builder.append(" and userid");
			if(userlist == 0)
				builder.append(" in ");
			else
				builder.append(" not in ");
			builder.append(" ( select userid from t_userlist )");
		}

		long tempres = db.update("t_friend_message", values, builder.toString(), null);
		
		return tempres;
	}
	
}
