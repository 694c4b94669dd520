/*
 * Drives the tribe screens end to end under Robolectric, each test acting as one or more users who
 * take turns on the same simulated device. Accounts are registered directly on the server through
 * call, while sign-in, tribe creation, search, joining, chat and management all go through the
 * real activities. Each screen is reached by clicking a view and taking the started activity with
 * next, and answers come back through returnResult. The order matters: accounts() must run before
 * signIn, a user must be signed in before createTribe, findTribe or enterTribe, and the previous
 * user's chat controller is paused before the next signIn. detailOnServer reads with
 * Declare.accessToken, so its view is that of whoever signed in last.
 */
package com.sollelia.activitys.tribe;

import static com.sollelia.activitys.JobSteps.next;
import static com.sollelia.activitys.JobSteps.call;
import static com.sollelia.activitys.JobSteps.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.activitys.JobSteps;
import com.sollelia.ServerTestBase;
import com.sollelia.activitys.FirstActivity;
import com.sollelia.activitys.MainActivity;
import com.sollelia.activitys.UserReportActivity;
import com.sollelia.activitys.rt.CommunityJobsTest;
import com.sollelia.activitys.myuser.UserListJobsTest;
import com.sollelia.activitys.account.LoginPage;
import com.sollelia.model.MediaTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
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

import api.ApiRequest;
import app.db.TribeDao;
import app.tribe.TribeTypeLabels;
import util.AppUtils;

/**
 * Jobs 26-28: tribes, driven through the tribe screens against the stub server (29 in tribe.rt).
 */
@RunWith(RobolectricTestRunner.class)
public class TribeJobsTest extends ServerTestBase {

    /** A phone account registered earlier on the server (add_user, then its register info). */
    public static int account(String phone, String password, String name) throws Exception {
        // add_user creates the user by display name, and its response supplies both the
        // access_token used on the next call and the user_id returned at the end.
        JSONObject u = call("add_user", new JSONObject().put("user_name", name));
        // Attaches phone login to the new user: login_type 0, the phone as user_cd and the hex MD5
        // of the password, while signIn later types the plain password into the login screen.
        call("update_user_registerinfo", new JSONObject().put("access_token", u.getString("access_token"))
                .put("login_type", 0).put("user_cd", phone).put("password", AppUtils.md5Hex(password)));
        // Callers in this class ignore the returned id.
        return u.getInt("user_id");
    }

    /**
     * Starts the app as a person does (splash, terms accepted, main tabs) and signs in through the
     * login screen.
     */
    public static ActivityController<MainActivity> signIn(String phone, String password) throws Exception {
        // setup() runs create, start and resume on the splash, which may show the terms popup.
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The terms popup is taken as the application's latest popup window; the null and
        // isShowing checks let sign-in go on when none is up.
        PopupWindow terms = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (terms != null && terms.isShowing()) {
            terms.getContentView().findViewById(R.id.btn_skip).performClick();
        }
        // Advances the main looper four seconds of simulated time so the splash's delayed work
        // runs and the MainActivity start read next has been issued.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // MainActivity is built from the exact intent the splash started, so it gets the same
        // extras.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(first).getNextStartedActivity()).setup();
        // A quitting home's survivor card loads the previous user's group as it opens: let that end
        // first, or its answer lands after the login and stays as this user's group.
        View card = main.get().findViewById(R.id.jieyan_survivor_view);
        // The private loading flag is read by reflection; when the card view is absent both the
        // field and the wait are skipped.
        java.lang.reflect.Field loading = card == null ? null : card.getClass().getDeclaredField("loading");
        if (loading != null) {
            loading.setAccessible(true);
        }
        // IllegalAccessException is rethrown as AssertionError so the condition lambda needs no
        // checked exception.
        waitFor("the survivor card", () -> {
            try {
                return loading == null || !loading.getBoolean(card);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Main is paused while the login screen runs in front and is resumed only after login, so
        // it resumes with the new user.
        main.pause();
        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_main_login_id)).setText(phone);
        ((EditText) login.findViewById(R.id.activity_main_login_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.agreebutton)).setChecked(true);
        // The agreement box is checked first so the submit goes ahead.
        login.findViewById(R.id.activity_main_login_submit).performClick();
        // The login screen finishes once the server has answered and the user is stored.
        waitFor("login", login::isFinishing);
        // Proves the account now in the application is the phone just typed, not the previous
        // user.
        assertEquals(phone, app().getMeasurement().getSubject());
        // The resumed controller is returned so callers can pause it before the next sign-in.
        return main.resume();
    }

    /**
     * Casting the Robolectric application to Declare gives access to the app's stored account.
     */
    static Declare app() {
        return (Declare) RuntimeEnvironment.getApplication();
    }

    /** Hands a screen opened for a result back to its caller, as its finish does. */
    public static void returnResult(Activity caller, Activity callee) {
        // A screen that has not finished has set no final result, so handing one back earlier
        // would deliver the wrong code.
        assertTrue(callee.isFinishing());
        // The callee's own intent is passed so the shadow can match it to the caller's
        // startActivityForResult request and run the caller's onActivityResult with the callee's
        // result code and data.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
                shadowOf(callee).getResultIntent());
    }

