/*
 * Converts between tier codes, per-tier counts and one accumulated count, and maps the results to
 * names, resource ids and progress icons. Raw codes (1-15, 99, 201-210) are turned into level form
 * by toLevel: 1 becomes 100, 99 becomes 200, and the rest go through getRequiredCount to an
 * accumulated count that toTierPosition splits into a tier from 300 to 310 and a count within it.
 * Most public methods call isRawCode first, so callers may pass either form. Within 300-309,
 * getUnitCount says how many counts a tier holds before advance moves on, while 310 grows without
 * limit.
 */
package util;

import android.content.Context;

import com.sollelia.model.Size;

public abstract class TierUtils {

    /**
     * A refresh is due only at the first count of tier 304, 307 or 310, and only when there was
     * never a refresh (0) or the last was more than ten days ago. Example: raw code 7 with count 1
     * converts to (304, 1) and qualifies.
     */
    public static boolean isRefreshDue(int tier, int count, long lastRefreshTime) {
        if (isRawCode(tier)) {
            Size pos = toLevel(tier, count);
            tier = pos.getWidth();
            count = pos.getHeight();
        }
        if (count != 1) {
            return false;
        }
        return (tier == 304 || tier == 307 || tier == 310) &&
                (lastRefreshTime == 0 || System.currentTimeMillis() - TEN_DAYS_MS > lastRefreshTime);
    }

    private static final long TEN_DAYS_MS = 10L * 24L * 3600L * 1000L;

    /**
     * 2xx codes map straight to the 3xx code with the same last digit (201 to 300), ignoring
     * count. Other raw codes go through toLevel with count 1; for example, 5 starts at accumulated
     * count 6 and lands on 302.
     */
    private static int normalizeTier(int tier) {
        if (tier >= 201 && tier <= 210) {
            // Map 2xx codes to the equivalent 3xx codes
            switch (tier) {
                case 202: return 302;
                case 203: return 303;
                case 204: return 304;
                case 205: return 305;
                case 206: return 306;
                case 207: return 307;
                case 208: return 308;
                case 209: return 309;
                case 210: return 310;
                default:  return 300; // 201 maps to 300
            }
        }
        return toLevel(tier, 1).getWidth();
    }

    public static boolean isCoreTier(int tier) {
        if (isRawCode(tier)) tier = normalizeTier(tier);
        return tier >= 300 && tier <= 310;
    }

    public static boolean isBasicTier(int tier) {
        return (isRawCode(tier) ? normalizeTier(tier) : tier) == 100;
    }

    public static boolean isFullTier(int tier) {
        return (isRawCode(tier) ? normalizeTier(tier) : tier) == 200;
    }

    public static boolean isStandardTier(int tier) {
        // Anything that is not 100, 200 or 300-310 after normalization counts as standard,
        // including unrecognised codes.
        return !isBasicTier(tier) && !isFullTier(tier) && !isCoreTier(tier);
    }

    public static int getUnitCount(int tier) {
        // Count needed in a tier before advancing to the next one
        if (isRawCode(tier)) tier = normalizeTier(tier);
        // Counts double from 2 at 301 to 512 at 309. Tiers 300, 310 and any other code get 0,
        // which makes advance move 300 on at once.
        switch (tier) {
            case 301: return 2;
            case 302: return 4;
            case 303: return 8;
            case 304: return 16;
            case 305: return 32;
            case 306: return 64;
            case 307: return 128;
            case 308: return 256;
            case 309: return 512;
            default:  return 0;
        }
    }

    /**
     * Gives the accumulated count at which each code starts, keyed by both raw and level codes
     * with no normalization. For 301-310 it is one plus the unit counts of all lower tiers, e.g.
     * 303 starts at 1 + 2 + 4 = 7. Unknown codes, including 100, 200 and 300, give 0.
     */
    public static int getRequiredCount(int tier) {
        switch (tier) {
            case 3:   return 1;
            case 4:   return 3;
            case 5:   return 6;
            case 6:   return 10;
            case 7:   return 15;
            case 8:   return 21;
            case 9:   return 28;
            case 10:  return 36;
            case 11:  return 45;
            case 12:  return 60;
            case 13:  return 80;
            case 14:  return 105;
            case 15:  return 135;
            case 202: return 2;
            case 203: return 6;
            case 204: return 14;
            case 205: return 30;
            case 206: return 62;
            case 207: return 126;
            case 208: return 254;
            case 209: return 510;
            case 210: return 1022;
            case 301: return 1;
            case 302: return 3;
            case 303: return 7;
            case 304: return 15;
            case 305: return 31;
            case 306: return 63;
            case 307: return 127;
            case 308: return 255;
            case 309: return 511;
            case 310: return 1023;
            default:  return 0;
        }
    }

