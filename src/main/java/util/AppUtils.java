/*
 * Stateless static helpers for an Android app, mostly about dates, times and text. Date strings in
 * a few fixed layouts are parsed by parseDateWithZone, which picks the pattern from the string's
 * length, and are turned into relative labels through daysSince and getStartOfDay, which compare
 * local calendar days. Other methods convert dp and px by screen density, parse numbers with
 * clamping, size images and thumbnails, read window insets, filter text against keyword lists
 * loaded from ForbiddenKeywordDao, and map integer codes to string resources. No fields are shared
 * and every formatter is created per call, so the methods can be called in any order.
 */
package util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import androidx.core.content.ContextCompat;

import app.db.ForbiddenKeywordDao;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.model.Alert;
import com.sollelia.model.AuthToken;
import com.sollelia.model.IntPair;
import com.sollelia.model.Measurement;
import com.sollelia.model.RtPhotoInfo;
import com.sollelia.model.SyncSettings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Abstract with only static members, so it works as a namespace and cannot be instantiated
 * directly.
 */
@SuppressWarnings("deprecation")
public abstract class AppUtils {

    /**
     * The constants 1 and 2 returned here are the only values isSpecialType accepts.
     */
    public static int getTypeFirst() {
        return 1;
    }

    public static int getTypeSecond() {
        return 2;
    }

    /**
     * Looks up a string by a raw resource id instead of an R constant, so the id must match the
     * app's generated resource table.
     */
    public static String getFirstTypeLabel(Context context) {
        return context.getString(2131887734);
    }

    public static String getSecondTypeLabel(Context context) {
        return context.getString(2131887736);
    }