    /** Types into the latest MaterialDialog's input and presses its positive button. */
    static void answerDialog(String text) {
        // Fails with ClassCastException if the latest dialog is not a MaterialDialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Runs the work the positive button posted, such as the dialog callback.
        ShadowLooper.idleMainLooper();
    }

    /** Creates a password tribe as the signed-in user through TribeCreateActivity. */
    static void createTribe(String name, String description, String password, int exitOption) throws Exception {
        // No screen in the app opens TribeCreateActivity (its tab is not among the sources).
        TribeCreateActivity create = Robolectric.buildActivity(TribeCreateActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.tribe_name)).setText(name);
        // Submitting with only a name must be refused, which checks validation before any other
        // field is filled.
        create.findViewById(R.id.actionButton).performClick();
        assertEquals(create.getString(R.string.add_tribe_create_not_completed), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.tribe_description)).setText(description);

        // The avatar: the gallery hands back one cropped picture.
        shadowOf(create.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_MEDIA_IMAGES);
        // Permissions are granted beforehand so the avatar button's permission check passes
        // without a prompt.
        create.findViewById(R.id.tribe_select_avatar_button).performClick();
        // A real 200 by 200 PNG is written to the cache directory so the cut path below points at
        // an existing image file.
        File picture = new File(create.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only the cut path is set, which is the cropped picture the create screen is meant to
        // use.
        LocalMedia media = new LocalMedia();
        media.setCutPath(picture.getPath());
        // The static result listener is called directly with one item, as the picker would on
        // finishing.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));

        create.findViewById(R.id.tribe_select_jointype_selection).performClick();
        // next returns the activity that create has just started, here the join type picker.
        SelectTribeJoinTypeActivity join = next(create, SelectTribeJoinTypeActivity.class);
        join.findViewById(R.id.select_tribe_widget_join_password).performClick();
        // Choosing password joining opens an input dialog, answered with the tribe password.
        answerDialog(password);
        returnResult(create, join);
        create.findViewById(R.id.tribe_select_exittype_selection).performClick();
        SelectTribeExitTypeActivity exit = next(create, SelectTribeExitTypeActivity.class);
        // exitOption is a view id on the exit type screen, such as the allow or reject-all choice.
        exit.findViewById(exitOption).performClick();
        returnResult(create, exit);
        // Join type code 1 must label the join cell after the password choice, so password joining
        // is code 1 in TribeTypeLabels.
        assertEquals(TribeTypeLabels.getJoinTypeName(create, 1), create.joinTypeCell.subtitleText.getText().toString());
        create.findViewById(R.id.actionButton).performClick();
        // The create screen finishes only after the server has answered.
        waitFor("tribe created", create::isFinishing);
        assertEquals(create.getString(R.string.add_tribe_create_submit_completed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Base URL of the server the fixed accounts were registered on; null at first, so the first
     * call always registers.
     */
    private static String accountsOn;

    /** The owner (13800000001) and the member (13800000002), registered once per server. */
    static void accounts() throws Exception {
        // getBaseUrl() is the receiver of equals, so a null accountsOn simply means not yet
        // registered.
        if (!ApiRequest.getBaseUrl().equals(accountsOn)) {
            account("13800000001", "owner-pw", "部落主");
            account("13800000002", "member-pw", "新成员");
            accountsOn = ApiRequest.getBaseUrl();
        }
    }

    /** The owner makes a tribe, the member finds and joins it; returns the member's chat screen. */
    public static ActivityController<TribeMessageActivity> joinedTribe(String name) throws Exception {
        // Registers the two accounts if this server does not have them yet.
        accounts();
        signIn("13800000001", "owner-pw");
        // Password 8888 with the allow exit type, so a later test can leave the tribe.
        createTribe(name, name + "的介绍", "8888", R.id.select_tribe_exit_type_allow);
        signIn("13800000002", "member-pw");
        // join returns the detail screen once it has finished; after a correct password it has
        // started the chat.
        TribeDetailActivity detail = join(findTribe(name), "8888");
        ActivityController<TribeMessageActivity> chat = Robolectric.buildActivity(TribeMessageActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        // The chat loads its tribe asynchronously; the tribe field turns non-null once the load is
        // done.
        waitFor("tribe loaded", () -> chat.get().tribe != null);
        return chat;
    }

    /** Opens the chat of a tribe the signed-in user belongs to, from its detail screen. */
    static ActivityController<TribeMessageActivity> enterTribe(String name) throws Exception {
        TribeDetailActivity detail = findTribe(name);
        // The detail button reads "enter" only when the signed-in user already belongs to the
        // tribe, so this catches a call made for a non-member.
        assertEquals(detail.getString(R.string.tribe_enter), detail.joinButton.getText().toString());
        // Pressing enter starts the chat instead of asking for a password.
        detail.joinButton.performClick();
        ActivityController<TribeMessageActivity> chat = Robolectric.buildActivity(TribeMessageActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        waitFor("tribe loaded", () -> chat.get().tribe != null);
        return chat;
    }

    /** Types a message into the chat toolbar and presses send. */
    static void say(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.innnerEditText)).setText(text);
        // The send button reads the toolbar text and decides whether to send.
        chat.findViewById(R.id.sendButton).performClick();
    }

    /** Texts of the chat's messages, oldest first. */
    static List<String> texts(List<?> messages) {
        // Keeps the list's order, so the result is oldest first when the messages are.
        List<String> out = new ArrayList<>();
        for (Object m : messages) {
            // The message text is held in the MediaTrack album field; a non-MediaTrack element
            // throws ClassCastException.
            out.add(((MediaTrack) m).getAlbum());
        }
        return out;
    }

    /** Searches for a tribe by name in SearchTribeActivity and opens the first row's detail. */
    static TribeDetailActivity findTribe(String keyword) throws Exception {
        // No screen in the app opens SearchTribeActivity (its tab is not among the sources).
        SearchTribeActivity search = Robolectric.buildActivity(SearchTribeActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_tribe_keyword_edittext)).setText(keyword);
        // The search button submits the keyword to the server.
        search.findViewById(R.id.actionButton).performClick();
        // Waits for at least one result; a search that finds nothing never ends this wait.
        waitFor("search results", () -> search.tribes.size() > 0);
        // The pull-to-refresh wrapper exposes the real ListView through getRefreshableView.
        ListView list = search.tribeList.getRefreshableView();
        // Position 1 is the first result, since position 0 of the refreshable list is not a result
        // row (the same offset appears in the member lists below).
        list.performItemClick(null, 1, 0);
        return next(search, TribeDetailActivity.class);
    }

    /** Joins the tribe shown by the detail screen with the given password. */
    static TribeDetailActivity join(TribeDetailActivity detail, String password) throws Exception {
        // The button reads "join" only for a non-member.
        assertEquals(detail.getString(R.string.tribe_join), detail.joinButton.getText().toString());
        detail.joinButton.performClick();
        // The dialog answer is the tribe password for password tribes and the application text for
        // approval tribes.
        answerDialog(password);
        // The detail screen finishes whether or not the password was right, so callers check the
        // toast or the started chat themselves.
        waitFor("join answered", detail::isFinishing);
        return detail;
    }

    @Test
    public void job26_createFindAndJoinTribe() throws Exception {
        // The owner creates the tribe, then the member tries a wrong password before the right
        // one.
        accounts();
        signIn("13800000001", "owner-pw");
        createTribe("晨跑戒烟群", "每天早上一起跑步", "8888", R.id.select_tribe_exit_type_allow);

        signIn("13800000002", "member-pw");
        // The partial keyword is enough to find the tribe; 1234 is wrong, so join ends with an
        // error toast and no chat.
        TribeDetailActivity detail = join(findTribe("晨跑"), "1234");
        assertEquals(detail.getString(R.string.tribe_join_password_error), ShadowToast.getTextOfLatestToast());
        // The previous detail screen has finished, so a fresh search opens a new one.
        detail = findTribe("晨跑");
        assertEquals("晨跑戒烟群", ((TextView) detail.findViewById(R.id.tribenameview)).getText().toString());
        assertEquals("每天早上一起跑步", ((TextView) detail.findViewById(R.id.tribedescview)).getText().toString());
        join(detail, "8888");
        // After the correct password the detail screen has started the chat.
        TribeMessageActivity chat = next(detail, TribeMessageActivity.class);
        // Joining also stores the tribe in the local database.
        assertTrue(new TribeDao(chat).existsTribe(detail.tribe.getId()));
        // Waits for the loaded tribe with rank 0 before checking morale, which must read 2 with
        // owner and member both present.
        waitFor("tribe loaded", () -> chat.tribe != null && chat.tribe.getRank() == 0);
        assertEquals(2, chat.tribe.getMorale());
    }

    @Test
    public void job27_tribeChatAndMessageManagement() throws Exception {
        // Ends with the member signed in and in the new tribe's chat.
        ActivityController<TribeMessageActivity> member = joinedTribe("读书戒烟群");
        // Whitespace-only text is refused with the empty-message toast and adds nothing, as the
        // next wait for exactly one message shows.
        say(member.get(), "   ");
        assertEquals(member.get().getString(R.string.message_edit_emptyerror), ShadowToast.getTextOfLatestToast());
        say(member.get(), "大家早上好");
        // Each send is waited for before the next so the three messages reach the server in this
        // order.
        waitFor("first message", () -> member.get().messages.size() == 1);
        say(member.get(), "今天是第三天");
        waitFor("second message", () -> member.get().messages.size() == 2);
        say(member.get(), "晚上一起散步");
        waitFor("third message", () -> member.get().messages.size() == 3);
        // an own message's long-press menu: its second row copies the text
        ListView menu = JobSteps.longPressLastMessage(member.get().findViewById(R.id.listview_message), R.id.content_text_view);
        // UserListJobsTest.row appends a separator to each row's text, which gives this joined
        // form.
        assertEquals("删除 | 复制 | 分享 | ", UserListJobsTest.row(menu, 0) + UserListJobsTest.row(menu, 1) + UserListJobsTest.row(menu, 2));
        // Row 1 of an own message's menu copies its text.
        menu.performItemClick(null, 1, 1);
        // The clipboard holds the last message, the one that was long-pressed.
        assertEquals("晚上一起散步", ((android.content.ClipboardManager) member.get().getSystemService(
                android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        // The member's chat is paused before the owner signs in on the same device.
        member.pause();

        signIn("13800000001", "owner-pw");
        ActivityController<TribeMessageActivity> owner = enterTribe("读书戒烟群");
        // The owner's chat loads the server history, oldest first.
        waitFor("history", () -> owner.get().messages.size() == 3);
        assertEquals(Arrays.asList("大家早上好", "今天是第三天", "晚上一起散步"), texts(owner.get().messages));
        Toolbar bar = owner.get().findViewById(R.id.toolbar);
        // The more item is triggered through the toolbar menu as a tap on it would.
        bar.getMenu().performIdentifierAction(R.id.action_more, 0);
        TribeMoreActivity more = next(owner.get(), TribeMoreActivity.class);
        more.findViewById(R.id.tribe_more_message).performClick();
        TribeMessageManageActivity manage = next(more, TribeMessageManageActivity.class);
        waitFor("messages to manage", () -> manage.messages.size() == 3);
        ListView list = manage.findViewById(R.id.messagelistview);
        // Lets the list lay out its rows so getChildAt returns views.
        ShadowLooper.idleMainLooper();
        ((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
        ((CheckBox) list.getChildAt(2).findViewById(R.id.checkbox)).setChecked(true);
        // Rows 0 and 2 are checked, so deleting must leave only the middle message.
        manage.findViewById(R.id.tribemessage_delete).performClick();
        waitFor("deleted", () -> manage.messages.size() == 1);
        assertEquals(Arrays.asList("今天是第三天"), texts(manage.messages));
        // The server's res array confirms the deletion went beyond the local list.
        JSONObject left = call("get_tribe_message", new JSONObject().put("tribe_id", owner.get().tribe.getId()));
        assertEquals(1, left.getJSONArray("res").length());
        owner.pause();
    }

    /** Opens TribeMoreActivity from the chat's "more" menu item. */
    static TribeMoreActivity more(Activity chat) {
        ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_more, 0);
        // Returns the more screen started by the chat.
        return next(chat, TribeMoreActivity.class);
    }

    /** Presses the positive button of the latest AlertDialog. */
    static void confirm() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                .performClick();
        // Runs what the positive button posted, usually the server request.
        ShadowLooper.idleMainLooper();
    }

    public static JSONObject detailOnServer(int tribeId) throws Exception {
        // Uses the access token of whoever signed in last.
        return call("get_tribe_detail", new JSONObject().put("tribe_id", tribeId).put("access_token", Declare.accessToken));
    }

    @Test
    public void job28_tribeManagement() throws Exception {
        // The member has joined and is in the chat.
        ActivityController<TribeMessageActivity> member = joinedTribe("登山戒烟群");
        int tribeId = member.get().tribe.getId();
        TribeMoreActivity memberMore = more(member.get());
        // On failure the assertion message shows all the screen's texts.
        assertTrue(CommunityJobsTest.texts(memberMore), CommunityJobsTest.texts(memberMore).contains("群成员 | 群帖子 | 我在本群的昵称"));
        memberMore.findViewById(R.id.tribe_more_user_name).performClick();
        TribeUpdateUserNameActivity nick = next(memberMore, TribeUpdateUserNameActivity.class);
        ((EditText) nick.findViewById(R.id.tribe_username_edit)).setText("小登");
        nick.findViewById(R.id.actionButton).performClick();
        waitFor("nickname saved", nick::isFinishing);
        // Returns the nickname screen's result so the more screen shows the new nickname.
        returnResult(memberMore, nick);
        assertEquals("小登", memberMore.nameCell.subtitleText.getText().toString());
        memberMore.findViewById(R.id.tribe_more_board).performClick();
        TribeUserListActivity members = next(memberMore, TribeUserListActivity.class);
        // Owner and member make two users.
        waitFor("members", () -> members.users.size() == 2);
        // Position 1 opens the first listed user, taken here as the owner.
        members.listView.getRefreshableView().performItemClick(null, 1, 0);
        TribeUserDetailActivity ownerDetail = next(members, TribeUserDetailActivity.class);
        waitFor("owner loaded", () -> ownerDetail.tribeUser != null);
        // The member reports the owner; the owner later sees this report counted.
        ownerDetail.findViewById(R.id.message_user_report).performClick();
        UserReportActivity report = next(ownerDetail, UserReportActivity.class);
        ((CompoundButton) report.findViewById(R.id.reasonbutton1)).setChecked(true);
        report.findViewById(R.id.actionButton).performClick();
        waitFor("report sent", report::isFinishing);
        member.pause();

        // A third account is registered directly because only this test needs it.
        account("13800000003", "third-pw", "第三人");
        signIn("13800000001", "owner-pw");
        ActivityController<TribeMessageActivity> owner = enterTribe("登山戒烟群");
        TribeMoreActivity more = more(owner.get());
        more.findViewById(R.id.tribe_more_open_announce).performClick();
        TribeUpdateOpenAnnounceActivity announce = next(more, TribeUpdateOpenAnnounceActivity.class);
        ((EditText) announce.findViewById(R.id.tribe_announce_input)).setText("周六早上八点集合");
        announce.findViewById(R.id.actionButton).performClick();
        waitFor("announcement saved", announce::isFinishing);
        // The server holds the new announcement.
        assertEquals("周六早上八点集合", detailOnServer(tribeId).getString("open_announce"));

        more.findViewById(R.id.tribe_more_name).performClick();
        TribeUpdateTribeNameActivity rename = next(more, TribeUpdateTribeNameActivity.class);
        assertTrue(CommunityJobsTest.texts(rename), CommunityJobsTest.texts(rename).contains("群介绍"));
        ((EditText) rename.findViewById(R.id.tribe_notice_edit)).setText(" ");
        rename.findViewById(R.id.actionButton).performClick();
        assertEquals(rename.getString(R.string.tribe_mine_info_cannot_be_empty_tip), ShadowToast.getTextOfLatestToast());
        ((EditText) rename.findViewById(R.id.tribe_name_edit)).setText("登山戒烟大群");
        ((EditText) rename.findViewById(R.id.tribe_notice_edit)).setText("每月爬一座山");
        rename.findViewById(R.id.actionButton).performClick();
        waitFor("renamed", rename::isFinishing);
        // The server holds the new name.
        assertEquals("登山戒烟大群", detailOnServer(tribeId).getString("tribe_name"));

        more.findViewById(R.id.tribe_more_setting).performClick();
        TribeUpdateSettingActivity setting = next(more, TribeUpdateSettingActivity.class);
        setting.findViewById(R.id.tribe_skcell_join_type).performClick();
        SelectTribeJoinTypeActivity joinType = next(setting, SelectTribeJoinTypeActivity.class);
        // Switches the tribe to approval joining, stored on the server as join type 2.
        joinType.findViewById(R.id.select_tribe_widget_join_approval).performClick();
        returnResult(setting, joinType);
        setting.findViewById(R.id.actionButton).performClick();
        waitFor("setting saved", setting::isFinishing);
        assertEquals(2, detailOnServer(tribeId).getInt("join_type"));

        more.findViewById(R.id.tribe_more_board).performClick();
        TribeUserListActivity users = next(more, TribeUserListActivity.class);
        waitFor("members", () -> users.users.size() == 2);
        ListView list = users.listView.getRefreshableView();
        // The list order is not fixed: if the first user has power 2, marking the owner, the
        // member is at position 2, else at 1; for example a first user with power 2 gives position
        // 2, the second row.
        int row = ((com.sollelia.model.TribeUserInfo) users.users.get(0)).getPower() == 2 ? 2 : 1;
        list.performItemClick(null, row, 0);
        TribeUserDetailActivity memberDetail = next(users, TribeUserDetailActivity.class);
        waitFor("member loaded", () -> memberDetail.tribeUser != null);
        // The member shows under the nickname set earlier.
        assertEquals("小登", ((TextView) memberDetail.findViewById(R.id.name)).getText().toString());
        memberDetail.findViewById(R.id.cell_tribe_forbid_user).performClick();
        confirm();
        // Confirming the forbid reloads the member, and the wait ends when isOnline reports true.
        waitFor("forbidden", () -> memberDetail.tribeUser.isOnline());
        // The member's report earlier in this test gives a count of 1.
        assertEquals("1", more.reportCell.subtitleText.getText().toString());
        more.findViewById(R.id.tribe_more_user_report).performClick();
        TribeUserReportActivity reports = next(more, TribeUserReportActivity.class);
        waitFor("reports", () -> reports.reports != null && reports.reports.size() == 1);
        // The reporter shows under the nickname, not the account name.
        assertTrue(CommunityJobsTest.texts(reports), CommunityJobsTest.texts(reports).contains("举报人：小登"));
        owner.pause();

        signIn("13800000003", "third-pw");
        // The shorter keyword still matches after the rename.
        TribeDetailActivity detail = findTribe("登山");
        detail.joinButton.performClick();
        // With approval joining, the dialog text is sent as the application.
        answerDialog("想和大家一起戒烟");
        waitFor("application sent", detail::isFinishing);

        signIn("13800000001", "owner-pw");
        // The tribe is now found under its new name.
        owner = enterTribe("登山戒烟大群");
        more = more(owner.get());
        // The third user's application is counted as one pending.
        assertEquals("1", more.joinAppCell.subtitleText.getText().toString());
        more.findViewById(R.id.tribe_more_join_application).performClick();
        TribeJoinApplicationActivity applications = next(more, TribeJoinApplicationActivity.class);
        waitFor("applications", () -> applications.applications.size() == 1);
        ListView appList = applications.listView.getRefreshableView();
        ShadowLooper.idleMainLooper();
        // Child 1 is the single application row, child 0 not being an application; accepting it
        // adds a member.
        appList.getChildAt(1).findViewById(R.id.accept_button).performClick();
        // Polls the server until it counts three members; checked exceptions are wrapped because
        // the lambda cannot throw them.
        waitFor("accepted", () -> {
            try {
                return detailOnServer(tribeId).getInt("user_qty") == 3;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        owner.pause();
    }

    /** Quits the tribe from TribeMoreActivity, confirming the question. */
    static TribeMoreActivity quit(Activity chat) throws Exception {
        // Opens the more screen from the given chat.
        TribeMoreActivity more = more(chat);
        more.findViewById(R.id.tribe_quit_button).performClick();
        confirm();
        // Ends on either outcome: success finishes the screen, while a refusal re-enables the quit
        // button.
        waitFor("quit answered", () -> more.isFinishing() || more.quitButton.isEnabled());
        return more;
    }

    @Test
    public void leavingFollowsTheExitTypeAndDisbandingEndsTheTribe() throws Exception {
        accounts();
        signIn("13800000001", "owner-pw");
        // Reject-all exit, so the member's first attempt to leave must fail.
        createTribe("不许退群", "进来就别走", "8888", R.id.select_tribe_exit_type_reject_all);
        signIn("13800000002", "member-pw");
        TribeDetailActivity detail = join(findTribe("不许退群"), "8888");
        int tribeId = detail.tribe.getId();
        ActivityController<TribeMessageActivity> member = Robolectric.buildActivity(TribeMessageActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        waitFor("tribe loaded", () -> member.get().tribe != null);
        TribeMoreActivity refused = quit(member.get());
        // The refusal shows the generic failure toast and keeps the screen open.
        assertEquals(refused.getString(R.string.toast_msg_operation_failed), ShadowToast.getTextOfLatestToast());
        // The server still counts both members.
        assertEquals(2, detailOnServer(tribeId).getInt("user_qty"));
        member.pause();

        signIn("13800000001", "owner-pw");
        ActivityController<TribeMessageActivity> owner = enterTribe("不许退群");
        TribeMoreActivity more = more(owner.get());
        more.findViewById(R.id.tribe_more_setting).performClick();
        TribeUpdateSettingActivity setting = next(more, TribeUpdateSettingActivity.class);
        setting.findViewById(R.id.tribe_skcell_exit_type).performClick();
        SelectTribeExitTypeActivity exitType = next(setting, SelectTribeExitTypeActivity.class);
        exitType.findViewById(R.id.select_tribe_exit_type_allow).performClick();
        returnResult(setting, exitType);
        setting.findViewById(R.id.actionButton).performClick();
        // Saving the settings of a password tribe without a password is refused with the password
        // prompt, so the join type is chosen again and 8888 given.
        assertEquals(setting.getString(R.string.toast_msg_tribe_password_input), ShadowToast.getTextOfLatestToast());
        setting.findViewById(R.id.tribe_skcell_join_type).performClick();
        SelectTribeJoinTypeActivity joinType = next(setting, SelectTribeJoinTypeActivity.class);
        joinType.findViewById(R.id.select_tribe_widget_join_password).performClick();
        answerDialog("8888");
        returnResult(setting, joinType);
        setting.findViewById(R.id.actionButton).performClick();
        // With the password given, the settings save.
        waitFor("setting saved", setting::isFinishing);
        owner.pause();

        signIn("13800000002", "member-pw");
        ActivityController<TribeMessageActivity> again = enterTribe("不许退群");
        // With the allow exit type, quitting now succeeds.
        TribeMoreActivity left = quit(again.get());
        assertTrue(left.isFinishing());
        // Passing the quit result back makes the chat finish too.
        returnResult(again.get(), left);
        assertTrue(again.get().isFinishing());
        // Leaving also removes the tribe from the local database.
        assertTrue(!new TribeDao(left).existsTribe(tribeId));
        // Only the owner is left on the server.
        assertEquals(1, detailOnServer(tribeId).getInt("user_qty"));
        again.pause();

        signIn("13800000001", "owner-pw");
        ActivityController<TribeMessageActivity> last = enterTribe("不许退群");
        TribeMoreActivity end = more(last.get());
        // The owner disbands after confirming the question.
        end.findViewById(R.id.tribe_disband_button).performClick();
        confirm();
        waitFor("disbanded", end::isFinishing);
        returnResult(last.get(), end);
        // The disband result closes the chat.
        assertTrue(last.get().isFinishing());
        SearchTribeActivity search = Robolectric.buildActivity(SearchTribeActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_tribe_keyword_edittext)).setText("不许退群");
        search.findViewById(R.id.actionButton).performClick();
        // A search with no results never fills the list, so the wait is on the action button
        // turning enabled again after the answer.
        waitFor("search answered", () -> search.findViewById(R.id.actionButton).isEnabled());
        // A disbanded tribe can no longer be found.
        assertEquals(0, search.tribes.size());
        last.pause();
    }
}
