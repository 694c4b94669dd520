/*
 * Schedules and cancels exact wake-up alarms that broadcast to an alarm receiver component, and
 * stores alarm settings through AlarmDao. scheduleAlarm and cancelAlarm build the same intent from
 * the alarm type through getAlarmAction, and both use request code 0, so a cancel finds the
 * PendingIntent an earlier schedule made. saveNotification writes the rows that the two load
 * methods later read back.
 */
package util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.db.AlarmDao;

import com.sollelia.R;
import com.sollelia.model.Setting;

public abstract class AlarmScheduler {

    /**
     * Types 0, 1 and 2 each get their own action, so each type gets a separate PendingIntent; any
     * other id yields an empty action.
     */
    public static String getAlarmAction(int id) {
        String action = "";
        switch (id) {
            case 0: {
                action = "COM.SOLLELIA.SMOKE.ALARMCLOCK0";
                break;
            }
            case 1: {
                action = "COM.SOLLELIA.SMOKE.ALARMCLOCK1";
                break;
            }
            case 2: {
                action = "COM.SOLLELIA.SMOKE.ALARMCLOCK2";
                break;
            }
        }

        return action;
    }

    /**
     * Returns the first row AlarmDao gives for the type, or null when there is none.
     */
    public static Setting loadFirstAlarm(Context context, int alarmType) {
        Setting setting = null;
        AlarmDao alarmService = new AlarmDao(context);
        java.util.List<Setting> alarmList = alarmService.getAlarms(alarmType);
        if (alarmList.size() > 0) {
            setting = alarmList.get(0);
        }
        return setting;
    }

    /**
     * Same as loadFirstAlarm, but only rows marked in use are considered.
     */
    public static Setting loadFirstActiveAlarm(Context context, int alarmType) {
        Setting setting = null;
        AlarmDao alarmService = new AlarmDao(context);
        java.util.List<Setting> alarmList = alarmService.getAlarmsByUsed(alarmType, true);
        if (alarmList.size() > 0) {
            setting = alarmList.get(0);
        }
        return setting;
    }

    /**
     * triggerTimeMs is wall-clock milliseconds since the epoch, because the alarm is set with
     * RTC_WAKEUP.
     */
    public static void scheduleAlarm(Context context, int alarmType, long triggerTimeMs) {
        String action = getAlarmAction(alarmType);
        Intent myIntent = new Intent(action);

        myIntent.setComponent(new ComponentName("com.sollelia", "com.sollelia.alarmclock.AlarmReceive"));
        int immutableFlag = PendingIntent.FLAG_IMMUTABLE;
        // The action, component and request code identify the PendingIntent, so scheduling the
        // same type again replaces the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, immutableFlag);
        AlarmManager alarmManager = (AlarmManager) (context.getSystemService(context.ALARM_SERVICE));
        boolean canScheduleExactAlarms = true;
        // Exact alarms need a grant only from S (API 31) on. When the grant is refused, no alarm
        // is set and the caller is not told.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            canScheduleExactAlarms = alarmManager.canScheduleExactAlarms();
        }
        if (canScheduleExactAlarms) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTimeMs, pendingIntent);
        }
    }

    public static void cancelAlarm(Context context, int alarmType) {
        String action = getAlarmAction(alarmType);
        Intent intent = new Intent(action);
        // Must match the scheduled intent, component included, for the cancel to take effect
        intent.setComponent(new ComponentName("com.sollelia", "com.sollelia.alarmclock.AlarmReceive"));
        int immutableFlag = PendingIntent.FLAG_IMMUTABLE;
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, immutableFlag);
        AlarmManager manage = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        manage.cancel(sender);
    }

    public static void saveNotification(Context context, int notificationType, String notificationTime, boolean isUse) {
        String typeName;
        // Type 1 is labelled as the daily report; every other type gets the generic notification
        // label.
        if (notificationType == 1) {
            typeName = context.getResources().getString(R.string.label_daily_report);
        }
        else {
            typeName = context.getResources().getString(R.string.label_notification);
        }

        AlarmDao alarmService = new AlarmDao(context);
        // Updating when a row of this type already exists keeps repeated saves from adding more
        // rows.
        int sum = alarmService.countAlarms(notificationType);
        if (sum > 0) {
            alarmService.updateAlarm(notificationType, typeName, notificationTime, isUse);
        }
        else {
            alarmService.insertAlarm(notificationType, typeName, notificationTime, isUse);
        }
    }

}
