/*
 * Tests the quit home screen with Robolectric, each test on a fresh install. resetInstall sets the
 * zone to Asia/Shanghai, closes and clears the static database helper, and empties the token.
 * start accepts the first-start terms and waits until an anonymous user exists, and quit records a
 * last cigarette some days back. The tests cover health and level screens, failure reasons with
 * their statistics, cravings with their chart, timeline, edit and delete, and share cards for
 * cutting down and for quitting. restoreZone puts back the zone saved in ZONE after each test.
 */
package com.sollelia.activitys.training;

import static com.sollelia.activitys.JobSteps.next;
import static com.sollelia.activitys.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.network.requests.GetCravingsRequest;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.data.ScatterData;
import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.activitys.AppStartTest;
import com.sollelia.activitys.rt.CommunityJobsTest;
import com.sollelia.ServerTestBase;
import com.sollelia.activitys.FirstActivity;
import com.sollelia.activitys.MainActivity;
import com.sollelia.activitys.ShareActivity;
import com.sollelia.activitys.account.LoginPage;
import com.sollelia.activitys.newrt.NewRtActivity;
import com.sollelia.activitys.rt.GroupRtActivity;
import com.sollelia.view.PullRefreshListView;

import java.io.File;
import java.util.Calendar;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 13 to 16 from the quit home (JieyanTrainingFragment), reached as a person does: the start
 * terms on the first start, the button "记录最后吸烟时间，开始戒烟" with a last cigarette some days back, then the home's own cells.
 */
@RunWith(RobolectricTestRunner.class)
public class QuitJobsTest extends ServerTestBase {
    /**
     * Captured when the class loads, before any test changes the zone, so restoreZone puts back
     * the JVM's own zone.
     */
    public static final TimeZone ZONE = TimeZone.getDefault();

    @Before
    public void freshInstall() throws Exception {
        resetInstall();
    }

