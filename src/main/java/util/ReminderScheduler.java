/*
 * Turns a daily active window, given as two "HH:mm" strings, into lists of SmokeRecord reminder
 * slots counted in seconds of the day, and manages the related alarms, plan records and server
 * sync. The four build methods share one window rule: when startTime is later than endTime the
 * active span runs from endTime to startTime; otherwise it wraps past midnight, and any slot
 * landing between startTime and endTime is pushed forward by the length of that gap.
 * Interval-based builders widen the interval by adjustMinutes for every full adjustEveryDays
 * period since lastResetTime. applyPlan, applyDefaultPlan and refreshFor all end by cancelling
 * alarms 0, 1 and 2 through resetSchedules, leaving rescheduling to later calls such as
 * scheduleNextReminder.
 */
package util;

import android.content.Context;
import android.text.TextUtils;

import com.sollelia.Declare;
import com.sollelia.model.Measurement;
import com.sollelia.model.Session;
import com.sollelia.model.Setting;
import com.sollelia.model.SmokeRecord;
import com.sollelia.model.TextStyle;

import app.db.SmokePlanTimeDao;
import app.db.SmokeQtyDao;
import app.network.requests.UpdateSmokingRequest;
import app.user.UpdateTrainingStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class ReminderScheduler {

    // Syncs any pending records and updates smoking quantities to server.
    public static void syncRecords(Context context, Measurement user, Session session, boolean syncCurrentSession) {
        // The training status call reads from session, so session must be non-null whenever this
        // branch runs, even though getLastTimestamp itself accepts null.
        if (syncCurrentSession || RecordHelper.hasPendingRecords(context)) {
            new UpdateTrainingStatus().updateTrainingStatus(session.getStepCount(), getLastTimestamp(session), session.getDeviceId());
        }
        RecordHelper.syncPendingRecords(context);
        // Only quantity rows changed after the user's stored timestamp are sent, so that timestamp
        // works as a sync watermark.
        List updatedQtys = (new SmokeQtyDao(context)).listUpdatedSince(user.getTimestamp());
        if (updatedQtys.size() > 0) {
            // The watermark advances and is persisted only when the request returns 0; any other
            // result leaves it unchanged, so the same rows are sent again on the next call.
            if (new UpdateSmokingRequest().updateKongyanSmoking(updatedQtys) == 0) {
                user.setTimestamp(System.currentTimeMillis());
                PreferenceStore.saveUser(context, user);
            }
        }
    }

    /**
     * Spreads count slots evenly over the active window and centres them, putting half of the
     * interval plus half of the leftover seconds before the first slot. Example: startTime "22:00"
     * and endTime "08:00" give a window from 28800 to 79200 with midGap 50400; with count 4 the
     * interval is 12600, and slots fall at 35100, 47700, 60300 and 72900 (09:45, 13:15, 16:45,
     * 20:15). count must be positive and no larger than midGap, because both the division and the
     * modulo need a nonzero divisor.
     */
    public static List buildSlots(int count, String endTime, String startTime) {
        // Both strings are read as fixed "HH:mm": characters 0-1 are hours and 3-4 are minutes, so
        // they must follow that layout.
        int cutoff = Integer.valueOf(startTime.substring(0, 2)) * 3600 + Integer.valueOf(startTime.substring(3, 5)) * 60;
        int startSec = Integer.valueOf(endTime.substring(0, 2)) * 3600 + Integer.valueOf(endTime.substring(3, 5)) * 60;
        int midGap;
        int windowStart = 0;
        int windowEnd;
        // A startTime later than endTime means a same-day window from endTime to startTime;
        // zeroing cutoff and startSec then turns off the gap remapping in the loop.
        if (cutoff > startSec) {
            midGap = cutoff - startSec;
            windowEnd = cutoff;
            cutoff = 0;
            windowStart = startSec;
            startSec = 0;
        } else {
            // Otherwise the window wraps midnight, and midGap is the day minus the excluded span
            // from startTime to endTime; for example, startTime 01:00 and endTime 08:00 leave
            // 86400 - 25200 = 61200 seconds.
            windowEnd = 86400;
            midGap = 86400 - (startSec - cutoff);
        }
        int interval = midGap / count;
        int t = ((interval + (midGap % interval)) / 2) + windowStart;
        List<SmokeRecord> slots = new ArrayList<>();
        int slotIndex = 1;
        for (; t < windowEnd; t += interval) {
            SmokeRecord record = new SmokeRecord();
            record.setSmokeIndex(slotIndex);
            // A slot inside the excluded span is shifted past endTime by the span's length, and
            // later slots keep stepping from the shifted value, so the loop still stops at
            // midnight.
            if (cutoff >= 0 && startSec > 0 && t > cutoff && t < startSec) {
                t -= cutoff;
                t += startSec;
            }
            record.setSmokeDaySeconds(t);
            record.setSmokeTime(AppUtils.formatDuration(true, t));
            slots.add(record);
            slotIndex++;
        }
        return slots;
    }

    // Builds reminder slots at a fixed interval spread across the active window.
    // The interval is adjusted by the number of days since lastResetTime.
    public static List buildBonusSlots(long lastResetTime, int baseIntervalMins, int adjustEveryDays, int adjustMinutes, String endTime, String startTime) {
        int interval = baseIntervalMins * 60;
        if (adjustEveryDays > 0 && adjustMinutes > 0) {
            int daysOffset = AppUtils.daysSinceMillis(lastResetTime);
            if (daysOffset > 0) {
                // Integer division counts only completed adjustEveryDays periods: 15 days with
                // adjustEveryDays 7 and adjustMinutes 10 add 2 × 600 seconds, turning a 60 minute
                // base into 4800 seconds.
                interval += (daysOffset / adjustEveryDays) * (adjustMinutes * 60);
            }
        }
        int cutoff = Integer.valueOf(startTime.substring(0, 2)) * 3600 + Integer.valueOf(startTime.substring(3, 5)) * 60;
        int startSec = Integer.valueOf(endTime.substring(0, 2)) * 3600 + Integer.valueOf(endTime.substring(3, 5)) * 60;
        int midGap;
        int windowStart = 0;
        int windowEnd;
        if (cutoff > startSec) {
            midGap = cutoff - startSec;
            windowEnd = cutoff;
            cutoff = 0;
            windowStart = startSec;
            startSec = 0;
        } else {
            windowEnd = 86400;
            midGap = 86400 - (startSec - cutoff);
        }
        // Here the interval is fixed, so the number of slots follows from how many intervals fit.
        // The leftover midGap % interval is split to centre them, and baseIntervalMins must be
        // positive for the modulo.
        int t = ((interval + (midGap % interval)) / 2) + windowStart;
        List<SmokeRecord> slots = new ArrayList<>();
        int slotIndex = 1;
        for (int i = t; i < windowEnd; i += interval) {
            SmokeRecord record = new SmokeRecord();
            record.setSmokeIndex(slotIndex);
            // This uses the same gap remapping as buildSlots; changing i here also moves where the
            // next slot lands.
            if (cutoff >= 0 && startSec > 0 && i > cutoff && i < startSec) {
                i -= cutoff;
                i += startSec;
            }
            record.setSmokeDaySeconds(i);
            record.setSmokeTime(AppUtils.formatDuration(true, i));
            slots.add(record);
            slotIndex++;
        }
        return slots;
    }

    // Builds reminder slots spread evenly from the given time of day onward.
    // Reduces the number of slots until they are at least five minutes apart.
    public static List buildIntervalSlots(int dailyCount, int currentDaySecs, String endTime, String startTime) {
        int dayEnd;
        int dayStart;
        int midGap;
        List<SmokeRecord> slots = new ArrayList<>();
        int cutoff = Integer.valueOf(startTime.substring(0, 2)) * 3600 + Integer.valueOf(startTime.substring(3, 5)) * 60;
        int windowEnd = Integer.valueOf(endTime.substring(0, 2)) * 3600 + Integer.valueOf(endTime.substring(3, 5)) * 60;
        // In a same-day window, slots start no earlier than endTime. Setting dayEnd to 0 keeps
        // them out of the remap, since t never drops below endTime.
        if (cutoff > windowEnd) {
            if (currentDaySecs <= windowEnd) {
                currentDaySecs = windowEnd;
            }
            dayStart = currentDaySecs;
            midGap = cutoff - dayStart;
            dayEnd = 0;
        } else if (currentDaySecs > windowEnd) {
            // Already past endTime in a wrapping window, so only the time until midnight counts.
            dayStart = currentDaySecs;
            midGap = 86400 - currentDaySecs;
            dayEnd = cutoff;
        } else if (currentDaySecs < cutoff) {
            // Before startTime, so the span is the rest of the day minus the excluded span from
            // startTime to endTime.
            dayStart = currentDaySecs;
            midGap = 86400 - currentDaySecs - (windowEnd - cutoff);
            dayEnd = cutoff;
        } else {
            // Inside the excluded span, so scheduling begins at endTime.
            dayStart = windowEnd;
            midGap = 86400 - windowEnd;
            dayEnd = cutoff;
        }
        // Only schedule if more than 10 minutes remain
        if (midGap <= 600) {
            return slots;
        }
        // Dividing by dailyCount + 0.5 places the first slot one interval after dayStart and
        // leaves half an interval after the last. Example: midGap 3600 with dailyCount 20 gives
        // 175 seconds, so the count drops to 11, where 3600 / 11.5 = 313 is at least 300. If the
        // count reaches 0, no slots are produced.
        int interval = (int) (((double) midGap) / (0.5d + ((double) dailyCount)));
        while (interval < 300 && dailyCount > 0) {
            dailyCount--;
            interval = (int) (((double) midGap) / (0.5d + ((double) dailyCount)));
        }
        int t = dayStart + interval;
        int slotIndex = 1;
        // The loop runs once per remaining dailyCount, so exactly that many slots are added.
        for (int i = dailyCount; slotIndex <= i; i = dailyCount) {
            SmokeRecord record = new SmokeRecord();
            record.setSmokeIndex(slotIndex);
            // Slots landing in the excluded span are moved past endTime, and the following slots
            // keep stepping from the moved time.
            if (dayEnd >= 0 && windowEnd > 0) {
                if (t > dayEnd && t < windowEnd) {
                    t -= dayEnd;
                    t += windowEnd;
                }
            }
            record.setSmokeDaySeconds(t);
            record.setSmokeTime(AppUtils.formatDuration(true, t));
            slots.add(record);
            dailyCount = i;
            slotIndex++;
            t += interval;

        }
        return slots;
    }

    // Builds timed reminder slots from the current time forward, using an adjusted interval.
    public static List buildTimedSlots(long lastResetTime, int baseIntervalMins, int adjustEveryDays, int adjustMinutes, int currentDaySecs, String endTime, String startTime) {
        List<SmokeRecord> slots = new ArrayList<>();
        int interval = baseIntervalMins * 60;
        if (adjustEveryDays > 0 && adjustMinutes > 0) {
            int daysOffset = AppUtils.daysSinceMillis(lastResetTime);
            if (daysOffset > 0) {
                // This widens the interval the same way buildBonusSlots does, counting only
                // completed adjustEveryDays periods.
                interval += (daysOffset / adjustEveryDays) * (adjustMinutes * 60);
            }
        }
        int cutoff = Integer.valueOf(startTime.substring(0, 2)) * 3600 + Integer.valueOf(startTime.substring(3, 5)) * 60;
        int startSec = Integer.valueOf(endTime.substring(0, 2)) * 3600 + Integer.valueOf(endTime.substring(3, 5)) * 60;
        int midGap;
        int windowStart = 0;
        int windowEnd = 86400;
        // In a same-day window, the start is clamped to endTime, the end becomes startTime, and
        // startSec 0 disables remapping.
        if (cutoff > startSec) {
            if (currentDaySecs <= startSec) {
                currentDaySecs = startSec;
            }
            windowEnd = cutoff;
            midGap = cutoff - currentDaySecs;
            startSec = 0;
        } else if (currentDaySecs > startSec) {
            // In a wrapping window after endTime, slots run toward midnight, with windowStart
            // holding startTime as the lower edge of the excluded span.
            midGap = 86400 - currentDaySecs;
            windowStart = cutoff;
        } else if (currentDaySecs < cutoff) {
            midGap = 86400 - currentDaySecs - (startSec - cutoff);
            windowStart = cutoff;
        } else {
            // Inside the excluded span, the schedule restarts from endTime.
            midGap = 86400 - startSec;
            currentDaySecs = startSec;
            windowStart = cutoff;
        }
        // Only schedule if at least one interval fits
        if (midGap < interval) {
            return slots;
        }
        int i = currentDaySecs + interval;
        int slotIndex = 1;
        // Slots start one full interval after the current time and may land exactly on windowEnd;
        // baseIntervalMins must be positive so i advances. Example: current 50000, interval 3600
        // and windowEnd 79200 yield 53600 through 78800, eight slots.
        while (i <= windowEnd) {
            SmokeRecord record = new SmokeRecord();
            record.setSmokeIndex(slotIndex);
            if (windowStart >= 0 && startSec > 0 && i > windowStart && i < startSec) {
                i -= windowStart;
                i += startSec;
            }
            record.setSmokeDaySeconds(i);
            record.setSmokeTime(AppUtils.formatDuration(true, i));
            slots.add(record);
            slotIndex++;

            i += interval;
        }
        return slots;
    }

    // Estimates how many regular slots remain in the selected mode for today.
    public static int estimateRemaining(long lastResetTime, int planMode, int dailyCount, int adjustEveryDays, int adjustMinutes, String endTime, String startTime) {
        int remaining;
        if (planMode == 3) {
            // No limit
            remaining = Integer.MAX_VALUE;
        } else if (planMode == 1) {
            // Fixed count, reduced as days pass
            remaining = dailyCount;
            if (adjustEveryDays != 0 && adjustMinutes != 0) {
                int daysOffset = AppUtils.daysSinceMillis(lastResetTime);
                if (daysOffset > 0) {
                    // In this mode adjustMinutes is subtracted as a count: dailyCount 20, with 10
                    // days, adjustEveryDays 3 and adjustMinutes 2, leaves 20 - 3 × 2 = 14.
                    remaining -= (daysOffset / adjustEveryDays) * adjustMinutes;
                }
            }
        } else {
            // Timed mode: estimate how many intervals fit in the active window
            int windowSeconds = AppUtils.secondsBetweenTimes(startTime, endTime);
            // In timed mode, dailyCount holds the interval in minutes and must be nonzero.
            // Example: a 50400 second window with interval 60 gives 14; 14 days with
            // adjustEveryDays 7 and adjustMinutes 15 widen the interval to 90 minutes and give 9.
            int interval = dailyCount;
            if (adjustEveryDays != 0 && adjustMinutes != 0) {
                int daysOffset = AppUtils.daysSinceMillis(lastResetTime);
                if (daysOffset > 0) {
                    interval = dailyCount + ((daysOffset / adjustEveryDays) * adjustMinutes);
                }
                remaining = windowSeconds / (interval * 60);
            } else {
                remaining = windowSeconds / (interval * 60);
            }
        }
        // A negative result, which can come from the plan-1 reduction outgrowing dailyCount, is
        // reported as zero.
        if (remaining < 0) {
            return 0;
        }
        return remaining;
    }

    // Returns true if advancing from (currentTier, currentCount) won't exceed the available limit.
    public static boolean canAdvance(int currentTier, int currentCount, int availableLimit) {
        // getRequiredCount(tier) + count - 1 is the accumulated position. For example, tier 5
        // (start 6) with count 2 gives 7, which is allowed only when availableLimit is above 7.
        return (TierUtils.getRequiredCount(currentTier) + currentCount) - 1 < availableLimit;
    }

    // Returns the timestamp used for comparing the last session time.
    public static long getLastTimestamp(Session session) {
        if (session == null || session.getSchemaVersion() == 1) {
            return 0;
        }
        // Only sessions with stepCount 100 use durationSeconds, and even those return 0 when
        // distance is 3.
        if (session.getStepCount() != 100) {
            return session.getEndTime();
        }
        return session.getDistance() == 3 ? 0 : session.getDurationSeconds();
    }

    // Returns true if the elapsed seconds cover more than the given number of whole days.
    public static boolean isOlderThanDays(long currentTimestamp, int daysThreshold) {
        // Whole days are truncated before comparing: 950000 seconds is 10 days, which is older
        // than 9 but not older than 10.
        return ((int) (currentTimestamp / 86400)) > daysThreshold;
    }

    public static boolean isDateOlderThan(String dateStr, int days) {
        // An empty date gives 0 seconds, and therefore false for any non-negative days.
        long ts = secondsSince(dateStr);
        return isOlderThanDays(ts, days);
    }

    public static boolean needsRefill(Session lastSession) {
        // lastSession must be non-null. Only schema version 2 qualifies, and then either distance
        // 3 or a non-positive durationSeconds triggers a refill.
        return lastSession.getSchemaVersion() == 2 && (lastSession.getDistance() == 3 || lastSession.getDurationSeconds() <= 0);
    }

    public static int daysSince(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return 0;
        }
        // Elapsed days are truncated, so 47 hours gives 1; a date in the future gives zero or a
        // negative value.
        return (int) ((System.currentTimeMillis() - AppUtils.parseDate(dateStr).getTime()) / 86400000L);
    }

    public static long secondsSince(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return 0;
        }
        // This works like daysSince but in whole seconds; refreshFor and isDateOlderThan rely on
        // it.
        return (System.currentTimeMillis() - AppUtils.parseDate(dateStr).getTime()) / 1000;
    }

    // Schedules alarm 2 for the next applicable day.
    // If the configured time has already passed, targets a later day.
    public static void scheduleNextReminder(Context context, long dailyQty, int quitDayNum) {
        // Alarm 2 is cancelled first, so it simply stays off when no active setting exists or
        // dailyQty has reached quitDayNum + 1 days.
        AlarmScheduler.cancelAlarm(context, 2);
        Setting setting = AlarmScheduler.loadFirstActiveAlarm(context, 2);
        // dailyQty is compared as elapsed seconds: with quitDayNum 30, the reminder is scheduled
        // only while fewer than 31 × 86400 seconds have passed.
        if (setting != null && dailyQty < (quitDayNum + 1) * 86400) {
            // End of the current day, counted in whole days from the start
            long millis = System.currentTimeMillis() + (86400000 - ((dailyQty % 86400) * 1000));
            // Without a five-character HH:mm value, the alarm fires at that boundary itself.
            if (TextUtils.isEmpty(setting.getValue()) || setting.getValue().length() != 5) {
                AlarmScheduler.scheduleAlarm(context, 2, millis);
                return;
            }
            // Parse the configured time (HH:mm) and walk forward until it's past that point
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(setting.getValue().substring(0, 2)));
            cal.set(Calendar.MINUTE, Integer.parseInt(setting.getValue().substring(3)));
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // Ties count as reached, so a configured time falling exactly on the boundary is kept
            // without adding a day.
            while (cal.getTimeInMillis() < millis) {
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
            AlarmScheduler.scheduleAlarm(context, 2, cal.getTimeInMillis());
        }
    }

    /**
     * Records an entry from the elapsed seconds and days since startTime. It uses offsetX, offsetY
     * and alpha of a matching record when one is found, otherwise 300, 1 and the day count, then
     * cancels all three alarms.
     */
    public static void refreshFor(Context context, String startTime) {
        long dailyCount = ReminderScheduler.secondsSince(startTime);
        int daysOffset = ReminderScheduler.daysSince(startTime);
        TextStyle record = RecordHelper.findRecord(context, startTime, daysOffset);
        int dailyCnt = 300;
        int level = 1;
        int score = daysOffset;
        if (record != null) {
            dailyCnt = record.getOffsetX();
            level = record.getOffsetY();
            score = record.getAlpha();
        }
        RecordHelper.addRecordType10(context, dailyCount, dailyCnt, level, score, startTime);
        ReminderScheduler.resetSchedules(context);
    }

    /**
     * Drops the session's record when distance is 1 or 2, stores the new plan record, clears saved
     * plan times and cancels alarms. It then updates and saves the app settings before flagging
     * the plan as changed. The application object must be a Declare or the cast throws.
     */
    public static void applyPlan(Context context, int planMode, int daysOffset, int dailyCount, int hourlyCount, boolean showNotification, Session session) {
        if (session.getDistance() == 1 || session.getDistance() == 2) {
            RecordHelper.deleteRecord(context, session.getStartTime());
        }
        RecordHelper.addRecordType20(context, planMode, daysOffset, dailyCount, hourlyCount);
        new SmokePlanTimeDao(context).clearPlanTimes();
        ReminderScheduler.resetSchedules(context);
        Declare app = (Declare) context.getApplicationContext();
        app.getSettings().setDryRun(true);
        app.getSettings().setEncrypt(showNotification);
        PreferenceStore.saveSettings(context, app.getSettings());
        app.setPlanChanged(true);
    }

    public static void resetSchedules(Context context) {
        // Alarm ids 0, 1 and 2 are every alarm id this class cancels or schedules.
        AlarmScheduler.cancelAlarm(context, 1);
        AlarmScheduler.cancelAlarm(context, 0);
        AlarmScheduler.cancelAlarm(context, 2);
    }

    /**
     * Does the same as applyPlan but without adding a plan record or touching settings.
     */
    public static void applyDefaultPlan(Context context, Session session) {
        if (session.getDistance() == 1 || session.getDistance() == 2) {
            RecordHelper.deleteRecord(context, session.getStartTime());
        }
        new SmokePlanTimeDao(context).clearPlanTimes();
        ReminderScheduler.resetSchedules(context);
        ((Declare) context.getApplicationContext()).setPlanChanged(true);
    }
}
