/*
 * Drives the plan and training flows end to end under Robolectric, as a person would from the main
 * screen's home tab. Each test calls openMain first, because every helper relies on the
 * mainController and main fields it sets. The tests click views on the visible home fragment,
 * follow each started screen with next, and hand results back with returnTo. They then resume main
 * and check the stored plan, local records and screen text, plus the server's records in tests
 * that sign on. idle after most steps pumps the main looper so posted work finishes before the
 * asserts, and serverRecords polls because records reach the server asynchronously.
 */
package com.sollelia.activitys.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.activitys.AppStartTest;
import com.sollelia.activitys.JobSteps;
import com.sollelia.ServerTestBase;
import com.sollelia.activitys.MainActivity;
import com.sollelia.activitys.makeplan.ControlQtyActivity;
import com.sollelia.activitys.makeplan.ControlTimeActivity;
import com.sollelia.activitys.makeplan.KongyanPlanActivity;
import com.sollelia.activitys.makeplan.LastSmokingTimeActivity;
import com.sollelia.view.SKTextChevronCell2;
import com.sollelia.activitys.makeplan.ResetPlanActivity;
import com.sollelia.activitys.member.MemberActivity;
import com.sollelia.activitys.rt.CommunityJobsTest;
import com.sollelia.activitys.setting.SleepTimeActivity;
import com.sollelia.activitys.training.chart.ChartSmokeActivity;
import com.sollelia.activitys.training.sign.TrainingJieyanSignActivity;
import com.sollelia.activitys.training.sign.TrainingJieyanSignRemedyActivity;
import com.sollelia.activitys.training.smokeplan.UpdateTodayPlanSmokeActivity;
import com.sollelia.activitys.training.smokeqty.UpdateSmokeQtyActivity;
import com.sollelia.activitys.training.timeline.TimelineListActivity;
import com.sollelia.activitys.training.timeline.view.TimelineCellView;
import com.sollelia.activitys.training.tongji.JieyanTongjiActivity;
import com.sollelia.model.TextStyle;
import com.sollelia.model.TimedValue;
import com.sollelia.view.PullRefreshListView;
import com.sollelia.view.ViewTabPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.chart.DailyBarChartFragment;
import app.db.SmokePlanTimeDao;
import app.db.SmokeQtyDao;
import app.db.SmokingDbHelper;
import app.db.TimelineDao;
import app.network.requests.GetSmokingRecordsRequest;
import app.network.requests.GetTimelineRequest;
import app.user.AddUser;
import util.AppUtils;
import util.RecordHelper;
import util.ReminderScheduler;