    /**
     * Each test starts on a fresh install: the shared database helper and the token are statics.
     * The phone is in China, like the server, so that "today" is the same day for both.
     */
    public static void resetInstall() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // The helper is a static singleton. It is closed before the field is cleared so the old
        // database is not left open, and the next use makes a new one.
        java.lang.reflect.Field helper = app.db.SmokingDbHelper.class.getDeclaredField("m_dbHelper");
        helper.setAccessible(true);
        if (helper.get(null) != null) ((app.db.SmokingDbHelper) helper.get(null)).close();
        helper.set(null, null);
        // An empty token is what start waits on to see the new anonymous user.
        Declare.accessToken = "";
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    public static Declare app() {
        return (Declare) RuntimeEnvironment.getApplication();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int[] at(View view) {
        int[] xy = new int[2];
        // Fills xy with the view's x and y on the screen, used to compare positions.
        view.getLocationOnScreen(xy);
        return xy;
    }

    /** The first start on a fresh install: the terms accepted, MainActivity with its user made. */
    public static ActivityController<MainActivity> start() throws Exception {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The terms popup is accepted with btn_skip. The four-second idle lets the first screen's
        // delayed start of MainActivity run.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_skip).performClick();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // Builds MainActivity from the intent FirstActivity recorded.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(first).getNextStartedActivity()).setup();
        waitFor("anonymous user made", () -> !Declare.accessToken.isEmpty());
        return controller;
    }

    /** Starts a quit from the home's button, the last cigarette daysAgo days back. */
    public static void quit(ActivityController<MainActivity> controller, int daysAgo) throws Exception {
        MainActivity main = controller.get();
        main.findViewById(R.id.linearlayout_button_makeplan).performClick();
        Activity last = next(main, Activity.class);
        last.findViewById(R.id.cell_picktime).performClick();
        Calendar day = Calendar.getInstance();
        // Calendar.add carries into the month, so three days back from the 2nd lands on the
        // previous month's last days.
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month like Calendar's, so no +1 here.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date change before the screen is confirmed.
        ShadowLooper.idleMainLooper();
        last.findViewById(R.id.actionButton).performClick();
        assertTrue(last.isFinishing());
        // Pause and resume make the home reload with the quit in place.
        controller.pause().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // getSchemaVersion is 4 once a quit has started; after a failure it is 5.
        assertEquals(4, app().getState().getSchemaVersion());
    }

    static MainActivity quitHome(int daysAgo) throws Exception {
        ActivityController<MainActivity> controller = start();
        quit(controller, daysAgo);
        return controller.get();
    }

    @Test
    public void healthProgressAndLevelDescriptions() throws Exception {
        ActivityController<MainActivity> controller = start();
        quit(controller, 3);
        MainActivity main = controller.get();
        // the day of the last cigarette
        Calendar last = Calendar.getInstance();
        last.add(Calendar.DAY_OF_MONTH, -3);
        String lastText = text(main.getWindow().getDecorView(), R.id.location_tv);
        // The month needs +1 because Calendar months start at 0, so a last cigarette on 7 March
        // reads "3月7日".
        assertTrue(lastText, lastText.startsWith("上次吸烟：") && lastText.endsWith((last.get(Calendar.MONTH) + 1) + "月" + last.get(Calendar.DAY_OF_MONTH) + "日"));
        // each figure shares a cell with its caption; the statistics cell is hidden here with its name and unit
        assertTrue(main.findViewById(R.id.receive_amount_tv).getParent() == main.findViewById(R.id.stage_des_tv).getParent());
        // stage_tv and stage_display_tv are not shown on this home.
        assertTrue(!main.findViewById(R.id.stage_tv).isShown() && !main.findViewById(R.id.stage_display_tv).isShown());
        AppStartTest.show(main.getWindow().getDecorView(), "13-quit-home");
        main.findViewById(R.id.txt_total).performClick();
        Activity health = next(main, Activity.class);
        View bar3 = health.findViewById(R.id.progressBar3);
        // three days of the seven that level 3 needs, once the bars have animated
        waitFor("the 3-day health bar", () -> text(bar3, R.id.text_progress).equals("42.9%"));
        assertEquals("100%", text(health.findViewById(R.id.progressBar0), R.id.text_progress));
        assertEquals("43", text(health.findViewById(R.id.textprogress_3), R.id.text_progress));
        // The checkbox toggles the setting, so the test compares with the value before the click
        // rather than a fixed one.
        boolean drug = app().getSettings().getShowProgress();
        health.findViewById(R.id.checkbox_drug).performClick();
        assertEquals(!drug, app().getSettings().getShowProgress());
        ((Toolbar) health.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_share, 0);
        // The share menu starts ShareActivity with the path of a written screenshot, which must
        // not be empty.
        Intent share = shadowOf(health).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(new File(share.getStringExtra("photofilepath")).length() > 0);

        main.findViewById(R.id.txt_level).performClick();
        Activity levels = next(main, Activity.class);
        // the headcount per level from the server: everyone is at level 1 (300) so far
        waitFor("the level headcount", () -> text(levels.findViewById(R.id.level1), R.id.text_desc2).startsWith("累计人数："));
        // With every user still at level 1, level 2 beats none, so it shows 0.00%.
        assertEquals("超过了0.00%的用户", text(levels.findViewById(R.id.level2), R.id.text_desc2));
        assertEquals("累计签到 3 天可达到此等级", text(levels.findViewById(R.id.level3), R.id.text_desc));
        // with the overall recovery unticked, the home shows the next level and the time it still needs
        controller.pause().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(text(main.findViewById(R.id.single_progress_view), R.id.txt_progress).contains(", 还需"));
    }

    @Test
    public void failReasonsAndTheirStatistics() throws Exception {
        MainActivity main = quitHome(3);
        // The fail button asks for confirmation in a popup, and confirming moves the state to
        // schema version 5.
        main.findViewById(R.id.button_sign).performClick();
        Activity sign = next(main, Activity.class);
        sign.findViewById(R.id.failButton).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_confirm_button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(5, app().getState().getSchemaVersion());
        Activity fail = next(sign, Activity.class);
        fail.findViewById(R.id.actionButton).performClick();
        // Submitting with no reason is refused with a toast.
        assertEquals("请至少选择一个原因", ShadowToast.getTextOfLatestToast());
        // free text is posted to the community, which needs a signed-in user
        ((EditText) fail.findViewById(R.id.new_rt_input)).setText("朋友递烟没忍住");
        fail.findViewById(R.id.actionButton).performClick();
        // Free text with only an anonymous user sends the person to the login page. The text is
        // then cleared and two fixed reasons are picked.
        assertEquals(LoginPage.class.getName(), shadowOf(fail).getNextStartedActivity().getComponent().getClassName());
        ((EditText) fail.findViewById(R.id.new_rt_input)).setText("");
        fail.findViewById(R.id.fail_id1).performClick();
        fail.findViewById(R.id.fail_id4).performClick();
        fail.findViewById(R.id.actionButton).performClick();
        waitFor("fail closed", fail::isFinishing);

        // the statistics, from the menu of the community group 5
        Intent group = new Intent().putExtra("groupid", 5);
        // The group screen is built directly with group id 5.
        Activity groupRt = Robolectric.buildActivity(GroupRtActivity.class, group).setup().get();
        ((Toolbar) groupRt.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_reason_stats, 0);
        Activity stats = next(groupRt, Activity.class);
        View social = stats.findViewById(R.id.progressCell_avg);
        // One failure among these users: the average cell reads 1 and 100%, the sum 1 and the
        // maximum 0.
        waitFor("the failure count", () -> text(social, R.id.workout_course_trainingfail_fail_count_textview).equals("1 次失败"));
        assertEquals("100%", text(social, R.id.workout_course_trainingfail_fail_rate_textview));
        assertEquals("1 次失败", text(stats.findViewById(R.id.progressCell_sum), R.id.workout_course_trainingfail_fail_count_textview));
        assertEquals("0 次失败", text(stats.findViewById(R.id.progressCell_max), R.id.workout_course_trainingfail_fail_count_textview));
    }

    @Test
    public void cravingsTimelineChartAndSubject() throws Exception {
        MainActivity main = quitHome(3);
        main.findViewById(R.id.typeLayout).performClick();
        Activity subject = next(main, Activity.class);
        subject.findViewById(R.id.btn_second).performClick();
        subject.findViewById(R.id.actionButton).performClick();
        // btn_second sets the subject owner to 1 before the screen closes.
        assertEquals(1, app().getAppState().getOwner());
        assertTrue(subject.isFinishing());
        // then the advice of that subject, from the server
        Activity advice = next(subject, Activity.class);
        waitFor("the advice", () -> advice.findViewById(R.id.text_title) != null);
        assertEquals("转移注意力，离开吸烟的场景。", text(advice.getWindow().getDecorView(), R.id.text_title));

        main.findViewById(R.id.update_url_btn).performClick();
        Activity wsr = next(main, Activity.class);
        // Records intensity 3, then 1, each with a note ending in its level. Each time, a long
        // press of the mid card opens the entry popup.
        for (int level : new int[] {3, 1}) {
            wsr.findViewById(R.id.btn_card_mid).performLongClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            popup.findViewById(level == 3 ? R.id.button_intensity_3 : R.id.button_intensity_1).performClick();
            ((EditText) popup.findViewById(R.id.edit_note)).setText("饭后想抽 " + level);
            popup.findViewById(R.id.button_submit).performClick();
        }
        assertEquals("2", text(wsr.getWindow().getDecorView(), R.id.tv_count));
        GetCravingsRequest stored = new GetCravingsRequest();
        // Polls the server until the request returns 0 and lists both cravings.
        waitFor("two cravings stored", () -> stored.getUserCraving(0, 25) == 0 && stored.getCravings().size() == 2);

        wsr.findViewById(R.id.btn_card_left).performClick();
        Activity chart = next(wsr, Activity.class);
        waitFor("the chart total", () -> text(chart.getWindow().getDecorView(), R.id.totalText).equals("2"));
        // the intensity tab: one point in the set of level 1 and one in level 3, none in 2 and 4
        ScatterData points = ((ScatterChart) chart.findViewById(R.id.scatter_chart)).getData();
        assertEquals(1, CommunityJobsTest.find(chart.getWindow().getDecorView(), ScatterChart.class).size());
        // Data sets 0 to 3 hold levels 1 to 4. Only even k, that is levels 1 and 3, have a point
        // above 0.
        for (int k = 0; k < 4; k++) {
            assertEquals("level " + (k + 1), k % 2 == 0, points.getDataSets().get(k).getYMax() > 0);
        }
        AppStartTest.show(chart.getWindow().getDecorView(), "15-craving-chart");
        assertEquals("轻微 强烈", points.getDataSets().get(0).getLabel() + " " + points.getDataSets().get(2).getLabel());

        wsr.findViewById(R.id.btn_card_craving).performClick();
        Activity timeline = next(wsr, Activity.class);
        ListView list = ((PullRefreshListView) timeline.findViewById(R.id.listview)).getRefreshableView();
        // Data rows are the count less the header views. The newest, intensity 1, comes first.
        waitFor("two craving rows", () -> list.getCount() - list.getHeaderViewsCount() == 2);
        View newest = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("饭后想抽 1", text(newest, R.id.button_note_text));
        assertEquals("今天", text(newest, R.id.button_date_text));
        // With the last cigarette three days back, today is day 4.
        assertEquals("第4天", text(newest, R.id.button_count_text));
        assertEquals("烟瘾强度：轻微", text(newest, R.id.button_level_text));
        assertEquals("烟瘾强度：强烈", text(list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list), R.id.button_level_text));
        // the older row of the same day has no day number: its date keeps off the edge and its note lies below it
        AppStartTest.show(timeline.getWindow().getDecorView(), "15-cravings");
        // The last child is the older craving, intensity 3.
        View older = list.getChildAt(list.getChildCount() - 1);
        View date = older.findViewById(R.id.button_date_text);
        assertTrue(at(date)[0] > at(older)[0] && at(older.findViewById(R.id.button_note_text))[1] >= at(date)[1] + date.getHeight());
        // long-press the older one: "编辑" writes a post about it, "删除" removes it here and on the server
        String[] posted = new String[1];
        // Choice 1 edits first, which only starts a post, so the row is still there. Choice 0 then
        // deletes the same row.
        for (int choice : new int[] {1, 0}) {
            list.getChildAt(list.getChildCount() - 1).findViewById(R.id.button_level_text).performLongClick();
            ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.listView);
            menu.performItemClick(null, choice, choice);
            ShadowLooper.idleMainLooper();
            if (choice == 1) posted[0] = shadowOf(timeline).getNextStartedActivity().getStringExtra("content");
        }
        // The post text is built from the intensity label and the note.
        assertEquals("我刚战胜了一次烟瘾（强度：强烈）\n饭后想抽 3", posted[0]);
        // The deleted row is gone from the list at once; the server follows through the wait.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        waitFor("one craving left", () -> stored.getUserCraving(0, 25) == 0 && stored.getCravings().size() == 1);

