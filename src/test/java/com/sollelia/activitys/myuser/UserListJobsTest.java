package com.sollelia.activitys.myuser;

import static com.sollelia.activitys.JobSteps.call;
import static com.sollelia.activitys.JobSteps.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.ServerTestBase;
import com.sollelia.activitys.MainActivity;
import com.sollelia.activitys.rt.ViewUserActivity;
import com.sollelia.activitys.tribe.TribeJobsTest;
import com.sollelia.model.DeviceConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.db.FriendListDao;
import app.user.SearchUsersByUsername;
import util.AppUtils;

/**
 * Job 35: friends, fans, blacklist and user search, from the mine tab against the stub server.
 * The helpers are shared with the message jobs (32-34).
 */
@RunWith(RobolectricTestRunner.class)
public class UserListJobsTest extends ServerTestBase {

    /** Access tokens of the accounts made by account(), by user id: what another phone holds. */
    public static final Map<Integer, String> TOKENS = new HashMap<>();

    /** A call as the given user from their own phone. */
    public static JSONObject callAs(int userId, String action, JSONObject body) throws Exception {
        return call(action, body.put("access_token", TOKENS.get(userId)));
    }

    /** A phone account registered on the server from another phone; returns its user id. */
    public static int account(String phone, String password, String name) throws Exception {
        JSONObject u = call("add_user", new JSONObject().put("user_name", name));
        TOKENS.put(u.getInt("user_id"), u.getString("access_token"));
        callAs(u.getInt("user_id"), "update_user_registerinfo", new JSONObject().put("login_type", 0)
                .put("user_cd", phone).put("password", AppUtils.md5Hex(password)));
        return u.getInt("user_id");
    }

    /** Starts the app (splash, terms, main tabs) and signs in through the login screen. */
    public static MainActivity signIn(String phone, String password) throws Exception {
        // the previous user leaves first: their screens, threads and pending results end before this session
        leaveApp();
        Declare.accessToken = "";
        MainActivity main = TribeJobsTest.signIn(phone, password).get();
        TOKENS.put(app().getMeasurement().getSequence(), Declare.accessToken);
        return main;
    }

    /** Opens a cell of the mine tab and returns the screen it starts. */
    public static <T extends Activity> T fromMineTab(MainActivity main, int cell, Class<T> type) throws Exception {
        main.onTabSelected(3);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.findViewById(cell).performClick();
        return next(main, type);
    }

    public static Declare app() {
        return (Declare) RuntimeEnvironment.getApplication();
    }

    /** The activity the given one started last, built and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        SHOWN.put(screen.get(), screen);
        return screen.get();
    }

    private static final Map<Activity, ActivityController<?>> SHOWN = new HashMap<>();

    /** The user leaves the screen for good: paused, stopped and destroyed as the system does. */
    public static void leave(Activity screen) {
        SHOWN.remove(screen).pause().stop().destroy();
    }

    /** The list's own adapter, without the rows the list adds (headers, footers). */
    public static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The texts the list's row at index (of its own adapter) shows, joined by " | ". */
    public static String row(ListView list, int index) {
        StringBuilder b = new StringBuilder();
        texts(rows(list).getView(index, null, list), b);
        return b.toString();
    }

