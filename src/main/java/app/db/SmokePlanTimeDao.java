/*
 * Keeps planned smoking times in t_smokeplantime, each row a plan date, a time text and its
 * seconds within the day. insertPlanTimes adds a batch for one date in a single transaction.
 * listPlanTimes reads times back in dayseconds order and numbers them from 1, countPlanTimes
 * counts them, and clearPlanTimes empties the whole table. Both readers treat a null or empty date
 * as all dates.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sollelia.model.SmokeRecord;

import java.util.ArrayList;
import java.util.List;

public class SmokePlanTimeDao {
	
	SmokingDbHelper helper;

	public SmokePlanTimeDao(Context context){
		helper=SmokingDbHelper.getInstance(context);
	}

	
	/**
	 * The transaction makes the batch all or nothing if an exception escapes: endTransaction in
	 * finally rolls back unless setTransactionSuccessful was reached. Existing rows for planDate
	 * are kept, and the method returns true once the transaction ends.
	 */
	public boolean insertPlanTimes(String planDate,List<SmokeRecord> planList) {
		
		SQLiteDatabase database = helper.getWritableDatabase();
		
		database.beginTransaction();
		try {
			for (int i = 0; i < planList.size(); i++) {
				SmokeRecord record = planList.get(i);
				ContentValues values = new ContentValues();

				values.put("plan_date", planDate);
				values.put("time", record.getSmokeTime());
				values.put("dayseconds", record.getSmokeDaySeconds());

				database.insert("t_smokeplantime", null, values);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		return true;
	}
	
	public void clearPlanTimes(){
		SQLiteDatabase database = helper.getWritableDatabase();
		database.delete("t_smokeplantime", null, null);
	}
	
	public List listPlanTimes(String planDate){
		SQLiteDatabase database = helper.getReadableDatabase();
		
		StringBuilder builder = new StringBuilder();
		
		builder.append(" select * from ")
			.append("t_smokeplantime");
		
		String[] args = null;
		// Without a date the query covers every plan date, and args stays null because there is no
		// ? to bind.
		if(!TextUtils.isEmpty(planDate)){
			builder.append("  where ")
				.append("plan_date").append(" = ?");
			args = new String[]{planDate};
		}
		
		builder.append(" order by ")
			.append("dayseconds").append(" asc");
		
		Cursor cursor = database.rawQuery(builder.toString(), args);

		List list = new ArrayList();
		SmokeRecord record = null;
		while (cursor.moveToNext()) {
			record = new SmokeRecord();
			
			// The index comes from the position in the sorted result, not from a stored column:
			// the smallest dayseconds gets 1, the next gets 2, and so on.
			record.setSmokeIndex(list.size() + 1);
			record.setSmokeTime(cursor.getString(cursor.getColumnIndex("time")));
			record.setSmokeDaySeconds(cursor.getInt(cursor.getColumnIndex("dayseconds")));
			
			list.add(record);
		}

		cursor.close();

		return list;
	}
	
	/**
	 * Uses the same optional date filter as listPlanTimes; count(*) gives one row, so no match
	 * returns 0.
	 */
	public int countPlanTimes(String planDate){
		SQLiteDatabase database = helper.getReadableDatabase();
		
		StringBuilder builder = new StringBuilder();
		
		builder.append(" select count(*) from ")
			.append("t_smokeplantime");
		
		String[] args = null;
		if(!TextUtils.isEmpty(planDate)){
			builder.append("  where ")
				.append("plan_date").append(" = ?");
			args = new String[]{planDate};
		}
		
		Cursor cursor = database.rawQuery(builder.toString(), args);
		
		int recordCount = 0;

		while (cursor.moveToNext()) {
			recordCount = cursor.getInt(0);
		}

		cursor.close();

		return recordCount;
	}
}