        // a long note cancelled: asked first, then nothing is sent
        wsr.findViewById(R.id.btn_card_mid).performLongClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.edit_note)).setText("刚才差点就去买烟了");
        popup.getContentView().findViewById(R.id.button_cancel).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("记录尚未保存，确定放弃吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!popup.isShowing());
        assertTrue(stored.getUserCraving(0, 25) == 0 && stored.getCravings().size() == 1);
    }

    @Test
    public void shareATrainingCard() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        // The nicotine button switches the home to cutting down, whose today button opens its
        // screen.
        main.findViewById(R.id.linearlayout_button_nicotine).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.findViewById(R.id.smoketodaybutton).performClick();
        Activity kongyan = next(main, Activity.class);
        kongyan.findViewById(R.id.actionButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Activity kshare = next(kongyan, Activity.class);
        assertEquals("我正在用戒烟助手控烟，一起来吧！", text(kshare.getWindow().getDecorView(), R.id.contentedit));
        // The cutting-down share is aimed at community group 6.
        assertEquals(6, kshare.getIntent().getIntExtra("share_rtgroup_id", 0));
        // with the photo removed and the text cleared there is nothing to share
        kshare.findViewById(R.id.removephotobutton).performClick();
        ((EditText) kshare.findViewById(R.id.contentedit)).setText("");
        kshare.findViewById(R.id.sharetoqqbutton).performClick();
        assertEquals("请输入文字或添加图片", ShadowToast.getTextOfLatestToast());
        // the card's top row lies below the title bar
        AppStartTest.show(main.getWindow().getDecorView(), "cutting-down-home");
        View bar = main.findViewById(R.id.home_toolbar);
        View counts = main.findViewById(R.id.kongyan_countdown);
        for (int id : new int[] {R.id.head_photo, R.id.level_button}) {
            // The top of each card view must lie at or below the bottom of the toolbar.
            assertTrue(at(counts.findViewById(id))[1] >= at(bar)[1] + bar.getHeight());
        }
        // Starting a quit three days back turns the home into the quit home, whose share card says
        // three days.
        quit(controller, 3);
        main.findViewById(R.id.action_share).performClick();
        Activity card = next(main, Activity.class);
        card.findViewById(R.id.actionButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Activity share = next(card, Activity.class);
        assertEquals("我已经戒烟3天了！", text(share.getWindow().getDecorView(), R.id.contentedit));
        assertEquals(View.VISIBLE, share.findViewById(R.id.photoview).getVisibility());
        // no QQ or Weibo here: both report the share as failed
        share.findViewById(R.id.sharetoqqbutton).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        share.findViewById(R.id.sharetoweibobutton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        // The third button posts to the community: it starts NewRtActivity with the card's text
        // and a written photo.
        share.findViewById(R.id.sharetojntithautton).performClick();
        Intent post = shadowOf(share).getNextStartedActivity();
        assertEquals(NewRtActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("我已经戒烟3天了！", post.getStringExtra("content"));
        assertTrue(new File(post.getStringExtra("photo1filepath")).length() > 0);
    }
}
