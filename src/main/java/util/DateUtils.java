package util;

import java.util.Date;

/**
 * Date helpers under the name some callers use.
 */
public abstract class DateUtils {

    /**
     * Seconds from a stored date-time ("yyyy-MM-dd HH:mm:ss" and the other forms AppUtils.parseDate
     * reads) until now; 0 when the text is empty or unreadable.
     */
    public static long secondsSince(String dateTime) {
        Date date = AppUtils.parseDate(dateTime);
        if (date == null)
            return 0;
        return (System.currentTimeMillis() - date.getTime()) / 1000;
    }
}