    /**
     * With relative set, days from daysSince are compared against today: negative means the
     * future, so a calendar set to tomorrow gives -1 and the tomorrow label. Any distance outside
     * -2..2, or relative false, falls through to a weekday name. format 1 selects the long names
     * and any other value the short ones.
     */
    public static String getWeekdayLabel(Context context, Calendar calendar, int format, boolean relative) {
        if (relative) {
            int days = daysSince(calendar.getTime());

            if (days == -2) {
                return context.getString(R.string.label_day_after_tomorrow);
            }
            if (days == -1) {
                return context.getString(R.string.label_tomorrow);
            }
            if (days == 0) {
                return context.getString(R.string.label_today);
            }
            if (days == 1) {
                return context.getString(R.string.label_yesterday);
            }
            if (days == 2) {
                return context.getString(R.string.label_day_before_yesterday);
            }
        }

        int itemsId = R.array.label_weekdays_short;
        if (format == 1) {
            itemsId = R.array.label_weekdays_long;
        }

        Resources res = context.getResources();
        String[] items = res.getStringArray(itemsId);

        String label = "";

        // Calendar.DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), which maps to array indexes
        // 0..6, so both weekday arrays need at least seven entries starting with Sunday. An
        // unexpected value leaves the label empty.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                label = items[0];
                break;
            case Calendar.MONDAY:
                label = items[1];
                break;
            case Calendar.TUESDAY:
                label = items[2];
                break;
            case Calendar.WEDNESDAY:
                label = items[3];
                break;
            case Calendar.THURSDAY:
                label = items[4];
                break;
            case Calendar.FRIDAY:
                label = items[5];
                break;
            case Calendar.SATURDAY:
                label = items[6];
                break;
            default:
                break;
        }
        return label;
    }

    public static boolean isSpecialType(int photoId) {
        if (photoId == getTypeFirst())
            return true;
        if (photoId == getTypeSecond())
            return true;
        return false;
    }

    /**
     * Subtracts the local midnights of now and of the input, then divides by one day in
     * milliseconds. The time of day is ignored: 01:00 today against 23:00 yesterday still gives 1.
     * Future inputs give negative counts.
     */
    public static int daysSinceMillis(long inputTime) {
        return (int) ((getStartOfDay(System.currentTimeMillis()) - getStartOfDay(inputTime)) / 86400000L);
    }

    /**
     * A null date counts as today and returns 0, which callers such as formatShortDate then show
     * as the today label.
     */
    public static int daysSince(Date inputDate) {
        if (inputDate == null)
            return 0;
        return (int) ((getStartOfDay(System.currentTimeMillis()) - getStartOfDay(inputDate.getTime()))
                / 86400000L);
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 gives 27.5
     * + 0.5 = 28.
     */
    public static int dpToPx(Context context, float dps) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dps * density + 0.5f);
    }

    /**
     * The ",###" pattern groups digits by three and uses the default locale's grouping separator,
     * so 1234567 becomes "1,234,567" in a comma locale.
     */
    public static String formatThousands(long number) {
        DecimalFormat dfThousands = new DecimalFormat(",###");
        return dfThousands.format(number);
    }

    /**
     * Codes 1 to 4 each map to a failure message; any other code gives an empty string.
     * isValidCode accepts exactly this set.
     */
    public static String getCodeLabel(Context context, int code) {
        if (code == 1)
            return context.getString(R.string.action_failed_internet);
        if (code == 2)
            return context.getString(R.string.action_failed_cache);
        if (code == 3)
            return context.getString(R.string.action_failed_skipped);
        if (code == 4)
            return context.getString(R.string.action_failed_disconnected);
        return "";
    }

    /**
     * State 0 returns the caller's own label, state 3 the pending label, and every other value,
     * including negatives, the active label.
     */
    public static String getStatusLabel(Context context, int state, String otherStateLabel) {
        if (state == 0)
            return otherStateLabel;
        if (state == 3)
            return context.getString(R.string.state_pending);
        return context.getString(R.string.state_active);
    }

    public static boolean isValidCode(int code) {
        return code == 1 || code == 2 || code == 3 || code == 4;
    }

    /**
     * Unlike dpToPx, the 0.5 is added without truncation, so 10dp at density 2 returns 20.5.
     */
    public static float dpToPxFloat(Context context, float dps) {
        float density = context.getResources().getDisplayMetrics().density;
        return (dps * density + 0.5f);
    }

    /**
     * Inverse of dpToPx with the same round-half-up step: 45px at density 3 gives 15.5, which
     * truncates to 15.
     */
    public static int pxToDp(Context context, float pxs) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (pxs / density + 0.5f);
    }

    /**
     * Keeps only characters that Character.isDefined accepts and that are not surrogates. Both
     * halves of every surrogate pair are dropped, so code points outside the Basic Multilingual
     * Plane are removed entirely. Null or empty input returns "".
     */
    public static String removeInvalidChars(String original) {
        if (original == null || original.length() == 0)
            return "";
        StringBuilder modified = new StringBuilder();
        for (int index = 0; index < original.length(); ++index) {
            char ch = original.charAt(index);
            if (Character.isDefined(ch)) {
                if (!Character.isHighSurrogate(ch) && !Character.isLowSurrogate(ch)) {
                    modified.append(ch);
                }
            }
        }
        return modified.toString();
    }

    /**
     * decimal values 1 to 5 give that many fixed fraction digits, for example (3.14159f, 2) gives
     * "3.14". Zero, negatives and values above 5 format as a whole number. The separator follows
     * the default locale.
     */
    public static String formatDecimal(float num, int decimal) {
        DecimalFormat format = null;
        switch (decimal) {
            case 1:
                format = new DecimalFormat("0.0");
                break;
            case 2:
                format = new DecimalFormat("0.00");
                break;
            case 3:
                format = new DecimalFormat("0.000");
                break;
            case 4:
                format = new DecimalFormat("0.0000");
                break;
            case 5:
                format = new DecimalFormat("0.00000");
                break;
            default:
                format = new DecimalFormat("0");
                break;
        }
        return format.format(num);
    }

    /**
     * The threshold is 8 MiB, 8388608 bytes, compared against whatever FileUtils.getPathSize
     * reports for the path.
     */
    public static boolean isSmallFile(String folderPath) {
        return FileUtils.getPathSize(folderPath) < 1024L * 1024L * 8;
    }

    /**
     * Note the argument order: max comes before min. If parsing fails for null, non-numeric or
     * int-overflowing text, defaults is returned as is, without clamping. Otherwise the value is
     * capped at max first and then raised to min, so "150" with max 100 and min 0 gives 100. If
     * min is above max, min wins.
     */
    public static int parseClampedInt(String value, int max, int min, int defaults) {
        int result = defaults;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {
            return defaults;
        }
        if (result > max)
            result = max;
        if (result < min)
            result = min;
        return result;
    }

    /**
     * Same rules as parseClampedInt. "NaN" parses successfully and fails both comparisons, so it
     * is returned unclamped.
     */
    public static float parseClampedFloat(String value, float max, float min, float defaults) {
        float result = defaults;
        try {
            result = Float.parseFloat(value);
        } catch (Exception e) {
            return defaults;
        }
        if (result > max)
            result = max;
        if (result < min)
            result = min;
        return result;
    }

    /**
     * Reads fixed positions "HH:mm" or "HH:mm:ss" and does not check the separators. "08:30:15"
     * gives 8*3600 + 30*60 + 15 = 30615. Fields parsed before an exception keep their values and
     * the rest stay 0. Empty input returns 0.
     */
    public static int parseTimeToSeconds(String timeString) {
        if (TextUtils.isEmpty(timeString))
            return 0;
        int hour = 0;
        int minute = 0;
        int second = 0;
        try {
            hour = Integer.parseInt(timeString.substring(0, 2));
            minute = Integer.parseInt(timeString.substring(3, 5));
            if (timeString.length() > 5)
                second = Integer.parseInt(timeString.substring(6, 8));
        } catch (Exception e) {
            Log.d("sampleapp", Objects.requireNonNull(e.getMessage()));
        }
        return hour * 3600 + minute * 60 + second;
    }

    /**
     * Expects a string that begins with "yyyy-MM-dd". Days 0, 1 and 2 get relative labels. Future
     * dates and anything older fall back to "MM/dd", cut from positions 5-7 and 8-10. An
     * unparseable date reaches daysSince as null and so is shown as today.
     */
    public static String formatShortDate(Context context, String inputDate) {
        String label = "";
        int days = (int) daysSinceString(inputDate);
        if (days == 0) {
            label = context.getString(R.string.label_today);
        } else if (days == 1) {
            label = context.getString(R.string.label_yesterday);
        } else if (days == 2) {
            label = context.getString(R.string.label_day_before_yesterday);
        } else {
            label = inputDate.substring(5, 7) + "/" + inputDate.substring(8, 10);
        }
        return label;
    }

    public static long daysSinceString(String inputDate) {
        return daysSince(parseDate(inputDate));
    }

    /**
     * Each of these font getters builds a new Typeface from the named asset file on every call;
     * nothing is cached here.
     */
    public static Typeface getBebasFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/BEBAS.ttf");
    }

    public static Typeface getBebasBookFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/BebasNeue-Book.ttf");
    }

    public static Typeface getBebasNeueFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/BebasNeue-Regular.ttf");
    }

    public static Typeface getRobotoCondensedFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Condensed.ttf");
    }

    /**
     * Inputs shorter than 16 characters are returned unchanged. The delta is absolute, so future
     * times read like past ones. Ranges are: under 60 s, under an hour as minutes, under a day as
     * hours, under ten days (864000 s) as days, and beyond that the first 16 characters. For
     * example, 7500 s gives 7500/3600 = 2 plus the hours suffix. If parseDate returns null,
     * getTime throws and the catch returns the input.
     */
    public static String formatTimeAgo(Context context, String inputDate) {
        String label = inputDate;
        if (!TextUtils.isEmpty(inputDate) && inputDate.length() >= 16) {
            try {
                Date date = parseDate(inputDate);
                long delta = Math.abs((System.currentTimeMillis() - date.getTime()) / 1000);
                if (delta < 60) {
                    label = context.getString(R.string.label_seconds_ago);
                } else if (delta < 3600) {
                    label = (delta / 60) + context.getString(R.string.label_minutes_ago);
                } else if (delta < 86400) {
                    label = (delta / 3600) + context.getString(R.string.label_hours_ago);
                } else if (delta < 864000) {
                    label = (delta / 86400) + context.getString(R.string.label_days_ago);
                } else {
                    if (inputDate.length() > 16)
                        return inputDate.substring(0, 16);
                    return inputDate;
                }
            } catch (Exception e) {
                return inputDate;
            }
        }
        return label;
    }

    /**
     * Days are written when positive; from 100 days on, only days appear. Hours are added below
     * 100 days, minutes only when there is no whole day, and seconds only when nothing else was
     * written. For example, 90061 s gives 1 day and 1 hour with the minutes skipped, 86400 gives
     * just "1" plus the days unit, and 0 gives "0" plus the seconds unit.
     */
    public static String formatDurationLong(Context context, long durationInSeconds) {
        StringBuilder sb = new StringBuilder();
        int days = (int) (durationInSeconds / 86400L);
        if (days > 0) {
            sb.append(days);
            sb.append(context.getString(R.string.unit_days));
        }
        if (days < 100) {
            int hours = (int) ((durationInSeconds % 86400L) / 3600L);
            if (hours > 0) {
                sb.append(hours);
                sb.append(context.getString(R.string.unit_hours));
            }
            if (days <= 0) {
                int minutes = (int) ((durationInSeconds % 3600L) / 60);
                if (minutes > 0) {
                    sb.append(minutes);
                    sb.append(context.getString(R.string.unit_minutes));
                }
            }
            if (sb.length() == 0) {
                int seconds = (int) ((durationInSeconds % 60));
                sb.append(seconds);
                sb.append(context.getString(R.string.unit_seconds));
            }
        }

        return sb.toString();
    }

    /**
     * Types 0 to 7 index straight into basic_item_titles, which must hold at least eight entries;
     * any other type returns "".
     */
    public static String getOptionName(Context context, int type) {
        Resources res = context.getResources();
        String[] items = res.getStringArray(R.array.basic_item_titles);
        switch (type) {
            case 0:
                return items[0];
            case 1:
                return items[1];
            case 2:
                return items[2];
            case 3:
                return items[3];
            case 4:
                return items[4];
            case 5:
                return items[5];
            case 6:
                return items[6];
            case 7:
                return items[7];
            default:
                return "";
        }
    }

    public static boolean hasAnyContact(Measurement item) {
        // VERSION_NAME is read as a decimal and scaled by 1000, so "4.12" becomes 4120 and selects
        // the second field set. Lower versions check subject, note, owner and tag instead.
        int majorVersion = Math.round(Float.parseFloat(Declare.VERSION_NAME) * 1000);
        if (majorVersion < 4120) {
            return !TextUtils.isEmpty(item.getSubject()) || !TextUtils.isEmpty(item.getNote())
                    || !TextUtils.isEmpty(item.getOwner()) || !TextUtils.isEmpty(item.getTag());
        } else {
            return !TextUtils.isEmpty(item.getSubject()) || !TextUtils.isEmpty(item.getTitle())
                    || !TextUtils.isEmpty(item.getDescription()) || !TextUtils.isEmpty(item.getRemark());
        }
    }

    /**
     * 0 selects the red template colour and every other value the blue one.
     */
    public static int getAccentColor(Context context, int colorVar) {
        if (colorVar == 0)
            return ContextCompat.getColor(context,
                    R.color.holo_red_light_template);
        return ContextCompat.getColor(context,
                R.color.holo_blue_dark_template);
    }

    /**
     * Seqno 1 to 4 map to their own tiers; every other value, 0 included, falls back to tier 0.
     */
    public static String getLevelLabel(Context context, int seqno) {
        switch (seqno) {
            case 1:
                return context.getString(R.string.label_level_tier_1);
            case 2:
                return context.getString(R.string.label_level_tier_2);
            case 3:
                return context.getString(R.string.label_level_tier_3);
            case 4:
                return context.getString(R.string.label_level_tier_4);
            default:
                break;
        }
        return context.getString(R.string.label_level_tier_0);
    }

    /**
     * The key is left-padded with '0' to eight characters, then cut to its first eight, so "abc"
     * becomes "00000abc". Any exception inside the try returns "" instead of ciphertext.
     */
    public static String encryptDes(String encryptString, String encryptKey) {
        while (encryptKey.length() < 8) {
            encryptKey = "0" + encryptKey;
        }
        if (encryptKey.length() > 8) {
            encryptKey = encryptKey.substring(0, 8);
        }
        try {
            DESKeySpec dks = new DESKeySpec(encryptKey.getBytes(StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = secretKeyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8};
            IvParameterSpec paramSpec = new IvParameterSpec(iv);

            cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);

            byte[] encryptedData = cipher.doFinal(encryptString.getBytes(StandardCharsets.UTF_8));

            // Base64.DEFAULT inserts line breaks, including a trailing newline, so callers
            // comparing or transmitting the text see them.
            return Base64.encodeToString(encryptedData, Base64.DEFAULT);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Produces 32 lowercase hex characters. Each byte is masked with 0xff so negative bytes do not
     * sign-extend, and one-digit values are zero-padded: -1 gives "ff" and 10 gives "0a".
     */
    public static String md5Hex(String text) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            System.exit(-1);
        }
        byte[] hash = digest.digest();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < hash.length; i++) {
            String hex = Integer.toHexString(hash[i] & 0xff);
            if (hex.length() == 1)
                sb.append("0");
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Maps codes 0 to 9, 101 and 102 to raw resource ids; any other code returns "".
     */
    public static String getErrorMessage(Context context, int errorCode) {
        switch (errorCode) {
            case 0:
                return context.getString(2131887011);
            case 1:
                return context.getString(2131887009);
            case 2:
                return context.getString(2131887010);
            case 3:
                return context.getString(2131887016);
            case 4:
                return context.getString(2131887015);
            case 5:
                return context.getString(2131887008);
            case 6:
                return context.getString(2131887012);
            case 7:
                return context.getString(2131887006);
            case 8:
                return context.getString(2131887007);
            case 9:
                return context.getString(2131887005);
            case 101:
                return context.getString(2131887014);
            case 102:
                return context.getString(2131887017);
            default:
                return "";
        }
    }

    /**
     * Only strings with a '.' after the first character are changed. The anchored pattern strips
     * every trailing zero and then a bare trailing dot: "12.500" gives "12.5", "3.000" gives "3",
     * while "100" and ".50" come back unchanged.
     */
    public static String trimTrailingZeros(String number) {
        if (number == null)
            return number;
        if (number.indexOf(".") > 0) {
            number = number.replaceAll("0+?$", "");
            number = number.replaceAll("[.]$", "");
        }
        return number;
    }

    /**
     * Expects hex without the '#', either "RRGGBB" or "AARRGGBB". Color.parseColor throws
     * IllegalArgumentException on anything else.
     */
    public static int parseColor(String hex) {
        return Color.parseColor("#" + hex);
    }

    /**
     * Interprets the string in the device's default time zone; parseDateShanghai does the same
     * with the fixed Asia/Shanghai zone.
     */
    public static Date parseDate(String inputDate) {
        return parseDateWithZone(inputDate, TimeZone.getDefault());
    }

    public static Date parseDateShanghai(String inputDate) {
        return parseDateWithZone(inputDate, TimeZone.getTimeZone("Asia/Shanghai"));
    }

    /**
     * The pattern is chosen from the trimmed length: 23 for milliseconds, 19 for seconds, 10 for
     * date only, 7 for year and month. Any other length, empty input, or a parse error returns
     * null. SimpleDateFormat is lenient by default, so out-of-range fields roll over rather than
     * fail.
     */
    private static Date parseDateWithZone(String inputDate, TimeZone timeZone) {
        if (TextUtils.isEmpty(inputDate))
            return null;
        Date convertedDate = null;
        String dateString = inputDate.trim();
        int timeStringLength = dateString.length();
        if (timeStringLength == 23) {
            // 23 chars
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            format.setTimeZone(timeZone);
            try {
                convertedDate = format.parse(inputDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (timeStringLength == 19) {
            // 19 chars
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(timeZone);
            try {
                convertedDate = format.parse(inputDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (timeStringLength == 10) {
            // 10 chars
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setTimeZone(timeZone);
            try {
                convertedDate = format.parse(inputDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (timeStringLength == 7) {
            // 7 chars
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
            format.setTimeZone(timeZone);
            try {
                convertedDate = format.parse(inputDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return convertedDate;
    }

    // Re-formats a date string given in Shanghai time into the local time zone.
    public static String normalizeDate(String inputDate) {
        // Declare.E true, empty input or an unparseable string all return the input unchanged.
        // Otherwise formatDateAuto picks the output pattern from the input length, so a
        // 19-character input comes back as 19 characters in local time.
        if (!Declare.E) {
            Date convertedDate = parseDateWithZone(inputDate, TimeZone.getTimeZone("Asia/Shanghai"));
            if (convertedDate != null)
                return formatDateAuto(inputDate.length(), convertedDate);
        }
        return inputDate;
    }

    /**
     * Calendar.HOUR is 0..11. A PM hour of 0 is shown as 12, while an AM 0 stays "00". For 13:05,
     * HOUR is 1 with PM, giving the pm label followed by " 01:05".
     */
    public static String formatAmPmTime(Context context, Calendar setupDate) {
        int hours = setupDate.get(Calendar.HOUR);
        int minutes = setupDate.get(Calendar.MINUTE);

        String ampm = context.getString(R.string.label_am);
        if (setupDate.get(Calendar.AM_PM) != 0) {
            ampm = context.getString(R.string.label_pm);
            if (hours == 0)
                hours = 12;
        }

        String label;
        String hoursLabel;
        if (hours < 10) {
            hoursLabel = ampm + " 0" + hours;
        } else {
            hoursLabel = ampm + " " + hours;
        }
        if (minutes < 10) {
            label = hoursLabel + ":0" + minutes;
        } else {
            label = hoursLabel + ":" + minutes;
        }
        return label;
    }

    /**
     * Month and day are written as given, with no range check, and zero-padded to two digits:
     * month 3, day 7 gives the year followed by "-03-07".
     */
    public static String formatDate(int year, int month, int day) {
        StringBuilder sb = new StringBuilder();
        sb.append(year);
        sb.append("-");
        if (month < 10)
            sb.append("0");
        sb.append(month);

        sb.append("-");
        if (day < 10)
            sb.append("0");
        sb.append(day);

        return sb.toString();
    }

    /**
     * A null date formats the current time. The pattern is either full date-time to the second or
     * date only, in the default zone.
     */
    public static String formatDateTime(boolean withSeconds, Date date) {
        DateFormat dateFormat = null;
        if (withSeconds) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        }
        dateFormat.setTimeZone(TimeZone.getDefault());
        if (date == null)
            date = new Date();
        return dateFormat.format(date);
    }

    /**
     * The length picks the pattern: above 19 adds milliseconds, 11 to 19 gives seconds, 9 or 10
     * gives date only, and 8 or less gives time only. This lets callers reproduce the layout of an
     * input string of that length.
     */
    public static String formatDateAuto(int length, Date date) {
        DateFormat dateFormat = null;
        if (length > 19) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        } else if (length > 10) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else if (length > 8) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        } else {
            dateFormat = new SimpleDateFormat("HH:mm:ss");
        }
        dateFormat.setTimeZone(TimeZone.getDefault());
        if (date == null)
            date = new Date();
        return dateFormat.format(date);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // Type 1 is the value of ConnectivityManager.TYPE_WIFI. No active network returns false.
        if (networkInfo != null && networkInfo.getType() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Only strings of at least 16 characters are reworked. For days 0, 1 and 2, substring(10, 16)
     * appends the leading space and "HH:mm" after the relative label. Other days, including the
     * future, give the first 16 characters.
     */
    public static String formatRecentDate(Context context, String inputDate) {
        if (TextUtils.isEmpty(inputDate))
            return inputDate;
        if (inputDate.length() >= 16) {
            String label = "";
            int days = AppUtils.daysSince(AppUtils.parseDate(inputDate));

            if (days == 0) {
                label = context.getString(R.string.label_today);
                label += inputDate.substring(10, 16);
            } else if (days == 1) {
                label = context.getString(R.string.label_yesterday);
                label += inputDate.substring(10, 16);
            } else if (days == 2) {
                label = context.getString(R.string.label_day_before_yesterday);
                label += inputDate.substring(10, 16);
            } else {
                label = inputDate.substring(0, 16);
            }
            return label;
        }
        return inputDate;
    }

    /**
     * True when the sum of state, batch size and cache size is positive.
     */
    public static boolean hasItems(SyncSettings item) {
        if ((item.getState() + item.getBatchSize() + item.getCacheSize()) > 0)
            return true;
        return false;
    }

    // A base string resource followed by a random number below 10000.
    public static String getRandomName(Context context) {
        return context.getString(2131886980) + new Random().nextInt(10000);
    }

    /**
     * The argument is treated as an epoch timestamp read in the default zone. A bare offset such
     * as 3600000 therefore gives "01:00" only when the default zone is UTC.
     */
    public static String formatTimeOfDay(boolean hasSecond, long millisInDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millisInDay);
        StringBuilder sb = new StringBuilder();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < 10)
            sb.append("0");
        sb.append(hour);

        int minute = calendar.get(Calendar.MINUTE);
        sb.append(":");
        if (minute < 10)
            sb.append("0");
        sb.append(minute);

        if (hasSecond) {
            int second = calendar.get(Calendar.SECOND);
            sb.append(":");
            if (second < 10)
                sb.append("0");
            sb.append(second);
        }

        return sb.toString();
    }

    /**
     * Hours are not wrapped at 24 and may take more than two digits: 3725 gives "01:02" or
     * "01:02:05", and 90000 gives "25:00".
     */
    public static String formatDuration(boolean hasSeconds, int duration) {
        StringBuilder sb = new StringBuilder();
        int hour = duration / 3600;
        if (hour < 10)
            sb.append("0");
        sb.append(hour);
        int second = duration % 3600;
        int minute = second / 60;
        sb.append(":");
        if (minute < 10)
            sb.append("0");
        sb.append(minute);
        if (hasSeconds) {
            second = second % 60;
            sb.append(":");
            if (second < 10)
                sb.append("0");
            sb.append(second);
        }
        return sb.toString();
    }

    /**
     * Checks run in order: non-positive gives "", three days or more gives whole days, three hours
     * or more gives whole hours, and up to 60 s with includeSeconds gives seconds. Everything else
     * is whole minutes with a floor of 1, so 7200 gives 120 minutes and 30 s without seconds gives
     * 1 minute.
     */
    public static String formatDurationShort(Context context, long durationInSeconds, boolean includeSeconds) {
        if (durationInSeconds <= 0)
            return "";
        if (durationInSeconds >= (86400L * 3)) {
            return ((int) (durationInSeconds / 86400L)) + context.getString(R.string.unit_days);
        }
        if (durationInSeconds >= (3600L * 3)) {
            return ((int) (durationInSeconds / 3600L)) + context.getString(R.string.unit_hours);
        }
        if (durationInSeconds <= 60 && includeSeconds) {
            return durationInSeconds + context.getString(R.string.unit_seconds);
        }
        int minutes = ((int) (durationInSeconds / 60));
        if (minutes == 0)
            minutes = 1;
        return minutes + context.getString(R.string.unit_minutes);
    }

    /**
     * Counts seconds forward from endTime to startTime, wrapping past midnight. For start 22:00
     * and end 06:00 it gives 79200 - 21600 = 57600. For start 06:00 and end 22:00 it gives 86400 -
     * 57600 = 28800. Equal times give a full 86400.
     */
    public static int secondsBetweenTimes(String startTime, String endTime) {
        int secsStart = Integer.parseInt(startTime.substring(0, 2)) * 3600
                + Integer.parseInt(startTime.substring(3, 5)) * 60;
        int secsEnd = Integer.parseInt(endTime.substring(0, 2)) * 3600 + Integer.parseInt(endTime.substring(3, 5)) * 60;
        int period = 0;
        if (secsStart > secsEnd)
            period = secsStart - secsEnd;
        else
            period = (3600 * 24) - (secsEnd - secsStart);
        return period;
    }

    public static boolean isExceedingLimit(int window, int secondsDelta) {
        // Both conditions must hold: the delta exceeds three windows and also exceeds 3240 s. With
        // window 600, a delta of 2000 passes the first test but not the second, so the result is
        // false.
        if ((secondsDelta > window * 3))
            return secondsDelta > (3600 * 54) / 60;
        return false;
    }

    /**
     * Only a 7-character "yyyy-MM" string is passed to getAgeYears; null or any other length
     * returns defaultValue.
     */
    public static int getYearsOrDefault(int defaultValue, String date) {
        if (date != null && date.length() == 7) {
            int year = 0;
            year = AppUtils.getAgeYears(date);
            return year;
        }
        return defaultValue;
    }

    /**
     * Reads "yyyy-MM-dd" by position. The year is clamped to 1950 through the current year plus
     * 100, and falls back to the current year if unparsable. The same day this year gives "". One
     * or two days earlier in the same month get relative labels, but these checks do not cross
     * month boundaries. Last year gets its own label, other years are spelled out, and month and
     * day follow with their units.
     */
    public static String formatBirthday(Context context, String birthday) {
        Calendar calendar = Calendar.getInstance();
        int baseYear = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        int thisYear = parseClampedInt(birthday.substring(0, 4), baseYear + 100, 1950, baseYear);
        int thisMonth = parseClampedInt(birthday.substring(5, 7), 12, 1, 1);
        int thisDay = parseClampedInt(birthday.substring(8, 10), 31, 1, 1);

        boolean isSame = thisMonth == month && thisDay == day;
        if (thisYear == baseYear && isSame)
            return "";
        if (thisYear == baseYear && thisMonth == month && thisDay == day - 1)
            return context.getString(R.string.label_yesterday);
        if (thisYear == baseYear && thisMonth == month && thisDay == day - 2)
            return context.getString(R.string.label_day_before_yesterday);

        String yearString = "";
        if (thisYear != baseYear) {
            if (thisYear == baseYear - 1)
                yearString = context.getString(R.string.label_last_year);
            else
                yearString = thisYear + context.getString(R.string.unit_year);
        }
        return yearString + thisMonth + context.getString(R.string.unit_month)
                + thisDay + context.getString(R.string.unit_day);
    }

    /**
     * A source narrower than the parent is widened to parentWidth; otherwise largeImageWidth is
     * used. Height keeps the aspect ratio: 400x300 with parent 1080 gives 1080x810. Non-positive
     * sizes return (0, 0).
     */
    public static IntPair computeImageSize(int width, int height, int parentWidth, int largeImageWidth) {
        IntPair imageSize = new IntPair(0, 0);
        if (width > 0 && height > 0) {
            if (width < parentWidth) {
                imageSize.setFirst(parentWidth);
            } else {
                imageSize.setFirst(largeImageWidth);
            }
            imageSize.setSecond((height * imageSize.getFirst()) / width);
        }
        return imageSize;
    }

    public static IntPair computeThumbnailSize(Context context, int width, int height) {
        float density = context.getResources().getDisplayMetrics().density;
        if (width > 0 && height > 0) {
            // The longer side becomes 160dp and the shorter side scales with it, then each side is
            // raised to at least 50dp. At density 2, 1000x200 gives 320x64, and the 64 is raised
            // to 100. The square case ends at 160dp by both branches.
            int maxImageWidth = (int) (160 * density + 0.5f);
            int minImageWidth = (int) (50 * density + 0.5f);

            IntPair imageSize = new IntPair(0, 0);

            if (width == height) {
                imageSize.setFirst(maxImageWidth);
                imageSize.setSecond(maxImageWidth);
            }

            if (width > height) {
                imageSize.setFirst(maxImageWidth);
                imageSize.setSecond((maxImageWidth * height) / width);
            } else {
                imageSize.setFirst((width * maxImageWidth) / height);
                imageSize.setSecond(maxImageWidth);
            }

            if (imageSize.getFirst() < minImageWidth)
                imageSize.setFirst(minImageWidth);
            if (imageSize.getSecond() < minImageWidth)
                imageSize.setSecond(minImageWidth);

            return imageSize;
        } else {
            // Unknown or non-positive dimensions fall back to a 120dp square.
            int maxImageWidth = (int) (120 * density + 0.5f);
            IntPair imageSize = new IntPair(maxImageWidth, maxImageWidth);
            return imageSize;
        }
    }

    /**
     * Loads keyword set 1 from the database on every call and does a case-sensitive substring
     * check. Empty text returns false without querying.
     */
    public static boolean containsBlockedWord(Context context, String text) {
        if (TextUtils.isEmpty(text))
            return false;
        List<Alert> items = (List<Alert>) new ForbiddenKeywordDao(context).queryKeywords(1);
        for (Alert item : items) {
            if (text.contains(item.getText()))
                return true;
        }
        return false;
    }

    public static String maskBlockedWords(Context context, String text) {
        if (TextUtils.isEmpty(text))
            return text;
        // Uses keyword set 0, unlike containsBlockedWord. Replacements run one after another, so
        // later keywords are matched against text that earlier ones already masked with "**".
        List<Alert> items = (List<Alert>) new ForbiddenKeywordDao(context).queryKeywords(0);
        String result = text;
        for (Alert item : items) {
            result = result.replace(item.getText(), "**");
        }
        return result;
    }

    public static String appendSourceLabel(Context context, String label, int source, int photoId, boolean skip) {
        // The label is returned as is when it is empty, when skip is set, or when photoId is one
        // of the codes 1 to 4 accepted by isValidCode. Otherwise the tier name for source is
        // appended in parentheses.
        if (TextUtils.isEmpty(label) || skip || isValidCode(photoId))
            return label;
        return label + " (" + TierUtils.getTierName(context, source) + ")";
    }

    /**
     * On API 26 and above, "yyyyMM" or "yyyy-MM" is completed with day 01, and Period.between
     * gives the whole years to today. Other lengths give 0, and malformed digits throw
     * DateTimeParseException. Older APIs subtract years and take one off when the current month is
     * before the parsed month.
     */
    public static int getAgeYears(String date) {
        String periodString = null;
        int year = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDate startDate = null;
            LocalDate endDate = null;
            if (date.length() == 6) {
                periodString = date + "01";
                startDate = LocalDate.parse(periodString, DateTimeFormatter.ofPattern("yyyyMMdd"));
            } else if (date.length() == 7) {
                periodString = date + "-01";
                startDate = LocalDate.parse(periodString, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            }
            endDate = LocalDate.now();
            Period period = null;
            if (startDate != null)
                period = Period.between(startDate, endDate);
            if (period != null)
                year = period.getYears();
        } else {
            if (date.length() == 7) {
                periodString = date.substring(5, 7);
                year = parseClampedInt(date.substring(0, 4), 9999, 0, 0);
                int thisYear = parseClampedInt(periodString, 12, 1, 1);
                Calendar calendar = Calendar.getInstance();
                int currentMonth = calendar.get(Calendar.MONTH) + 1;
                int currentYear = calendar.get(Calendar.YEAR);
                year = currentMonth >= thisYear ? currentYear - year : currentYear - year - 1;
            } else if (date.length() == 6) {
                periodString = date.substring(4, 6);
                year = parseClampedInt(date.substring(0, 4), 9999, 0, 0);
                int thisYear = parseClampedInt(periodString, 12, 1, 1);
                Calendar calendar = Calendar.getInstance();
                int currentMonth = calendar.get(Calendar.MONTH) + 1;
                int currentYear = calendar.get(Calendar.YEAR);
                year = currentMonth >= thisYear ? currentYear - year : currentYear - year - 1;
            }
        }
        return year;
    }

    public static boolean shouldRefresh(long currentTime, long lastExecuted, long lastNotification) {
        // Both gaps must hold: at least 30 s since the last execution and at least 10 minutes
        // since the last notification. For example, 45 s and 5 minutes gives false.
        boolean shouldRefresh = (currentTime - lastExecuted) >= 1000 * 30;
        if (shouldRefresh)
            shouldRefresh = (currentTime - lastNotification) >= 1000 * 60 * 10;
        return shouldRefresh;
    }

    /**
     * With Declare.E set, the string is stored as is with its local-zone timestamp. Otherwise it
     * is parsed as Asia/Shanghai and re-rendered in local time at the same length. An unparseable
     * date keeps the original string with expiry 0.
     */
    public static AuthToken buildDateInfo(String date) {
        AuthToken item = new AuthToken();
        if (Declare.E) {
            item.setToken(date);
            Date convertedDate = AppUtils.parseDate(date);
            if (convertedDate != null) {
                item.setExpiresAt(convertedDate.getTime());
            } else {
                item.setExpiresAt(0L);
            }
        } else {
            Date convertedDate = AppUtils.parseDateShanghai(date);
            if (convertedDate != null) {
                item.setToken(AppUtils.formatDateAuto(date.length(), convertedDate));
                item.setExpiresAt(convertedDate.getTime());
            } else {
                item.setToken(date);
                item.setExpiresAt(0L);
            }
        }
        return item;
    }

    /**
     * Midnight of the input's calendar day in the default zone. The day-difference helpers depend
     * on this value to ignore the time of day.
     */
    public static long getStartOfDay(long inputMillis) {
        Calendar setupDate = Calendar.getInstance();
        setupDate.setTimeInMillis(inputMillis);
        setupDate.set(Calendar.HOUR_OF_DAY, 0);
        setupDate.set(Calendar.MINUTE, 0);
        setupDate.set(Calendar.SECOND, 0);
        setupDate.set(Calendar.MILLISECOND, 0);
        return setupDate.getTimeInMillis();
    }

    /**
     * Non-positive input uses the current time. 14:30:15 gives 14*3600 + 30*60 + 15 = 52215.
     */
    public static int getSecondOfDay(long currentTime) {
        Calendar calendar = Calendar.getInstance();
        if (currentTime > 0)
            calendar.setTimeInMillis(currentTime);
        int secondOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 3600
                + calendar.get(Calendar.MINUTE) * 60
                + calendar.get(Calendar.SECOND);
        return secondOfDay;
    }

    public static int getBottomInset(Context context, Window window) {
        int inset = 0;
        // Returns 0 below API 28, before the decor view has root insets, or when there is no
        // display cutout. With a cutout but no safe bottom inset, the system navigation_bar_height
        // dimension is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View decorView = window.getDecorView();
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout cutout = windowInsets.getDisplayCutout();
                if (cutout != null) {
                    inset = cutout.getSafeInsetBottom();
                    if (inset <= 0) {
                        Resources resource = context.getResources();
                        int resId = resource.getIdentifier("navigation_bar_height", "dimen", "android");
                        if (resId > 0) {
                            inset = resource.getDimensionPixelSize(resId);
                        }
                    }
                }
            }
        }
        return inset;
    }

    public static int getTopInset(Context context, Window window) {
        int inset = 0;
        // Same rules as getBottomInset, using the cutout's top inset and falling back to the
        // system status_bar_height dimension.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View decorView = window.getDecorView();
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout cutout = windowInsets.getDisplayCutout();
                if (cutout != null) {
                    inset = cutout.getSafeInsetTop();
                    if (inset <= 0) {
                        Resources resource = context.getResources();
                        int resId = resource.getIdentifier("status_bar_height", "dimen", "android");
                        if (resId > 0) {
                            inset = resource.getDimensionPixelSize(resId);
                        }
                    }
                }
            }
        }
        return inset;
    }

    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        final String ip = inetAddress.getHostAddress();
                        return ip;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "0.0.0.0";
    }

    /**
     * Takes a raw list of RtPhotoInfo, keeps those whose photoId equals type, and keeps only the
     * first item for each rowNo. The duplicate scan is quadratic. The result is sorted by
     * RtPhotoInfo's natural ordering. A non-positive type, null or empty input returns a new empty
     * list.
     */
    public static List filterUniqueByType(List itemList, int type) {
        List items = new ArrayList();
        if (type > 0 && itemList != null && itemList.size() > 0) {
            for (int i = 0; i < itemList.size(); ++i) {
                RtPhotoInfo item = (RtPhotoInfo) itemList.get(i);
                if (item.getPhotoId() == type) {
                    boolean exists = false;
                    for (int j = 0; j < items.size(); ++j) {
                        RtPhotoInfo otherItem = (RtPhotoInfo) items.get(j);
                        if (otherItem.getRowNo() == item.getRowNo()) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists)
                        items.add(item);
                }
            }
            Collections.sort(items);
        }
        return items;
    }

}
