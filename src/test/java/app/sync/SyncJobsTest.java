/*
 * Drives the app's start against the stub server and checks the server and the local store
 * afterwards. The first test seeds two notices, accepts the terms and waits for the background
 * sync. It then checks the device's user, its token, the notices and the catalog, and a second
 * sync that keeps the user id but brings a new token. The second test builds legacy timeline
 * tables by hand, marks the install with an old version string, reruns the application's onCreate
 * and checks that the rows moved into the timeline and day-count stores.
 */
package app.sync;

import static com.sollelia.activitys.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.sollelia.Declare;
import com.sollelia.ServerTestBase;
import com.sollelia.activitys.StartHelper;

import app.db.LegacyTimelineDao;
import app.db.NoticeDao;
import app.db.SmokeQtyDao;
import app.db.SmokingDbHelper;
import app.db.TimelineDao;
import app.user.GetUserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Job 2: the background sync with the server at each start, and the upgrade of an older install's data. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest extends ServerTestBase {

    /**
     * Runs after the base class's fresh install and again after each test, so a helper the app
     * opened mid-test is dropped before the next test.
     */
    @Before
    @After
    public void freshLocalStore() throws Exception {
        StartHelper.freshLocalStore();
    }

    @Test
    public void theStartMakesTheUserOnTheServerAndALaterStartComesOnline() throws Exception {
        StubServer.insert("notice", new JSONObject().put("notice_content", "欢迎使用戒烟助手"));
        StubServer.insert("notice", new JSONObject().put("notice_content", "社区规则已更新"));
        StartHelper.acceptTermsAndOpenMain();
        // The sync runs off the main thread, so waitFor idles the looper until the priority reads
        // 2, which the test takes as both seeded notices having arrived.
        waitFor("the notices synced", () -> app().getSettings().getPriority() == 2);

        int id = app().getMeasurement().getSequence();
        String token = app().getMeasurement().getFormula();
        assertTrue(id > 0);
        // The token stored on the measurement must equal the process-wide accessToken that
        // requests send.
        assertEquals(token, Declare.accessToken);
        GetUserInfo user = new GetUserInfo();
        // A 0 return means the server knows this id, and its label must match the locally saved
        // name, so the start really made the user on the server.
        assertEquals(0, user.requestUserInfo(id));
        assertEquals(app().getMeasurement().getName(), user.getUserInfo().getLabel());
        assertEquals(2, new NoticeDao(app()).count2());
        assertNotNull("the survey question came with the system data", app().getCatalogEntries());
        assertEquals(1, app().getCatalogEntries().size());

        // back from the background: the same user comes online with a fresh session
        app().setSyncing(false);
        // The syncing flag is cleared first, so this call runs a second sync as a return from the
        // background would.
        SyncManager.startBackgroundSync(app());
        // The first token is held in a local so the wait can tell a new session from the old one,
        // and the empty check requires a real token rather than a cleared one.
        waitFor("a fresh token", () -> !token.equals(Declare.accessToken) && !Declare.accessToken.isEmpty());
        assertEquals(id, app().getMeasurement().getSequence());
        assertEquals(Declare.accessToken, app().getMeasurement().getFormula());
        assertEquals(1, app().getLatestNewsId());
        assertFalse(app().isBanned());
    }

    @Test
    public void anOlderInstallsRecordsMoveToTheNewStoreAtTheStart() {
        // the legacy tables an install before 5.00 still has (a new install's database never makes them)
        SQLiteDatabase db = SmokingDbHelper.getInstance(app()).getWritableDatabase();
        // The columns are those an older install had; only time, time string and type are filled
        // below, and the rest keep their defaults or null.
        db.execSQL("create table t_timeline(timeline_time_ms integer, timeline_time_str text, post_status integer,"
                + " delete_flg integer, timeline_type integer, user_level integer, cd_second integer, rt_id integer,"
                + " plan_type integer, level_insist_daynum integer, cur_plan_qty integer, last_smoking_time text,"
                + " success_nosmoking_daynumber integer default -1, plan_level_day integer default 0,"
                + " level_change_qty integer default 0)");
        // Created from t_timeline before any insert, so it has the same columns and no rows.
        db.execSQL("create table t_timeline_post as select * from t_timeline");
        // Each pair is an epoch-millisecond time and its time string. Two rows fall on one day and
        // one on the next, which gives the day counts 2 and 1 checked after the move.
        String[][] legacy = {{"1764460800000", "2026-11-30 08:00:00"}, {"1764482400000", "2026-11-30 14:00:00"},
            {"1764554400000", "2026-12-01 10:00:00"}};
        for (String[] row : legacy) {
            ContentValues v = new ContentValues();
            v.put("timeline_time_ms", Long.parseLong(row[0]));
            v.put("timeline_time_str", row[1]);
            v.put("timeline_type", 10);
            db.insert("t_timeline", null, v);
        }
        // An older version string marks the install as old; the last assertion checks that
        // onCreate replaced it with VERSION_NAME.
        app().getSharedPreferences("currentsetting", 0).edit().putString("programe_version", "4.90").commit();

        app().onCreate();

        assertTrue(new LegacyTimelineDao(app()).getAllTimelines().isEmpty());
        // The row of the second time must now read width 21 in the new timeline, though it was
        // written with timeline_type 10.
        assertEquals(21, new TimelineDao(app()).getTimeline(1764482400000L).getWidth());
        SmokeQtyDao qty = new SmokeQtyDao(app());
        assertEquals(2, qty.findSmokeQty("2026-11-30").getSequence());
        assertEquals(1, qty.findSmokeQty("2026-12-01").getSequence());
        assertEquals(Declare.VERSION_NAME,
                app().getSharedPreferences("currentsetting", 0).getString("programe_version", ""));
    }

    private static Declare app() {
        return (Declare) RuntimeEnvironment.getApplication();
    }
}
