package util;

import android.content.Context;

/**
 * Formats a count for display, with thousands grouping (e.g. 12,345).
 */
public abstract class FormatUtil {

    public static String formatCount(Context context, int count) {
        return AppUtils.formatThousands(count);
    }
}