/**
 * The plan and training jobs (7 to 12) as a person runs them from the main screen's home tab.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingJobsTest extends ServerTestBase {

    /**
     * Kept so resumeMain can pause and resume the same MainActivity instance that openMain built,
     * instead of starting a new one.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    /** The local store is a process-wide helper that outlives each test's application: empty it. */
    @Before
    public void emptyLocalStore() {
        // Lists user tables only, leaving out SQLite's own tables and android_metadata, then
        // deletes their rows; the tables and schema stay, so the helper's open database remains
        // usable.
        SQLiteDatabase db = SmokingDbHelper.getInstance(app()).getWritableDatabase();
        try (Cursor tables = db.rawQuery("select name from sqlite_master where type='table'"
                + " and name not like 'sqlite_%' and name <> 'android_metadata'", null)) {
            // Column 0 of each row is a table name, and a null where clause deletes every row in
            // that table.
            while (tables.moveToNext()) {
                db.delete(tables.getString(0), null, null);
            }
        }
    }

    /**
     * The cast expects the test application to be Declare; any other application class makes it
     * throw ClassCastException.
     */
    private Declare app() {
        return (Declare) RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        // Runs main-looper tasks due within one second of simulated time, so work posted with
        // short delays also runs before the next assert.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void openMain() {
        // setup takes the activity through create, start, resume and visible, so the home
        // fragments exist before home() looks for them.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        idle();
    }

    /** Back on the main screen after another screen closed. */
    private void resumeMain() {
        // Pausing then resuming runs MainActivity's onPause and onResume, as happens when a child
        // screen closes over it.
        mainController.pause().resume();
        idle();
    }

    private View home() {
        // Looks the fragment up again on every call, so it follows home-tab changes such as the
        // switch after giving up a quit; the first visible fragment wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getView();
            }
        }
        throw new AssertionError("no home fragment shown");
    }

    /** Opens the screen the given one started last. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Idles after the lookup so the new screen's posted startup work has run before the caller
        // touches its views.
        T screen = JobSteps.next(from, expected);
        idle();
        return screen;
    }

    private static void click(Activity screen, int id) {
        // Throws NullPointerException if the screen has no view with this id.
        screen.findViewById(id).performClick();
        idle();
    }

    /**
     * No idle here: the text is only read when a later click submits the form.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Closes child with its result and hands that result back to parent. */
    private static void returnTo(Activity parent, Activity child) {
        // The child must already have called finish; the message names its class when it has not.
        assertTrue(child.getClass().getSimpleName() + " closed", child.isFinishing());
        // Takes the parent's next pending start-for-result, so returnTo calls must follow the
        // order in which the parent started screens.
        Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
        // Delivers the child's result code and result intent to the parent as if the child had
        // just closed.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /**
     * From the first home tab: start cutting down, open the plan chooser from the home card, and
     * make a count plan of count a day, less change every days days.
     */
    private ControlQtyActivity makeCountPlan(String count, String days, String change) {
        // The nicotine button moves the home card into cutting down; the refill button then opens
        // the plan chooser.
        home().findViewById(R.id.linearlayout_button_nicotine).performClick();
        idle();
        home().findViewById(R.id.refill_plan_button).performClick();
        KongyanPlanActivity chooser = next(main, KongyanPlanActivity.class);
        // Skip stays disabled until a plan exists; job7 checks that it becomes enabled once one is
        // filled.
        assertFalse("the default plan needs a filled plan", chooser.findViewById(R.id.btn_skip).isEnabled());
        click(chooser, R.id.btn_conyrolbycount);
        ControlQtyActivity qty = next(chooser, ControlQtyActivity.class);
        // A count of 0 must be refused with a toast while the screen stays open.
        type(qty, R.id.edit4, "0");
        click(qty, R.id.actionButton);
        assertEquals(qty.getString(R.string.quantityatleastone), ShadowToast.getTextOfLatestToast());
        assertFalse(qty.isFinishing());
        type(qty, R.id.edit4, count);
        ((RadioButton) qty.findViewById(R.id.radio_control_limit)).performClick();
        type(qty, R.id.edit2, days);
        type(qty, R.id.edit3, change);
        click(qty, R.id.actionButton);
        // If the count screen did not finish, it opened SleepTimeActivity first; confirming that
        // and returning its result lets the count screen finish, which the next returnTo asserts.
        if (!qty.isFinishing()) {
            SleepTimeActivity sleep = next(qty, SleepTimeActivity.class);
            click(sleep, R.id.actionButton);
            returnTo(qty, sleep);
        }
        // The chooser receives the count screen's result and is expected to close itself after it.
        returnTo(chooser, qty);
        assertTrue(chooser.isFinishing());
        resumeMain();
        return qty;
    }

    /** Registers this device's user with the server, as the app's background sync does on a first run. */
    private void signOnAsDevice() {
        AddUser add = new AddUser();
        // addUser is expected to return 0; the returned user id and access token are then stored
        // on the measurement object and in Declare.accessToken.
        assertEquals(0, add.addUser(app().getMeasurement().getName(), app().getClientId(), app().getClientSecret()));
        app().getMeasurement().setSequence(add.getUserId());
        app().getMeasurement().setFormula(add.getAccessToken());
        Declare.accessToken = add.getAccessToken();
    }

    /** The records the server holds for the signed-on user, once the app's sync thread sent them. */
    private static List<TextStyle> serverRecords(int type, int atLeast) throws InterruptedException {
        List<TextStyle> found = new ArrayList<>();
        // Retries up to 200 times, idling and sleeping 50 ms each time (about ten seconds of real
        // waiting), and stops once at least atLeast matching records arrive; it may return fewer.
        for (int i = 0; i < 200 && found.size() < atLeast; i++) {
            idle();
            Thread.sleep(50);
            GetTimelineRequest request = new GetTimelineRequest();
            // Cleared on each try so the list reflects only the latest fetch and never counts a
            // record twice.
            found.clear();
            // A fetch counts only when it returns 0 and a non-null list; getWidth is the type code
            // the tests compare, for example 21 for each cigarette, 11 for a sign and 10 for a
            // quit start.
            if (request.getTimelineData(0, 0, 0, 100) == 0 && request.getTimelines() != null) {
                for (Object o : request.getTimelines()) {
                    if (((TextStyle) o).getWidth() == type) {
                        found.add((TextStyle) o);
                    }
                }
            }
        }
        return found;
    }

    /** From the home tab: "start quitting", with the last cigarette daysAgo days back. */
    private void startQuitting(int daysAgo) {
        // Tries tomorrow first, which must fail with the date error toast, then picks the real
        // day.
        home().findViewById(R.id.linearlayout_button_makeplan).performClick();
        LastSmokingTimeActivity last = next(main, LastSmokingTimeActivity.class);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(last, day);
        click(last, R.id.actionButton);
        assertEquals(last.getString(R.string.date_error), ShadowToast.getTextOfLatestToast());
        // day is tomorrow (+1); adding -1 - daysAgo lands daysAgo days before today, so for
        // daysAgo 2: +1 - 3 = -2.
        day.add(Calendar.DAY_OF_MONTH, -1 - daysAgo);
        pickDate(last, day);
        // Calendar.MONTH is 0-based, hence the +1 when checking the start of the chosen day's
        // subtitle.
        String shownDate = ((SKTextChevronCell2) last.findViewById(R.id.cell_picktime)).subtitleText.getText().toString();
        assertTrue(shownDate, shownDate.startsWith((day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日"));
        click(last, R.id.actionButton);
        assertTrue(last.isFinishing());
        resumeMain();
        // The test expects plan schema 4 while a quit is running.
        assertEquals(4, app().getPlan().getSchemaVersion());
    }

    /** Gives the quit up on the sign page, which leaves the summary home (schema 5). */
    private void giveUpQuitting() {
        // The fail button opens a confirmation popup, and confirming it ends the quit.
        home().findViewById(R.id.button_sign).performClick();
        TrainingJieyanSignActivity sign = next(main, TrainingJieyanSignActivity.class);
        click(sign, R.id.failButton);
        popup().findViewById(R.id.popup_confirm_button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(sign.isFinishing());
        resumeMain();
        assertEquals(5, app().getPlan().getSchemaVersion());
    }

    private static void pickDate(Activity screen, Calendar day) {
        click(screen, R.id.cell_picktime);
        // The picker cell is expected to open a DatePickerDialog; updateDate sets the date and the
        // positive button fires its listener.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Records a cigarette now, as a long press on the home card's add button does. */
    private void smokeNow() {
        // A long press records at the current time; a plain click opens the time popup instead, as
        // job8 shows.
        home().findViewById(R.id.add_smoke_button).performLongClick();
        idle();
    }

    private static View popup() {
        // Reads the latest popup from the shadow application; the assert fails if none was shown
        // or it was dismissed.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("popup shown", window != null && window.isShowing());
        return window.getContentView();
    }

    private static void layOut(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // A fixed 1080x2160 exact measure and layout gives lists and charts a real size, so they
        // create rows and plot data before the test reads them.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2160);
        idle();
    }

    private static String text(View root, int id) {
        // Fails with ClassCastException if the view with this id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void job7_makesACountPlanFromTheHomeTab() {
        openMain();
        // 12 a day, lowering by 1 every 3 days.
        makeCountPlan("12", "3", "1");

        assertEquals(2, app().getPlan().getSchemaVersion());
        // The count plan shows up as distance 1, heartRate 12 (the count), minHeartRate 3 (the
        // days) and maxHeartRate 1 (the change).
        assertEquals(1, app().getPlan().getDistance());
        assertEquals(12, app().getPlan().getHeartRate());
        assertEquals(3, app().getPlan().getMinHeartRate());
        assertEquals(1, app().getPlan().getMaxHeartRate());
        TextStyle record = RecordHelper.getCurrentRecord(app());
        // The current record has type 20 and carries the daily count of 12 in lineCount.
        assertEquals(20, record.getWidth());
        assertEquals(12, record.getLineCount());
        // A standalone cell bound to the record shows how the timeline renders it, without opening
        // the list.
        TimelineCellView cell = new TimelineCellView(main);
        cell.bind(record, false, false);
        assertEquals("控烟计划", text(cell, R.id.TypeText));
        assertEquals("每天 12 支，每 3 天减少 1 支", text(cell, R.id.DetailText));
        assertEquals(View.VISIBLE, home().findViewById(R.id.today_plan_button).getVisibility());

        // then a time plan from the plan card: one cigarette every 60 minutes
        home().findViewById(R.id.plan_layout).performClick();
        KongyanPlanActivity chooser = next(main, KongyanPlanActivity.class);
        // Skip is enabled now because a plan was filled earlier in this test.
        assertTrue(chooser.findViewById(R.id.btn_skip).isEnabled());
        click(chooser, R.id.btn_conyrolbytime);
        ControlTimeActivity time = next(chooser, ControlTimeActivity.class);
        // 5 minutes is under the 10-minute minimum, so a toast appears and the screen stays open.
        type(time, R.id.edit1, "5");
        click(time, R.id.actionButton);
        assertEquals(time.getString(R.string.time_atleast_10min), ShadowToast.getTextOfLatestToast());
        type(time, R.id.edit1, "60");
        click(time, R.id.actionButton);
        // The time plan returns straight to the chooser, with no sleep-time step.
        returnTo(chooser, time);
        resumeMain();
        assertEquals(2, app().getPlan().getDistance());
        assertEquals(60, app().getPlan().getHeartRate());
        // The time plan gives distance 2 and heartRate 60, and clears minHeartRate to 0.
        assertEquals(0, app().getPlan().getMinHeartRate());
    }

    @Test
    public void job7_quitGivenUpThenPlanReset() {
        openMain();
        // A quit that began two days ago makes a type 10 record and sets distance 2.
        startQuitting(2);
        assertEquals(10, RecordHelper.getCurrentRecord(app()).getWidth());
        assertEquals(2, app().getPlan().getDistance());
        assertNotNull("reset entry on the quitting home", home().findViewById(R.id.container_make_training_plan));
        // giving up on the sign page ends the quit; its summary offers the reset
        giveUpQuitting();
        // After giving up, the current record has type 12.
        assertEquals(12, RecordHelper.getCurrentRecord(app()).getWidth());
        home().findViewById(R.id.container_make_training_plan).performClick();
        ResetPlanActivity reset = next(main, ResetPlanActivity.class);
        // This button closes the reset screen; the plan returns to schema 2 with distance 3, and
        // the refill button shows again.
        click(reset, R.id.btn_jieshuzhenliao);
        assertTrue(reset.isFinishing());
        resumeMain();
        assertEquals(2, app().getPlan().getSchemaVersion());
        assertEquals(3, app().getPlan().getDistance());
        assertEquals(View.VISIBLE, home().findViewById(R.id.refill_plan_button).getVisibility());
    }

    @Test
    public void job8_recordsCigarettesAndEditsTodaysPlanAndCount() {
        openMain();
        // Signing on first lets the later sync reach the server as this device's user.
        signOnAsDevice();
        // 10 a day, never lowered, so the plan itself does not change the day's count.
        makeCountPlan("10", "0", "0");
        // a time later than now is refused, the current minute is taken
        home().findViewById(R.id.add_smoke_button).performClick();
        idle();
        Calendar now = Calendar.getInstance();
        TimePicker picker = popup().findViewById(R.id.timePicker);
        // Only before 23:00 is there a later hour on the same day to try; the future time must be
        // refused, then the current hour is set back.
        if (now.get(Calendar.HOUR_OF_DAY) < 23) {
            picker.setHour(now.get(Calendar.HOUR_OF_DAY) + 1);
            popup().findViewById(R.id.confirmView).performClick();
            assertEquals(main.getString(R.string.kongyan_smoke_timehint), ShadowToast.getTextOfLatestToast());
            picker.setHour(now.get(Calendar.HOUR_OF_DAY));
        }
        // Confirming records one cigarette, and smokeNow adds a second, so the display shows "02"
        // and the day's count is 2.
        popup().findViewById(R.id.confirmView).performClick();
        idle();
        smokeNow();
        // Today's date key, used both for DAO lookups and as the tag on the calendar's day cell.
        String today = AppUtils.formatDateTime(false, null);
        assertEquals("02", text(home(), R.id.smoke_count_text));
        assertEquals(2, new SmokeQtyDao(app()).findSmokeQty(today).getSequence());

        // today's plan: six cigarettes spread over the waking hours
        home().findViewById(R.id.today_plan_button).performClick();
        UpdateTodayPlanSmokeActivity plan = next(main, UpdateTodayPlanSmokeActivity.class);
        ((EditText) plan.findViewById(R.id.training_smokepattern_count)).setText("6");
        click(plan, R.id.training_smokepattern_generateButton);
        click(plan, R.id.next_layout);
        returnTo(main, plan);
        resumeMain();
        // durationSeconds is expected to hold the planned count of 6, and six planned times are
        // stored for today.
        assertEquals(6, app().getPlan().getDurationSeconds());
        assertEquals(6, new SmokePlanTimeDao(app()).listPlanTimes(today).size());
        assertEquals("6", text(home(), R.id.count_value_text));

        // the calendar: today's count corrected to 5
        home().findViewById(R.id.linearlayout_button_update_smoke).performClick();
        UpdateSmokeQtyActivity calendar = next(main, UpdateSmokeQtyActivity.class);
        layOut(calendar);
        // The day cell is tagged with the date key; walking up the parents finds the month block
        // that holds it.
        View todayCell = calendar.getWindow().getDecorView().findViewWithTag(today);
        View month = todayCell;
        while (month.findViewById(R.id.listMonthTitle) == null) {
            month = (View) month.getParent();
        }
        month.findViewById(R.id.listMonthTitle).performClick();
        View screen = calendar.getWindow().getDecorView();
        // Selecting the month shows its name and total; the total then follows the count corrected
        // below.
        assertEquals((now.get(Calendar.MONTH) + 1) + calendar.getString(R.string.MonthUnit), text(screen, R.id.sq_monthTextView));
        assertEquals("8", text(screen, R.id.sq_totalQtyTextView));
        todayCell.performClick();
        ((NumberPicker) popup().findViewById(R.id.qtyPicker)).setValue(5);
        popup().findViewById(R.id.confirmButton).performClick();
        idle();
        assertEquals(5, new SmokeQtyDao(app()).findSmokeQty(today).getSequence());
        assertEquals("5", text(screen, R.id.sq_totalQtyTextView));
        calendar.onBackPressed();
        // Backing out reports RESULT_OK to the screen that opened the calendar.
        assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
        // the app's sync sends the day's count to the server
        ReminderScheduler.syncRecords(app(), app().getMeasurement(), app().getState(), false);
        GetSmokingRecordsRequest counts = new GetSmokingRecordsRequest();
        assertEquals(0, counts.getKongyanSmoking(today, today, 10));
        assertEquals(1, counts.getResCount());
        assertEquals(5, ((TimedValue) counts.getRecords().get(0)).getSequence());
    }

    @Test
    public void job9_selectsAndDeletesTimelineRecords() throws Exception {
        openMain();
        signOnAsDevice();
        // Cutting down without a plan; the three long presses each record a type 21 cigarette.
        home().findViewById(R.id.linearlayout_button_nicotine).performClick();
        idle();
        smokeNow();
        smokeNow();
        smokeNow();
        // the background sync sends the records
        RecordHelper.syncPendingRecords(app());
        assertEquals(3, serverRecords(21, 3).size());
        home().findViewById(R.id.smoke_count_text).performClick();
        TimelineListActivity timeline = next(main, TimelineListActivity.class);
        // actionButton enters selection mode; deleting with nothing selected must not open a
        // confirmation dialog.
        click(timeline, R.id.actionButton);
        click(timeline, R.id.DelBtn);
        assertNull("nothing selected, nothing to confirm", ShadowDialog.getLatestDialog());
        layOut(timeline);
        ListView list = ((PullRefreshListView) timeline.findViewById(R.id.ListView)).getRefreshableView();
        // Header views are subtracted so only record rows are counted.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // Clicks the first two laid-out rows that have a checkbox; rows without one, such as
        // headers, are skipped.
        for (int i = 0, checked = 0; checked < 2; i++) {
            View box = list.getChildAt(i).findViewById(R.id.Checkbox);
            if (box != null) {
                box.performClick();
                checked++;
            }
        }
        // The delete label gains the selection count in parentheses.
        assertEquals(timeline.getString(R.string.timeline_list_del_btn) + "(2)", text(timeline.getWindow().getDecorView(), R.id.DelBtn));
        click(timeline, R.id.DelBtn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // One row is left, one type 21 record remains in the last 86400000 ms (24 hours), and the
        // day's count drops to 1.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        long now = System.currentTimeMillis();
        assertEquals(1, RecordHelper.queryType21Records(app(), now - 86400000L, now, false).size());
        assertEquals(1, new SmokeQtyDao(app()).findSmokeQty(AppUtils.formatDateTime(false, null)).getSequence());
        timeline.onBackPressed();
        // Leaving the list flags a state refresh; syncing again brings the server down to one
        // cigarette record.
        assertTrue(app().isStateRefreshPending());
        RecordHelper.syncPendingRecords(app());
        assertEquals(1, serverRecords(21, 1).size());
        // the home tab's record list holds the plan record beside the cigarette
        home().findViewById(R.id.linearlayout_button_timeline).performClick();
        TimelineListActivity all = next(main, TimelineListActivity.class);
        layOut(all);
        ListView rows = ((PullRefreshListView) all.findViewById(R.id.ListView)).getRefreshableView();
        // One header is subtracted, leaving two rows: row 1 shows the cigarette's type text and
        // row 2 the plan record's.
        assertEquals(2, rows.getAdapter().getCount() - 1);
        assertEquals("吸烟", text(rows.getAdapter().getView(1, null, rows), R.id.TypeText));
        assertEquals("不限量控烟", text(rows.getAdapter().getView(2, null, rows), R.id.TypeText));
    }

    @Test
    public void job10_chartsShowTodaysCigarettes() {
        openMain();
        // Two cigarettes today under a 10-a-day plan, then the detail button opens the charts.
        makeCountPlan("10", "0", "0");
        smokeNow();
        smokeNow();
        home().findViewById(R.id.btn_detail).performClick();
        ChartSmokeActivity charts = next(main, ChartSmokeActivity.class);
        layOut(charts);
        View bars = null;
        // Picks the view of the DailyBarChartFragment; if there were several, the last one would
        // win.
        for (Fragment f : charts.getSupportFragmentManager().getFragments()) {
            if (f instanceof DailyBarChartFragment) {
                bars = f.getView();
            }
        }
        assertNotNull("daily bars shown", bars);
        assertEquals("2", text(bars, R.id.total_qty));
        BarChart chart = bars.findViewById(R.id.bar_chart);
        // Both cigarettes fall in one bar, so the highest y value is 2.
        assertEquals(2f, chart.getData().getYMax(), 0f);
        // the scatter tab: one point a cigarette, at its time of day
        ((ViewTabPager) charts.findViewById(R.id.view_tab_pager)).setCurrentTab(1, false);
        layOut(charts);
        ScatterChart scatter = charts.getWindow().getDecorView().findViewById(R.id.scatter_chart);
        assertEquals(1, CommunityJobsTest.find(charts.getWindow().getDecorView(), ScatterChart.class).size());
        // The lowest y value is compared with 86400 (the seconds in a day) minus
        // AppUtils.getSecondOfDay(0), allowing 120 seconds of difference.
        assertEquals(86400 - AppUtils.getSecondOfDay(0), scatter.getData().getYMin(), 120f);
        // Drawing the whole screen into a bitmap runs the charts' drawing code; the picture itself
        // is not checked.
        Bitmap picture = Bitmap.createBitmap(1080, 2160, Bitmap.Config.ARGB_8888);
        charts.getWindow().getDecorView().draw(new Canvas(picture));
    }

    @Test
    public void job11_signsTheDayAndMeetsTheMemberGateForRemedy() throws Exception {
        openMain();
        signOnAsDevice();
        startQuitting(2);
        // a day passes, as the main screen's clock thread counts it
        app().getPlan().setEndTime(app().getPlan().getEndTime() + 86400);
        home().findViewById(R.id.button_sign).performClick();
        TrainingJieyanSignActivity sign = next(main, TrainingJieyanSignActivity.class);
        assertTrue(sign.findViewById(R.id.signButton).isEnabled());
        // Without a membership, the remedy entry starts MemberActivity, which the next started
        // intent shows.
        click(sign, R.id.remedyLayout);
        Intent gate = shadowOf(sign).getNextStartedActivity();
        assertEquals(MemberActivity.class.getName(), gate.getComponent().getClassName());
        click(sign, R.id.signButton);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The sign makes a type 11 record whose alpha holds the day number, 3, which the cell
        // shows.
        TextStyle signed = RecordHelper.getCurrentRecord(app());
        assertEquals(11, signed.getWidth());
        assertEquals(3, signed.getAlpha());
        TimelineCellView cell = new TimelineCellView(main);
        cell.bind(signed, false, false);
        assertEquals("签到", text(cell, R.id.TypeText));
        assertEquals("第 3 天", text(cell, R.id.DetailText));
        assertTrue(sign.isFinishing());
        resumeMain();
        // The server must hold the sign with the same day number, and the type 10 quit record as
        // well.
        List<TextStyle> onServer = serverRecords(11, 1);
        assertEquals(1, onServer.size());
        assertEquals(3, onServer.get(0).getAlpha());
        assertEquals(1, serverRecords(10, 1).size());
    }

    @Test
    public void job11_aMemberMakesUpSeveralMissedDaysEachWithItsOwnRecord() throws Exception {
        openMain();
        signOnAsDevice();
        // Six days back leaves six days to make up; the list shows one row for each.
        startQuitting(6);
        app().getMeasurement().setValid(true); // test code alone: as if the membership were bought
        home().findViewById(R.id.button_sign).performClick();
        TrainingJieyanSignActivity sign = next(main, TrainingJieyanSignActivity.class);
        click(sign, R.id.remedyLayout);
        TrainingJieyanSignRemedyActivity remedy = next(sign, TrainingJieyanSignRemedyActivity.class);
        assertEquals(6, ((ListView) remedy.findViewById(R.id.listView)).getAdapter().getCount());
        AppStartTest.show(remedy.getWindow().getDecorView(), "11-remedy");
        click(remedy, R.id.signButton);
        // One sign press stores a separate day record for each of the six days, looked up by
        // device id.
        assertEquals(6, new TimelineDao(app()).getJieyanDaysForDate(app().getSession().getDeviceId()).size());
    }

    @Test
    public void job12_quitStatisticsCountAvoidedCigarettes() {
        openMain();
        // Plan at 10 a day, quit two days ago, then give up; the summary home shows the
        // avoided-cigarettes block.
        makeCountPlan("10", "0", "0");
        startQuitting(2);
        giveUpQuitting();
        assertEquals(View.VISIBLE, home().findViewById(R.id.avoid_cigarette_num_container).getVisibility());
        home().findViewById(R.id.change_city_btn).performClick();
        JieyanTongjiActivity stats = next(main, JieyanTongjiActivity.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View root = stats.getWindow().getDecorView();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -2);
        // The start date shown is two days back, formatted the same way as the app's other date
        // keys.
        assertEquals(AppUtils.formatDateTime(false, start.getTime()), text(root, R.id.jy_datestr));
        // The test expects 20, which matches the 10-a-day plan over the two days since the quit
        // began.
        assertEquals("20", text(root, R.id.jy_count));
        assertEquals("1", text(root, R.id.count_value));
    }
}
