package com.sollelia.alarmclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the alarms AlarmScheduler sets (action COM.SOLLELIA.SMOKE.ALARMCLOCK0 to 2) and hands
 * them to AlarmService, which picks its sound and text by the action passed as "type".
 */
public class AlarmReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, AlarmService.class);
        service.putExtra("type", intent.getAction());
        // From API 26 AlarmService moves itself to the foreground, so it is started as such.
        if (Build.VERSION.SDK_INT >= 26)
            context.startForegroundService(service);
        else
            context.startService(service);
    }
}
