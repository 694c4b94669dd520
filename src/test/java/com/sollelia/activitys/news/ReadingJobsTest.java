/*
 * Runs the reading jobs 22 to 25 against the stub server. Each test signs in its own account, may
 * seed server rows with StubServer.insert, builds a first screen with Robolectric and follows
 * clicks through next, which builds the activity the previous one started. Screens are checked on
 * the string texts returns, with waitForText polling until a piece appears. openFirst and comment
 * are shared steps: the first opens a community list and its first row, the second fills and sends
 * the comment screen a detail started last.
 */
package com.sollelia.activitys.news;

import static com.sollelia.activitys.JobSteps.next;
import static com.sollelia.activitys.JobSteps.signIn;
import static com.sollelia.activitys.JobSteps.waitFor;
import static com.sollelia.activitys.rt.CommunityJobsTest.find;
import static com.sollelia.activitys.rt.CommunityJobsTest.pick;
import static com.sollelia.activitys.rt.CommunityJobsTest.texts;
import static com.sollelia.activitys.rt.CommunityJobsTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ListView;
import android.widget.TextView;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import app.sync.SyncManager;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.activitys.messagecenter.MessageCenterActivity;
import com.sollelia.activitys.notice.NoticeActivity;
import com.sollelia.activitys.rt.ActivityRtPage;
import com.sollelia.activitys.rt.CommunityJobsTest;
import com.sollelia.activitys.rt.GroupRtActivity;
import com.sollelia.activitys.rtactivity.ActivityCellView;
import com.sollelia.activitys.rtactivity.ActivityListPage;
import com.sollelia.activitys.survey.SurveyQuestionActivity;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;
import com.sollelia.ServerTestBase;
import com.sollelia.activitys.AppStartTest;
import com.sollelia.activitys.MainActivity;
import com.sollelia.activitys.comment.view.CommentCellView;
import com.sollelia.activitys.comment.WriteCommentActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The reading jobs 22-25: events and surveys, news, knowledge lists with comments, notices. */
@RunWith(RobolectricTestRunner.class)
public class ReadingJobsTest extends ServerTestBase {

    @Test
    public void job22EventsAndSurveys() throws Exception {
        // The event has write_flg 1, and the test later posts from its page; two answers, keys A
        // and B, carry question_id 2, and the final check expects one vote for B and none for A.
        StubServer.insert("activity", new JSONObject("{activity_name:'戒烟打卡月',click_type:0,write_flg:1,sort_key:1,"
                + "details:[{activity_desc:'每天发帖打卡，坚持一个月'}]}"));
        StubServer.insert("survey_question", new JSONObject("{survey_id:1,question_desc:'你每天吸几支烟？',rt_group:'0',sort_key:2}"));
        StubServer.insert("survey_answer", new JSONObject("{question_id:2,answer_key:'A',answer_desc:'10支以内'}"));
        StubServer.insert("survey_answer", new JSONObject("{question_id:2,answer_key:'B',answer_desc:'10支以上'}"));
        signIn("13800000022", "secret22");
        Declare app = (Declare) RuntimeEnvironment.getApplication();
        // The profile sync is run directly, with the application passed twice, before the event
        // list is built.
        SyncManager.syncProfile(app, app);

        ActivityListPage events = Robolectric.buildActivity(ActivityListPage.class).setup().get();
        waitForText(events, "戒烟打卡月");
        // The first ActivityCellView in the decor view is the seeded event; the click goes to its
        // inner main view.
        find(events.getWindow().getDecorView(), ActivityCellView.class).get(0).findViewById(R.id.main).performClick();
        ActivityRtPage event = next(events, ActivityRtPage.class);
        waitForText(event, "每天发帖打卡");
        ((Toolbar) event.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_rt, 0);
        CommunityJobsTest.write(event, "打卡第一天");
        assertTrue(texts(event), texts(event).contains("打卡第一天 (戒烟新手) | 刚刚 | 来自 活动"));

        // The group screen is built directly with groupid 0; the seeded question carries rt_group
        // '0'.
        GroupRtActivity group = Robolectric.buildActivity(GroupRtActivity.class, new Intent().putExtra("groupid", 0))
                .setup().get();
        waitForText(group, "去答题 | 戒烟调查");
        group.findViewById(R.id.reply_button).performClick();
        SurveyQuestionActivity survey = next(group, SurveyQuestionActivity.class);
        waitForText(survey, "10支以上");
        assertEquals("提交", ((Button) survey.findViewById(R.id.buttonSubmit)).getText().toString());
        survey.findViewById(R.id.buttonSubmit).performClick();
        // Submitting before any option is chosen must raise the toast.
        assertEquals("请先选择答案", ShadowToast.getTextOfLatestToast());
        ListView options = find(survey.getWindow().getDecorView(), ListView.class).get(0);
        // Position 2 is given as both position and id, with child 2 as the view; the result check
        // expects it to count as the vote for B.
        options.performItemClick(options.getChildAt(2), 2, 2);
        survey.findViewById(R.id.buttonSubmit).performClick();
        // the result counts the server's votes
        waitForText(survey, "10支以内 | 0 票 | B | 10支以上 | 1 票");
    }

