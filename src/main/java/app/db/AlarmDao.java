/*
 * Stores alarms in the t_alarmclock table, one integer alarm type per alarm, through the helper
 * returned by SmokingDbHelper.getInstance. Booleans are kept as 0/1 integers by boolToInt and
 * intToBool, and reads turn each row into a com.sollelia.model.Setting. getAlarms runs
 * getAlarmsByUsed twice and joins the results, so rows with alarmused = 1 come before rows with 0.
 * updateAlarm matches rows by type alone, so a type needs a row from insertAlarm before an update
 * can change anything.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AlarmDao {
    /**
     * Every query in this class opens its database through this helper.
     */
    SmokingDbHelper dbHelper;
    public AlarmDao(Context context) {
		dbHelper = SmokingDbHelper.getInstance(context);
	}

    /**
     * Encoding used for the alarmused column: 0 for false, 1 for true.
     */
    final int falseValue = 0;
    final int trueValue = 1;

    private int boolToInt(boolean used) {
        return used ? trueValue : falseValue;
    }

    /**
     * Only a stored 1 reads back as true; 0 or any other value reads as false.
     */
    private boolean intToBool(int used) {
        return used == trueValue ? true : false;
    }

    /**
     * 插入一条闹钟数据
     */
    public long insertAlarm(int type,String message,String strTime ,boolean used) {
        // Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails. Nothing
        // here checks for an existing row of the same type, so calling this twice for one type
        // leaves two rows.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("alarmtype", type);
        values.put("alarmused", boolToInt(used));
        values.put("alarmmessage", message);
        values.put("alarmtime", strTime);
        long nRet = db.insert("t_alarmclock", null, values);
        return nRet;
    }

    /**
     * Enabled alarms come first, then disabled ones, each group in the order its query returns. A
     * type with no rows gives an empty list.
     */
    public List getAlarms(int type) {

        List lstSetting = new ArrayList();
        lstSetting.addAll(getAlarmsByUsed(type,true));
        lstSetting.addAll(getAlarmsByUsed(type,false));

        return lstSetting;

    }

    public List getAlarmsByUsed(int type,boolean used) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from t_alarmclock" + " where " + "alarmused" + "=" + boolToInt(used);
        // The type filter is appended to the alarmused filter, so a row must match both. The two
        // int values are written into the SQL text.
        Cursor cursor = db.rawQuery(sql + " and alarmtype="+type,null);
        List lstSetting = new ArrayList();
        while (cursor.moveToNext()) {
            // The _id column goes to count, alarmtype to index, alarmused (through intToBool) to
            // enabled, alarmmessage to key and alarmtime to value.
            com.sollelia.model.Setting setting = new com.sollelia.model.Setting();
            setting.setCount(cursor.getInt( cursor.getColumnIndex("_id") ));
            setting.setIndex(cursor.getInt( cursor.getColumnIndex("alarmtype") ));
            setting.setEnabled(intToBool(cursor.getInt( cursor.getColumnIndex("alarmused"))));
            setting.setKey( cursor.getString( cursor.getColumnIndex("alarmmessage") ) );
            setting.setValue( cursor.getString( cursor.getColumnIndex("alarmtime") ) );

            lstSetting.add(setting);
        }

        cursor.close();
        return lstSetting;
    }

    /**
     * Fetches every row of the type, enabled or not, and reports the cursor's row count.
     */
    public int countAlarms(int type) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from t_alarmclock where alarmtype=" + type,null);
        int c = cursor.getCount();
        cursor.close();
        return c;
    }

    public long updateAlarm(int type,String message,String strTime ,boolean used) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("alarmused", boolToInt(used));
        values.put("alarmmessage", message);
        values.put("alarmtime", strTime);

        // Changes every row whose alarmtype equals type, and leaves alarmtype itself unchanged.
        // The return value is the number of rows changed, so 0 means no row of that type exists
        // yet.
        long nRet = db.update("t_alarmclock", values, "alarmtype=" +type, null);

        return  nRet;
    }
}
