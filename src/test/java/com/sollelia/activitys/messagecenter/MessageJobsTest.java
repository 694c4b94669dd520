/*
 * Drives the messaging screens end to end under Robolectric, with each test acting on both sides
 * of a conversation. A test creates server accounts with account, posts as other users through
 * callAs, and signs in on the simulated phone with signIn. It then reaches screens from the mine
 * or home tab, clicks their views, and checks the list rows, the toasts, the local DAOs and the
 * server's own lists. Network work finishes off the main thread, so most checks poll with waitFor
 * instead of asserting at once. Each test uses its own phone numbers, so tests share no accounts.
 * Within a test the order matters: signIn switches the phone to that user, and the screens opened
 * afterwards act as that user.
 */
package com.sollelia.activitys.messagecenter;

import static com.sollelia.activitys.myuser.UserListJobsTest.account;
import static com.sollelia.activitys.myuser.UserListJobsTest.app;
import static com.sollelia.activitys.myuser.UserListJobsTest.callAs;
import static com.sollelia.activitys.myuser.UserListJobsTest.findUser;
import static com.sollelia.activitys.myuser.UserListJobsTest.fromMineTab;
import static com.sollelia.activitys.myuser.UserListJobsTest.leave;
import static com.sollelia.activitys.myuser.UserListJobsTest.next;
import static com.sollelia.activitys.myuser.UserListJobsTest.row;
import static com.sollelia.activitys.myuser.UserListJobsTest.rows;
import static com.sollelia.activitys.myuser.UserListJobsTest.serverList;
import static com.sollelia.activitys.myuser.UserListJobsTest.signIn;
import static com.sollelia.activitys.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.sollelia.R;
import com.sollelia.ServerTestBase;
import com.sollelia.activitys.AppStartTest;
import com.sollelia.activitys.JobSteps;
import com.sollelia.activitys.MainActivity;
import com.sollelia.activitys.makeplan.LastSmokingTimeActivity;
import com.sollelia.activitys.member.MemberActivity;
import com.sollelia.activitys.mgroup.MGroupMessageActivity;
import com.sollelia.activitys.friendmessage.FriendMessageActivity;
import com.sollelia.activitys.friendmessage.StrangerMessageActivity;
import com.sollelia.activitys.myuser.MyFriendListActivity;
import com.sollelia.activitys.rt.ViewRtActivity;
import com.sollelia.activitys.rt.ViewUserActivity;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.db.FriendMessageDao;
import app.db.UserListStore;
import app.db.UserMessageDao;
import app.groupmsg.GetMgroupMessageRequest;
import server.PaidMembers;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 32-34: friend chat and stranger messages, the message centre with user messages, and the
 * member group chat, driven through their screens against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends ServerTestBase {

    /** Types text into a chat screen's input bar and presses send. */
    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.innnerEditText)).setText(text);
        // The text is set before the click because the send button reads the input field when
        // pressed. A valid send adds its row later, so callers poll the row count; whitespace-only
        // text is refused at once with a toast.
        chat.findViewById(R.id.sendButton).performClick();
    }

    /** The messages with the given user the app holds on this phone. */
    static int messagesWith(int userId) {
        // Reads the local database, not the server, so the count shows what a sign-in or sync has
        // stored on the phone. The four -1 values and false are passed the same way in every call
        // here.
        return new FriendMessageDao(app()).countMessages(userId, -1, -1, -1, -1, false);
    }

    /**
     * Both FriendMessageActivity and MGroupMessageActivity keep their messages under
     * R.id.messageListView, so one helper serves every chat screen in these tests.
     */
    static ListView chatRows(Activity chat) {
        return chat.findViewById(R.id.messageListView);
    }

    @Test
    public void chatWithAFriendAndReadStrangerMessages() throws Exception {
        // account returns the server user id, which callAs, serverList and messagesWith take
        // later.
        int a = account("13900000011", "pw-a", "小王");
        int b = account("13900000012", "pw-b", "跑步的小李");

        // A follows B from B's profile and says hello twice (an empty message first).
        MainActivity main = signIn("13900000011", "pw-a");
        MyFriendListActivity friends = fromMineTab(main, R.id.friend_cell, MyFriendListActivity.class);
        ViewUserActivity profile = findUser(friends, "小李", "跑步的小李");
        profile.findViewById(R.id.follow_layout).performClick();
        // The follow reaches the server asynchronously, so the test polls A's attention list (type
        // 0) until B's name appears.
        waitFor("followed", () -> serverList(a, "get_attention_user1", "type", 0).contains("跑步的小李"));
        profile.findViewById(R.id.chat_layout).performClick();
        FriendMessageActivity chat = next(profile, FriendMessageActivity.class);
        // Two spaces count as empty, so only the toast appears and the later row counts start at
        // 1.
        send(chat, "  ");
        assertEquals(chat.getString(R.string.message_edit_emptyerror), ShadowToast.getTextOfLatestToast());
        send(chat, "你好，我是小王");
        waitFor("first sent", () -> rows(chatRows(chat)).getCount() == 1);
        send(chat, "一起戒烟吧");
        waitFor("second sent", () -> rows(chatRows(chat)).getCount() == 2);
        assertTrue(row(chatRows(chat), 1).contains("一起戒烟吧"));
        // And a picture from the gallery.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES);
        // Pressing the image button opens the picker. The test then answers through the picker
        // library's static result listener, as if the 120 by 80 PNG written below had been chosen.
        chat.findViewById(R.id.imageButton).performClick();
        File picture = new File(chat.getCacheDir(), "run.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The width of 120 is what the server check below finds as photo_width, which proves
            // the picture reached the server with its size.
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setCompressPath(picture.getPath());
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        waitFor("picture sent", () -> rows(chatRows(chat)).getCount() == 3);
        // Fetched as A, so the server's copy of the A to B conversation holds both texts and the
        // picture.
        String sent = callAs(a, "get_friend_message", new JSONObject().put("user_id", a).put("to_user_id", b)).toString();
        assertTrue(sent.contains("你好，我是小王") && sent.contains("一起戒烟吧") && sent.contains("\"photo_width\":120"));
        // A takes the second message back: long press, the first choice.
        rows(chatRows(chat)).getView(1, null, chatRows(chat)).findViewById(R.id.friendmessage_left_messagetext)
                .performLongClick();
        // The long press opens a popup of choices, which the shadow application returns as its
        // latest popup window; position 0 is the take-back choice.
        ListView choices = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        choices.performItemClick(null, 0, 0);
        // The local list drops the row at once, going from 3 to 2, while the server's removal is
        // polled on the next line.
        assertEquals(2, rows(chatRows(chat)).getCount());
        waitFor("taken back", () -> !serverList(a, "get_friend_message", "user_id", a).contains("一起戒烟吧"));

        // The chat is closed before the phone switches user, so it does not keep running as A.
        leave(chat);

        // B, who follows nobody, finds them among the stranger messages and answers.
        main = signIn("13900000012", "pw-b");
        // A sent three messages and took one back, so B's sign-in sync stores 3 - 1 = 2: the first
        // greeting and the picture.
        waitFor("B's messages fetched", () -> messagesWith(a) == 2);
        MessageCenterActivity centre = fromMineTab(main, R.id.message_icon, MessageCenterActivity.class);
        ListView centreRows = centre.listView.getRefreshableView();
        // The centre shows three fixed entries before any conversation. The click positions run
        // one ahead of the row() index for the same entry, as row 3 and position 4 below show, so
        // position 3 opens the third entry, the stranger messages.
        assertEquals(3, rows(centreRows).getCount());
        centreRows.performItemClick(null, 3, 0);
        StrangerMessageActivity strangers = next(centre, StrangerMessageActivity.class);
        ListView strangerRows = strangers.findViewById(R.id.messageListView);
        // The same two messages appear here because B follows nobody, so A counts as a stranger.
        assertEquals(2, rows(strangerRows).getCount());
        assertTrue(row(strangerRows, 0).contains("你好，我是小王"));
        // The second row, the picture, shows the reply action. Its strangermessage_addfriend view
        // opens a chat with the sender, and on failure the assertion prints the row's text.
        assertTrue(row(strangerRows, 1), row(strangerRows, 1).contains("| 回复 | "));
        rows(strangerRows).getView(1, null, strangerRows).findViewById(R.id.strangermessage_addfriend).performClick();
        FriendMessageActivity reply = next(strangers, FriendMessageActivity.class);
        send(reply, "好啊，明天一起");
        waitFor("reply sent", () -> rows(chatRows(reply)).getCount() == 1);
        leave(reply);
        // The open chat below asks for rows after its last one's time, which the server gives to
        // the second: B's next message comes a second after this reply, as from a person.
        Thread.sleep(1000);

        // A sees B's answer as a conversation in the message centre and opens it.
        main = signIn("13900000011", "pw-a");
        // A's phone needs B's three messages: A's two remaining ones plus B's reply. It also needs
        // B in the user store, since A follows B, before the centre lists the conversation.
        waitFor("A's messages and friends fetched", () -> messagesWith(b) == 3 && new UserListStore(app()).hasUser(b));
        centre = fromMineTab(main, R.id.message_icon, MessageCenterActivity.class);
        centreRows = centre.listView.getRefreshableView();
        // Four rows: the three fixed entries plus the conversation with B. Its preview is the
        // latest message, the reply.
        assertEquals(4, rows(centreRows).getCount());
        assertTrue(row(centreRows, 3).contains("好啊，明天一起"));
        centreRows.performItemClick(null, 4, 0);
        FriendMessageActivity again = next(centre, FriendMessageActivity.class);
        // Three messages: A's greeting and picture, then B's reply as the last row.
        assertEquals(3, rows(chatRows(again)).getCount());
        assertTrue(row(chatRows(again), 2).contains("好啊，明天一起"));
        // What B sends meanwhile from their phone shows up in the open chat.
        callAs(b, "add_friend_message", new JSONObject().put("to_user_id", a).put("message_content", "几点？")
                .put("photo_base64", "").put("meme_key", ""));
        // Nothing on this phone sends the new message; it appears only because the open chat
        // fetches from the server while it is showing, and the count goes from 3 to 4.
        waitFor("live message", () -> rows(chatRows(again)).getCount() == 4);
        assertTrue(row(chatRows(again), 3).contains("几点？"));
    }

    @Test
    public void userMessagesInTheMessageCentre() throws Exception {
        int a = account("13900000021", "pw-a", "小王");
        int b = account("13900000022", "pw-b", "小李");
        int c = account("13900000023", "pw-c", "小张");
        // From their own phones: A posts a topic, B replies to it, C mentions A in a post.
        int topic = callAs(a, "add_rt", new JSONObject().put("rt_type", 0).put("rt_content", "戒烟第一天"))
                .getJSONObject("new_rt").getInt("rt_id");
        // topic_id and parent_id both point at A's topic, which makes B's post a reply to it; the
        // reply becomes a user message for A.
        callAs(b, "add_rt", new JSONObject().put("rt_type", 0).put("topic_id", topic).put("parent_id", topic)
                .put("rt_content", "加油，坚持住"));
        // at_users carries A's id as text, which makes C's post a mention of A.
        int post = callAs(c, "add_rt", new JSONObject().put("rt_type", 0).put("at_users", String.valueOf(a))
                .put("rt_content", "@小王 一起来")).getJSONObject("new_rt").getInt("rt_id");

        // Signing in fetches both; the message centre's second row opens them.
        MainActivity main = signIn("13900000021", "pw-a");
        // One reply plus one mention make two user messages, read from the first page of 30 in the
        // local store.
        waitFor("user messages fetched", () -> new UserMessageDao(app()).queryMessages(0, 30).size() == 2);
        MessageCenterActivity centre = fromMineTab(main, R.id.message_icon, MessageCenterActivity.class);
        ListView centreRows = centre.listView.getRefreshableView();
        // Row 1 is the personal-message entry, and its unread badge shows because neither message
        // has been opened.
        assertTrue(row(centreRows, 1).contains(centre.getString(R.string.personal_message)));
        assertEquals(View.VISIBLE, rows(centreRows).getView(1, null, centreRows).findViewById(R.id.unread_badge)
                .getVisibility());
        centreRows.performItemClick(null, 2, 0);
        assertEquals(0, app().getSettings().getBatchSize());
        UserMessageActivity inbox = next(centre, UserMessageActivity.class);
        ListView inboxRows = inbox.listView.getRefreshableView();
        assertEquals(2, rows(inboxRows).getCount());
        // C's mention with its text, B's reply with the topic it answers; each opens its post.
        for (int k = 0; k < 2; k++) {
            // The two rows are not asserted in a fixed order, so each row is sorted out by its
            // sender's name before its text is checked.
            boolean mention = row(inboxRows, k).startsWith("小张");
            assertTrue(row(inboxRows, k), mention ? row(inboxRows, k).contains("@小王 一起来")
                    : row(inboxRows, k).startsWith("小李") && row(inboxRows, k).contains("戒烟第一天"));
            // Row k is clicked at position k + 1, the same offset as in the message centre.
            inboxRows.performItemClick(null, k + 1, 0);
            // The shadow records the started intent without opening the screen. A mention opens
            // C's post itself, while a reply opens the topic it answers.
            Intent open = shadowOf(inbox).getNextStartedActivity();
            assertEquals(ViewRtActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(mention ? post : topic, open.getIntExtra("topicid", 0));
        }

        // A long press on the row offers to delete them all.
        centreRows.getOnItemLongClickListener().onItemLongClick(centreRows, null, 2, 0);
        // The long press on the centre row shows a popup whose first choice carries the
        // really_delete text.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView choices = popup.getContentView().findViewById(R.id.listView);
        assertTrue(row(choices, 0).contains(centre.getString(R.string.really_delete)));
        choices.performItemClick(null, 0, 0);
        // Confirming empties the local store at once, so the inbox opened again on the next lines
        // has no rows.
        assertEquals(0, new UserMessageDao(app()).queryMessages(0, 30).size());
        centreRows.performItemClick(null, 2, 0);
        assertEquals(0, rows(next(centre, UserMessageActivity.class).listView.getRefreshableView()).getCount());
    }

    @Test
    public void userMessagesPastTheFirstPageOfThirtyLoadOnScroll() throws Exception {
        int a = account("13900000024", "pw-a", "小王");
        int c = account("13900000025", "pw-c", "小张");
        // 31 mentions, one more than the inbox's first page of 30, so exactly one row is left for
        // the scroll to load.
        for (int k = 0; k < 31; k++) {
            callAs(c, "add_rt", new JSONObject().put("rt_type", 0).put("at_users", String.valueOf(a))
                    .put("rt_content", "@小王 第" + k + "天"));
        }
        MainActivity main = signIn("13900000024", "pw-a");
        // A limit of 40 is used so the query can return all 31 stored messages, not just a page.
        waitFor("user messages fetched", () -> new UserMessageDao(app()).queryMessages(0, 40).size() == 31);
        MessageCenterActivity centre = fromMineTab(main, R.id.message_icon, MessageCenterActivity.class);
        centre.listView.getRefreshableView().performItemClick(null, 2, 0);
        UserMessageActivity inbox = next(centre, UserMessageActivity.class);
        ListView inboxRows = inbox.listView.getRefreshableView();
        assertEquals(30, rows(inboxRows).getCount());
        // Scrolled to the end, the list loads the 31st.
        inbox.listView.onScroll(inboxRows, 0, 30, 30);
        // The scroll call above reports the first visible row 0, 30 visible and 30 in total, so
        // the last row is on screen. The idle state then triggers the next page, and the count
        // reaches 31 without polling.
        inbox.listView.onScrollStateChanged(inboxRows, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(31, rows(inboxRows).getCount());
    }

    /** The fragment the main screen shows now. */
    static View home(MainActivity main) {
        // The main screen keeps several fragments, so the visible one is taken as the current tab.
        // The error names the fragment list, so a failure shows what was there.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getView();
            }
        }
        throw new AssertionError("no fragment shown: " + main.getSupportFragmentManager().getFragments());
    }

    @Test
    public void groupChatRefusesANonMember() throws Exception {
        int a = account("13900000031", "pw-a", "小王");
        MainActivity main = signIn("13900000031", "pw-a");
        // A new account starts as a non-member, which the group chat part below relies on.
        assertFalse(app().getMeasurement().getValid());

        // Quitting starts from the home tab, a day after the last cigarette.
        main.onTabSelected(0);
        // Idling the main looper for a second lets the tab switch finish, so the home fragment is
        // visible before its button is looked up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home(main).findViewById(R.id.linearlayout_button_makeplan).performClick();
        LastSmokingTimeActivity last = next(main, LastSmokingTimeActivity.class);
        last.findViewById(R.id.cell_picktime).performClick();
        // The time cell opens a DatePickerDialog, which the shadow returns as its latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // One day back. Calendar rolls the month and year over, so on the 1st of March this gives
        // the last day of February.
        day.add(Calendar.DAY_OF_MONTH, -1);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        last.findViewById(R.id.actionButton).performClick();
        // Confirming saves the time and closes the screen, which isFinishing shows.
        assertTrue(last.isFinishing());
        // The home comes back a moment later (it reads the records from before now, to the ms).
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.refreshIfNeeded();
        // A second idle lets the refreshed home fragment lay out its cells before the group chat
        // cell is looked up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The member group chat cell leads a non-member to the membership screen.
        View cell = home(main).findViewById(R.id.newUContentLayout);
        // The message is the fragment list, so a missing cell shows which fragments were there.
        assertNotNull(String.valueOf(main.getSupportFragmentManager().getFragments()), cell);
        cell.performClick();
        // next asserts that the click started MemberActivity, the membership screen.
        next(main, MemberActivity.class);

        // Opened anyway, the chat gets the server's refusal (5): the app's "no such chat" notice,
        // no messages, and a send that goes nowhere.
        MGroupMessageActivity chat = Robolectric.buildActivity(MGroupMessageActivity.class).setup().get();
        // The chat screen is built directly, so it opens without the member check that the home
        // cell applies.
        waitFor("refusal", () -> chat.getString(R.string.launch_message_open_chat_not_exist)
                .equals(ShadowToast.getTextOfLatestToast()));
        // The request is called outside the screen, and its return value is compared with the
        // server's refusal code 5.
        assertEquals(5, new GetMgroupMessageRequest().getMessages(0, 0, 0, 0, 0, 30, true));
        assertEquals(0, rows(chatRows(chat)).getCount());
        // with no draft the input row is on the screen (the tools below it are shifted off)
        AppStartTest.show(chat.getWindow().getDecorView(), "34-group-chat");
        View input = chat.findViewById(R.id.edMessage);
        int[] at = new int[2];
        input.getLocationInWindow(at);
        // The input row's bottom edge lies within the window's height, so the input is on screen.
        assertTrue(at[1] + input.getHeight() <= chat.getWindow().getDecorView().getHeight());
        ((EditText) chat.findViewById(R.id.edMessage)).setText("大家好");
        AppStartTest.show(chat.getWindow().getDecorView(), "34-group-chat-draft");
        // After the send button and one second of idling, the draft is still in the field, so
        // nothing was sent and the input was not cleared.
        chat.findViewById(R.id.btnSelectButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("大家好", ((EditText) chat.findViewById(R.id.edMessage)).getText().toString());
    }

    @Test
    public void aMemberInAGroupWithNoMessagesSeesWhatAnotherMemberSends() throws Exception {
        int a = account("13900000035", "pw-a", "小王");
        int b = account("13900000036", "pw-b", "小李");
        // Marking both accounts as paid on the server makes them members before A signs in.
        PaidMembers.setPaid(a);
        PaidMembers.setPaid(b);
        signIn("13900000035", "pw-a");
        MGroupMessageActivity chat = Robolectric.buildActivity(MGroupMessageActivity.class).setup().get();
        List<String> shown = new ArrayList<>();
        // Each poll collects the window's texts again, so the list is cleared first; otherwise
        // earlier polls would pile up.
        waitFor("the group's name", () -> {
            shown.clear();
            JobSteps.collectTexts(chat.getWindow().getDecorView(), shown);
            return shown.toString().contains("戒烟会员群");
        });
        assertEquals(0, rows(chatRows(chat)).getCount());
        callAs(b, "add_mgroup_message", new JSONObject().put("message_content", "欢迎新会员")
                .put("reply_message_id", 0).put("reply_user_id", 0));
        // Setting a pending refresh asks the open chat to fetch again, so B's message shows up as
        // the one row.
        app().setPendingRefresh(true);
        waitFor("the other member's message", () -> rows(chatRows(chat)).getCount() == 1);
        shown.clear();
        JobSteps.collectTexts(chat.getWindow().getDecorView(), shown);
        // contains on the list needs one whole text equal to the message, not only a substring.
        assertTrue(shown.toString(), shown.contains("欢迎新会员"));
        AppStartTest.show(chat.getWindow().getDecorView(), "34-group-chat-member");
    }

    @Test
    public void aBlockingOrStrangerRefusingUserRefusesTheMessage() throws Exception {
        int a = account("13900000041", "pw-a", "小王");
        int b = account("13900000042", "pw-b", "拉黑我的小李");
        int c = account("13900000043", "pw-c", "不收陌生人的小李");
        // B blacklists A. C turns on the stranger-message refusal with flag 1 and leaves the
        // all-friends flag at 0, so each refusal comes from one setting.
        callAs(b, "add_user_blacklist", new JSONObject().put("blacklist_user_id", a));
        callAs(c, "update_user_privacy", new JSONObject().put("stranger_message_rejectflg", 1)
                .put("at_allfriends_rejectflg", 0));
        MainActivity main = signIn("13900000041", "pw-a");

        // No stranger messages yet: the empty view.
        MessageCenterActivity centre = fromMineTab(main, R.id.message_icon, MessageCenterActivity.class);
        // Position 3 is the stranger-message entry, as in the first test.
        centre.listView.getRefreshableView().performItemClick(null, 3, 0);
        StrangerMessageActivity strangers = next(centre, StrangerMessageActivity.class);
        // With no stranger messages the screen shows its loadingView as the empty view.
        assertEquals(View.VISIBLE, strangers.findViewById(R.id.loadingView).getVisibility());

        // The refusals follow the order of names: the blacklist text comes from resources, and the
        // stranger refusal is the literal text the server's answer yields.
        String[] refusals = {main.getString(R.string.md_unknown_ew_error_blacklist), "对方不接收陌生人消息"};
        String[] names = {"拉黑我的小李", "不收陌生人的小李"};
        MyFriendListActivity friends = fromMineTab(main, R.id.friend_cell, MyFriendListActivity.class);
        for (int k = 0; k < 2; k++) {
            ViewUserActivity profile = findUser(friends, "小李", names[k]);
            profile.findViewById(R.id.chat_layout).performClick();
            FriendMessageActivity chat = next(profile, FriendMessageActivity.class);
            // The toasts are reset before each send, so shownToastCount counts only this send's
            // refusal.
            ShadowToast.reset();
            send(chat, "你好");
            waitFor("refusal", () -> ShadowToast.shownToastCount() > 0);
            assertEquals(refusals[k], ShadowToast.getTextOfLatestToast());
            assertEquals(0, rows(chatRows(chat)).getCount());
        }
        // Neither refused message was stored on the phone.
        assertEquals(0, messagesWith(b) + messagesWith(c));
    }

    @Test
    public void aNewFriendMessageIsFetchedOnce() throws Exception {
        int a = account("13900000051", "pw-a", "小王");
        int b = account("13900000052", "pw-b", "小李");
        signIn("13900000051", "pw-a");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The wait makes sure the sign-in's own sync cannot fetch the message sent next.
        Thread.sleep(2000); // the sign-in's own sync has finished
        callAs(b, "add_friend_message", new JSONObject().put("to_user_id", a).put("message_content", "在吗")
                .put("photo_base64", "").put("meme_key", ""));
        // The main screen's sync runs twice, as a push each time asks it to.
        for (int k = 0; k < 2; k++) {
            // Raising the flag asks the main screen to sync. The wait ends once the flag is
            // cleared, and the sleep lets that sync finish before the next one starts.
            app().setFullSyncPending(true);
            waitFor("sync", () -> !app().isFullSyncPending());
            Thread.sleep(500);
        }
        waitFor("message fetched", () -> messagesWith(b) > 0);
        // Two syncs ran, yet only one copy is stored, so a second fetch of the same message adds
        // no duplicate.
        assertEquals(1, messagesWith(b));
    }
}