    @Test
    public void job23NewsWithComments() throws Exception {
        signIn("13800000023", "secret23");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab index 1 holds the community cells; idling the main looper for a second lets the tab
        // settle before cells are clicked.
        main.onTabSelected(1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Activity detail = openFirst(main, R.id.healheme_tv_news, "第一周最难，渴求一般几分钟就会过去。");
        detail.findViewById(R.id.write_button).performClick();
        WriteCommentActivity empty = next(detail, WriteCommentActivity.class);
        // An empty comment must be refused with a toast and the write screen left open; the write
        // button is then clicked again so that comment picks the newly started screen.
        empty.findViewById(R.id.actionButton).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(!empty.isFinishing());
        detail.findViewById(R.id.write_button).performClick();
        comment(detail, "说得对，第一周最难");
        assertTrue(texts(detail).contains("说得对，第一周最难 | 刚刚 | 写评论 | 1 评论"));
        // opened again, the comment comes from the server
        Activity again = openFirst(main, R.id.healheme_tv_news, "第一周最难");
        waitForText(again, "说得对，第一周最难");
    }

    @Test
    public void job24KnowledgeListsWithCommentsAndAttitudes() throws Exception {
        signIn("13800000024", "secret24");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onTabSelected(1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // a symptom: "我也有" and a comment, both kept by the server and shown on opening it again
        for (int round = 0; round < 2; round++) {
            Activity detail = openFirst(main, R.id.healheme_tv_symptom, "烦躁");
            if (round == 0) {
                ((CompoundButton) detail.findViewById(R.id.radioButton)).setChecked(true);
                detail.findViewById(R.id.write_button).performClick();
                comment(detail, "多运动真的有用");
                awaitAppThreads();
            } else {
                waitForText(detail, "多运动真的有用");
                assertTrue(texts(detail), texts(detail).contains("我也有 | 人也有这个症状 | 1"));
            }
        }
        // a method: a comment with a score of 4 makes its rating
        Activity method = openFirst(main, R.id.healheme_tv_recovery, "想吸烟时先喝一杯水");
        method.findViewById(R.id.write_button).performClick();
        // pick handles the write screen the method detail started; here a rating of 4 is set
        // beside the text.
        pick(method, WriteCommentActivity.class, write -> {
            ((RatingBar) write.findViewById(R.id.score_bar)).setRating(4);
            ((EditText) write.findViewById(R.id.content_edit)).setText("管用");
            write.findViewById(R.id.actionButton).performClick();
        });
        // a reply to that comment carries no rating: the method keeps the one given
        ShadowLooper.idleMainLooper();
        find(method.getWindow().getDecorView(), CommentCellView.class).get(0)
                .findViewById(R.id.commentCell_contentView).performClick();
        comment(method, "谢谢");
        // AppStartTest.show is given the decor view and a label; no assertion depends on it.
        AppStartTest.show(method.getWindow().getDecorView(), "24-method-after-reply");
        assertTrue(texts(method), texts(method).contains("1人评分 4.0分"));
        main.findViewById(R.id.healheme_tv_recovery).performClick();
        // The method list, opened again from main, must show the same single rating as the detail.
        Activity methods = next(main, Activity.class);
        waitForText(methods, "1人评分 4.0分");
        // the other lists open with their sample rows and details
        main.findViewById(R.id.healheme_tv_recheck).performClick();
        // The recheck list is opened once only to see its zero counts; openFirst then clicks the
        // cell again and starts a second list.
        waitForText(next(main, Activity.class), "0人已达到 0条评论");
        openFirst(main, R.id.healheme_tv_recheck, "人已达到这一阶段");
        // the cell and the list it opens bear one name
        AppStartTest.show(main.getWindow().getDecorView(), "24-community");
        main.findViewById(R.id.healheme_tv_somke_quit).performClick();
        assertEquals(((TextView) main.findViewById(R.id.healheme_tv_somke_quit)).getText(),
                ((Toolbar) next(main, Activity.class).findViewById(R.id.toolbar)).getTitle());
        openFirst(main, R.id.healheme_tv_somke_quit, "渴求来临时，记录它的强度。");
        openFirst(main, R.id.healheme_tv_weixin, "每天一片，逐周减量。");
    }

    @Test
    public void job25Notices() throws Exception {
        signIn("13800000025", "secret25");
        Declare app = (Declare) RuntimeEnvironment.getApplication();
        // Before any notice is seeded and synced, the notice screen must show its empty text.
        NoticeActivity none = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        assertTrue(texts(none), texts(none).contains("暂无公告"));
        StubServer.insert("notice", new JSONObject("{notice_content:'社区规则更新：请文明发帖'}"));
        StubServer.insert("notice", new JSONObject("{notice_content:'元旦活动开始报名'}"));
        // The two inserted notices reach the app through syncUpdates; the message centre's row at
        // position 1 then opens the notice screen.
        SyncManager.syncUpdates(app, app);
        MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppStartTest.show(centre.getWindow().getDecorView(), "25-message-centre");
        assertTrue(texts(centre), texts(centre).startsWith("消息中心 | 公告"));
        ListView rows = find(centre.getWindow().getDecorView(), ListView.class).get(0);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        NoticeActivity notices = next(centre, NoticeActivity.class);
        // the server's notices, kept by the sync in the local store, oldest first
        assertTrue(texts(notices), texts(notices).matches("公告 \\| .* \\| 社区规则更新：请文明发帖 \\| .* \\| 元旦活动开始报名"));
    }

    /** Opens a list from its community cell, then its first row, and waits for the detail to show text. */
    static Activity openFirst(Activity main, int cell, String text) throws Exception {
        main.findViewById(cell).performClick();
        Activity list = next(main, Activity.class);
        ListView rows = find(list.getWindow().getDecorView(), ListView.class).get(0);
        // The wait needs text and at least one item beyond headers and footers: with one header
        // and no footer, getCount must reach 2; position 1 is then clicked with child 1 as its
        // view.
        waitFor("the list rows", () -> !texts(list).isEmpty() && rows.getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Activity detail = next(list, Activity.class);
        waitForText(detail, text);
        AppStartTest.show(detail.getWindow().getDecorView(), "detail");
        return detail;
    }

    /** Writes a comment on the WriteCommentActivity `from` opened last and sends it. */
    static void comment(Activity from, String text) throws Exception {
        // The caller must click a write button or comment cell on from first, so that from has
        // started a WriteCommentActivity for pick to take.
        pick(from, WriteCommentActivity.class, write -> {
            ((EditText) write.findViewById(R.id.content_edit)).setText(text);
            write.findViewById(R.id.actionButton).performClick();
        });
    }
}
