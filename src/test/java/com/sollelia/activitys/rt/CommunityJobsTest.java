/*
 * Drives the app's community screens end to end under Robolectric. Each test seeds users and posts
 * through the app's own request classes, signs in, builds or follows activities, clicks views, and
 * asserts on the text laid out on screen. A screen started for a result is opened with
 * JobSteps.next, and pick hands its result back, so the parent screen gets the same callback it
 * would on a device. postAs swaps the shared Declare.accessToken for the length of one request, so
 * seeding happens on the test thread between screen steps. find and texts walk the decor view
 * tree, and waitForText waits through JobSteps.waitFor until the background-loaded content
 * appears.
 */
package com.sollelia.activitys.rt;

import static com.sollelia.activitys.JobSteps.collectTexts;
import static com.sollelia.activitys.JobSteps.next;
import static com.sollelia.activitys.JobSteps.signIn;
import static com.sollelia.activitys.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.db.FriendListDao;
import app.db.ReplyDao;
import app.rt.AddRtRequest;
import app.user.AddUser;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.ServerTestBase;
import com.sollelia.activitys.MainActivity;
import com.sollelia.activitys.UserReportActivity;
import com.sollelia.activitys.newrt.AtUserActivity;
import com.sollelia.activitys.newrt.DraftActivity;
import com.sollelia.activitys.newrt.NewRtActivity;
import com.sollelia.activitys.rt.view.RtCellView;
import com.sollelia.activitys.ucontent.UContentActivity;
import com.sollelia.model.PlayerProfile;
import com.sollelia.view.PullRefreshListView;
import com.sollelia.view.CheckBoxRelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The community jobs 18-21: posts by group, writing posts, my posts, a user's page. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest extends ServerTestBase {

    @Test
    public void job18BrowseAGroupOpenAPostReplyLikeAndCollect() throws Exception {
        // A topic id of 0 makes postAs create a new topic rather than a reply. The returned id is
        // the topic that the reply below points at.
        int topic = postAs(newUser("老王").getAccessToken(), 0, 0, "戒烟第三天，坚持住");
        AddUser li = newUser("小李");
        // Seeded in group 1, so the group screen can be checked to leave it out.
        postAs(li.getAccessToken(), 1, 0, "别的小组的帖子");
        // A reply in group 0 to the seeded topic. It must not show as a row of its own in the
        // group list, but it does show on the post page.
        postAs(li.getAccessToken(), 0, topic, "一起加油");
        signIn("13800000018", "secret18");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onTabSelected(1);
        // Idling the main looper for a second lets the tab's delayed posts run before the click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.findViewById(R.id.healheme_tv_amoking).performClick();
        GroupRtActivity group = next(main, GroupRtActivity.class);
        waitForText(group, "戒烟第三天");
        // The group list must hold neither the other group's topic nor the reply.
        assertTrue("only group 0's topics", !texts(group).contains("别的小组") && !texts(group).contains("一起加油"));

        // Opens the first post cell, which is the seeded topic in group 0.
        find(group.getWindow().getDecorView(), RtCellView.class).get(0).findViewById(R.id.detail_layout).performClick();
        ViewRtActivity view = next(group, ViewRtActivity.class);
        waitForText(view, "一起加油");
        // The reply button starts NewRtActivity for a result. write fills it in, sends it and
        // passes the result back to the post page.
        view.findViewById(R.id.replyrl).performClick();
        write(view, "加油，我也在戒");
        waitForText(view, "加油，我也在戒");
        // opened again, the server gives the replies newest first, where the app put the new one
        find(group.getWindow().getDecorView(), RtCellView.class).get(0).findViewById(R.id.detail_layout).performClick();
        // The post is opened again from the group list, so its replies come from a fresh load.
        ViewRtActivity again = next(group, ViewRtActivity.class);
        waitForText(again, "加油，我也在戒");
        // In the reloaded page's text order, the new reply must come before the seeded one.
        assertTrue(texts(again), texts(again).indexOf("加油，我也在戒") < texts(again).indexOf("一起加油"));
        // Likes the post, then collects it through the toolbar menu item on the same page.
        view.findViewById(R.id.attituderl).performClick();
        ((Toolbar) view.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_attitude, 0);

        // the collection lists it with the server's counts: 2 replies, 1 like; 3 make it a chosen post
        MyCollectRtActivity collected = Robolectric.buildActivity(MyCollectRtActivity.class).setup().get();
        waitForText(collected, "戒烟第三天");
        assertTrue(texts(collected), texts(collected).contains("回复 | 2 | 赞 | 1"));
        ChosenRtActivity chosen = Robolectric.buildActivity(ChosenRtActivity.class).setup().get();
        waitForText(chosen, "戒烟第三天");
    }

    @Test
    public void job19WriteAPostWithImagesAtAUserAndADraft() throws Exception {
        AddUser wang = newUser("老王");
        signIn("13800000019", "secret19");
        // follow 老王 from his page, so that he is among the users to @
        ViewUserActivity page = Robolectric.buildActivity(ViewUserActivity.class,
                new Intent().putExtra("userid", wang.getUserId()).putExtra("username", "老王")).setup().get();
        waitForText(page, "老王");
        page.findViewById(R.id.follow_layout).performClick();
        // The follow is written to the local friend list in the background. Waiting on that table
        // ensures the @ picker will find the user.
        waitFor("the follow stored", () -> new FriendListDao(page).countFriends(wang.getUserId()) > 0);

        // Passing group 0 as the groupid extra puts the new topic in the group this screen lists.
        GroupRtActivity group = Robolectric.buildActivity(GroupRtActivity.class, new Intent().putExtra("groupid", 0))
                .setup().get();
        ((Toolbar) group.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_new_rt, 0);
        NewRtActivity edit = next(group, NewRtActivity.class);
        // Sending with no text and no image is refused with a toast, and the editor stays open.
        edit.findViewById(R.id.action_button).performClick();
        assertEquals("请输入内容或添加图片", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.content_edit)).setText("今天一根没抽，晚上跑了五公里");
        // Granting both permissions up front lets the image picker open without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES);
        edit.findViewById(R.id.add_image).performClick();
        // Calls the picture selector's static result listener directly with two real PNG files, as
        // if the user had picked them.
        PictureSelectionConfig.listener.onResult(List.of(picked(edit, "a.png"), picked(edit, "b.png")));
        edit.findViewById(R.id.back_button).performClick();
        // Backing out of a non-empty editor shows a dialog. Its neutral button closes the editor,
        // and the text then turns up in the draft list below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor("edit closed", edit::isFinishing);

        ((Toolbar) group.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_new_rt, 0);
        // The start request is peeked before next consumes it, so the editor's result can be
        // routed to the group screen afterwards.
        Intent newRt = shadowOf(group).peekNextStartedActivityForResult().intent;
        NewRtActivity again = next(group, NewRtActivity.class);
        // the draft list is read on an AsyncTask and handed to its adapter in onPostExecute: run it
        // inline, so that no layout falls between the two
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        again.findViewById(R.id.draft_button).performClick();
        pick(again, DraftActivity.class, drafts -> {
            assertTrue(texts(drafts).contains("今天一根没抽"));
            ListView list = find(drafts.getWindow().getDecorView(), ListView.class).get(0);
            // Clicks the row at position 1. The assertion after pick shows that this restores the
            // saved text.
            list.performItemClick(list.getChildAt(1), 1, 1);
        });
        assertEquals("今天一根没抽，晚上跑了五公里", ((EditText) again.findViewById(R.id.content_edit)).getText().toString());
        again.findViewById(R.id.at_user).performClick();
        pick(again, AtUserActivity.class, at -> {
            assertTrue(texts(at).contains("老王"));
            // Clicks every checkbox row, so each user offered for @ is chosen before confirming.
            for (CheckBoxRelativeLayout row : find(at.getWindow().getDecorView(), CheckBoxRelativeLayout.class)) {
                row.performClick();
            }
            at.findViewById(R.id.actionButton).performClick();
        });
        again.findViewById(R.id.action_button).performClick();
        waitFor("again closed", again::isFinishing);
        // Hands the editor's result to the group screen the way pick does, so the group list adds
        // the new topic.
        shadowOf(group).receiveResult(newRt, shadowOf(again).getResultCode(),
                shadowOf(again).getResultIntent());
        // the new topic heads the group's list, with the @ name; the server kept both images
        assertTrue(texts(group), texts(group).contains("今天一根没抽，晚上跑了五公里 @老王"));
        // Reads the post back from the local ReplyDao by the newrtid extra of the editor's result,
        // using 0 if the extra is missing.
        PlayerProfile post = new ReplyDao(group).queryRt(1, shadowOf(again).getResultIntent().getIntExtra("newrtid", 0));
        assertEquals(2, post.getWins());
    }

    @Test
    public void job20MyTopicsAndMyRepliesPinDeleteAndEmpty() throws Exception {
        // A topic by another user. It is replied to below and must stay out of this user's topic
        // list.
        int topic = postAs(newUser("老王").getAccessToken(), 0, 0, "老王的帖子");
        signIn("13800000020", "secret20");
        for (String text : new String[] {"我的帖子一", "我的帖子二", "我的帖子三"}) {
            // Declare.accessToken now holds the signed-in user's token, so postAs posts as that
            // user in group 2. postAs puts the same token back afterwards.
            postAs(Declare.accessToken, 2, 0, text);
        }
        postAs(Declare.accessToken, 0, topic, "回复老王");
        // newest first: pin the oldest, delete the newest
        MySendTopicActivity topics = Robolectric.buildActivity(MySendTopicActivity.class).setup().get();
        waitForText(topics, "我的帖子一");
        assertTrue(!texts(topics).contains("老王的帖子") && !texts(topics).contains("回复老王"));
        List<RtCellView> cells = find(topics.getWindow().getDecorView(), RtCellView.class);
        // With newest first, cell 2 is the oldest topic and cell 0 the newest. The bottom layout
        // pins a cell, and the action button asks to delete it.
        cells.get(2).findViewById(R.id.bottom_layout).performClick();
        cells.get(0).findViewById(R.id.msg_action_btn).performClick();
        // The positive button confirms the delete. awaitAppThreads lets the request finish before
        // the list is built again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitAppThreads();
        MySendTopicActivity again = Robolectric.buildActivity(MySendTopicActivity.class).setup().get();
        waitForText(again, "我的帖子一");
        String shown = texts(again);
        // Only the first two topics remain, with the pinned oldest one shown above the newer one.
        assertTrue(shown, !shown.contains("我的帖子三") && shown.indexOf("我的帖子一") < shown.indexOf("我的帖子二"));
        // without the pinned one, a full page of 25 and none after it: loading more repeats no row
        find(again.getWindow().getDecorView(), RtCellView.class).get(0).findViewById(R.id.msg_action_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitAppThreads();
        // One topic is left, so 24 more make exactly 25.
        for (int k = 0; k < 24; k++) {
            postAs(Declare.accessToken, 2, 0, "更多的帖子" + k);
        }
        MySendTopicActivity full = Robolectric.buildActivity(MySendTopicActivity.class).setup().get();
        waitForText(full, "更多的帖子23");
        PullRefreshListView more = full.findViewById(R.id.lv_conversationfeed);
        ListView rows = more.getRefreshableView();
        int count = rows.getAdapter().getCount();
        assertEquals(25, full.topics.size());
        // Reports the last row as visible and then the scroll as idle, the two calls that make the
        // list ask for the next page.
        more.onScroll(rows, 0, count, count);
        more.onScrollStateChanged(rows, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        awaitAppThreads();
        ShadowLooper.idleMainLooper();
        // The next page brings nothing, so the count stays at 25 and no row is added twice.
        assertEquals(25, full.topics.size());

        // my replies show the topic replied to; deleting the last leaves the empty view
        MySendReplyActivity replies = Robolectric.buildActivity(MySendReplyActivity.class).setup().get();
        // A reply row shows the reply together with the author and text of the topic it answers.
        waitForText(replies, "回复老王 (戒烟新手) | 老王: 老王的帖子");
        find(replies.getWindow().getDecorView(), RtCellView.class).get(0).findViewById(R.id.msg_action_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitAppThreads();
        MySendReplyActivity none = Robolectric.buildActivity(MySendReplyActivity.class).setup().get();
        // After the only reply is deleted, a freshly built screen shows the empty view's text.
        waitForText(none, "这里还没有内容");
    }

    @Test
    public void job21AUsersPageFollowRemarkAndReport() throws Exception {
        AddUser wang = newUser("老王");
        postAs(wang.getAccessToken(), 0, 0, "老王的帖子");
        signIn("13800000021", "secret21");
        UContentActivity feed = Robolectric.buildActivity(UContentActivity.class).setup().get();
        waitForText(feed, "老王的帖子");
        ListView list = find(feed.getWindow().getDecorView(), ListView.class).get(0);
        // Clicks position 1, the row holding the seeded post, and follows the ViewRtActivity it
        // starts.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ViewRtActivity post = next(feed, ViewRtActivity.class);
        waitForText(post, "老王的帖子");
        post.findViewById(R.id.user_photo_image).performClick();
        ActivityController<ViewUserActivity> shown = Robolectric.buildActivity(ViewUserActivity.class,
                shadowOf(post).getNextStartedActivity()).setup();
        ViewUserActivity page = shown.get();
        waitForText(page, "老王 | 地区未知");
        page.findViewById(R.id.follow_layout).performClick();
        waitForText(page, "已关注");
        // After the label changes, the follow must also be in the local friend list.
        assertTrue(new FriendListDao(page).countFriends(wang.getUserId()) > 0);

        // a remark replaces the name on his page, the original name under it
        page.findViewById(R.id.remark_layout).performClick();
        UpdateRemarkUserActivity remark = next(page, UpdateRemarkUserActivity.class);
        ((EditText) remark.findViewById(R.id.et_input_name)).setText("王师傅");
        remark.findViewById(R.id.actionButton).performClick();
        assertTrue(remark.isFinishing());
        // Saving the remark finishes the editor at once. The page shows the remark only after this
        // pause and resume.
        shown.pause().resume();
        assertTrue(texts(page), texts(page).contains("王师傅 | 地区未知 | 原名：老王"));

        // reporting his post: no reason chosen is refused, then sent
        ((Toolbar) post.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.backbtn, 0);
        UserReportActivity report = next(post, UserReportActivity.class);
        // Sending with no reason checked is refused with a toast, and the screen stays open.
        report.findViewById(R.id.actionButton).performClick();
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        ((android.widget.CompoundButton) report.findViewById(R.id.reasonbutton2)).setChecked(true);
        ((EditText) report.findViewById(R.id.descriptionedit)).setText("发广告");
        report.findViewById(R.id.actionButton).performClick();
        // After a reason is checked, sending closes the screen and a success toast follows.
        waitFor("report closed", report::isFinishing);
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Writes a 40 by 30 PNG into the activity's cache dir. Its path is used as both the path and
     * the compressed path of a LocalMedia, so the media points at a file that exists.
     */
    static LocalMedia picked(Activity activity, String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setCompressPath(file.getPath());
        return media;
    }

    // ---- helpers ----

    /** A user made by the app's own first-start call, other than the one signed in; gives its token. */
    public static AddUser newUser(String name) {
        AddUser add = new AddUser();
        // addUser returning 0 is treated as success. The AddUser object keeps the new user's token
        // and id for the caller.
        assertEquals(0, add.addUser(name, "device", 0));
        return add;
    }

    /** Posts a topic in a group as the user with the token, through the app's request; gives its id. */
    public static int postAs(String token, int group, int topic, String text) {
        // The shared token is saved here, replaced with the given user's token for the request,
        // and restored after it.
        String mine = Declare.accessToken;
        Declare.accessToken = token;
        AddRtRequest add = new AddRtRequest(RuntimeEnvironment.getApplication());
        // A nonzero topic sets the reply flag to 1 and is passed in two argument positions. Group
        // and text are the only other real values given.
        assertEquals(0, add.addRt("", "", 0, "", topic > 0 ? 1 : 0, topic, topic, 0, "", group, 0, 0, text, "", "", "", "", "", "", "", "", "", ""));
        Declare.accessToken = mine;
        // The id comes from the request's parsed result: the new topic's or reply's id.
        return add.getRtInfo().getId();
    }

    /** Writes text on the NewRtActivity `from` opened last, sends it and hands the result back. */
    public static void write(Activity from, String text) throws Exception {
        pick(from, NewRtActivity.class, edit -> {
            ((EditText) edit.findViewById(R.id.content_edit)).setText(text);
            edit.findViewById(R.id.action_button).performClick();
        });
    }

    /** Opens the screen `from` started for a result, lets act finish it, and hands the result back. */
    public static <T extends Activity> void pick(Activity from, Class<T> type, java.util.function.Consumer<T> act)
            throws Exception {
        // The intent is peeked, not taken, before next opens the screen, so it can later be passed
        // to receiveResult as the request being answered.
        Intent request = shadowOf(from).peekNextStartedActivityForResult().intent;
        T screen = next(from, type);
        act.accept(screen);
        // act may only start the finish. Waiting until the screen is finishing lets a background
        // send complete before the result is read.
        waitFor("screen closed", screen::isFinishing);
        shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Walks depth-first, parent before children, so matches come back in tree order. The root
     * itself counts if it matches.
     */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** Waits until the screen shows the text. */
    public static void waitForText(Activity screen, String text) {
        waitFor(text, () -> texts(screen).contains(text));
    }

    /** Lays the screen out on a phone-sized window and gives the texts it shows. */
    public static String texts(Activity activity) {
        // Measuring and laying out at 1080 by 2160 first makes the list views build their rows,
        // which collectTexts then reads. The texts are joined with " | ", the separator the
        // assertions match on.
        View view = activity.getWindow().getDecorView();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 2160);
        List<String> out = new ArrayList<>();
        collectTexts(view, out);
        return String.join(" | ", out);
    }
}
