/*
 * Keeps rows of t_statistics_jieyan, each carried in and out as a Contact whose fields hold the
 * row's columns. saveJieyanStatistics replaces the rows for one jieyan_date with a new batch,
 * listJieyanStatistics reads rows back with the highest update_time first, and
 * clearJieyanStatistics empties the table. Column-to-field pairs are written out in both save and
 * list, so a change to one must be made in the other too.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sollelia.model.Contact;

import java.util.ArrayList;
import java.util.List;

public class JieyanStatisticsDao {
	
	SmokingDbHelper helper;

	public JieyanStatisticsDao(Context context){
		helper=SmokingDbHelper.getInstance(context);
	}
	
	/**
	 * Returns false and writes nothing for a null or empty list. Only the first element's getEmail
	 * value chooses which rows are deleted, so the batch is expected to share one jieyan_date.
	 * Each insert is issued on its own, outside any transaction.
	 */
	public boolean saveJieyanStatistics(List<Contact> list) {
		if (list == null || list.size() == 0) {
			return false;
		}

		SQLiteDatabase database = helper.getWritableDatabase();
		database.delete("t_statistics_jieyan","jieyan_date=?",new String[]{String.valueOf(list.get(0).getEmail())});
		
		// Base time for cre_timems; with three rows they get timeMs, timeMs-1 and timeMs-2.
		long timeMs = System.currentTimeMillis();
		for (int i = 0; i < list.size(); i++) {
			Contact info = list.get(i);
			ContentValues values = new ContentValues();

			values.put("jieyan_date", info.getEmail());
			values.put("statistics_date", info.getPhone());
			values.put("total_qty", info.getUnreadCount());
			
			values.put("fail_qty", info.getSortOrder());
			values.put("stop_qty", info.getGroupId());
			values.put("update_time", info.getAvatar());
			
			// each row gets a slightly earlier creation time than the one before
			values.put("cre_timems", timeMs-i);

			database.insert("t_statistics_jieyan", null, values);
		}

		return true;
	}

	public void clearJieyanStatistics() {
		SQLiteDatabase database = helper.getWritableDatabase();
		database.delete("t_statistics_jieyan",null,null);
	}

	/**
	 * A null or empty order lists all rows; otherwise only rows whose jieyan_date equals order,
	 * bound through the ? parameter. An empty result gives an empty list.
	 */
	public List listJieyanStatistics(String order) {
		SQLiteDatabase database = helper.getReadableDatabase();
		
		StringBuilder sql = new StringBuilder();
		String[] args = null;
		if(TextUtils.isEmpty(order)){
			sql.append("select * from t_statistics_jieyan");
		}else{
			sql.append("select * from t_statistics_jieyan where jieyan_date=? ");
			args = new String[]{order};
		}
		 sql.append(" order by update_time desc");
		
		Cursor cursor = database.rawQuery(sql.toString(),args);

		List list = new ArrayList();

		while (cursor.moveToNext()) {
			Contact info = new Contact();

			info.setEmail(cursor.getString(cursor.getColumnIndex("jieyan_date")));
			info.setPhone(cursor.getString(cursor.getColumnIndex("statistics_date")));
			info.setUnreadCount(cursor.getInt(cursor.getColumnIndex("total_qty")));
			info.setGroupId(cursor.getInt(cursor.getColumnIndex("stop_qty")));
			info.setSortOrder(cursor.getInt(cursor.getColumnIndex("fail_qty")));
			info.setAvatar(cursor.getString(cursor.getColumnIndex("update_time")));

			list.add(info);
		}

		cursor.close();

		return list;
	}
}
