/*
 * Tests survivor groups with Robolectric against the test server. joinSurvivors makes a fresh
 * account, starts a quit from the home tab, and joins the day's group through the survivor card's
 * popup, returning the group chat's controller. job30 has two users join the same group and walks
 * its settings, members, history, calendar and community-tab shortcut until the second user
 * leaves. job31 has one user post, three other members report a message, then checks that the
 * poster is locked out and appears in the report and ban lists. lastHome holds the home of the
 * latest joinSurvivors call, because the tests read its views after the call returns. Each call
 * first leaves the app, so only one user's screens are live at a time.
 */
package com.sollelia.activitys.survivor;

import static com.sollelia.activitys.JobSteps.next;
import static com.sollelia.activitys.tribe.TribeJobsTest.account;
import static com.sollelia.activitys.JobSteps.call;
import static com.sollelia.activitys.tribe.TribeJobsTest.signIn;
import static com.sollelia.activitys.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.activitys.AppStartTest;
import com.sollelia.activitys.JobSteps;
import com.sollelia.ServerTestBase;
import com.sollelia.activitys.MainActivity;
import com.sollelia.activitys.UserReportActivity;
import com.sollelia.activitys.main.training.view.JieyanSurvivorView;
import com.sollelia.activitys.makeplan.LastSmokingTimeActivity;
import com.sollelia.activitys.member.MemberActivity;
import com.sollelia.activitys.myuser.UserListJobsTest;
import com.sollelia.activitys.rt.CommunityJobsTest;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.survivor.fragment.ReportListFragment;
import app.survivor.fragment.SurvivorListFragment;

/**
 * Jobs 30-31: survivor groups, from the home tab's survivor card once quitting has started.
 */
@RunWith(RobolectricTestRunner.class)
public class SurvivorJobsTest extends ServerTestBase {

    /**
     * Overwritten by every joinSurvivors call, so it always holds the home of the user who joined
     * last.
     */
    static ActivityController<MainActivity> lastHome;

