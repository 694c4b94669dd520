/*
 * Holds smoke counts per smoke_date in t_smokeqty with two timestamps: manual_update_timems, given
 * by the caller, and update_timems, set from the clock on every write. update_timems lets
 * listUpdatedSince pick out rows changed after a given time. Readers map each row to a TimedValue
 * with label as the date, sequence as the count and timestamp as the manual time. upsertSmokeQty
 * looks the date up with hasSmokeDate before choosing update or insert, while saveSmokeQtys only
 * inserts.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sollelia.model.TimedValue;

import java.util.ArrayList;
import java.util.List;

public class SmokeQtyDao {
	
	SmokingDbHelper helper;

	public SmokeQtyDao(Context context){
		helper=SmokingDbHelper.getInstance(context);
	}
	
	/**
	 * Runs on the database handed in by upsertSmokeQty; true when at least one row has that date.
	 */
	private boolean hasSmokeDate(String smokeDate,SQLiteDatabase database){
		Cursor cursor = database.rawQuery(
				" select count(*) from t_smokeqty " +
				" where smoke_date = ? "
				, new String[]{String.valueOf(smokeDate)}
				);
		
		int recordCount=0;
		while(cursor.moveToNext()){
			recordCount=cursor.getInt(0);
		}
		cursor.close();
		return recordCount>0;
	}
	
	/**
	 * Returns false for a null or empty list. Otherwise every value is inserted in one
	 * transaction, all stamped with the same update_timems, and no existing row for a date is
	 * looked up first, unlike upsertSmokeQty.
	 */
	public boolean saveSmokeQtys(List<TimedValue> list) {
		if (list == null || list.size() == 0) {
			return false;
		}

		SQLiteDatabase database = helper.getWritableDatabase();
		database.beginTransaction();

		try {
			long timeMs = System.currentTimeMillis();
			for (int i = 0; i < list.size(); i++) {
				TimedValue value = list.get(i);
				ContentValues values = new ContentValues();

				values.put("smoke_date", value.getLabel());
				values.put("smoke_qty", value.getSequence());
				values.put("manual_update_timems", value.getTimestamp());
				values.put("update_timems", timeMs);

				database.insert("t_smokeqty", null, values);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		return true;
	}

	public void clearSmokeQtys() {
		SQLiteDatabase database = helper.getWritableDatabase();
		database.delete("t_smokeqty", null, null);
	}

	/**
	 * True if any row's smoke_date compares below beginDate; count(*) gives one row, so an empty
	 * table yields false.
	 */
	public boolean existsBeforeDate(String beginDate) {
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.rawQuery(
				" select count(*) from t_smokeqty " +
				" where smoke_date < ? "
				, new String[]{String.valueOf(beginDate)}
				);
		
		int recordCount=0;
		while(cursor.moveToNext()){
			recordCount=cursor.getInt(0);
		}
		cursor.close();
		return recordCount>0;
	}

	/**
	 * Returns null when the date has no row; with several rows for the date the last one read
	 * wins.
	 */
	public TimedValue findSmokeQty(String beginDate) {
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.rawQuery(
				" select * from t_smokeqty " + 
				" where smoke_date = ? "
				, new String[]{String.valueOf(beginDate)}
				);
		
		TimedValue tv = null;
		while(cursor.moveToNext()){
			tv = new TimedValue();
			tv.setLabel(cursor.getString(cursor.getColumnIndex("smoke_date")));
			tv.setSequence(cursor.getInt(cursor.getColumnIndex("smoke_qty")));
			tv.setTimestamp(cursor.getLong(cursor.getColumnIndex("manual_update_timems")));
		}
		cursor.close();

		return tv;
	}
	
	/**
	 * Selects rows whose update_timems is strictly greater than the given time, so passing the
	 * time of a previous read returns only rows written after it. No match gives an empty list.
	 */
	public List listUpdatedSince(long lastSynchroTimeMs){
			
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.rawQuery(
				" select * from t_smokeqty " + 
				" where update_timems > " + lastSynchroTimeMs
				, null
				);
		List list = new ArrayList();
		while(cursor.moveToNext()){
			TimedValue tv = new TimedValue();
			tv.setLabel(cursor.getString(cursor.getColumnIndex("smoke_date")));
			tv.setSequence(cursor.getInt(cursor.getColumnIndex("smoke_qty")));
			tv.setTimestamp(cursor.getLong(cursor.getColumnIndex("manual_update_timems")));
			list.add(tv);
		}
		
		cursor.close();
		return list;
	}
	
	/**
	 * Either bound may be null or empty to leave that side open, and both bounds are inclusive;
	 * order true means descending. The "where 1=1" lets each condition start with "and". Example:
	 * only an end date builds " select * from t_smokeqty  where 1=1 and smoke_date <= ? order by
	 * smoke_date asc".
	 */
	public List listSmokeQtysInRange(String smokeDateStart,String smokeDateEnd,boolean order){
		
		StringBuilder builder = new StringBuilder();
		builder
		.append(" select * from ")
		.append(("t_smokeqty"))
		
		.append("  where 1=1 ")
		;
		
		// Values are added in the same order as their ? markers are appended, which is the order
		// rawQuery binds them.
		List<String> args = new ArrayList<String>();
		if(!TextUtils.isEmpty(smokeDateStart)){
			builder
				.append("and ")
				.append("smoke_date").append(" >= ").append("? ")
				;
			args.add(smokeDateStart);
		}
		if(!TextUtils.isEmpty(smokeDateEnd)){
			builder
			.append("and ")
			.append("smoke_date").append(" <= ").append("? ")
			;
			args.add(smokeDateEnd);
		}
		
		builder.append("order by ").append("smoke_date");
		
		if(order){
			builder.append(" desc");
		}else{
			builder.append(" asc");
		}
		
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.rawQuery(builder.toString(), args.toArray(new String[0]));
		
		List list = new ArrayList();
		while(cursor.moveToNext()){
			TimedValue tv = new TimedValue();
			tv.setLabel(cursor.getString(cursor.getColumnIndex("smoke_date")));
			tv.setSequence(cursor.getInt(cursor.getColumnIndex("smoke_qty")));
			tv.setTimestamp(cursor.getLong(cursor.getColumnIndex("manual_update_timems")));
			list.add(tv);
		}
		
		cursor.close();

		return list;
	}
	
	/**
	 * Changes the count and refreshes update_timems but leaves manual_update_timems as it was;
	 * false when no row has that date.
	 */
	public boolean updateSmokeQty(String smokeDate,int smokeQty){
		SQLiteDatabase database = helper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("smoke_qty", smokeQty);
		values.put("update_timems", System.currentTimeMillis());
		
		long rowCount = database.update("t_smokeqty",
				values ,
				"smoke_date=?", new String[]{String.valueOf(smokeDate)});
		return rowCount>0;
	}
	
	/**
	 * rowCount holds either an update count or an insert row id. insert gives -1 on failure, so
	 * rowCount>=0 is false only for a failed insert; any update result, zero included, counts as
	 * success.
	 */
	public boolean upsertSmokeQty(String smokeDate,int smokeQty,long manualUpdateTimems){
		SQLiteDatabase database = helper.getWritableDatabase();
		
		long rowCount = 0;
		if(hasSmokeDate(smokeDate,database)){
			ContentValues values = new ContentValues();
			values.put("smoke_qty", smokeQty);
			values.put("manual_update_timems", manualUpdateTimems);
			values.put("update_timems", System.currentTimeMillis());
			rowCount = database.update("t_smokeqty",
					values ,
					"smoke_date=?", new String[]{String.valueOf(smokeDate)});
		}else{
			ContentValues values = new ContentValues();
			values.put("smoke_date", smokeDate);
			values.put("smoke_qty", smokeQty);
			values.put("manual_update_timems", manualUpdateTimems);
			values.put("update_timems", System.currentTimeMillis());
			rowCount = database.insert("t_smokeqty", null, values);
		}
		return rowCount>=0;
	}
}
