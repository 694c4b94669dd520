/*
 * Copies every t_methodrt row into t_attitude with one INSERT ... SELECT: methodid becomes
 * attitude_id, rtgrade becomes attitude_score, attitude_type is the constant 30, and create_ms is
 * a single timestamp written into the SQL text.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class AttitudeDao2 {

	SmokingDbHelper dbHelper;
	public AttitudeDao2(Context context){
		dbHelper = SmokingDbHelper.getInstance(context);
	}

	/**
	*	从t_methodrt插入态度记录
	*/
	public void insertAttitudes(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();

        StringBuilder sb = new StringBuilder();
        sb.append("insert into t_attitude(");
        sb.append("attitude_id,attitude_type,");
        sb.append("attitude_score,create_ms");
        sb.append(") ");
        sb.append(" select methodid,30");
        sb.append(",rtgrade," + System.currentTimeMillis());
		sb.append(" from t_methodrt");
		
		db.execSQL(sb.toString());
	}
	
}
