/*
 * Checks the local SQLite store end to end: the schema and version SmokingDbHelper creates, an
 * upgrade from version 42, and write-then-read round trips through each DAO. setUp empties the
 * tables before each test because the helper is shared across the process. Data is read back only
 * through the DAOs' own query methods. Model getters carry columns under their own names, and the
 * asserts pin which getter holds which column.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.sollelia.model.DraftInfo;
import com.sollelia.model.PlayerProfile;
import com.sollelia.model.ShopCartInfo;
import com.sollelia.model.SyncTask;
import com.sollelia.model.TextStyle;
import com.sollelia.model.TimedValue;
import com.sollelia.model.TrainingLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local store: the schema SmokingDbHelper builds, and what the screens write through the DAOs
 * and read back through the DAOs' own read paths.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The helper is a process-wide singleton; each test starts from empty tables.
        for (String table : new String[]{"t_smokeqty", "t_send_draft", "t_friend_message", "t_userlist", "t_timeline1", "t_shop_cart", "t_blacklist", "t_comrt"}) {
            // A null where clause deletes every row of the table.
            SmokingDbHelper.getInstance(context).getWritableDatabase().delete(table, null, null);
        }
    }

    @Test
    public void freshDatabaseHasTheSchemaAtVersion43() {
        // sqlite_master lists every table in the file.
        Cursor cursor = SmokingDbHelper.getInstance(context).getReadableDatabase()
                .rawQuery("select name from sqlite_master where type='table'", null);
        List<String> tables = new ArrayList<>();
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        // containsAll allows extra tables beyond these.
        assertTrue(tables.containsAll(Arrays.asList("t_smokeqty", "t_send_draft", "t_friend_message",
                "t_userlist", "t_timeline1", "t_comrt", "t_shop_cart")));
        assertEquals(43, SmokingDbHelper.getInstance(context).getReadableDatabase().getVersion());
    }

    @Test
    public void aVersion42DatabaseUpgradesAndOpens() throws Exception {
        // Version 42 already had message_meme_key in t_usermessage, but no memekey in t_friend_message.
        android.database.sqlite.SQLiteDatabase db = SmokingDbHelper.getInstance(context).getWritableDatabase();
        // Replaces t_friend_message with a one-column table and marks the file as version 42.
        db.execSQL("drop table t_friend_message");
        db.execSQL("create table t_friend_message(messageid integer)");
        db.setVersion(42);
        com.sollelia.activitys.training.QuitJobsTest.resetInstall();
        try {
            // The check passes only if opening the database again through getInstance after the
            // reset brings the file from 42 to 43.
            assertEquals(43, SmokingDbHelper.getInstance(context).getWritableDatabase().getVersion());
        } finally {
            com.sollelia.activitys.training.QuitJobsTest.resetInstall();
            // Deleting the file keeps the altered table out of later tests.
            context.deleteDatabase("smoking");
        }
    }

    @Test
    public void smokingQuantitiesPerDayRoundTripAndUpsert() {
        SmokeQtyDao dao = new SmokeQtyDao(context);
        List<TimedValue> days = new ArrayList<>();
        // The days are given out of order, so the DAO's reads must do the ordering.
        for (String date : new String[]{"2026-12-01", "2026-12-03", "2026-12-02"}) {
            TimedValue value = new TimedValue();
            value.setLabel(date);
            // Only the first day's string ends in 1, so it gets 12 and the other two get 8.
            value.setSequence(date.endsWith("1") ? 12 : 8);
            days.add(value);
        }
        assertTrue(dao.saveSmokeQtys(days));
        assertEquals(12, dao.findSmokeQty("2026-12-01").getSequence());

        // upsert replaces the existing day and inserts a new one
        dao.upsertSmokeQty("2026-12-01", 5, 1000L);
        dao.upsertSmokeQty("2026-12-04", 3, 2000L);
        // The first day now reads 5, not 12, so the upsert replaced the row rather than adding a
        // second one.
        assertEquals(5, dao.findSmokeQty("2026-12-01").getSequence());

        // inclusive bounds, newest first
        List range = dao.listSmokeQtysInRange("2026-12-02", "2026-12-04", true);
        assertEquals(3, range.size());
        assertEquals("2026-12-04", ((TimedValue) range.get(0)).getLabel());
        assertEquals("2026-12-02", ((TimedValue) range.get(2)).getLabel());
        // existsBeforeDate is strict: the first day lies before the second, and nothing lies
        // before the first.
        assertTrue(dao.existsBeforeDate("2026-12-02"));
        assertFalse(dao.existsBeforeDate("2026-12-01"));
        // A missing day gives null, not an empty row.
        assertNull(dao.findSmokeQty("2026-11-30"));
    }

    @Test
    public void draftsKeepTheirPhotosOrderAndDeleteByTime() throws InterruptedException {
        DraftDao dao = new DraftDao(context);
        // Photos 1, 2 and 9 are set and the rest are null, with a forward index of 1,2.
        assertTrue(dao.insertDraft(1, "第一篇草稿", "/a.jpg", "/b.jpg", null, null, null, null, null, null, "/i.jpg", "1,2"));
        // The pause gives each draft its own millisecond key.
        Thread.sleep(5);
        assertTrue(dao.insertDraft(1, "第二篇草稿", null, null, null, null, null, null, null, null, null, ""));
        // timems is the key: drafts saved in the same millisecond conflict
        Thread.sleep(5);
        assertTrue(dao.insertDraft(2, "别的类型", null, null, null, null, null, null, null, null, null, ""));

        // Type 1 only, newest first with true; the type 2 draft is left out.
        List drafts = dao.listByType(1, 0, true);
        assertEquals(2, drafts.size());
        DraftInfo newest = (DraftInfo) drafts.get(0);
        DraftInfo oldest = (DraftInfo) drafts.get(1);
        assertEquals("第二篇草稿", newest.getContent());
        assertEquals("/b.jpg", oldest.getPhoto2Path());
        assertEquals("/i.jpg", oldest.getPhoto9Path());
        // findByTime reads the same row by its key, forward index included.
        assertEquals("1,2", dao.findByTime(oldest.getTimeMs()).getForwardPhotoIndex());
        // With 1 and false instead of 0 and true, one of the two type-1 drafts comes back.
        assertEquals(1, dao.listByType(1, 1, false).size());

        assertTrue(dao.deleteByTime(oldest.getTimeMs()));
        // Deleting a key that is already gone returns false.
        assertFalse(dao.deleteByTime(oldest.getTimeMs()));
        assertNull(dao.findByTime(oldest.getTimeMs()));
        // Deleting by time leaves the other drafts alone, here the type 2 one.
        assertTrue(dao.existsByType(2));
    }

    @Test
    public void friendMessagesArePagedPerUserAndMarkedRead() {
        UserListStore users = new UserListStore(context);
        // User rows supply the names joined into message reads, as getExerciseName shows below.
        users.insertUser(7, "小明", 1, 2, "", "http://127.0.0.1/h7.png", 0L, 0);
        users.insertUser(8, "小红", 2, 3, "", "http://127.0.0.1/h8.png", 0L, 0);
        FriendMessageDao dao = new FriendMessageDao(context);
        for (int i = 1; i <= 5; i++) {
            // Messages at 1000 to 5000 ms for user 7.
            dao.insertMessage(message(7, "消息" + i, 1000L * i));
        }
        dao.insertMessage(message(8, "给小红", 9000L));

        // newest first, one page of 3, only user 7
        List page = dao.queryMessages(-1, 7, -1, -1, -1, 3, 1);
        assertEquals(3, page.size());
        TrainingLog first = (TrainingLog) page.get(0);
        assertEquals("消息5", first.getCategory());
        assertEquals("小明", first.getExerciseName());
        assertEquals(5000L, first.getStartedAt());
        // the next page starts below the last time seen (exclusive bound)
        long last = ((TrainingLog) page.get(2)).getStartedAt();
        assertEquals(2, dao.queryMessages(-1, 7, -1, -1, last, 3, 1).size());

        // A third argument of 0 selects unread messages, and all five start unread.
        assertEquals(5, dao.queryMessages(-1, 7, 0, -1, -1, 10, 0).size());
        // Marks every message of user 7 as read; user 8's one message stays unread.
        dao.markAsRead(7, -1, -1);
        assertEquals(0, dao.queryMessages(-1, 7, 0, -1, -1, 10, 0).size());
        assertEquals(1, dao.queryMessages(-1, 8, 0, -1, -1, 10, 0).size());

        // deleting one user's messages leaves the other's
        dao.deleteMessages(-1, 7, -1);
        assertEquals(0, dao.queryMessages(-1, 7, -1, -1, -1, 10, 0).size());
        // With all filters off, only user 8's message is left.
        assertEquals(1, dao.queryMessages(-1, -1, -1, -1, -1, 10, 0).size());
    }

    @Test
    public void timelineRowsRoundTripAndFilterByTypeAndTime() {
        TimelineDao dao = new TimelineDao(context);
        // Types 10, 11 and 10 at 1000, 2000 and 3000 ms.
        assertTrue(dao.insertTimeline(timeline(1000L, 10, "2026-12-01 08:00:00")));
        assertTrue(dao.insertTimeline(timeline(2000L, 11, "2026-12-01 09:00:00")));
        assertTrue(dao.insertTimeline(timeline(3000L, 10, "2026-12-02 08:00:00")));

        // getTimeline reads one row by its time key.
        TextStyle row = dao.getTimeline(2000L);
        assertEquals(11, row.getWidth());
        assertEquals("2026-12-01 09:00:00", row.getText());
        assertEquals(4, row.getOffsetX());

        // Type 10 only and newest first, so the 3000 row leads.
        List tens = dao.queryTimelines(0, 0, new int[]{10}, 0, true);
        assertEquals(2, tens.size());
        assertEquals(3000L, ((TextStyle) tens.get(0)).getStartTime());
        // Bounds of 1000 and 3000 return only the 2000 row, so both bounds exclude their ends.
        assertEquals(1, dao.queryTimelines(1000L, 3000L, null, 0, false).size());
        // The latest time key in the table.
        assertEquals(3000L, dao.getMaxTimeMs());

        dao.deleteTimeline(3000L);
        assertFalse(dao.existsTimeline(3000L));
        // After the delete, the maximum falls back to the next newest row.
        assertEquals(2000L, dao.getMaxTimeMs());
    }

    @Test
    public void cartRowsReadBackUnderTheNamesTheCartScreensUse() {
        ShopCartDao dao = new ShopCartDao(context);
        dao.insertItem(31, "戒烟糖", "http://127.0.0.1/candy.png", "薄荷", 1, "大盒", 0, 19.5F, 2);
        dao.insertItem(32, "戒烟贴", "http://127.0.0.1/patch.png", "", 0, "", 0, 50F, 1);
        assertEquals(2, dao.countItems());

        List items = dao.listItems(0);
        ShopCartInfo first = (ShopCartInfo) items.get(0);
        assertEquals(31, first.getQuantity());              // item id, sent as "itemid"
        assertEquals("戒烟糖", first.getTitle());
        assertEquals("http://127.0.0.1/candy.png", first.getSkuCode());
        assertEquals("薄荷", first.getImageUrl());           // first spec
        assertEquals("大盒", first.getSpecText());           // second spec
        assertEquals(2, first.getShopId());                 // order quantity
        assertEquals(19.5F, first.getPrice(), 0.001F);
        // listItems(1) keeps one of the two rows, where listItems(0) gave both.
        assertEquals(1, dao.listItems(1).size());

        // Deletes by the row key from getCartItemId, not by the item id.
        dao.deleteById(first.getCartItemId());
        assertEquals(1, dao.countItems());
    }

    @Test
    public void blacklistPagesByRowOffsetOverKnownUsers() {
        UserListStore users = new UserListStore(context);
        BlacklistDao dao = new BlacklistDao(context);
        for (int id = 1; id <= 5; id++) {
            // Each blacklisted id gets a user row so that the join can find it.
            users.insertUser(id, "用户" + id, 1, 1, "", "", 0L, 0);
            dao.addToBlacklist(id);
        }
        dao.addToBlacklist(99);   // no t_userlist row: left out of the join

        // Offsets 0 and 3 with a page size of 3 split the five joined users into 3 and 2.
        List firstPage = dao.queryBlacklistUsers(0, 3);
        List secondPage = dao.queryBlacklistUsers(3, 3);
        assertEquals(3, firstPage.size());
        assertEquals(2, secondPage.size());
        assertEquals("用户1", ((SyncTask) firstPage.get(0)).getUrl());   // user name
        // The second page starts at user 4, so rows come back in the order they were added.
        assertEquals(4, ((SyncTask) secondPage.get(0)).getRetryCount()); // user id

        dao.removeFromBlacklist(4);
        // With user 4 gone, offset 3 now reaches only user 5.
        assertEquals(1, dao.queryBlacklistUsers(3, 3).size());
    }

    @Test
    public void cachedPostsKeepTopicPhotosAndParentAndPageNewestFirst() {
        ReplyDao dao = new ReplyDao(context);
        for (int id = 1; id <= 3; id++) {
            PlayerProfile rt = new PlayerProfile();
            rt.setId(id);
            rt.setName("作者" + id);
            rt.setPhone("第" + id + "帖");
            rt.setExp(100 + id);      // topic_id
            rt.setWins(id);           // rt_photo_num
            rt.setLives(1);           // parent_rt_flg
            rt.setLosses(2);          // parent_rt_photo_num
            // Only post 1 is pinned.
            rt.setVip(id == 1 ? 1 : 0);
            // The first argument groups the rows; querying group 1 below finds none.
            dao.insertRt(0, rt);
        }
        // With true, the pinned post comes first whatever its id.
        List top = dao.queryRts(0, -1, true, false, 0, 10);
        PlayerProfile first = (PlayerProfile) top.get(0);
        assertEquals(1, first.getId());   // the pinned post leads
        assertEquals(101, first.getExp());
        assertEquals(1, first.getWins());
        assertEquals(1, first.getLives());
        assertEquals(2, first.getLosses());
        assertEquals("第1帖", first.getPhone());

        // Skipping one row with a page of one returns post 2.
        List page = dao.queryRts(0, -1, false, false, 1, 1);
        assertEquals(1, page.size());
        assertEquals(2, ((PlayerProfile) page.get(0)).getId());
        assertEquals(0, dao.queryRts(1, -1, false, false, 0, 10).size());
    }

    private static TrainingLog message(int userId, String content, long timeMs) {
        TrainingLog m = new TrainingLog();
        // The other user's id goes in reps, the content in category and the time key in startedAt.
        m.setSets(0);
        m.setReps(userId);
        m.setCategory(content);
        m.setTitle("2026-12-01");
        m.setStartedAt(timeMs);
        m.setRestSeconds(0);
        m.setSummary("");
        return m;
    }

    private static TextStyle timeline(long timeMs, int type, String lastSmoking) {
        TextStyle t = new TextStyle();
        // The time key goes in startTime and the type in width; label and text both get the same
        // time string.
        t.setStartTime(timeMs);
        t.setLabel(lastSmoking);
        t.setWidth(type);
        t.setText(lastSmoking);
        // A fixed 4 checks that offsetX is stored and read back.
        t.setOffsetX(4);
        return t;
    }
}