    /**
     * Walks down from MAX_TIER to the highest tier whose start is not above count, then counts
     * from 1 within that tier. Examples: count 10 stops at 303 (start 7), giving (303, 4); count 0
     * gives (300, 1); count 1030 gives (310, 8).
     */
    public static Size toTierPosition(int count) {
        Size pos = new Size();
        pos.setWidth(MAX_TIER);
        while (getRequiredCount(pos.getWidth()) > count) {
            pos.setWidth(pos.getWidth() - 1);
        }
        pos.setHeight(count - getRequiredCount(pos.getWidth()) + 1);
        return pos;
    }

    // region tier name

    public static String getTierName(Context context, int tier) {
        // The string resource is picked from the normalized tier, and any code outside 100, 200
        // and 300-310 gets one shared fallback resource.
        if (isRawCode(tier)) tier = normalizeTier(tier);
        switch (tier) {
            case 100: return context.getString(2131887496);
            case 200: return context.getString(2131887495);
            case 300: return context.getString(2131887484);
            case 301: return context.getString(2131887485);
            case 302: return context.getString(2131887487);
            case 303: return context.getString(2131887488);
            case 304: return context.getString(2131887489);
            case 305: return context.getString(2131887490);
            case 306: return context.getString(2131887491);
            case 307: return context.getString(2131887492);
            case 308: return context.getString(2131887493);
            case 309: return context.getString(2131887494);
            case 310: return context.getString(2131887486);
            default:  return context.getString(2131887497);
        }
    }

    public static String getDisplayName(Context context, int tier, int count, boolean showUnit) {
        if (isRawCode(tier)) {
            Size pos = toLevel(tier, count);
            tier = pos.getWidth();
            count = pos.getHeight();
        }
        // The count suffix is added only for 301-310: tier 303 with count 4 yields the tier name
        // followed by "4", while 100, 200 and 300 show the name alone.
        if (!showUnit || tier < 301 || tier > 310) {
            return getTierName(context, tier);
        }
        return getTierName(context, tier) + count;
    }

    public static String getDisplayNameForCount(Context context, int count, boolean showUnit) {
        // Takes an accumulated count; for example, 10 is shown as tier 303 with count 4.
        Size pos = toTierPosition(count);
        return getDisplayName(context, pos.getWidth(), pos.getHeight(), showUnit);
    }

    // endregion

    // region resource ids

    public static int getTierNameResId(int tier) {
        // Uses the same tier grouping as getTierName, but maps to a separate resource set.
        if (isRawCode(tier)) tier = normalizeTier(tier);
        switch (tier) {
            case 100: return 2131689810;
            case 200: return 2131689809;
            case 300: return 2131689798;
            case 301: return 2131689799;
            case 302: return 2131689801;
            case 303: return 2131689802;
            case 304: return 2131689803;
            case 305: return 2131689804;
            case 306: return 2131689805;
            case 307: return 2131689806;
            case 308: return 2131689807;
            case 309: return 2131689808;
            case 310: return 2131689800;
            default:  return 2131689811;
        }
    }

    public static int getLabelResId(int tier, boolean occupied) {
        if (isRawCode(tier)) tier = normalizeTier(tier);
        // Ranges 300-303, 304-306, 307-309 and 310 each have a pair of resources, with occupied
        // selecting within the pair; every other tier shares a final pair.
        if (tier >= 300 && tier <= 303) {
            return occupied ? 2131689786 : 2131689785;
        } else if (tier >= 304 && tier <= 306) {
            return occupied ? 2131689790 : 2131689789;
        } else if (tier >= 307 && tier <= 309) {
            return occupied ? 2131689788 : 2131689787;
        } else if (tier == 310) {
            return occupied ? 2131689794 : 2131689793;
        } else {
            return occupied ? 2131689792 : 2131689791;
        }
    }

