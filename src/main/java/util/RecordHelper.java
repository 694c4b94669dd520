/*
 * Stores timeline events of several numeric record types (10, 11, 12, 13, 20 and 21) in
 * TimelineDao and queues copies in TimelinePostStore for upload. Each type is kept in the width
 * field of a TextStyle, and the record's start time in milliseconds serves as its key for lookups,
 * status updates and deletes. syncPendingRecords moves queued posts from status 0 or 1 to 2 while
 * sending, then deletes them on success or sets them to 1 so they are retried. The remaining
 * methods read the timeline back: they build BuildTimer summaries from elapsed seconds, pick the
 * current record and find day numbers that have no record.
 */
package util;

import android.content.Context;
import android.text.TextUtils;

import com.sollelia.model.BuildTimer;
import com.sollelia.model.Size;
import com.sollelia.model.TextStyle;
import com.sollelia.model.TimedValue;

import app.db.SmokeQtyDao;
import app.db.TimelineDao;
import app.db.TimelinePostStore;
import app.network.requests.UpdateTimelineRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class RecordHelper {
    /**
     * Caps how many queued posts one syncPendingRecords pass takes.
     */
    private static int queryLimit = 50;

    /**
     * Returns true whatever updateStatus does.
     */
    public static boolean markAllSynced(Context context) {
        new TimelinePostStore(context)
                .updateStatus(2, 1);
        return true;
    }

    /**
     * Maps its positional arguments onto TextStyle fields: tier goes to width (the record type)
     * and elapsed to endTime. level goes to offsetX, rate to offsetY, alpha to alpha and width to
     * depth. label goes to text, height to fontSize, lineNumber to lineCount, startVersion to
     * height and versionCount to padding.
     */
    private static boolean insertRecord(Context context, long timeMs, int tier, long elapsed, int level, int rate,
                                        int alpha, int width, String label, int height, int lineNumber,
                                        int startVersion,
                                        int versionCount) {
        TextStyle style = new TextStyle();
        style.setStartTime(timeMs);

        Date time = new Date();
        time.setTime(timeMs);
        // The label holds the formatted time. deleteRecord later reads it back through
        // daysSinceString and takes its first ten characters as a day key.
        String line = AppUtils.formatDateTime(true, time);
        style.setLabel(line);
        style.setWidth(tier);
        style.setEndTime(elapsed);
        style.setOffsetX(level);
        style.setOffsetY(rate);
        style.setAlpha(alpha);
        style.setDepth(width);
        style.setText(label);
        style.setFontSize(height);
        style.setLineCount(lineNumber);
        style.setHeight(startVersion);
        style.setPadding(versionCount);

        // A post is queued only after the local insert succeeds. The result of queueing is not
        // checked, so true reflects the timeline insert alone.
        if (new TimelineDao(context).insertTimeline(style)) {
            new TimelinePostStore(context).insertPostWithFlag(style, false);
            return true;
        }
        return false;
    }

    /**
     * Walks the list from its end to its start and rewrites every label from its start time. It
     * returns 1 if any item has type 10, 11, 12 or 20, and 0 otherwise. The loop keeps going after
     * count is set so that every label is still rewritten, and all items are then inserted in one
     * call.
     */
    public static int saveRecords(Context context, List styles) {
        int count = 0;

        if (styles != null && styles.size() > 0) {
            for (int i = styles.size() - 1; i >= 0; i--) {
                TextStyle item = (TextStyle) styles.get(i);
                item.setLabel(AppUtils.formatDateTime(true, new Date(item.getStartTime())));
                if (count == 0 && (item.getWidth() == 10 || item.getWidth() == 11 ||
                        item.getWidth() == 12 ||
                        item.getWidth() == 20)) {
                    count = 1;
                }
            }

            new TimelineDao(context).insertTimelines(styles);
        }
        return count;
    }

    /**
     * Stores a type-13 record and returns its start time, which is the key that existsRecord and
     * deleteRecord need, or 0 when the insert fails.
     */
    public static long addRecordAt(Context context, long endTime) {
        long now = System.currentTimeMillis();
        if (insertRecord(context, now, 13, endTime, 0, 0, 0, 0, "", 0, 0, 0, 0)) {
            return now;
        }
        return 0L;
    }

    public static boolean addRecordType12(Context context, long endTime, int level, int rate, int alpha, String quotaId) {
        return insertRecord(context, System.currentTimeMillis(), 12, endTime, level, rate, alpha, 0,
                quotaId, 0, 0, 0, 0);
    }

    /**
     * For type 11, width goes into the alpha field and height into the depth field.
     */
    public static boolean addRecordType11(Context context, long endTime, int level, int rate, int width, int height,
                                          String quotaId) {
        return insertRecord(context, System.currentTimeMillis(), 11, endTime, level, rate, width, height,
                quotaId, 0, 0, 0, 0);
    }

    /**
     * For type 10, alpha fills both the alpha field and the depth field.
     */
    public static boolean addRecordType10(Context context, long endTime, int level, int rate, int alpha, String quotaId) {
        return insertRecord(context, System.currentTimeMillis(), 10, endTime, level, rate, alpha, alpha,
                quotaId, 0, 0, 0, 0);
    }

    /**
     * Type 20 carries its four values in fontSize, lineCount, height and padding, with an elapsed
     * time of 0.
     */
    public static boolean addRecordType20(Context context, int dailyCap, int unitPrice, int rewardTier, int threshold) {
        return insertRecord(context, System.currentTimeMillis(), 20, 0, 0, 0, 0, 0,
                "", dailyCap, unitPrice, rewardTier, threshold);
    }

    /**
     * Unlike the other types, type 21 is keyed by the caller's timestampMs, and smokingDateMs is
     * kept in endTime.
     */
    public static boolean addRecordType21(Context context, long timestampMs, long smokingDateMs) {
        return insertRecord(context, timestampMs, 21, smokingDateMs,
                0, 0, 0, 0, "", 0, 0, 0, 0);
    }

    /**
     * Always returns true, even when the upload fails. Posts are addressed by start time, so any
     * posts sharing a millisecond get their status changed together.
     */
    public static boolean syncPendingRecords(Context context) {
        TimelinePostStore postStore = new TimelinePostStore(context);
        List list = postStore.findPosts(new int[]{0, 1},
                queryLimit);

        if (list.size() > 0) {
            // Mark as sending
            for (int i = 0; i < list.size(); i++) {
                // Posts are set to status 2 before the request, so a later findPosts for statuses
                // 0 and 1 does not pick up a batch that is still in flight.
                postStore.updateStatusByTimeMs(((TextStyle) list.get(i)).getStartTime(),
                        2);
            }

            // Success means updateTimelineData returned 0. Any other value sends the batch back to
            // status 1 for a later retry.
            boolean result = new UpdateTimelineRequest().updateTimelineData(list) == 0 ? true : false;

            if (result) {
                for (int i = 0; i < list.size(); i++) {
                    postStore.deleteByTimeMs(((TextStyle) list.get(i)).getStartTime());
                }
            } else {
                for (int i = 0; i < list.size(); i++) {
                    postStore.updateStatusByTimeMs(((TextStyle) list.get(i)).getStartTime(),
                            1);
                }
            }
        }
        return true;
    }

    public static boolean clearAllRecords(Context context) {
        new TimelineDao(context).clearTimelines();
        new TimelinePostStore(context).deleteAll();
        return true;
    }

    /**
     * A record that does not exist counts as deleted. Any exception returns false, possibly after
     * some of the steps below have already run.
     */
    public static boolean deleteRecord(Context context, long timeMs) {
        try {
            TimelineDao dao = new TimelineDao(context);
            TextStyle record = dao.getTimeline(timeMs);
            if (record == null) {
                return true;
            }

            TimelinePostStore postStore = new TimelinePostStore(context);
            TextStyle existing = postStore.findByTimeMs(timeMs);
            if (existing != null) {
                postStore.deleteByTimeMs(timeMs);
            }
            // A deletion post with flag true is queued when no post existed or when the existing
            // post's margin is not 0. A pending post whose margin is 0 is just dropped, with no
            // deletion post.
            if (existing == null || existing.getMargin() != 0) {
                postStore.insertPostWithFlag(record, true);
            }

            // Decrement the stored daily quantity for a recent type-21 record
            if (record.getWidth() == 21
                    && AppUtils.daysSinceString(record.getLabel()) <= 1) {
                // Throws when the label is shorter than ten characters; the catch below then turns
                // that into false.
                String day = record.getLabel().substring(0, 10);
                SmokeQtyDao smokeQtyDao = new SmokeQtyDao(context);
                TimedValue sq = smokeQtyDao.findSmokeQty(day);
                // Decrements only for a record newer than the stored quantity's timestamp and only
                // while the quantity is positive, so it never goes below 0.
                if (sq != null && record.getStartTime() > sq.getTimestamp() && sq.getSequence() > 0) {
                    smokeQtyDao.updateSmokeQty(day, sq.getSequence() - 1);
                }
            }

            // The timeline row is deleted last, because the steps above read it first.
            dao.deleteTimeline(timeMs);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Progress is always 1, and elapsed is in seconds (86400 a day). For elapsed 172800 with count
     * 10 and format 2: rate is 2.0, level 20, shortTime 6000 and longTime 13200. For elapsed
     * 129600 (1.5 days) with count 10, format 1 gives level 15, while any other format counts only
     * whole days and gives 10.
     */
    public static BuildTimer buildSummary(long elapsed, int format, int count, float reduction,
                                          float weight) {
        BuildTimer buildTimer = new BuildTimer();
        buildTimer.setProgress(1);
        buildTimer.setElapsed(elapsed);
        // A zero or negative elapsed returns with only progress and elapsed set.
        if (elapsed <= 0) {
            return buildTimer;
        }

        double rate = elapsed / 86400.0;
        if (format == 2) {
            double quota = rate * count;
            buildTimer.setLevel((int) quota);
            buildTimer.setRate(new BigDecimal(reduction * quota / 20).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .floatValue());
            // Format 2 rounds factor to one decimal place. The other formats leave level * weight
            // unrounded.
            buildTimer.setFactor(new BigDecimal(weight * quota).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());

            buildTimer.setShortTime((int) (300 * count * rate));
            buildTimer.setLongTime((int) (660 * count * rate));
        } else {
            if (format == 1) {
                buildTimer.setLevel((int) (rate * count));
            } else {
                buildTimer.setLevel(count * (int) rate);
            }

            buildTimer.setRate(new BigDecimal(buildTimer.getLevel() * reduction / 20).setScale(2,
                    BigDecimal.ROUND_HALF_UP).floatValue());
            buildTimer.setFactor(buildTimer.getLevel() * weight);

            buildTimer.setShortTime(300 * buildTimer.getLevel());
            buildTimer.setLongTime(660 * buildTimer.getLevel());
        }
        return buildTimer;
    }

    /**
     * The day is cut to ten characters, and a null or empty day becomes "". The method then sums
     * the endTime of the latest timeline for each smoking day, skipping any whose text equals that
     * day. Each included day adds 1 to progress.
     */
    public static BuildTimer buildDailySummary(Context context, String day, int count, float reduction,
                                               float weight) {
        BuildTimer buildTimer = new BuildTimer();
        TimelineDao dao = new TimelineDao(context);
        List list = dao.getLatestTimelinePerSmokingDay();

        boolean empty = TextUtils.isEmpty(day);
        if (!empty && day.length() > 10) {
            day = day.substring(0, 10);
        }
        if (empty) {
            day = "";
        }
        for (int i = 0; i < list.size(); i++) {
            TextStyle vm = (TextStyle) list.get(i);
            if (!vm.getText().equals(day)) {
                // Reloads the full record by its start time to get the endTime.
                TextStyle timeline = dao.getTimeline(vm.getStartTime());
                buildTimer.addProgress(1);
                buildTimer.addElapsed(timeline.getEndTime());
            }
        }

        if (buildTimer.getElapsed() > 0) {
            // Uses long integer division that truncates: count 20 over two days of 86400 gives 20
            // * 172800 / 86400 = 40.
            buildTimer.setLevel((int) (count * buildTimer.getElapsed() / 86400));
            buildTimer.setRate(new BigDecimal(buildTimer.getLevel() * reduction / 20).
                    setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
            buildTimer.setFactor(buildTimer.getLevel() * weight);
        }
        return buildTimer;
    }

    public static long getLastTimestamp(Context context) {
        long result;
        TimelineDao timelineDao = new TimelineDao(context);

        TimelinePostStore postStore = new TimelinePostStore(context);
        long localMaxTm = timelineDao.getMaxTimeMs();
        long postTm = postStore.getLatestTimeMs();
        // Returns the later of the newest local timeline time and the newest queued post time.
        result = Math.max(localMaxTm, postTm);
        return result;
    }

    public static List queryRecords(Context context, int[] types, long from, long to, int sortOrder,
                                    boolean ascending) {
        TimelineDao timelineDao = new TimelineDao(context);
        return timelineDao.queryTimelines(from, to, types, sortOrder, ascending);
    }

    public static int countRecords(Context context) {
        TimelineDao timelineDao = new TimelineDao(context);
        return timelineDao.countTimelines(0, 0, (int[]) null);
    }

    public static List queryType13Records(Context context, long from, long to, int sortOrder,
                                          boolean ascending) {
        int[] types = {13};
        return new TimelineDao(context).queryTimelines(from, to, types, sortOrder, ascending);
    }

    public static int countType13(Context context, long from, long to) {
        int[] types = {13};
        return new TimelineDao(context).countTimelines(from, to, types);
    }

    public static long getFirstType13Time(Context context, long to) {
        int[] types = {13};
        List list = new TimelineDao(context).queryTimelines(0, to, types, 1,
                true);
        // Returns the start time of the first row in that ordering, or 0 when the query finds no
        // row.
        return list != null && list.size() > 0 ? ((TextStyle) list.get(0)).getStartTime() : 0;
    }

    /**
     * Takes the first row of types 10, 11, 12 and 20 under sort 2. A type-12 row at full tier gets
     * its offsetX, offsetY and text from the second row when that row has type 10 or 11. Otherwise
     * its position is worked out from elapsed days. Returns null when the query finds no row.
     */
    public static TextStyle getCurrentRecord(Context context) {
        TimelineDao timelineDao = new TimelineDao(context);
        int[] types = {10, 11, 12, 20};
        // The upper bound is exclusive: a record made in this very millisecond counts too.
        List list = timelineDao.queryTimelines(0, System.currentTimeMillis() + 1, types,
                2, true);

        if (list.size() > 0) {
            TextStyle s = (TextStyle) list.get(0);
            if (s.getWidth() == 12 && TierUtils.isFullTier(s.getOffsetX())) {
                // Take the values from the previous record when it has type 10 or 11
                if (list.size() > 1) {
                    s = (TextStyle) list.get(1);
                    if (s.getWidth() == 11 || s.getWidth() == 10) {
                        TextStyle model = (TextStyle) list.get(0);
                        model.setOffsetX(s.getOffsetX());
                        model.setOffsetY(s.getOffsetY());
                        model.setText(s.getText());
                        return model;
                    }
                }
                // Otherwise derive them from the elapsed days
                TextStyle first = (TextStyle) list.get(0);
                // The end time is in seconds, so 259200 gives 3 days.
                long elapsed = first.getEndTime() / 86400;
                Size size = TierUtils.toTierPosition((int) elapsed);
                first.setOffsetX(size.getWidth());
                first.setOffsetY(size.getHeight());
            }
            return (TextStyle) list.get(0);
        }
        return null;
    }

    /**
     * missingCount is depth minus (required count + midDepth - 1). Day numbers from depth down to
     * 1 are then checked, and each one with no record is collected until missingCount are found.
     * For depth 5, a required count of 2 and midDepth 1, missingCount is 3; if records cover only
     * days 5 and 3, the result is [4, 2, 1].
     */
    public static List findMissingDays(Context context, String moveSpeed, int depth, int sortOrder,
                                       int midDepth) {
        List vmList = new ArrayList();
        int missingCount = depth - (TierUtils
                .getRequiredCount(sortOrder) + midDepth - 1);
        if (missingCount > 0) {
            List list = new TimelineDao(context).getJieyanDaysForDate(moveSpeed);
            for (int i = depth; i > 0; i--) {
                boolean found = false;
                for (int j = 0; j < list.size(); j++) {
                    TextStyle timeline = (TextStyle) list.get(j);
                    // Because && binds tighter than ||, a record's alpha counts only when its
                    // depth is 0.
                    if (timeline.getDepth() == i || timeline.getDepth() == 0 && timeline
                            .getAlpha() == i) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    vmList.add(Integer.valueOf(i));
                }
                if (vmList.size() >= missingCount) {
                    break;
                }
            }
        }
        return vmList;
    }

    public static TextStyle findRecord(Context context, String moveSpeed, int alignment) {
        return new TimelineDao(context).getLatestTimelineForDate(moveSpeed, alignment);
    }

    public static List queryType21Records(Context context, long startTime, long endTime,
                                          boolean ascending) {
        int[] types = {21};
        TimelineDao timelineDao = new TimelineDao(context);
        return timelineDao.queryTimelines(startTime, endTime, types, 0, ascending);
    }

    public static boolean hasPendingRecords(Context context) {
        TimelinePostStore postStore = new TimelinePostStore(context);
        int[] statuses = {0, 1};
        int[] types = {10, 11, 12, 20};
        // Counts posts in status 0 or 1 with types 10, 11, 12 or 20.
        return postStore.countPosts(statuses, types);
    }

    public static boolean existsRecord(Context context, long timeMs) {
        TimelineDao timelineDao = new TimelineDao(context);
        return timelineDao.existsTimeline(timeMs);
    }

    public static boolean isIntervalExceeded(Context context) {
        TimelineDao timelineDao = new TimelineDao(context);
        List list = timelineDao.queryTimelines(0, 0, null, 1,
                false);
        if (list.size() == 0) {
            return false;
        }
        // The first row of the descending query is subtracted from the first row of the ascending
        // one.
        long prevTime = ((TextStyle) list.get(0)).getStartTime();
        list = timelineDao.queryTimelines(0, 0, null, 1, true);
        long nowTm = ((TextStyle) list.get(0)).getStartTime();
        // 6 hours is 21,600,000 ms, and the test is strictly greater than that.
        return nowTm - prevTime > 6 * 3600 * 1000;
    }
}