    /** Signs in, starts quitting from the home tab and joins today's survivor group from its card. */
    static ActivityController<SurvivorMessageActivity> joinSurvivors(String phone, String name) throws Exception {
        // the previous user's screens are left first, so their loads cannot land in this user's session
        ServerTestBase.leaveApp();
        // signed out: the next home's first load before the sign-in asks as nobody
        Declare.accessToken = "";
        // The password is always "pw-" plus the phone, so a later sign-in can rebuild it, as job31
        // does.
        account(phone, "pw-" + phone, name);
        ActivityController<MainActivity> home = signIn(phone, "pw-" + phone);
        lastHome = home;
        MainActivity main = home.get();
        // Lets the home's first loads land before the quit button is pressed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.findViewById(R.id.linearlayout_button_makeplan).performClick();
        // The home is paused while the last-smoking screen is open and resumed after it closes, so
        // the home reloads and shows its survivor card.
        home.pause();
        LastSmokingTimeActivity last = next(main, LastSmokingTimeActivity.class);
        last.findViewById(R.id.actionButton).performClick();
        // Confirming with the default time starts the quit and closes the screen.
        assertTrue(last.isFinishing());
        home.resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        JieyanSurvivorView card = main.findViewById(R.id.jieyan_survivor_view);
        // The private loading field is read by reflection. The card is clicked only when addLayout
        // is enabled and no load is in flight.
        java.lang.reflect.Field loading = JieyanSurvivorView.class.getDeclaredField("loading");
        loading.setAccessible(true);
        waitFor("survivor card", () -> {
            try {
                return card.findViewById(R.id.addLayout).isEnabled() && !loading.getBoolean(card);
            } catch (IllegalAccessException e) {
                // Access failure after setAccessible becomes a test failure, not a silent false
                // that would keep the wait polling.
                throw new AssertionError(e);
            }
        });
        card.findViewById(R.id.addLayout).performClick();
        // Waits for a popup that is showing and has a confirm button, since an older popup may
        // still be the latest one.
        waitFor("join popup", () -> {
            PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return latest != null && latest.isShowing() && latest.getContentView().findViewById(R.id.confirm_btn) != null;
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.confirm_btn).performClick();
        // Robolectric records the chat's start instead of launching it, so the chat is built from
        // the recorded intent.
        waitFor("joined", () -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<SurvivorMessageActivity> chat = Robolectric.buildActivity(SurvivorMessageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        waitFor("group loaded", () -> loaded(chat.get()));
        return chat;
    }

    /** The group is loaded once the main thread has handled it: its info menu is enabled then. */
    static boolean loaded(SurvivorMessageActivity chat) {
        // The info item becomes enabled only when the main thread has handled the group's load, so
        // it works as a readiness flag.
        return ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu().findItem(R.id.survivorinfo).isEnabled();
    }

    @Test
    public void job30_joinSurvivorGroupAndItsScreens() throws Exception {
        // The first member's chat is paused before the second joins, so both join the same day's
        // group and the count holds at least these two.
        joinSurvivors("13800000021", "幸存者甲").pause();
        ActivityController<SurvivorMessageActivity> chat = joinSurvivors("13800000022", "幸存者乙");
        int members = chat.get().survivorInfo.getQuantity();
        assertTrue(members >= 2);
        // The home card's text ends with the same member count the chat reports.
        assertTrue(((TextView) lastHome.get().findViewById(R.id.primaryText)).getText().toString()
                .endsWith("起已坚持，小组还剩 " + members + " 人"));
        ((Toolbar) chat.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.survivorinfo, 0);
        SurvivorSettingActivity setting = next(chat.get(), SurvivorSettingActivity.class);
        // today's group (status 0) on its first day; the checkbox puts it on the community tab
        assertTrue(CommunityJobsTest.texts(setting), CommunityJobsTest.texts(setting).contains("小组新成立")
                && CommunityJobsTest.texts(setting).contains("在社区页显示本群"));

        setting.findViewById(R.id.survivor_setting_user).performClick();
        SurvivorUserActivity users = next(setting, SurvivorUserActivity.class);
        // The member list must reach exactly the group's quantity.
        waitFor("members", () -> users.items.size() == members);

        setting.findViewById(R.id.survivor_setting_history).performClick();
        SurvivorHistoryActivity history = next(setting, SurvivorHistoryActivity.class);
        // shows searches the history's loading view for the not-enough text anywhere under it.
        assertTrue("a first-day group has no history yet", shows(history.findViewById(R.id.loadingView),
                history.getString(R.string.sk_survi_not_enough)));
        setting.findViewById(R.id.survivor_setting_vip).performClick();
        next(setting, MemberActivity.class);
        // Ticking the checkbox makes the group appear on the community tab, checked below.
        setting.findViewById(R.id.survivor_setting_checked).performClick();
        chat.pause();

        MainActivity main = lastHome.get();
        main.findViewById(R.id.moreLayout).performClick();
        SurvivorListActivity calendar = next(main, SurvivorListActivity.class);
        // getLineNumber is the group's id here. It is compared with the calendar's cell and the
        // survivorid extra.
        int survivorId = chat.get().survivorInfo.getLineNumber();
        // monthAdapter is non-null once the calendar has loaded; today must then find this group
        // on today's cell.
        waitFor("today in the calendar", () -> calendar.monthAdapter != null && today(calendar) == survivorId);
        assertTrue(CommunityJobsTest.texts(calendar), CommunityJobsTest.texts(calendar).contains("新成立"));

        main.onTabSelected(1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The first collected slot on the community tab shows the group's description. Clicking it
        // starts a screen with the group's id as survivorid.
        View collected = main.findViewById(R.id.forum_collect_tribe_1);
        assertEquals(chat.get().survivorInfo.getDescription(),
                ((TextView) collected.findViewById(R.id.title_text)).getText().toString());
        collected.performClick();
        assertEquals(survivorId, shadowOf(main).getNextStartedActivity().getIntExtra("survivorid", 0));

        // Leaving needs the dialog's positive answer; the setting screen finishes once the server
        // has taken it.
        setting.findViewById(R.id.survivor_setting_retry).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                .performClick();
        waitFor("left the group", setting::isFinishing);
        assertEquals(0, ((Declare) RuntimeEnvironment.getApplication()).getMeasurement().getScale());
        // Asks the server for the id window from one below to one above the group. The first
        // entry's cur_qty must be one below the count before leaving.
        JSONObject group = call("get_survivor", new JSONObject().put("start_id", survivorId - 1)
                .put("end_id", survivorId + 1).put("access_token", Declare.accessToken));
        assertEquals(members - 1, group.getJSONArray("res").getJSONObject(0).getInt("cur_qty"));
    }

    /** The survivor group id the calendar of SurvivorListActivity shows on today's date. */
    static int today(SurvivorListActivity list) {
        // Scans the first month's list for the cell whose getRowHeight is the year, getPageWidth
        // the day of month and getColumnCount the month plus one. The +1 is there because Calendar
        // months start at 0, so 5 March has MONTH 2 and needs 3. The match's getGapSize is
        // returned, or -1 when no cell matches.
        java.util.Calendar now = java.util.Calendar.getInstance();
        for (Object day : (java.util.List<?>) list.monthLists.valueAt(0)) {
            app.config.ViewConfig c = (app.config.ViewConfig) day;
            if (c.getRowHeight() == now.get(java.util.Calendar.YEAR) && c.getPageWidth() == now.get(java.util.Calendar.DAY_OF_MONTH)
                    && c.getColumnCount() == now.get(java.util.Calendar.MONTH) + 1) {
                return c.getGapSize();
            }
        }
        return -1;
    }

    /** Whether the view or one of its children shows the text. */
    static boolean shows(View view, String text) {
        // Depth-first; returns true on the first TextView whose whole text equals the given text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Types a message into the chat toolbar and presses send. */
    static void say(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.innnerEditText)).setText(text);
        chat.findViewById(R.id.sendButton).performClick();
    }

    /** Reports the given message from a fellow member's chat through its long-press menu. */
    static void report(String phone, String text) throws Exception {
        // The reporter's name ends with phone.substring(9), the last two digits of an 11-digit
        // phone, so each reporter's name differs.
        ActivityController<SurvivorMessageActivity> chat = joinSurvivors(phone, "举报人" + phone.substring(9));
        ListView list = chat.get().findViewById(R.id.listview);
        waitFor("messages", () -> list.getChildCount() > 0);
        // Every row whose content text matches is long-pressed. Rows without content_text are
        // skipped, and the latest popup then holds the menu.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.content_text);
            if (content != null && text.equals(content.getText().toString())) {
                content.performLongClick();
            }
        }
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) menu.getContentView().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        UserReportActivity form = next(chat.get(), UserReportActivity.class);
        form.findViewById(R.id.actionButton).performClick();
        // Submitting with no reason ticked only shows the reason error. Ticking reasonbutton2 lets
        // the second submit go through.
        assertEquals(form.getString(R.string.reasonerror), ShadowToast.getTextOfLatestToast());
        ((CompoundButton) form.findViewById(R.id.reasonbutton2)).setChecked(true);
        form.findViewById(R.id.actionButton).performClick();
        waitFor("report sent", form::isFinishing);
        // The reporter's chat is paused so the next joinSurvivors starts from a quiet screen.
        chat.pause();
    }

    @Test
    public void job31_survivorChatReportsAndBans() throws Exception {
        ActivityController<SurvivorMessageActivity> chat = joinSurvivors("13800000031", "爱抽烟的人");
        int survivorId = chat.get().survivorInfo.getLineNumber();
        say(chat.get(), "大家好，今天第一天");
        // Each send waits for the message count to grow, so the three messages reach the server in
        // order.
        waitFor("first", () -> chat.get().messages.size() == 1);
        say(chat.get(), "谁有烟借我一根");
        waitFor("second", () -> chat.get().messages.size() == 2);
        say(chat.get(), "发错了");
        waitFor("third", () -> chat.get().messages.size() == 3);
        // The last message belongs to the sender, so its menu offers delete first; deleting it
        // leaves two messages.
        ListView menu = JobSteps.longPressLastMessage(chat.get().findViewById(R.id.listview), R.id.textViewContent);
        assertTrue(UserListJobsTest.row(menu, 0).startsWith("删除"));
        menu.performItemClick(null, 0, 0);
        assertEquals(2, chat.get().messages.size());
        chat.pause();

        // Three members report the second message, after which the poster is locked out.
        report("13800000032", "谁有烟借我一根");
        report("13800000033", "谁有烟借我一根");
        report("13800000034", "谁有烟借我一根");

        // Leaves and signs back in as the poster, with the password derived as in joinSurvivors.
        ServerTestBase.leaveApp();
        ActivityController<MainActivity> home = signIn("13800000031", "pw-13800000031");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        JieyanSurvivorView card = home.get().findViewById(R.id.jieyan_survivor_view);
        AppStartTest.show(home.get().getWindow().getDecorView(), "31-survivor-card");
        // The poster is already in the group, so the card offers to enter the chat, and the click
        // starts it directly.
        assertEquals("点击进入小组聊天", ((TextView) card.findViewById(R.id.hintText)).getText().toString());
        card.findViewById(R.id.addLayout).performClick();
        ActivityController<SurvivorMessageActivity> again = Robolectric.buildActivity(SurvivorMessageActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        waitFor("group loaded", () -> loaded(again.get()));
        AppStartTest.show(again.get().getWindow().getDecorView(), "31-survivor-chat");
        say(again.get(), "我还能说话吗");
        // Sending is now refused with the account-locked toast.
        waitFor("refused", () -> again.get().getString(R.string.program_whole_account_locked)
                .equals(ShadowToast.getTextOfLatestToast()));

        ((Toolbar) again.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.survivorinfo, 0);
        SurvivorSettingActivity setting = next(again.get(), SurvivorSettingActivity.class);
        setting.findViewById(R.id.survivor_setting_report).performClick();
        SurvivorReportForbidActivity lists = next(setting, SurvivorReportForbidActivity.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ReportListFragment reports = null;
        SurvivorListFragment banned = null;
        // Finds the report list and ban list fragments among the screen's fragments. They are
        // copied to the final locals r and b so the wait's lambda can use them.
        for (Fragment f : lists.getSupportFragmentManager().getFragments()) {
            if (f instanceof ReportListFragment) reports = (ReportListFragment) f;
            if (f instanceof SurvivorListFragment) banned = (SurvivorListFragment) f;
        }
        ReportListFragment r = reports;
        SurvivorListFragment b = banned;
        // The poster's name must appear in both lists.
        waitFor("report and ban lists", () -> shows(r.getView(), "爱抽烟的人") && shows(b.getView(), "爱抽烟的人"));

        // Nothing in the app opens SurvivorReportMessageActivity (see the report).
        SurvivorReportMessageActivity mine = Robolectric.buildActivity(SurvivorReportMessageActivity.class,
                new Intent().putExtra("survivorId", survivorId)).setup().get();
        // The screen is built directly with the group id. It is ready when all three reports of
        // the message are loaded and the appeal button exists.
        waitFor("reports of my message", () -> mine.messages != null && mine.messages.size() == 3
                && mine.findViewById(R.id.btn_report_appeal) != null);
        assertTrue("a fresh ban may be appealed", mine.findViewById(R.id.btn_report_appeal).isEnabled());
        mine.findViewById(R.id.btn_report_appeal).performClick();
        waitFor("appeal", () -> mine.getString(2131887253).equals(ShadowToast.getTextOfLatestToast()));
        // A second, fresh instance shows the appeal as stored on the server: its button is
        // disabled and carries the under-review text.
        SurvivorReportMessageActivity reopened = Robolectric.buildActivity(SurvivorReportMessageActivity.class,
                new Intent().putExtra("survivorId", survivorId)).setup().get();
        waitFor("appeal under review", () -> reopened.findViewById(R.id.btn_report_appeal) != null);
        TextView appealed = reopened.findViewById(R.id.btn_report_appeal);
        assertFalse(appealed.isEnabled());
        assertEquals(reopened.getString(2131887250), appealed.getText().toString());
        again.pause();
    }
}
