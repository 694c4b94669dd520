/*
 * Drives a member of a joined tribe through the tribe's posts under Robolectric against the test
 * server. The post list is opened from the chat toolbar's menu, an empty post is refused, two
 * posts are written, the detail of one row is opened and checked for layout, and a reply is sent
 * and then read back through the server call get_tribe_rt_reply. Posting and replying share write:
 * each compose screen is started by a click on its opener first, then reached with next from that
 * opener.
 */
package com.sollelia.activitys.tribe.rt;

import static com.sollelia.activitys.JobSteps.next;
import static com.sollelia.activitys.JobSteps.call;
import static com.sollelia.activitys.tribe.TribeJobsTest.joinedTribe;
import static com.sollelia.activitys.tribe.TribeJobsTest.returnResult;
import static com.sollelia.activitys.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.activitys.AppStartTest;
import com.sollelia.ServerTestBase;
import com.sollelia.activitys.newrt.NewRtActivity;
import com.sollelia.activitys.newrt.views.TitleBarView;
import com.sollelia.activitys.tribe.TribeMessageActivity;
import com.sollelia.model.PlayerProfile;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 29: a tribe's posts and their replies, from the tribe chat's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class TribePostJobsTest extends ServerTestBase {

    /** Writes a post or reply in NewRtActivity (opened by the given screen) and sends it. */
    static void write(Activity from, String text) throws Exception {
        // next finds the NewRtActivity that from started, so a menu or reply click must come just
        // before write.
        NewRtActivity compose = next(from, NewRtActivity.class);
        ((EditText) compose.findViewById(R.id.content_edit)).setText(text);
        ((TitleBarView) compose.findViewById(R.id.title_bar)).actionButton.performClick();
        // Sending finishes the compose screen; waitFor polls until it is finishing, and the label
        // names the text whose send is awaited.
        waitFor("sent: " + text, compose::isFinishing);
        // The finished compose screen is passed to returnResult with its opener.
        returnResult(from, compose);
    }

    @Test
    public void job29_tribePosts() throws Exception {
        // The controller is kept so the chat screen can be paused at the end.
        ActivityController<TribeMessageActivity> member = joinedTribe("夜跑戒烟群");
        ((Toolbar) member.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_tribe_rt, 0);
        TribeRtListActivity posts = next(member.get(), TribeRtListActivity.class);
        // Runs the next second of main-looper work so the list can load before its menu is used.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Toolbar bar = posts.findViewById(R.id.toolbar);
        bar.getMenu().performIdentifierAction(R.id.done_action_item, 0);
        // This compose screen is submitted with no text; it stays open, so the toast is its only
        // check and write is not used.
        NewRtActivity empty = next(posts, NewRtActivity.class);
        ((TitleBarView) empty.findViewById(R.id.title_bar)).actionButton.performClick();
        assertEquals(empty.getString(R.string.rt_content_empty), ShadowToast.getTextOfLatestToast());
        // Each post needs the menu action again, because write waits for the previous compose
        // screen to finish.
        bar.getMenu().performIdentifierAction(R.id.done_action_item, 0);
        write(posts, "今晚夜跑五公里，有人一起吗");
        bar.getMenu().performIdentifierAction(R.id.done_action_item, 0);
        write(posts, "跑完步一点也不想抽烟");
        // The later post sits at index 0, so rts holds the newest first.
        assertEquals(2, posts.rts.size());
        assertEquals("跑完步一点也不想抽烟", ((PlayerProfile) posts.rts.get(0)).getPhone());

        ListView list = posts.listView.getRefreshableView();
        // Lets the rows lay out so getChildAt has views to return.
        ShadowLooper.idleMainLooper();
        // getChildAt counts the ListView's laid-out child views, header rows included, so index 2
        // is not an rts index.
        list.getChildAt(2).findViewById(R.id.containerLayout).performClick();
        TribeRtDetailActivity detail = next(posts, TribeRtDetailActivity.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the author's small photo, and beside it the name, on the screen
        AppStartTest.show(detail.getWindow().getDecorView(), "29-tribe-post");
        View name = detail.findViewById(R.id.nickname_text);
        int[] at = new int[2];
        name.getLocationOnScreen(at);
        // The name must have a width and end within the window: left x plus width may not pass the
        // decor view's width.
        assertTrue(name.getWidth() > 0 && at[0] + name.getWidth() <= detail.getWindow().getDecorView().getWidth());
        // one header row: the tribe author's photo stands where a community post's photo does
        int[] photo = new int[2];
        detail.findViewById(R.id.head_photo).getLocationOnScreen(photo);
        detail.findViewById(R.id.user_photo_image).getLocationOnScreen(at);
        // Equal screen y for both photos means they share one header row.
        assertEquals(at[1], photo[1]);
        detail.replyLayout.performClick();
        write(detail, "我也去，八点见");
        // After the single reply, getHp on the shown post reads 1.
        assertEquals(1, detail.rt.getHp());
        // getExp supplies the topic id, and Declare.accessToken the signed-in session.
        JSONObject replies = call("get_tribe_rt_reply", new JSONObject().put("topic_id", detail.rt.getExp())
                .put("access_token", Declare.accessToken));
        assertEquals("我也去，八点见", replies.getJSONArray("rts").getJSONObject(0).getString("rt_content"));
        member.pause();
    }
}