    private static void texts(View v, StringBuilder b) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            b.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                texts(((android.view.ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    /** Searches users by name from the friend list's search and opens the row named name. */
    public static ViewUserActivity findUser(MyFriendListActivity friends, String query, String name) throws Exception {
        ((Toolbar) friends.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        SearchUserActivity search = next(friends, SearchUserActivity.class);
        EditText field = search.findViewById(R.id.search_edit);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.txt_no_search_input), ShadowToast.getTextOfLatestToast());
        field.setText(query);
        search.findViewById(R.id.btn_search).performClick();
        ListView list = search.resultListView.getRefreshableView();
        waitFor("search results", () -> search.results.size() > 0);
        for (int i = 0; i < search.results.size(); i++) {
            if (row(list, i).contains(name)) {
                list.performItemClick(null, i + 1, 0);
                ViewUserActivity user = next(search, ViewUserActivity.class);
                waitFor("profile", () -> user.findViewById(R.id.follow_layout).isEnabled());
                return user;
            }
        }
        throw new AssertionError(name + " not among the results of " + query);
    }

    /** What the server answers the given user for a list action with one parameter. */
    public static String serverList(int userId, String action, String key, int value) {
        try {
            return callAs(userId, action, new JSONObject().put(key, value)).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void friendsFansAndBlacklistFromTheMineTab() throws Exception {
        int a = account("13900000001", "pw-a", "小王");
        int b = account("13900000002", "pw-b", "跑步的小李");
        int c = account("13900000003", "pw-c", "爱喝茶的小李");
        callAs(b, "add_user_attention", new JSONObject().put("attention_user_id", a));
        callAs(c, "add_user_attention", new JSONObject().put("attention_user_id", a));
        MainActivity main = signIn("13900000001", "pw-a");

        // Friends: none yet; the search finds both 小李, A follows one of them.
        MyFriendListActivity friends = fromMineTab(main, R.id.friend_cell, MyFriendListActivity.class);
        assertEquals(View.VISIBLE, friends.findViewById(R.id.loading).getVisibility());
        ViewUserActivity profile = findUser(friends, "小李", "跑步的小李");
        profile.findViewById(R.id.follow_layout).performClick();
        waitFor("followed", () -> new FriendListDao(profile).countFriends(b) == 1);
        assertTrue(serverList(a, "get_attention_user1", "type", 0).contains("跑步的小李"));
        friends = fromMineTab(main, R.id.friend_cell, MyFriendListActivity.class);
        assertEquals(1, friends.friends.size());
        ListView friendRows = friends.listView.getRefreshableView();
        assertTrue(row(friendRows, 0), row(friendRows, 0).contains("跑步的小李") && row(friendRows, 0).endsWith(" | 取消关注 | "));
        // Unfollowing from the list, and following again.
        rows(friendRows).getView(0, null, friendRows).findViewById(R.id.btn_action).performClick();
        waitFor("unfollowed", () -> !serverList(a, "get_attention_user1", "type", 0).contains("跑步的小李")
                && new FriendListDao(profile).countFriends(b) == 0);
        assertTrue(row(friendRows, 0), row(friendRows, 0).endsWith(" | 关注 | "));
        rows(friendRows).getView(0, null, friendRows).findViewById(R.id.btn_action).performClick();
        waitFor("followed again", () -> serverList(a, "get_attention_user1", "type", 0).contains("跑步的小李"));

        // Fans: both 小李 follow A; A removes one of them from the fans.
        MyFansListActivity fans = fromMineTab(main, R.id.fans_cell, MyFansListActivity.class);
        Toolbar fansBar = fans.findViewById(R.id.toolbar);
        waitFor("fans and their count", () -> fans.fans.size() == 2
                && (fans.getString(R.string.title_my_fans) + "(2)").equals(String.valueOf(fansBar.getTitle())));

        // A keeps one fan out of "@all friends" mentions (the remove-fan popup is for members only).
        ListView fanRows = fans.listView.getRefreshableView();
        assertTrue(row(fanRows, 0), row(fanRows, 0).contains("| 接收@所有人 |"));
        rows(fanRows).getView(0, null, fanRows).findViewById(R.id.btn_follow).performClick();
        waitFor("mentions refused", () -> serverList(a, "get_attention_user1", "type", 1)
                .contains("\"at_allfriends_rejectflg\":1"));
        assertTrue(row(fanRows, 0), row(fanRows, 0).contains("| 不接收@所有人 |"));

        // Blacklist: A blocks the other 小李 from the profile, sees and unblocks them in the list.
        ViewUserActivity other = findUser(friends, "小李", "爱喝茶的小李");
        other.findViewById(R.id.blacklist_layout).performClick();
        waitFor("blocked on the server", () -> serverList(a, "get_user_blacklist", "size", 25).contains("爱喝茶的小李"));
        BlackListActivity blacklist = fromMineTab(main, R.id.blacklist_cell, BlackListActivity.class);
        assertEquals(1, blacklist.blacklist.size());
        ListView rows = blacklist.listView.getRefreshableView();
        assertTrue(row(rows, 0).contains("爱喝茶的小李"));
        rows(rows).getView(0, null, rows).findViewById(R.id.btn_unblock).performClick();
        assertEquals(0, blacklist.blacklist.size());
        waitFor("unblocked on the server", () -> !serverList(a, "get_user_blacklist", "size", 25).contains("小李"));
    }

    @Test
    public void userSearchPagesFromTheLastOnlineTimeOfThePageBefore() throws Exception {
        int[] ids = new int[3];
        for (int k = 0; k < 3; k++) {
            ids[k] = account("1390000010" + k, "pw", "跑友" + k);
            Thread.sleep(1100); // one online time a second
        }
        signIn("13900000100", "pw");
        SearchUsersByUsername first = new SearchUsersByUsername();
        assertEquals(0, first.searchUsersByUsername("跑友", "", "", 2));
        SearchUsersByUsername second = new SearchUsersByUsername();
        String cursor = ((DeviceConfig) first.getUsers().get(1)).getEndpoint();
        assertEquals(0, second.searchUsersByUsername("跑友", "", cursor, 2));
        assertEquals(1, second.getTotalResult());
        List<Integer> seen = new ArrayList<>();
        for (Object u : first.getUsers()) {
            seen.add(((DeviceConfig) u).getVersion());
        }
        seen.add(((DeviceConfig) second.getUsers().get(0)).getVersion());
        assertEquals(Arrays.asList(ids[0], ids[2], ids[1]), seen);
    }
}
