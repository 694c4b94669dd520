package com.sollelia.alarmclock;

import static com.sollelia.activitys.JobSteps.next;
import static com.sollelia.activitys.training.QuitJobsTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import com.sollelia.R;
import com.sollelia.ServerTestBase;
import com.sollelia.activitys.MainActivity;
import com.sollelia.activitys.training.QuitJobsTest;
import com.sollelia.model.SmokeRecord;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import util.ReminderScheduler;

/**
 * Job 17: the sleep window from the cutting-down home, then, after a quit is started, the daily
 * sign-in reminder: its alarm, AlarmReceive, AlarmService and the notification it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest extends ServerTestBase {

    @Before
    public void freshInstall() throws Exception {
        QuitJobsTest.resetInstall();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(QuitJobsTest.ZONE);
    }

    private static void pickTime(Activity screen, int cell, int hour, int minute) {
        screen.findViewById(cell).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sleepWindowAndSignReminderAlarm() throws Exception {
        ActivityController<MainActivity> controller = QuitJobsTest.start();
        MainActivity main = controller.get();
        // cutting down without a limit, then the sleep window from that home
        main.findViewById(R.id.linearlayout_button_nicotine).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the home fades its own title bar, not its green count card
        assertEquals(255, main.findViewById(R.id.cd_content_layout).getBackground().getAlpha());
        main.findViewById(R.id.linearlayout_button_changeplan).performClick();
        Activity sleep = next(main, Activity.class);
        pickTime(sleep, R.id.sleep_start_time, 23, 0);
        // up at 20:00 leaves three waking hours: too few
        pickTime(sleep, R.id.sleep_end_time, 20, 0);
        sleep.findViewById(R.id.actionButton).performClick();
        assertEquals("睡眠时间不能在8点到22点之间", ShadowToast.getTextOfLatestToast());
        pickTime(sleep, R.id.sleep_end_time, 7, 0);
        sleep.findViewById(R.id.actionButton).performClick();
        assertTrue(sleep.isFinishing());
        assertEquals("23:00", app().getSettings().getLabel());
        assertEquals("07:00", app().getSettings().getDescription());
        // a day of eight cigarettes, as the cutting-down home and today's plan build it from the
        // window: spread over the waking hours, none while asleep
        List<?> slots = ReminderScheduler.buildSlots(8, app().getSettings().getDescription(), app().getSettings().getLabel());
        assertEquals(8 * 3600, ((SmokeRecord) slots.get(0)).getSmokeDaySeconds());
        assertEquals(22 * 3600, ((SmokeRecord) slots.get(7)).getSmokeDaySeconds());

        // a quit, and the sign-in reminder switched on at its default time; the person has let
        // the app set exact alarms in the system settings (SCHEDULE_EXACT_ALARM)
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        QuitJobsTest.quit(controller, 2);
        main.findViewById(R.id.button_sign).performClick();
        Activity sign = next(main, Activity.class);
        // nor, with the quitting home, the green bar of the screens it opens
        assertEquals(255, sign.findViewById(R.id.toolbar).getBackground().getAlpha());
        sign.findViewById(R.id.sw_default_time).performClick();
        controller.pause().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue("the reminder is set", alarm != null);
        long wait = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue("within the next day: " + wait, wait > 0 && wait <= 86400000L);

        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        assertEquals("COM.SOLLELIA.SMOKE.ALARMCLOCK2", started.getStringExtra("type"));
        AlarmService service = Robolectric.buildService(AlarmService.class, started).create()
                .startCommand(0, 1).get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Notification shown = shadowOf(service).getLastForegroundNotification();
        // Android 14 lets it into the foreground only with a type declared for it
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK, context.getPackageManager()
                .getServiceInfo(new ComponentName(context, AlarmService.class), 0).getForegroundServiceType());
        assertEquals(context.getString(2131886146), shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(shown, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0));
        // a custom time: the picker opens on the shown 21:30, and 21:40 is set and switched on
        pickTime(sign, R.id.timeText, 21, 40);
        sign.findViewById(R.id.sw_custom_time).performClick();
        controller.pause().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("21:40", new SimpleDateFormat("HH:mm").format(alarms.getNextScheduledAlarm().triggerAtTime));
    }
}