    /**
     * Returns one icon per unit of the displayed tier, set by where the progress position stands.
     * tier is normalized without a count, while progress is converted with clears, so clears then
     * becomes the count within progress's tier.
     */
    public static int[] getIconIds(int tier, int progress, int clears) {
        if (isRawCode(tier)) tier = normalizeTier(tier);
        if (isRawCode(progress)) {
            Size pos = toLevel(progress, clears);
            progress = pos.getWidth();
            clears   = pos.getHeight();
        }
        // Only tiers 301-310 have icons; everything else yields an empty array.
        if (tier < 301 || tier > 310) return new int[0];

        float floatProgress; // how many units worth of the current tier are completed
        int unitCount;
        int unitType; // icon set to use

        if (tier == 310) {
            // Top tier: a single icon
            unitCount      = 1;
            unitType       = 4;
            floatProgress  = 1; // always complete when reached
        } else {
            int levelsPerUnit;
            if (tier <= 303)      { levelsPerUnit = 2;   unitType = 1; }
            else if (tier <= 306) { levelsPerUnit = 16;  unitType = 2; }
            else                  { levelsPerUnit = 128; unitType = 3; }
            // Tiers hold 1, 2 or 4 icons: 2/2, 4/2 and 8/2 for 301-303, 16/16 to 64/16 for
            // 304-306, and 128/128 to 512/128 for 307-309.
            unitCount     = getUnitCount(tier) / levelsPerUnit;
            floatProgress = (float) clears / levelsPerUnit;
        }

        int[] icons = new int[unitCount];
        for (int i = 0; i < unitCount; i++) {
            int state; // 0 = completed, 1 = current, 2 = future

            // Whole tiers are compared first: a tier below progress shows every icon completed,
            // and one above shows every icon as future.
            if (tier > progress) {
                state = 2;
            } else if (tier < progress) {
                state = 0;
            } else {
                // Within the same tier, icon i is done past three quarters of a unit and current
                // past one quarter. Example: tier 303 with 5 clears gives 2.5 units, so icons 0
                // and 1 are completed, icon 2 is current and icon 3 is future.
                if (floatProgress > i + 0.75) {
                    state = 0;
                } else if (floatProgress > i + 0.25) {
                    state = 1;
                } else {
                    state = 2;
                }
            }

            if (unitType == 1) {
                if      (state == 0) icons[i] = 2131689814;
                else if (state == 1) icons[i] = 2131689815;
                else                 icons[i] = 2131689813;
            } else if (unitType == 2) {
                if      (state == 0) icons[i] = 2131689817;
                else if (state == 1) icons[i] = 2131689818;
                else                 icons[i] = 2131689816;
            } else if (unitType == 3) {
                if      (state == 0) icons[i] = 2131689820;
                else if (state == 1) icons[i] = 2131689821;
                else                 icons[i] = 2131689819;
            } else {
                if      (state == 0) icons[i] = 2131689823;
                else if (state == 1) icons[i] = 2131689824;
                else                 icons[i] = 2131689822;
            }
        }
        return icons;
    }

    // endregion

    public static final int MAX_TIER  = 310;

    /**
     * For codes 1, 99 and non-raw codes, the result keeps count as its height. Example: code 203
     * with count 2 gives accumulated count 6 + 2 - 1 = 7, which toTierPosition turns into (303,
     * 1).
     */
    public static Size toLevel(int tier, int count) {
        Size pos = new Size(tier, count);

        // Code 1 → always 100, regardless of count
        if (tier == 1) {
            pos.setWidth(100);
            return pos;
        }

        // Code 99 → always 200
        if (tier == 99) {
            pos.setWidth(200);
            return pos;
        }

        // Codes 2-15 and 201-210 are converted through the accumulated count
        if ((tier >= 2 && tier <= 15) || (tier >= 201 && tier <= 210)) {
            pos = TierUtils.toTierPosition(TierUtils.getRequiredCount(tier) + count - 1);
        }

        // Other codes are returned as-is
        return pos;
    }

    public static boolean isRawCode(int tier) {
        // Everything outside 1-15, 99 and 201-210, including 100, 200 and 300-310, is treated as
        // already being a level code.
        return (tier >= 201 && tier <= 210) || (tier >= 1 && tier <= 15) || tier == 99;
    }

    /**
     * Moves one step forward from a position, converting raw codes first. Example: (302, 3)
     * becomes (302, 4), and (302, 4) fills tier 302's four counts and becomes (303, 1). Tier 300
     * moves straight to (301, 1) because its unit count is 0, while 100, 200 and other tiers are
     * returned unchanged.
     */
    public static Size advance(int tier, int count) {
        if (isRawCode(tier)) {
            Size pos = toLevel(tier, count);
            tier  = pos.getWidth();
            count = pos.getHeight();
        }

        Size newPos = new Size(tier, count);

        if (tier == MAX_TIER) {
            // Already at top → increment count, tier stays
            newPos.setHeight(count + 1);
            return newPos;
        }

        if (tier >= 300 && tier < MAX_TIER) {
            if (count >= getUnitCount(tier)) {
                // Advance to next tier
                newPos.setWidth(tier + 1);
                newPos.setHeight(1);
            } else {
                newPos.setHeight(count + 1);
            }
        }

        // Other tiers keep their count as-is
        return newPos;
    }
}
