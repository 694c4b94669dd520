/*
 * Turns a duration into progress toward 11 fixed reward thresholds and maps tiers to names from
 * string resources. Each threshold in seconds is scaled by a multiplier built from three settings.
 * Both buildRewardTable and computeReward use that multiplier, and averageReward averages the
 * table.
 */
package util;

import android.content.Context;

import com.sollelia.R;

public abstract class RewardCalculator {
    /**
     * Threshold durations in seconds. After 28880, they are 1, 2, 7, 30, 90, 135, 270, 360, 3600
     * and 5400 days.
     */
    private final static int[] thresholdSeconds = {28880, 24 * 3600, 2 * 24 * 3600,
            7 * 24 * 3600, 30 * 24 * 3600,
            90 * 24 * 3600, 135 * 24 * 3600, 270 * 24 * 3600, 360 * 24 * 3600, 3600 * 24 * 3600,
            5400 * 24 * 3600};

    /**
     * Each slot is periodAmount once the duration reaches that slot's scaled threshold, and a
     * proportional part of it before then. With a factor of 1.0 and a duration of 43200, slot 1
     * (86400) gets half of periodAmount. Every slot is 0 when the duration is 300 or less.
     */
    public static float[] buildRewardTable(long duration, int unitPrice, int dailyMaxQty, int dailyMinutes,
                                           int periodAmount) {
        float[] rewardTable = new float[11];
        float factor = computeMultiplier(dailyMaxQty, unitPrice, dailyMinutes);
        for (int i = 0; i < rewardTable.length; i++) {
            if (duration <= 300) {
                rewardTable[i] = 0;
            } else {
                float threshold = (factor * thresholdSeconds[i]);
                if (duration >= threshold) {
                    rewardTable[i] = periodAmount;
                } else {
                    rewardTable[i] = (float) (periodAmount * duration / threshold);
                }
            }
        }
        return rewardTable;
    }

    /**
     * Zero or negative inputs fall back to 30, 10 and 20. With all defaults, 0.1 + 0.3 + 0.2 + 0.4
     * = 1.0, so the thresholds are used unscaled.
     */
    private static float computeMultiplier(int dailyCap, int unitPrice, int threshold) {
        return 0.1f + (dailyCap > 0 ? dailyCap : 30) * 0.01f
                + (unitPrice > 0 ? unitPrice : 10)
                * 0.02f + (threshold > 0 ? threshold : 20) * 0.02f;
    }

    public static float computeReward(int tier, long duration, int dailyCap, int unitPrice, int threshold,
                                      int maxAmount) {
        // A tier past the table's end gives 0, while a negative tier throws on the array index.
        if (duration <= 300 || tier >= thresholdSeconds.length) {
            return 0;
        }
        float factor = computeMultiplier(dailyCap, unitPrice, threshold);
        float value = (factor * thresholdSeconds[tier]);
        return duration >= value ? (float) maxAmount : (float) (maxAmount * duration / value);
    }

    public static String getLevelName(Context context, int tier) {
        String[] array = context.getResources().getStringArray(R.array.reward_levels);
        // A tier past the array's end gives the last entry.
        if (tier >= array.length) {
            return array[array.length - 1];
        }
        return array[tier];
    }

    public static String getLevelDescription(Context context, int tier) {
        String[] array = context.getResources().getStringArray(R.array.reward_levels_desc);
        if (tier >= array.length) {
            return array[array.length - 1];
        }
        return array[tier];
    }

    public static float averageReward(long duration, int unitPrice, int dailyMaxQty, int dailyMinutes,
                                      int periodAmount) {
        float[] data = buildRewardTable(duration, unitPrice, dailyMaxQty, dailyMinutes, periodAmount);
        float rate = 0;
        for (int i = 0; i < data.length; i++) {
            rate += data[i];
        }
        // The mean of all 11 slots.
        return rate / data.length;
    }
}
