/*
 * Adds one attitude row per stored symptom in a single SQL statement.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class AttitudeDao {
	
	SmokingDbHelper database;
	
	public AttitudeDao(Context context) {
		database = SmokingDbHelper.getInstance(context);
	}
	
	/**
	 * Each symptom_id becomes an attitude_id with type 31 and the current milliseconds as
	 * create_ms; an empty t_symptom inserts nothing.
	 */
	public void insertAttitudes() {
		SQLiteDatabase dbWriter = database.getWritableDatabase();
		String sql = "insert into t_attitude(";
		sql += "attitude_id,attitude_type,create_ms";
		sql += ") select symptom_id,31";
		sql += "," + System.currentTimeMillis();
		sql += " from t_symptom";
		dbWriter.execSQL(sql);
	}
}
