/*
 * Keeps rows of t_my_tribe keyed by id. saveTribe counts the rows with an id to choose between an
 * update and an insert. Timestamps come from System.currentTimeMillis: credatetimems is written
 * only on insert, while last_online_timems is written on insert, on update when requested, or
 * alone through updateLastOnline.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TribeDao {

	SmokingDbHelper dbHelper;
	public TribeDao(Context context){
		dbHelper = SmokingDbHelper.getInstance(context);
	}

	/**	插入部落的全部数据
	*/
	private long insertTribe(int tribeid, String tname, String ticonurl, int tribestatus, int usertype, long lastonlinetimems){

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", tribeid);
		values.put("name", tname);
		values.put("iconurl", ticonurl);
		values.put("tribe_status", tribestatus);		
		values.put("user_type", usertype);

		// Stored exactly as passed; saveTribe supplies 0 here when no online time is wanted.
		values.put("last_online_timems", lastonlinetimems);

		values.put("credatetimems", System.currentTimeMillis());
		
		return db.insert("t_my_tribe", null, values);

	}

	/**	更新部落的数据（不更新创建时间）
	*/
	private long updateTribe(int tribeid, String tname, String ticonurl, int tribestatus, int usertype, boolean chglastonlinems){

		SQLiteDatabase db=dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", tname);
		values.put("iconurl", ticonurl);
		values.put("tribe_status", tribestatus);
		values.put("user_type", usertype);

		// When the flag is false, the existing last_online_timems is left as it was, and
		// credatetimems is never touched by updates.
		if(chglastonlinems)
			values.put("last_online_timems", System.currentTimeMillis());

		// Returns the number of rows changed, 0 when no tribe has this id.
		return db.update("t_my_tribe", values, "id=" + tribeid, null);
		
	}	

	/**	削除する，完全にデータベースからデータを
	*/
	public void deleteTribe(int tribeid) {

		SQLiteDatabase db=dbHelper.getWritableDatabase();
		db.delete("t_my_tribe", "id =  " + tribeid, null);
	}

	/**	全部删除
	*/
	public void clearTribes(){
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		db.delete("t_my_tribe", null, null);
	}

	/**
	*	查询部落是否存在
	*/
	public boolean existsTribe(int tribeid){

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The id is concatenated into the SQL, and the whole clause is prefixed to the count
		// query.
		String whereClause = " where id = " + tribeid;

		StringBuilder builder = new StringBuilder();		
		builder.append("select count(*) ");
		builder.append("  from t_my_tribe" + whereClause);

		int count = 0;

		Cursor cur = db.rawQuery(builder.toString(), null);
		while(cur.moveToNext())
			count = cur.getInt(0);	//只有,具有一条记录;
		cur.close();

		// The count is read from the single row count(*) returns; any positive value means the
		// tribe exists.
		return count > 0;
	}

	/**	更新或插入部落信息
	*/
  	public void saveTribe(int tribeid, String tname, String ticonurl, int tribestatus, int usertype, boolean chglastonlinems) {
  		
  		// Example: saveTribe(5, ..., true) for an unknown id inserts the row with both timestamps
  		// set to now; for an existing id it updates name, icon, status and type and stamps
  		// last_online_timems, keeping credatetimems.
  		if(existsTribe(tribeid))
			updateTribe(tribeid,tname,ticonurl,tribestatus,usertype, chglastonlinems);	
	  	else
			insertTribe(tribeid,tname,ticonurl,tribestatus,usertype, chglastonlinems ? System.currentTimeMillis() : 0);
  	}

	/**	单独更新, 部落の上線時間
	*/
	public void updateLastOnline(int tribeid) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("last_online_timems", System.currentTimeMillis());

		// Changes only last_online_timems; an id that is not in the table updates no rows.
		db.update("t_my_tribe", values, "id=" + tribeid, null);
	}

}
